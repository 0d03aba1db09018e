/*
 * Shows one store passed in the intent: its name, address, hours and an optional call button. A
 * map shows the user's position, a single pin for the store and a popup over that pin. The popup
 * is opened during onCreate by calling the pin's tap handler in code, and only the first resume
 * zooms the map. The location overlay reports fixes back through onUpdateLocation, which rewrites
 * the distance line. Location tracking and map state are switched on in onResume and off in
 * onPause.
 */
package no.jalrobex.gsport.view.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.util.Arrays;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.PresentationUtils;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.map.CustomMapView;
import no.jalrobex.gsport.utilities.map.ListPinOverlay;
import no.jalrobex.gsport.utilities.map.LocationUpdater;
import no.jalrobex.gsport.utilities.map.LocationUtils;
import no.jalrobex.gsport.utilities.map.MyLocationOverlay;
import no.jalrobex.gsport.utilities.map.StorePopupOverlayDefault;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * Displays details of a single store, including a map showing the store. The user's position
 * is tracked to show the distance to the store.
 */
public class StoreDetailsScreen extends ActivityBase implements View.OnClickListener,  LocationUpdater.LocationUpdateListener {

    /**
     * Intent key under which callers put the Serializable store, as StoreFinderMapScreen does.
     */
    public static final String EXTRA_STORE = "extra_store";

    private Store mStore;
    private TextView mDistanceText;

    private MyLocationOverlay mMyLocationOverlay;
    private StoreOverlay mStoreListOverlay;
    private StorePopupOverlay mPopupOverlay;
    private CustomMapView mMapView;
    /**
     * Lets onResume zoom only once, so a later resume keeps the map position restored by
     * restoreState.
     */
    private boolean mIsFirstResume = true;

    @Override
    protected boolean isMapActivity() {
        // Marks this screen to the base activity as one that hosts a map.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStore = (Store) getIntent().getSerializableExtra(EXTRA_STORE);
        // With no store there is nothing to show, so the screen closes before any view is set up.
        if (mStore == null) {
            finish();
        }
        else {
            setContentView(R.layout.store_details_screen);
            setTitle(mStore.getName());
            TypefaceUtils.setTypefaces(this);
            displayBackButton();
            initStoreFields();

            mMapView = (CustomMapView) findViewById(R.id.mapview);
            mMapView.setBuiltInZoomControls(true);

            // create, register overlays
            mMyLocationOverlay = new MyLocationOverlay(mMapView, this);
            // Overlays are drawn in list order, so the location marker lies under the pin and the
            // popup is drawn over both.
            mMapView.getOverlays().add(mMyLocationOverlay);
            // Fixes reach this screen through the location overlay rather than through a separate
            // updater.
            mMyLocationOverlay.setLocationUpdateListener(this);

            mStoreListOverlay = new StoreOverlay();
            mMapView.getOverlays().add(mStoreListOverlay);

            mPopupOverlay = new StorePopupOverlay(mMapView);
            mMapView.getOverlays().add(mPopupOverlay);

            // A one-element list, so the map shows only this store.
            mStoreListOverlay.setItemsList(Arrays.asList(mStore));
            // Calls the pin's tap handler directly, so the popup is open without a user tap.
            mStoreListOverlay.onTap(mStore); // open balloon

            FlurryHelper.log("STORE DETAILS SCREEN OPENED", "STORE ID", mStore.getId());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapView.restoreState();
        mMyLocationOverlay.enableMyLocation();

        if (mIsFirstResume) {
            mIsFirstResume = false;
            // Zooms around the user's current point and the store pin, on the first resume only.
            mStoreListOverlay.zoomToSpan(mMyLocationOverlay.getCurrentPoint(), 1, 2.0f);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMyLocationOverlay.disableMyLocation();
        // Saved here and restored at the next onResume.
        mMapView.saveState();
    }

    @Override
    public void onUpdateLocation(Location location) {
        // Reads the position from the location overlay, then measures it to the store. The shown
        // text is the label, then ": ", then the formatted result of getDistance.
        Location currentLocation = mMyLocationOverlay.getCurrentLocation();
        Store store = mStore;
        int dist = LocationUtils.getDistance(currentLocation.getLatitude(), currentLocation.getLongitude(), store.getLatitude(), store.getLongitude());
        String distance = getString(R.string.text_store_distance) + ": " + PresentationUtils.formatDistance(dist);

        mDistanceText.setText(distance);
    }

    /**
     * Initializes views having store's metadata.
     */
    private void initStoreFields() {
        TextView tv = (TextView) findViewById(R.id.store_name);
        tv.setText(mStore.getName());

        tv = (TextView) findViewById(R.id.store_address);
        tv.setText(mStore.getAddress());

        // Kept as a field because onUpdateLocation fills it later instead of this method.
        mDistanceText = (TextView) findViewById(R.id.store_distance);

        tv = (TextView) findViewById(R.id.store_hours);
        tv.setText(mStore.getHoursFormatted());

        // The call button is wired only when the store has a non-empty phone number and the device
        // has telephony. Otherwise it is removed from the layout with GONE.
        if (mStore.getPhone() != null && mStore.getPhone().length() > 0 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            findViewById(R.id.store_call_button).setOnClickListener(this);
        }
        else {
            findViewById(R.id.store_call_button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.store_call_button:
                try {
                    // ACTION_CALL places the call with the tel: URI directly. If no activity
                    // handles it, the exception is caught and only its stack trace is printed.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mStore.getPhone()));
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Popup variant that also shows the store's opening hours in its description line.
     */
    public class StorePopupOverlay extends StorePopupOverlayDefault {

        public StorePopupOverlay(MapView map) {
            super(map);
        }

        @Override
        protected void onCreatePopup(PopupViewHolder vh) {
            super.onCreatePopup(vh);
            // The description view is made visible here because initPopup fills it with the hours.
            vh.description.setVisibility(View.VISIBLE);
        }

        @Override
        protected void initPopup(Store store, PopupViewHolder vh) {
            super.initPopup(store, vh);

            vh.description.setText(store.getHoursFormatted());
        }

    }

    private class StoreOverlay extends ListPinOverlay<Store> {

        /**
         * Read once per overlay and passed to showPopup on each tap.
         */
        private int mPinHeight = getResources().getDrawable(R.drawable.map_pin).getIntrinsicHeight();

        public StoreOverlay() {
            // boundCenterBottom anchors the pin image so its bottom centre sits on the store's
            // position.
            super(mMapView, boundCenterBottom(getResources().getDrawable(R.drawable.map_pin)));
        }

        @Override
        protected boolean onTap(Store store) {
            mPopupOverlay.showPopup(store, mPinHeight);
            // Returning true marks the tap as handled.
            return true;
        }
    }

}
