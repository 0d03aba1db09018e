/*
 * Host part for Robolectric, which cannot start an activity embedded in another: this shadow of
 * LocalActivityManager builds the embedded activity with Robolectric and drives its lifecycle with
 * the host activity's.
 */
package no.jalrobex.gsport.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

    private ActivityController<? extends Activity> mController;

    @Implementation
    protected void dispatchCreate(Bundle state) {
    }

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mController = Robolectric.buildActivity(activityClass, intent).create().start().postCreate(null);
        return mController.get().getWindow();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return mController == null ? null : mController.get();
    }

    @Implementation
    protected Bundle saveInstanceState() {
        return new Bundle();
    }

    @Implementation
    protected void dispatchResume() {
        if (mController != null)
            mController.resume();
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        if (mController != null)
            mController.pause();
    }

    @Implementation
    protected void dispatchStop() {
        if (mController != null)
            mController.stop();
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        if (mController != null)
            mController.destroy();
        mController = null;
    }
}
