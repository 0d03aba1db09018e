/*
 * Host part for Robolectric, which records a started service and runs none: this one also runs a
 * service of the app's manifest that an intent starts, as the platform does: on the main thread,
 * created once and handed each start command.
 */
package no.jalrobex.gsport.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceContextImpl extends ShadowContextImpl {

    private static final Map<String, Service> RUNNING = new HashMap<>();
    private static final Map<Service, Integer> LAST_START_IDS = new HashMap<>();
    private static int sLastStartId;
    private static int sWaitingStarts;

    @RealObject
    private Context mRealContext;

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        ResolveInfo info = mRealContext.getPackageManager().resolveService(service, 0);
        if (info != null) {
            Intent intent = new Intent(service);
            synchronized (RUNNING) {
                sWaitingStarts++;
            }
            new Handler(Looper.getMainLooper()).post(() -> start(info.serviceInfo.name, intent));
        }
        return name;
    }

    private static void start(String className, Intent intent) {
        Service service;
        int startId;
        synchronized (RUNNING) {
            service = RUNNING.get(className);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(className).asSubclass(Service.class), intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                RUNNING.put(className, service);
            }
            startId = ++sLastStartId;
            LAST_START_IDS.put(service, startId);
            sWaitingStarts--;
        }
        service.onStartCommand(intent, 0, startId);
    }

    /** Whether every service started so far has stopped itself after its last start. */
    public static boolean areServicesDone() {
        synchronized (RUNNING) {
            return sWaitingStarts == 0 && LAST_START_IDS.entrySet().stream()
                    .allMatch(e -> shadowOf(e.getKey()).getStopSelfId() == e.getValue());
        }
    }

    /** Ends the services of the last process, as a new process has none. */
    static void destroyAll() {
        synchronized (RUNNING) {
            RUNNING.values().forEach(Service::onDestroy);
            RUNNING.clear();
            LAST_START_IDS.clear();
            sWaitingStarts = 0;
        }
    }
}
