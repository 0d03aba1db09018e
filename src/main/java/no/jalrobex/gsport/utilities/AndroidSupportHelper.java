package no.jalrobex.gsport.utilities;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

public class AndroidSupportHelper {

    @TargetApi(11)
    public static <P1, P2, P3, T extends AsyncTask<P1, P2, P3>> T executeInParallel(T asyncTask) {
        if (Build.VERSION.SDK_INT >= 11) {
            // We're running on Honeycomb and later
        	asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (P1[]) null);
        } else {
            // We're running before Honeycomb
        	asyncTask.execute((P1[]) null);
        }
        return asyncTask;
    }
    
    @TargetApi(11)
    public static boolean isHardwareAccelerated(View view) {
        // Below API 11 this always reports false.
        if (Build.VERSION.SDK_INT >= 11) {
            // We're running on Honeycomb and later
        	return view.isHardwareAccelerated();
        }
        return false;
    }
    
    @TargetApi(11)
    public static void setHardwareAccelerated(View view, boolean accelerated) {
        // Below API 11 this does nothing. The layer type is the only thing switched.
        if (Build.VERSION.SDK_INT >= 11) {
            // We're running on Honeycomb and later
        	view.setLayerType(accelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
