/*
 * Stand-in for the Facebook Android SDK, a sign-in and social service that is not rebuilt here: a
 * dialog posts nothing and completes without a post_id.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

    public interface DialogListener {

        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String mAppId;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Log.d("Facebook", "app " + mAppId + " dialog " + action + " not posted: " + parameters);
        // Answers before dialog returns, not after the user acts.
        listener.onComplete(new Bundle());
    }
}
