/*
 * Shows stores from the store cache as pins on a map together with the user's position, optionally
 * for one coupon from the intent. Stores are loaded on the first resume, after location tracking
 * is enabled. The result sets the pins and zooms around the user's current point. Tapping a pin
 * opens a popup with an arrow, and tapping the popup opens the details screen for that store. The
 * left navigation button replaces this screen with the list version and carries the coupon along.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.maps.MapView;

import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.logic.tasks.StoresCacheLoadingTask;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.map.CustomMapView;
import no.jalrobex.gsport.utilities.map.ListPinOverlay;
import no.jalrobex.gsport.utilities.map.MyLocationOverlay;
import no.jalrobex.gsport.utilities.map.StorePopupOverlayDefault;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * Displays the stores on a map. Any store is clickable and shows a small popup; a click on the popup
 * leads to the details screen. The user's position is shown on the map.
 */
public class StoreFinderMapScreen extends ActivityBase implements View.OnClickListener {

    private CustomMapView mMapView;
    private MyLocationOverlay mMyLocationOverlay;
    private StoreListOverlay mStoreListOverlay;
    private StorePopupOverlay mPopupOverlay;
    private View mProgress;
    /**
     * Makes onResume load stores only once per instance.
     */
    private boolean mIsFirstResume = true;
    /**
     * Null when opened without a coupon. It decides the title, is passed to the store task and is
     * forwarded to the list screen.
     */
    private Coupon mCoupon;
    private StoresCacheLoadingTask.StoreLoadingListener mStoresListener = new StoresCacheLoadingTask.StoreLoadingListener() {

        @Override
        public void showProgress(boolean show) {
            displayStoresLoading(show);
        }

        @Override
        public void showStores(List<Store> stores) {
            mStoreListOverlay.setItemsList(stores);
            // Runs after the pins are set, around the location overlay's current point, and the 10
            // is passed to the overlay as is.
            mStoreListOverlay.zoomToSpan(mMyLocationOverlay.getCurrentPoint(), 10);
        }
    };

    @Override
    protected boolean isMapActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCoupon = (Coupon) getIntent().getSerializableExtra(Constants.EXTRA_PARAM_COUPON);

        if (mCoupon != null) {
            setTitleTwoLines(R.string.title_nearest_stores_for_coupon_screen);
        }
        else {
            setTitle(R.string.title_store_finder_screen);
        }

        setContentView(R.layout.store_finder_map_screen);
        displayCloseButton();
        displayLeftButton(R.drawable.navigation_bar_list_button, this);
        TypefaceUtils.setTypefaces(this);

        mProgress = findViewById(R.id.loading_stores);

        mMapView = (CustomMapView) findViewById(R.id.mapview);
        mMapView.setBuiltInZoomControls(true);

        // create, register overlays
        mMyLocationOverlay = new MyLocationOverlay(mMapView, this);
        // Overlays are drawn in list order: the location marker, then the pins, then the popup on
        // top.
        mMapView.getOverlays().add(mMyLocationOverlay);

        mStoreListOverlay = new StoreListOverlay();
        mMapView.getOverlays().add(mStoreListOverlay);

        mPopupOverlay = new StorePopupOverlay(mMapView);
        mMapView.getOverlays().add(mPopupOverlay);

        FlurryHelper.log("STORE FINDER SCREEN OPENED");
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapView.restoreState();
        // Enabled before the first showStores call, whose result later reads this overlay's
        // current point for zooming.
        mMyLocationOverlay.enableMyLocation();

        if (mIsFirstResume) {
            mIsFirstResume = false;
            // Loading here instead of in onCreate puts it after location tracking has started.
            showStores();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mMyLocationOverlay.disableMyLocation();
        // Map state saved here is restored at the next onResume.
        mMapView.saveState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // switch to list
            case R.id.navigation_bar_left_button: {
                Intent intent = new Intent(this, StoreFinderListScreen.class);
                // Forwarded only when present, matching how the list screen forwards it back.
                if (mCoupon != null) {
                    intent.putExtra(Constants.EXTRA_PARAM_COUPON, mCoupon);
                }
                startActivityFadeIn(intent);

                // Finishing makes the map and list screens replace each other instead of stacking.
                finish();
                break;
            }
        }
    }

    /**
     * Displays a loader when stores are busy to be loaded.
     * 
     * @param show
     *            is loader visible
     */
    private void displayStoresLoading(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the stores cache and applies it on the map.
     */
    private void showStores() {
        new StoresCacheLoadingTask(this, mStoresListener, mCoupon).exec();
    }

    public class StorePopupOverlay extends StorePopupOverlayDefault {

        public StorePopupOverlay(MapView map) {
            super(map);
        }

        @Override
        protected void onCreatePopup(PopupViewHolder vh) {
            super.onCreatePopup(vh);
            // The arrow is shown on this screen's popups, which open the details screen when
            // clicked.
            vh.arrow.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPopupClick(Store store) {
            // After the base handling, opens details for the tapped store. The store goes as a
            // Serializable extra under the key that StoreDetailsScreen reads.
            super.onPopupClick(store);

            Intent intent = new Intent(StoreFinderMapScreen.this, StoreDetailsScreen.class);
            intent.putExtra(StoreDetailsScreen.EXTRA_STORE, store);
            startActivityFromRight(intent);
        }

    }

    private class StoreListOverlay extends ListPinOverlay<Store> {

        /**
         * Read once per overlay and passed to showPopup on every tap.
         */
        private int mPinHeight = getResources().getDrawable(R.drawable.map_pin).getIntrinsicHeight();

        public StoreListOverlay() {
            // boundCenterBottom anchors the pin image so its bottom centre sits on each store's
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
