/*
 * Host part for Robolectric, which grants no permission at install: grants what the manifest asks
 * for, as a device does when the app is installed, starts the stub server (StubServer) the app's
 * settings point at, then starts the app's own application class. Robolectric keeps one class loader
 * for many runs, so static state the app and Parse keep per process is cleared first, as a new
 * process would have it.
 */
package no.jalrobex.gsport.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renteto.parse.PushReceiver;

import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.utilities.DataStorage;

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
                Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.VIBRATE,
                Manifest.permission.GET_ACCOUNTS);
        // A device with Google Play Services, whose services framework Parse looks for to use GCM.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gsf";
        shadowOf(getPackageManager()).installPackage(services);
        clearProcessState();
        super.onCreate();
    }

    private static void clearProcessState() {
        try {
            Class<?> parse = Class.forName("com.parse.Parse");
            if (ReflectionHelpers.<Boolean>callStaticMethod(parse, "isInitialized")) {
                ReflectionHelpers.callStaticMethod(parse, "destroy");
            }
            Class<?> settings = Class.forName("com.renteto.parse.ParseSettings");
            ReflectionHelpers.setStaticField(settings, "isInitialized", false);
            ReflectionHelpers.setStaticField(settings, "isInProd", null);
            ReflectionHelpers.setStaticField(settings, "pushIcon", 0);
            ReflectionHelpers.setStaticField(Class.forName("com.parse.ManifestInfo"), "pushType", null);
            ReflectionHelpers.setStaticField(Class.forName("com.parse.PushRouter"), "instance", null);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.<Set<?>>getStaticField(PushReceiver.class, "RECEIVED_PUSHES").clear();
        ShadowServiceContextImpl.destroyAll();
        ReflectionHelpers.setStaticField(DataStorage.class, "sInstance", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
    }
}
