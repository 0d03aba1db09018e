/*
 * Stand-in for Google Maps v1 (com.google.android.maps): moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    /**
     * Jumps at once; Google Maps v1 animates the move.
     */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    /**
     * Takes the closest zoom at which both spans fit in the view.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int zoom = MapView.MAX_ZOOM;
        while (zoom > MapView.MIN_ZOOM && (MapView.degreesToPixels(latSpanE6 / 1E6, zoom) > mMapView.getViewHeight()
                || MapView.degreesToPixels(lonSpanE6 / 1E6, zoom) > mMapView.getViewWidth())) {
            zoom--;
        }
        mMapView.setZoom(zoom);
    }
}
