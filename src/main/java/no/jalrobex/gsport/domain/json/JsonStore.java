/*
 * Copies one parsed store into a Store, splitting the StoreWGS84 text into latitude and longitude.
 */
package no.jalrobex.gsport.domain.json;

import no.jalrobex.gsport.domain.Store;

public class JsonStore implements Copyable<Store> {

    private int StoreID;
    private String StoreName;
    private String StoreAddress;
    private String StoreOpen;
    private String StorePhone;
    private String StoreWGS84;

    @Override
    public Store copyTo(Store store) {
        store.setId(StoreID);
        store.setName(StoreName);
        store.setAddress(StoreAddress);
        store.setHours(StoreOpen);
        store.setPhone(StorePhone);
        // Expects "lat,lon", so "1.5,2.25" gives latitude 1.5 and longitude 2.25. With no comma,
        // or when a part is not a number, neither coordinate is set, because both are set only
        // after both parse. The other fields are still copied.
        if (StoreWGS84 != null && StoreWGS84.contains(",")) {
            try {
                String[] coords = StoreWGS84.split(",");
                double lat = Double.parseDouble(coords[0]);
                double lon = Double.parseDouble(coords[1]);
                store.setLatitude(lat);
                store.setLongitude(lon);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return store;
    }
}
