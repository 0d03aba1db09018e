/*
 * Stand-in for Google Maps v1 (com.google.android.maps): one marker of an ItemizedOverlay.
 */
package com.google.android.maps;

public class OverlayItem {

    private final GeoPoint mPoint;

    /**
     * This stub drops title and snippet; Google Maps v1 keeps them.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}
