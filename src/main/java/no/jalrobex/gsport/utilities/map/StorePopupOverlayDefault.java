/*
 * Fills the single popup of PopupOverlay for Store items. createPopup inflates the layout, applies
 * typefaces and caches the child views in a PopupViewHolder stored as the view's tag. initPopup
 * reads that tag back to show the store's name and address.
 */
package no.jalrobex.gsport.utilities.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapView;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.utilities.TypefaceUtils;

public class StorePopupOverlayDefault extends PopupOverlay<Store> {

	public static class PopupViewHolder {
		public TextView title;
		public TextView subTitle;
		public TextView description;
		
		public View arrow;
	}

	public StorePopupOverlayDefault(MapView mapView) {
		super(mapView);
	}

	@Override
	protected View createPopup(LayoutInflater inflater) {

		View view = inflater.inflate(R.layout.map_popup, null);
		TypefaceUtils.setTypefaces((ViewGroup) view, view.getContext()
				.getAssets());

		PopupViewHolder holder = new PopupViewHolder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.subTitle = (TextView) view.findViewById(R.id.sub_title);
		holder.description = (TextView) view.findViewById(R.id.description);

		holder.arrow = view.findViewById(R.id.arrow);

		// Runs after the holder is filled and before it becomes the tag, so a subclass can adjust
		// its views, such as description or arrow, which this class does not set.
		onCreatePopup(holder); //only for inheritance
		
		view.setTag(holder);

		
		return view;
	}
	
	//only for inheritance
	protected void onCreatePopup(PopupViewHolder holder){}
	
	@Override
	protected void initPopup(Store item, View view) {
		PopupViewHolder holder = (PopupViewHolder) view.getTag();

		initPopup(item, holder);

	}

	protected void initPopup(Store item, PopupViewHolder holder) {
		holder.title.setText(item.getName());
		holder.subTitle.setText(item.getAddress());
	}

	@Override
	protected void onPopupClick(Store item) {
		//TODO implement if needed
	}

}
