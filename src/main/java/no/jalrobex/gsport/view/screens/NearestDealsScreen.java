/*
 * Shows coupons near the user's position inside the shared coupon gallery. Two inputs arrive
 * independently: the cached store list from a background task and location fixes from the updater.
 * Each arrival calls loadCoupons, which passes the request to the gallery only once both are
 * present. Each fix is also pushed into the nearest-coupon loader that this screen returns to the
 * gallery. The cached stores and the fix let the overrides pick and measure each coupon's nearest
 * store. Location updates run only between onResume and onPause.
 */
package no.jalrobex.gsport.view.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.logic.coupons.CouponsTaskLoader;
import no.jalrobex.gsport.logic.coupons.NearestCouponsTaskLoader;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.StoresCacheLoadingTask;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.map.LocationUpdater;
import no.jalrobex.gsport.utilities.map.LocationUtils;
import no.jalrobex.gsport.view.screens.base.CouponsGalleryScreenBase;

/**
 * Used to load and show the nearest deals.
 */
public class NearestDealsScreen extends CouponsGalleryScreenBase implements LocationUpdater.LocationUpdateListener {

    /**
     * Identifier passed to showDialog and matched in onCreateDialog for the one-time info dialog.
     */
    private static final int DIALOG_SCREEN_INFO = 1;
    private LocationUpdater mLocationUpdater;
    private NearestCouponsTaskLoader mDealsCouponsLoader;
    private Location mLocation;
    /**
     * Null until the store task reports, and both getNearestStore and the loading gate depend on
     * it.
     */
    private List<Store> mAllStores;
    private StoresCacheLoadingTask.StoreLoadingListener mStoresListener = new StoresCacheLoadingTask.StoreLoadingListener() {

        @Override
        public void showProgress(boolean show) {
            displayScreenProgress(show);
        }

        @Override
        public void showStores(List<Store> stores) {
            // Stores may arrive before or after the first fix. If they come first, this call does
            // nothing and the later onUpdateLocation triggers the load.
            mAllStores = stores;
            loadCoupons();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayCloseButton();
        setTitle(R.string.title_near_you_screen);

        // The flag is saved right after showing, so the dialog appears only on the first open,
        // whether or not OK is tapped.
        if (!Preferences.get().isNearestDealsDialogDisplayed()) {
            showDialog(DIALOG_SCREEN_INFO, null);

            Preferences.get().setNearestDealsDialogDisplayed(true);
        }
        
        mDealsCouponsLoader = new NearestCouponsTaskLoader();
        mLocationUpdater = new LocationUpdater(this, this);
        // Sets the minimum movement the updater uses between fixes. Every fix that reaches
        // onUpdateLocation reloads coupons.
        mLocationUpdater.setMinDistance(200);

        new StoresCacheLoadingTask(this, mStoresListener).exec();

        FlurryHelper.log("NEAR YOU SCREEN OPENED");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register reports whether a location can be obtained. On failure, the empty text explains
        // that there is no location and coupons load at once through the base method, skipping the
        // gate below.
        if (mLocationUpdater.register()) {
            setEmptyText(R.string.text_coupons_nearme_empty);
        }
        else {
            setEmptyText(R.string.text_coupons_nearme_no_location);
            // no location available, bypass the location check
            super.loadCoupons();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        mLocationUpdater.unregister();
    }

    /**
     * Gate for both inputs. Calls made while either input is missing are dropped, and the call
     * that completes the pair starts the load.
     */
    @Override
    protected void loadCoupons() {
        if (mLocation != null && mAllStores != null) {
            super.loadCoupons();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        // Only the info dialog is built here, and any other id goes to the base class.
        switch (id) {
            case DIALOG_SCREEN_INFO:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.dialog_nearest_deals_screen_info_text);
                builder.setPositiveButton(R.string.button_ok, null);
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    @Override
    public void onUpdateLocation(Location location) {
        // Kept for the gate and the distance calculation, and given to the loader before reloading
        // so the load uses this fix.
        mLocation = location;
        mDealsCouponsLoader.setCurrentLocation(location);

        loadCoupons();
    }

    @Override
    protected Store getNearestStore(Coupon coupon) {
        // Linear search by id over the cached stores. The base result is used when the coupon or
        // the store list is null, or when no store id matches.
        if (coupon != null && mAllStores != null) {
            Iterator<Store> iterator = mAllStores.iterator();
            while (iterator.hasNext()) {
                Store store = iterator.next();
                if (coupon.getNearestStoreId() == store.getId()) {
                    return store;
                }
            }
        }

        return super.getNearestStore(coupon);
    }

    /**
     * On the no-location path from onResume, mLocation stays null, so this falls back to the base
     * distance for every store.
     */
    @Override
    protected int getNearestStoreDistance(Store store) {
        // distance from the current location, when both it and the store are known
        return mLocation == null || store == null
                ? super.getNearestStoreDistance(store)
                : LocationUtils.getDistance(mLocation.getLatitude(), mLocation.getLongitude(), store.getLatitude(), store.getLongitude());
    }

    /**
     * The same instance that receives each new location in onUpdateLocation.
     */
    @Override
    protected CouponsTaskLoader getCouponsTaskLoader() {
        return mDealsCouponsLoader;
    }
}
