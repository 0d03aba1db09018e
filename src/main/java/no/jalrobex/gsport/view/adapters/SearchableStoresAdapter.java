package no.jalrobex.gsport.view.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Store;

/**
 * Stores adapter, but with ability to filter shown stores by name.
 */
public class SearchableStoresAdapter extends StoresAdapter {

    /**
     * Filter to be used.
     */
    private String mFilterString;
    /**
     * All stores without any filter applied.
     */
    private List<Store> mAllStores;

    /**
     * Create a new SearchableStoresAdapter.
     *
     * @param context          The context.
     * @param withDistances    If the distance is to be shown.
     * @param isRemoveMode     true if the "remove button" is to be shown.
     * @param isAddMode        true if the "add button" is to be shown.
     */
    public SearchableStoresAdapter(Context context, boolean withDistances, boolean isRemoveMode, boolean isAddMode) {
        super(context, withDistances, isRemoveMode, isAddMode);
    }

    @Override
    public void setItemsList(List<Store> list) {
        // The full list is kept so a later filter change can re-filter from it rather than from an
        // already filtered list.
        mAllStores = list;
        setFilteredList();
    }

    /**
     * Set the filtered list of stores to be shown.
     *
     * @param filter The filter.
     */
    public void setFilter(String filter) {
        this.mFilterString = filter;
        setFilteredList();
    }

    @Override
    public void removeSelectedStores() {
        // Removes from the full list, not the filtered one, so removed stores stay gone after the
        // filter changes.
        mAllStores.removeAll(getSelectedStores());
        setFilteredList();
    }

    /**
     * Get and set the filtered list of stores from all list of stores.
     */
    private void setFilteredList() {
        // Initiate the filtered list; a filter typed before any list arrives is applied to it then
        if (mFilterString == null || mFilterString.length() == 0 || mAllStores == null) {
            super.setItemsList(mAllStores);

            return;
        }

        ArrayList<Store> filteredList = new ArrayList<>();

        // Lower-casing both sides makes the match case-insensitive: "sport" matches "G-Sport
        // Oslo".
        String filter = mFilterString.toLowerCase();

        // Iterate the stores list and filter out stores by name
        for (Store store : mAllStores) {
            if (store.getName().toLowerCase().contains(filter)) {
                filteredList.add(store);
            }
        }

        super.setItemsList(filteredList);
    }
}
