package no.jalrobex.gsport.utilities.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

// Only work with one only Popup in Overlay
// But Implementation can be customized to support more popup
public abstract class PopupOverlay<T extends MapItem> extends Overlay {

	/**
	 * mPopup is the content from createPopup; mPopupFrame wraps it so MapView layout params can
	 * pin it to a geographic point.
	 */
	private View mPopup;
	private FrameLayout mPopupFrame;
	private MapView.LayoutParams mParams;

	private T mCurrentItem;

	protected MapView mMapView;

	

	/**
	 * Calls the abstract createPopup from the constructor, so subclasses cannot use their own
	 * fields there yet.
	 */
	public PopupOverlay(MapView mapView) {

		mMapView = mapView;

		// The view that we want to use as the content of the popup.
		mPopup = createPopup(LayoutInflater.from(mapView.getContext()));

		// The MapView.LayoutParams allow us to specify the geographical
		// location of this view. So I create a FrameLayout and add my view as
		// its child so that I have something to attach the params to that I can
		// add to the MapView. The GeoPoint of the tap will be set when the
		// popup is activated.
		mPopupFrame = new FrameLayout(mapView.getContext());
		mPopupFrame.addView(mPopup);
		mPopupFrame.setVisibility(View.GONE); // initially not visible

		// Create MapView.LayoutParams that aligns the origin of the view at the
		// bottom-center
		// so when we position a geographical marker it will sit on top of the
		// location
		// not hover half way over it.
		mParams = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER);

		mapView.addView(mPopupFrame, mParams);

		// The item is read when clicked, so it is the one last passed to showPopup, or null after
		// hidePopup.
		mPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPopupClick(mCurrentItem);
			}
		});

	}

	public T getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Taps inside the open popup are consumed; any other tap closes it and lets other overlays
	 * handle the tap.
	 */
	@Override
	public final boolean onTap(GeoPoint p, MapView mapView) {

		if (mPopupFrame.getVisibility() == View.VISIBLE) {

			Point tapPoint = new Point();
			mapView.getProjection().toPixels(p, tapPoint);
			Rect screenRect = new Rect();
			mapView.getGlobalVisibleRect(screenRect);

			// Convert tap point from Map coord to screen coord
			tapPoint.offset(screenRect.left, screenRect.top);

			// Get Popup rect
			mPopup.getGlobalVisibleRect(screenRect);

			if (screenRect.contains(tapPoint.x, tapPoint.y)) {
				return true;
			}

			mPopupFrame.setVisibility(View.GONE);
		}

		return false;
	}

	private void showPopup(T item, GeoPoint point, int height) {

		mCurrentItem = item;
		
		initPopup(mCurrentItem, mPopup);
		mParams.point = point;
		// Bottom padding lifts the popup by height pixels so it sits above a marker rather than
		// over it.
		mPopupFrame.setPadding(0, 0, 0, height);
		mPopupFrame.setVisibility(View.VISIBLE);

		// Centres the map on the item, moving the popup into view.
		mMapView.getController().animateTo(point);
	}

	public final void showPopup(T item, int height) {
		GeoPoint point = toPoint(item);
		showPopup(item, point, height);
	}

	public final void showPopup(T item) {
		showPopup(item, 0);
	}

	/**
	 * Lifts the popup by the distance from belowView's top edge down to the item, so the popup's
	 * bottom lines up with that view's top.
	 */
	public final void showPopup(T item, View belowView) {

		Point point = new Point();
		GeoPoint geoPoint = toPoint(item);

		mMapView.getProjection().toPixels(geoPoint, point);
		Rect screenRect = new Rect();
		mMapView.getGlobalVisibleRect(screenRect);

		// Convert item point from Map coord to screen coord
		point.offset(screenRect.left, screenRect.top);
		belowView.getGlobalVisibleRect(screenRect);

		showPopup(item, geoPoint, point.y - screenRect.top);

	}

	public void hidePopup() {
		mPopupFrame.setVisibility(View.GONE);
		mCurrentItem = null;
	}

	protected abstract View createPopup(LayoutInflater inflater);

	protected abstract void initPopup(T item, View popup);

	protected abstract void onPopupClick(T item);

	protected final GeoPoint toPoint(MapItem item) {
		return LocationUtils.createGeoPoint(item.getLatitude(),
				item.getLongitude());
	}

}
