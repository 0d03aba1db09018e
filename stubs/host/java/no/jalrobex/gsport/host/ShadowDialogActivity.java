/*
 * Host part for Robolectric, whose Activity shadow creates a managed dialog with
 * onCreateDialog(int) even when it was asked for with a Bundle: this one calls
 * onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle), as the platform does
 * (their defaults still lead to the one-argument forms).
 */
package no.jalrobex.gsport.host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

@Implements(Activity.class)
public class ShadowDialogActivity extends ShadowActivity {

    @RealObject
    private Activity mRealActivity;

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, mRealActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null)
                return false;
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, mRealActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
                ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
        dialog.show();
        return true;
    }
}
