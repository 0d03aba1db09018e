package no.jalrobex.gsport.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.utilities.PresentationUtils;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.utilities.map.LocationUtils;
import no.jalrobex.gsport.view.screens.StoreDetailsScreen;
import no.jalrobex.gsport.view.screens.base.ActivityBase;

public class StoresAdapter extends ItemsAdapter<Store> {

    public interface SelectedItemsCountListener {
        void onSelectedItemsCountChanged(int selectedCount);
    }

    /**
     * Radius in the units returned by LocationUtils.getDistance, compared against the distances
     * map for NEAREST coupons.
     */
    private static final int NEARME_STORES_RADIUS = 20000;

    private HashMap<Store, Integer> mDistancesMap;
    private Location mCurrentLocation;
    private StoresByDistanceComparator mComparator;

    private boolean[] mItemSelections;
    private AssetManager mAssets;
    private Coupon mCoupon;
    private SelectedItemsCountListener mSelectedItemsCountListener;

    private boolean mIsWithDistance;
    private boolean mIsRemoveMode;
    private boolean mIsAddMode;

    private List<Store> mStoresList;

    /**
     * Create a new StoresAdapter.
     */
    private StoresAdapter(Context context) {
        // Starts with no items; a list arrives through setItemsList.
        super(context, null);
        mDistancesMap = new HashMap<>();
        mComparator = new StoresByDistanceComparator();
        mAssets = context.getAssets();
    }

    /**
     * Create a new StoresAdapter.
     */
    public StoresAdapter(Context context, boolean withDistances) {
        this(context);
        this.mIsWithDistance = withDistances;
    }

    /**
     * Create a new StoresAdapter.
     */
    public StoresAdapter(Context context, boolean withDistances, boolean removeMode, boolean addMode) {
        this(context, withDistances);
        this.mIsRemoveMode = removeMode;
        this.mIsAddMode = addMode;
    }


    @Override
    public void setItemsList(List<Store> list) {
        // If filtering by currentLocation, rebuild the list within requested radius
        mStoresList = list;

        if (mIsWithDistance) {
            // Calculate the distances and sort the list
            calculateDistancesAndSort();

            if (mCoupon != null && mCoupon.getType() == Coupon.CouponType.NEAREST) {
                ArrayList<Store> filteredList = new ArrayList<Store>();

                for (Store store : mStoresList) {
                    Integer distance = mDistancesMap.get(store);
                    // Stores with no computed distance, as when no location is known yet, are
                    // dropped from a NEAREST coupon list.
                    if (distance != null && distance <= NEARME_STORES_RADIUS) {
                        filteredList.add(store);
                    }
                }

                mStoresList = filteredList;
            }
        }

        // (Re)Initiate the toggle buttons states array in case the list has changed
        if (mIsAddMode || mIsRemoveMode) {
            // Selections are indexed by position, so any new list resets all of them to unselected
            // and the listener is told the count is zero.
            mItemSelections = mStoresList == null ? null : new boolean[mStoresList.size()];

            if (mSelectedItemsCountListener != null) {
                mSelectedItemsCountListener.onSelectedItemsCountChanged(0);
            }
        }

        super.setItemsList(mStoresList);
    }

    /**
     * Sets the current location.
     *
     * @param location The current location.
     */
    public void setCurrentLocation(Location location) {
        // Without distance mode the location is ignored entirely.
        if (mIsWithDistance) {
            this.mCurrentLocation = location;
            // Sorts in place, so the selections are moved along with their stores.
            List<Store> selected = getSelectedStores();
            calculateDistancesAndSort();
            for (int i = 0; mItemSelections != null && i < mItemSelections.length; i++) {
                mItemSelections[i] = selected.contains(mStoresList.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the current coupon.
     *
     * @param coupon The current coupon.
     */
    public void setCoupon(Coupon coupon) {
        // Takes effect only on the next setItemsList call; the current list is not re-filtered.
        this.mCoupon = coupon;
    }

    /**
     * Calculate the distance to each store from current location。
     * <p/>
     * If the current location is absent, do not calculate anything.
     */
    private void calculateDistancesAndSort() {
        // Cleared first so stale distances never outlive their list; with no location or list, the
        // map stays empty.
        mDistancesMap.clear();

        // Calculate the distances
        if (mStoresList != null && mCurrentLocation != null) {
            for (Store store : mStoresList) {
                int dist = LocationUtils.getDistance(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), store.getLatitude(), store.getLongitude());
                mDistancesMap.put(store, dist);
            }

            // Sort the list
            Collections.sort(mStoresList, mComparator);
        }
    }


    public void setSelectedItemsCountListener(SelectedItemsCountListener listener) {
        this.mSelectedItemsCountListener = listener;
    }

    // -- Subclass for holding item views --------------------------------------

    static final class ViewHolder {

        public View layout;
        public TextView name;
        public TextView address;
        public TextView distance;
        public TextView distanceLine;
        public Button button;
        public boolean isSelected;
    }

    // -- Stores comparator by distance -----------------------------------------

    final class StoresByDistanceComparator implements Comparator<Store> {

        @Override
        public int compare(Store lhs, Store rhs) {
            // Nearest store first; null stores sort last.
            Integer lDistance = mDistancesMap.get(lhs);
            Integer rDistance = mDistancesMap.get(rhs);

            if (lhs == null && rhs == null)
                return 0;
            else if (lhs == null)
                return 1;
            else if (rhs == null)
                return -1;
            else
                return lDistance.compareTo(rDistance);
        }
    }

    // -- Button click listener ------------------------------------------------

    /**
     * The button click listener.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from a tag refreshed on every bind, so recycled buttons act on
            // their current row.
            Integer pos = (Integer) v.getTag(R.id.tag_store_button_pos);
            if (pos != null) {
                applyButtonState((Button) v, pos, true);

                if (mSelectedItemsCountListener != null) {
                    mSelectedItemsCountListener.onSelectedItemsCountChanged(getSelectedStoresCount());
                }
            }
        }
    };


    /**
     * Layout click listener to open a store details screen.
     */
    private View.OnClickListener mLayoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer pos = (Integer) v.getTag(R.id.tag_store_layout_pos);
            if (pos != null) {
                openStoreDetailsScreen(v, pos);
            }
        }
    };

    /**
     * Apply a store item button selected/non-selected state.
     *
     * @param b      The store item button.
     * @param pos    The position.
     * @param toggle If the state should be reversed.
     */
    private void applyButtonState(Button b, int pos, boolean toggle) {
        // Verifications
        if (mItemSelections == null || pos < 0 || pos >= mItemSelections.length)
            return;

        // With toggle false the stored state is only redrawn, as needed when binding a recycled
        // view.
        if (toggle)
            mItemSelections[pos] = !mItemSelections[pos];

        // Selected: red in remove mode, green in add mode. Unselected: grey with the mode's action
        // label.
        if (mItemSelections[pos]) {
            if (mIsRemoveMode) {
                b.setBackgroundResource(R.drawable.store_item_button_red);
            } else if (mIsAddMode) {
                b.setBackgroundResource(R.drawable.store_item_button_green);
            }
            b.setText(R.string.button_store_selected);
        } else {
            b.setBackgroundResource(R.drawable.store_item_button_grey);
            if (mIsRemoveMode) {
                b.setText(R.string.button_store_remove);
            } else if (mIsAddMode) {
                b.setText(R.string.button_store_add);
            }
        }
    }

    /**
     * Return the count of selected stores.
     *
     * @return Selected stores count.
     */
    public int getSelectedStoresCount() {
        int result = 0;

        if (mItemSelections != null) {
            for (boolean selected : mItemSelections) {
                if (selected)
                    result++;
            }
        }

        return result;
    }

    /**
     * Get a list of stores that have been selected.
     *
     * @return The selected stores.
     */
    public List<Store> getSelectedStores() {
        List<Store> selectedList = new ArrayList<Store>();

        if (mItemSelections != null) {
            for (int i = 0; i < mItemSelections.length; i++) {
                // Indexes follow the current adapter positions, so these are the stores shown at
                // the selected rows.
                if (mItemSelections[i])
                    selectedList.add(getItem(i));
            }
        }

        return selectedList;
    }

    /**
     * Remove selected stores from the list.
     */
    public void removeSelectedStores() {
        mStoresList.removeAll(getSelectedStores());
        // Rebuilding through setItemsList also resets every selection and reports a count of zero.
        setItemsList(mStoresList);
    }

    /**
     * Open initiating activity a store details screen.
     *
     * @param layout The layout.
     * @param pos    The position.
     */
    private void openStoreDetailsScreen(View layout, int pos) {
        // The row's context must be an ActivityBase, or this cast fails.
        ActivityBase activity = (ActivityBase) layout.getContext();
        Intent intent = new Intent(activity, StoreDetailsScreen.class);
        intent.putExtra(StoreDetailsScreen.EXTRA_STORE, getItem(pos));
        activity.startActivityFromRight(intent);
    }

    @Override
    protected View createView(Store store, int pos, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.store_list_item, parent, false);

        TypefaceUtils.setTypefaces((ViewGroup) view, mAssets);

        // Add the views holder pattern
        ViewHolder vh = new ViewHolder();
        vh.layout = view;
        vh.name = (TextView) view.findViewById(R.id.store_name);
        vh.address = (TextView) view.findViewById(R.id.store_address);
        vh.distance = (TextView) view.findViewById(R.id.store_distance);
        vh.distanceLine = (TextView) view.findViewById(R.id.store_distance_line);
        vh.button = (Button) view.findViewById(R.id.store_button);


        // set a listener on the whole layout
        vh.layout.setOnClickListener(mLayoutClickListener);

        // Set the button listener if there is one
        if (mIsRemoveMode || mIsAddMode) {
            // Also redone in bindView; here it sets the starting look before any position tag
            // exists.
            applyButtonState(vh.button, pos, false);
            vh.button.setOnClickListener(mButtonClickListener);
            // Set the holder as the button client data
            vh.button.setTag(vh);
            vh.button.setVisibility(View.VISIBLE);
        }

        view.setTag(vh);
        return view;
    }

    @Override
    protected void bindView(Store store, int pos, View convertView) {
        ViewHolder vh = (ViewHolder) convertView.getTag();

        vh.layout.setTag(R.id.tag_store_layout_pos, pos);
        vh.name.setText(store.getName());
        vh.address.setText(store.getAddress());

        if (mIsRemoveMode || mIsAddMode) {
            vh.button.setTag(R.id.tag_store_button_pos, pos);
            applyButtonState(vh.button, pos, false);
        }

        if (mIsWithDistance && mDistancesMap.containsKey(store)) {
            // Button rows show the distance in the separate line view; plain rows use the inline
            // view.
            TextView distance = mIsRemoveMode || mIsAddMode ? vh.distanceLine : vh.distance;
            distance.setText(PresentationUtils.formatDistance(mDistancesMap.get(store)));
            distance.setVisibility(View.VISIBLE);
        } else {
            // Both views are hidden because a recycled view may have shown either one.
            vh.distance.setVisibility(View.GONE);
            vh.distanceLine.setVisibility(View.GONE);
        }
    }
}
