/*
 * Turns the stores array of a response into a list of new Store objects, in array order.
 */
package no.jalrobex.gsport.domain.json;

import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Store;

public class JsonResponseStores {

    private JsonStore[] stores;

    public List<Store> getStores() {
        List<Store> list = new ArrayList<Store>();
        // A missing or empty array yields an empty list, never null.
        if (stores != null && stores.length != 0) {
            for (JsonStore jStore : stores)
                list.add(jStore.copyTo(new Store()));
        }
        return list;
    }
}
