package no.jalrobex.gsport.utilities.map;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Map view of the layouts; keeps its centre and zoom over a pause, so the map shows the same
 * place when the screen comes back.
 */
public class CustomMapView extends MapView {

    private GeoPoint mSavedCenter;
    private int mSavedZoom;

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void saveState() {
        // Call on pause. restoreState only acts after this has run once.
        mSavedCenter = getMapCenter();
        mSavedZoom = getZoomLevel();
    }

    public void restoreState() {
        // When nothing was saved, the map keeps its current place.
        if (mSavedCenter != null) {
            getController().setZoom(mSavedZoom);
            getController().setCenter(mSavedCenter);
        }
    }
}
