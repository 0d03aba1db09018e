/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a map renderer no registry serves. It
 * draws no tiles: it keeps a centre and zoom, projects points with a plain equirectangular scale,
 * lays out children at their LayoutParams.point, draws its overlays and hands a tap to them,
 * topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    static final int MIN_ZOOM = 1;
    static final int MAX_ZOOM = 21;
    private static final int DEFAULT_SIZE = 256;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private final Projection mProjection = new Projection() {

        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null)
                out = new Point();
            // Latitude maps to pixels at the same linear scale as longitude, unlike the Mercator
            // projection of the Maps library, so north-south distances come out shorter away from
            // the equator.
            out.x = getViewWidth() / 2 + degreesToPixels((in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6, mZoom);
            out.y = getViewHeight() / 2 - degreesToPixels((in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6, mZoom);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double pixelsPerDegree = degreesToPixels(1, mZoom);
            return new GeoPoint(mCenter.getLatitudeE6() - (int) ((y - getViewHeight() / 2) / pixelsPerDegree * 1E6),
                    mCenter.getLongitudeE6() + (int) ((x - getViewWidth() / 2) / pixelsPerDegree * 1E6));
        }

        @Override
        public float metersToEquatorPixels(float meters) {
            return (float) (meters / 111320.0 * (DEFAULT_SIZE << mZoom) / 360.0);
        }
    };
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    static int degreesToPixels(double degrees, int zoom) {
        return (int) Math.round(degrees * (DEFAULT_SIZE << zoom) / 360.0);
    }

    int getViewWidth() {
        return getWidth() == 0 ? DEFAULT_SIZE : getWidth();
    }

    int getViewHeight() {
        return getHeight() == 0 ? DEFAULT_SIZE : getHeight();
    }

    void setCenter(GeoPoint center) {
        mCenter = center;
        requestLayout();
        invalidate();
    }

    int setZoom(int zoom) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    public MapController getController() {
        return mController;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    /**
     * The body is empty, so no zoom controls appear, unlike the Maps library, which shows them
     * when on is true.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(DEFAULT_SIZE, widthMeasureSpec), getDefaultSize(DEFAULT_SIZE, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            if (params.point != null) {
                mProjection.toPixels(params.point, p);
            } else {
                p.set(0, 0);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int left = params.alignment == LayoutParams.BOTTOM_CENTER ? p.x - w / 2 : p.x;
            int top = params.alignment == LayoutParams.BOTTOM_CENTER ? p.y - h : p.y;
            child.layout(left, top, left + w, top + h);
        }
    }

    /**
     * Only the non-shadow pass is drawn here, while the Maps library also calls each overlay's
     * draw with shadow true.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : mOverlays) {
            overlay.draw(canvas, this, false);
        }
    }

    /**
     * Only a finger lift is read, and it is handed to the overlays as a tap; a drag neither pans
     * nor zooms the map, unlike in the Maps library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = mOverlays.size() - 1; i >= 0; i--) {
                if (mOverlays.get(i).onTap(p, this))
                    break;
            }
        }
        return true;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int TOP_LEFT = 0;
        public static final int BOTTOM_CENTER = 1;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
