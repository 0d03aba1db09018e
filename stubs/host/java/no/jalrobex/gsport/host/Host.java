/*
 * Host part for Robolectric: what a device does around the app, for the start and the tests.
 * Robolectric's main looper is paused and AsyncTasks run on real threads, so waiting means
 * idling the main looper until the app shows what is waited for.
 */
package no.jalrobex.gsport.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Host {

    private static final long TIMEOUT_MS = 20000;

    private Host() {
    }

    /** Idles the main looper until the condition holds; fails after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device's GPS gives this position from now on. */
    public static void setLocation(Context context, double latitude, double longitude) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A device's next fix comes once the time its listeners ask between two fixes has passed.
        long interval = 0;
        for (String provider : manager.getAllProviders()) {
            for (LocationRequest request : shadowOf(manager).getLocationRequests(provider)) {
                interval = Math.max(interval, request.getMinUpdateIntervalMillis());
            }
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(interval));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }
}
