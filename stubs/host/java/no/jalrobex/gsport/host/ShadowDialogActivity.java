/*
 * Host part for Robolectric, whose Activity shadow keeps managed dialogs in a map of its own and
 * creates them with onCreateDialog(int) even when they were asked for with a Bundle: this one
 * hands showDialog, dismissDialog and removeDialog back to the platform's own Activity code, so
 * onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) are called as on a device,
 * and a dialog that is open when the screen turns is saved and shown again on the new screen.
 */
package no.jalrobex.gsport.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    @RealObject
    private Activity mRealActivity;

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(PlatformActivity.class, mRealActivity).showDialog(id, args);
    }

    @Override
    @Implementation
    protected void dismissDialog(int id) {
        reflector(PlatformActivity.class, mRealActivity).dismissDialog(id);
    }

    @Override
    @Implementation
    protected void removeDialog(int id) {
        reflector(PlatformActivity.class, mRealActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface PlatformActivity {

        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
