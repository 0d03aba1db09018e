/*
 * Lists stores loaded from the store cache, optionally for one coupon passed in the intent. While
 * the screen is in the foreground, the list receives the user's position. The store loading task
 * reports progress and results through a listener that toggles a loading view and fills the
 * adapter. The left navigation button replaces this screen with the map version and carries the
 * coupon along.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.logic.tasks.StoresCacheLoadingTask;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.map.LocationUpdater;
import no.jalrobex.gsport.view.adapters.StoresAdapter;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

/**
 * Displays the stores as a list.
 */
public class StoreFinderListScreen extends ActivityBase implements View.OnClickListener, LocationUpdater.LocationUpdateListener {

    private LocationUpdater mLocationUpdater;
    private StoresAdapter mStoresAdapter;
    private View mProgress;
    /**
     * Null when opened without a coupon. It picks the title, is handed to the adapter and the
     * store task, and is forwarded when switching to the map.
     */
    private Coupon mCoupon;
    private StoresCacheLoadingTask.StoreLoadingListener mStoresListener = new StoresCacheLoadingTask.StoreLoadingListener() {

        @Override
        public void showProgress(boolean show) {
            displayStoresLoading(show);
        }

        @Override
        public void showStores(List<Store> stores) {
            // Replaces the adapter's whole list. The empty view set in onCreate is shown whenever
            // the adapter holds no items.
            mStoresAdapter.setItemsList(stores);
        }
    };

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

        setContentView(R.layout.store_finder_list_screen);
        displayCloseButton();
        displayLeftButton(R.drawable.navigation_bar_map_button, this);
        TypefaceUtils.setTypefaces(this);

        mLocationUpdater = new LocationUpdater(this, this);

        mProgress = findViewById(R.id.loading_stores);

        // init adapter
        mStoresAdapter = new StoresAdapter(this, true);
        // Set before the adapter is attached to the list.
        mStoresAdapter.setCoupon(mCoupon);

        // init list
        ListView listView = (ListView) findViewById(android.R.id.list);
        View emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(mStoresAdapter);

        // Stores load once per screen instance, here rather than in onResume, so returning to the
        // screen does not reload them.
        showStores();

        FlurryHelper.log("STORE FINDER SCREEN OPENED");
    }

    /**
     * Location updates are requested only while the screen is visible, and onPause unregisters
     * them again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register to get location updating
        mLocationUpdater.register();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregister from location updating
        mLocationUpdater.unregister();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // switch to map
            case R.id.navigation_bar_left_button: {
                // The coupon is forwarded only when present, so the map screen gets the same extra
                // this screen received.
                Intent intent = new Intent(this, StoreFinderMapScreen.class);
                if (mCoupon != null) {
                    intent.putExtra(Constants.EXTRA_PARAM_COUPON, mCoupon);
                }
                startActivityFadeIn(intent);

                // Finishing makes the list and map screens replace each other instead of stacking.
                finish();
                break;
            }
        }
    }

    @Override
    public void onUpdateLocation(Location location) {
        // Each fix is handed to the adapter, and the store list itself is not reloaded.
        mStoresAdapter.setCurrentLocation(location);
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
     * Loads the stores cache and applies it on the list.
     */
    private void showStores() {
        new StoresCacheLoadingTask(this, mStoresListener, mCoupon).exec();
    }
}
