/*
 * Converts a user response into domain objects. The first customer entry becomes the User, each
 * store entry becomes a Store, and getAll bundles both.
 */
package no.jalrobex.gsport.domain.json;

import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.HolderUserAndStores;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;

public class JsonResponseUser {

    private JsonUser[] customer;

    private JsonStore[] stores;

    public User getUser() {
        // Only customer[0] is used; a missing or empty array returns null, so callers must check
        // for null.
        return customer != null && customer.length != 0 ? customer[0].copyTo(new User()) : null;
    }

    public List<Store> getStores() {
        List<Store> list = new ArrayList<Store>();
        // A missing or empty stores array gives an empty list.
        if (stores != null && stores.length != 0) {
            for (JsonStore jStore : stores)
                list.add(jStore.copyTo(new Store()));
        }
        return list;
    }

    public HolderUserAndStores getAll() {
        HolderUserAndStores holder = new HolderUserAndStores();
        holder.user = getUser();
        holder.stores = getStores();
        return holder;
    }
}
