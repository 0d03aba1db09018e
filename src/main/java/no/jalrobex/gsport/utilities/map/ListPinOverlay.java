/*
 * Shows a list of items as map pins. setItemsList stores the list, and populate makes
 * ItemizedOverlay call size and then createItem for each index, which turns each item into a
 * GeoPoint and records it for zoomToSpan. A tap on a pin is mapped back to the item at the same
 * index and passed to the subclass's onTap. zoomToSpan fits the map around the recorded points
 * plus an optional current location.
 */
package no.jalrobex.gsport.utilities.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ListPinOverlay<T extends MapItem> extends
		ItemizedOverlay<OverlayItem> {

	private List<T> mItemsList;
	private List<GeoPoint> mPointsList;

	private MapView mMapView;

	public ListPinOverlay(MapView mapView, Drawable defaultMarker) {
		super(defaultMarker);
		mMapView = mapView;

		// Initialize
		setItemsList(null);
	}

	public void setItemsList(List<T> list) {
		mItemsList = list;
		// Cleared before populate so that it holds only the points rebuilt for the new list; a
		// null list gives size 0 and leaves it empty.
		mPointsList = new ArrayList<GeoPoint>();

		populate();

		mMapView.invalidate();
	}

	@Override
	protected final OverlayItem createItem(int i) {

		MapItem item = mItemsList.get(i);

		GeoPoint point = LocationUtils.createGeoPoint(item.getLatitude(),
				item.getLongitude());
		mPointsList.add(point);
		return new OverlayItem(point, null, null);
	}

	@Override
	protected boolean onTap(int index) {
		return onTap(mItemsList.get(index));
	}

	protected abstract boolean onTap(T item);

	@Override
	public int size() {
		return (mItemsList == null) ? 0 : mItemsList.size();
	}

	public void zoomToSpan(GeoPoint currentLocation, int countItems) {
		zoomToSpan(currentLocation, countItems, 1.2f);
	}

	public void zoomToSpan(GeoPoint currentLocation, int countItems,
			float paddings) {

		// With no pin and no location there is nothing to span, so the map stays where it is.
		if (!mPointsList.isEmpty() || currentLocation != null) {

			int[] rect = MapUtils.getSpanRect(mPointsList, countItems,
					currentLocation, paddings);
			mMapView.getController().zoomToSpan(rect[2], rect[3]);
			mMapView.getController().animateTo(
					new GeoPoint(rect[0], rect[1]));

		}

	}
}
