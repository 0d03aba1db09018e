/*
 * Host part for Robolectric, which grants no permission at install: grants what the manifest asks
 * for, as a device does when the app is installed, starts the stub server (StubServer) the app's
 * settings point at, then starts the app's own application class.
 */
package no.jalrobex.gsport.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import no.jalrobex.gsport.logic.GSportApplication;

public class HostApplication extends GSportApplication {

    @Override
    public void onCreate() {
        try {
            StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE);
        super.onCreate();
    }
}
