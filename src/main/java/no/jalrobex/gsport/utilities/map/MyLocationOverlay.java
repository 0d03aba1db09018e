/*
 * Draws the device position as a marker inside a circle sized by the fix's accuracy. It owns a
 * LocationUpdater and is that updater's listener. enableMyLocation registers it, and each accepted
 * fix is stored both as a Location and as a GeoPoint. The map is then redrawn and the fix is
 * forwarded to an optional second listener. A tap within half the marker's width and height of the
 * position animates the map there.
 */
package no.jalrobex.gsport.utilities.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import no.jalrobex.gsport.R;

public class MyLocationOverlay extends Overlay implements LocationUpdater.LocationUpdateListener {

	private GeoPoint mCurrentPoint;
	private Location mCurrentLocation;

	private LocationUpdater.LocationUpdateListener mLocationListener;

	private Drawable mMarker;
	private LocationUpdater mLocationUpdater;

	private int mWidth, mHeight;

	private Paint circlePainter;

	private MapView mMapView;

	public MyLocationOverlay(MapView mapView, Drawable marker, Context context) {

		mMarker = marker;
		mHeight = marker.getIntrinsicHeight();
		mWidth = marker.getIntrinsicWidth();

		mLocationUpdater = new LocationUpdater(context, this);

		circlePainter = new Paint();
		circlePainter.setAntiAlias(true);
		circlePainter.setStrokeWidth(2.0f);

		mMapView = mapView;
	}

	public MyLocationOverlay(MapView mapView, Context context) {
		this(mapView, context.getResources().getDrawable(
				R.drawable.map_current_position_icon), context);
	}

	public void enableMyLocation() {
		mLocationUpdater.register();
	}

	public void disableMyLocation() {
		mLocationUpdater.unregister();
	}

	public void setLocationUpdateListener(LocationUpdater.LocationUpdateListener listener) {
		mLocationListener = listener;
	}

	public void gotoMyLocation() {
		if (mCurrentPoint != null) {

			MapController controller = mMapView.getController();
			controller.animateTo(mCurrentPoint);
		}
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	public GeoPoint getCurrentPoint() {
		return mCurrentPoint;
	}

	@Override
	public void onUpdateLocation(Location location) {
		mCurrentLocation = location;
		mCurrentPoint = LocationUtils.createGeoPoint(location);
		mMapView.invalidate();

		if (mLocationListener != null) {
			mLocationListener.onUpdateLocation(location);
		}
	}

	/**
	 * Scratch point reused by onTap and draw for projection results, so each must copy the
	 * coordinates out before the next toPixels call.
	 */
	private Point mPoint = new Point();

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (mCurrentPoint != null) {

			mapView.getProjection().toPixels(p, mPoint);
			int x1 = mPoint.x, y1 = mPoint.y;

			mapView.getProjection().toPixels(mCurrentPoint, mPoint);
			int x2 = mPoint.x, y2 = mPoint.y;

			// The hit box is the marker's size centered on the position; for example, a 40x40
			// marker accepts taps less than 20 pixels away on each axis.
			if (Math.abs(x1 - x2) < mWidth / 2
					&& Math.abs(y1 - y2) < mHeight / 2) {
				gotoMyLocation();
				return true;
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		// Nothing is drawn until a first fix arrives.
		if (mCurrentLocation != null && mCurrentPoint != null) {

			mapView.getProjection().toPixels(mCurrentPoint, mPoint);
			int x = mPoint.x;
			int y = mPoint.y;
			int radius = toRadius(mapView, mCurrentLocation);

			// Draw Line Circle
			circlePainter.setColor(0xFF6666FF);
			circlePainter.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(x, y, radius, circlePainter);

			// Draw Fill Circle
			circlePainter.setColor(0x186666FF);
			circlePainter.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, radius, circlePainter);

			// Draw Location Point
			mMarker.setBounds(x - mWidth / 2, y - mHeight / 2, x + mWidth / 2,
					y + mHeight / 2);
			mMarker.draw(canvas);

		}
	}

	/**
	 * metersToEquatorPixels uses the scale at the equator, so dividing by the cosine of the
	 * latitude enlarges the radius away from it. At 60° the cosine is 0.5, so a 50 m accuracy is
	 * drawn as large as 100 m would be at the equator.
	 */
	private int toRadius(MapView maps, Location loc) {
		return (int) (maps.getProjection().metersToEquatorPixels(loc
				.getAccuracy()) / Math.cos(Math.toRadians(loc.getLatitude())));
	}
}
