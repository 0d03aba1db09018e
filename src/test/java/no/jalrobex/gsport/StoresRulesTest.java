/*
 * Checks store rules by driving single classes directly instead of whole screens: the stores
 * adapter's selection through resorting and reloading, the map span rectangle, the better-location
 * test, coordinate parsing from store JSON, and the strict button's pressed state. The class
 * extends ScreenTest so it can use app() as the Context for the adapter, layouts and button.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.json.JsonResponseStores;
import no.jalrobex.gsport.utilities.map.LocationUtils;
import no.jalrobex.gsport.utilities.map.MapUtils;
import no.jalrobex.gsport.view.adapters.StoresAdapter;
import no.jalrobex.gsport.view.widgets.ButtonStrictState;

public class StoresRulesTest extends ScreenTest {

    /**
     * Builds a store with only an id, a name made from that id, and coordinates; every other field
     * keeps Store's defaults.
     */
    private static Store store(int id, double lat, double lon) {
        Store store = new Store();
        store.setId(id);
        store.setName("Store " + id);
        store.setLatitude(lat);
        store.setLongitude(lon);
        return store;
    }

    /**
     * Longitude stays at Location's default of 0 unless it is set afterwards, as the Trondheim fix
     * does.
     */
    private static Location location(String provider, double lat, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void selectionsFollowTheirStoresWhenALocationResortsAndResetOnANewList() {
        StoresAdapter adapter = new StoresAdapter(app(), true, true, false);
        adapter.setItemsList(new ArrayList<>(Arrays.asList(store(1, 59.9, 10.7), store(2, 63.4, 10.4))));
        FrameLayout parent = new FrameLayout(app());
        // Clicking the store button in row 0 selects store 1, the first store in the list as
        // given.
        adapter.getView(0, null, parent).findViewById(R.id.store_button).performClick();
        assertEquals(1, adapter.getSelectedStores().get(0).getId());

        Location trondheim = location("gps", 63.4, 0, 10);
        trondheim.setLongitude(10.4);
        // A fix at store 2's coordinates moves store 2 to position 0, so the selection has to
        // follow store 1 and not stay on position 0.
        adapter.setCurrentLocation(trondheim);
        assertEquals("store 2 is nearest now", 2, adapter.getItem(0).getId());
        assertEquals(List.of(1), Arrays.asList(adapter.getSelectedStores().get(0).getId()));

        // A new list clears the selection, even though store 3 sits exactly where store 1 did.
        adapter.setItemsList(new ArrayList<>(Arrays.asList(store(3, 59.9, 10.7))));
        assertEquals(0, adapter.getSelectedStoresCount());
    }

    @Test
    public void spanTakesTheShorterWayOverTheDateLineAndAMinimum() {
        // The coordinates are microdegrees: 179° and -179° give centre latitude (10+12)/2 = 11°,
        // centre longitude -180° on the date line, and a 2° longitude span, not 358°.
        int[] acrossDateLine = MapUtils.getSpanRect(Arrays.asList(new GeoPoint(10000000, 179000000),
                new GeoPoint(12000000, -179000000)), -1, null, 1f);
        assertArrayEquals(new int[] {11000000, -180000000, 2000000, 2000000}, acrossDateLine);

        // The centre (500, 1000) lies halfway between the first point (0, 0) and the given
        // location (1000, 2000), so the point at 50° is left out. Both spans come out as 8000,
        // more than the raw differences of 1000 and 2000.
        int[] firstOnlyWithLocation = MapUtils.getSpanRect(Arrays.asList(new GeoPoint(0, 0), new GeoPoint(50000000, 50000000)),
                1, new GeoPoint(1000, 2000), 2f);
        assertArrayEquals(new int[] {500, 1000, 8000, 8000}, firstOnlyWithLocation);
    }

    @Test
    public void aLocationIsBetterWhenMuchNewerOrMoreAccurate() {
        Location current = location("gps", 59.9, 1_000_000, 50);
        // A null candidate is not better, and any candidate beats a null current fix.
        assertFalse(LocationUtils.isBetterLocation(null, current));
        assertTrue(LocationUtils.isBetterLocation(current, null));
        // Compared with the current fix at 1,000,000 ms and accuracy 50, a fix 70 s newer wins
        // despite accuracy 900. A fix 70 s older loses despite accuracy 5.
        assertTrue("much newer", LocationUtils.isBetterLocation(location("network", 59.9, 1_070_000, 900), current));
        assertFalse("much older", LocationUtils.isBetterLocation(location("gps", 59.9, 930_000, 5), current));
        // This fix is 10 s older, but its accuracy of 20 beats 50.
        assertTrue("more accurate", LocationUtils.isBetterLocation(location("network", 59.9, 990_000, 20), current));
        // A fix 10 s newer with accuracy 200 (150 worse) is accepted from gps but not from
        // network. Accuracy 300 (250 worse) is rejected even from gps.
        assertTrue("newer from the same provider", LocationUtils.isBetterLocation(location("gps", 59.9, 1_010_000, 200), current));
        assertFalse("newer but from another provider", LocationUtils.isBetterLocation(location("network", 59.9, 1_010_000, 200), current));
        assertFalse("newer but far less accurate", LocationUtils.isBetterLocation(location("gps", 59.9, 1_010_000, 300), current));
    }

    @Test
    public void storesJsonGivesCoordinatesOnlyWhenBothAreNumbers() {
        // Store 2's coordinate string has a non-numeric latitude, so both its coordinates stay 0
        // even though the longitude would parse. Store 3 has no coordinate field at all.
        List<Store> stores = new Gson().fromJson("{\"stores\":[{\"StoreID\":1,\"StoreName\":\"A\",\"StoreWGS84\":\"59.91,10.75\"},"
                + "{\"StoreID\":2,\"StoreWGS84\":\"north,10.75\"},{\"StoreID\":3}]}", JsonResponseStores.class).getStores();
        assertEquals(3, stores.size());
        assertEquals(59.91, stores.get(0).getLatitude(), 1e-9);
        assertEquals(10.75, stores.get(0).getLongitude(), 1e-9);
        assertEquals(0, stores.get(1).getLongitude(), 0);
        assertEquals(0, stores.get(2).getLatitude(), 0);
        // An answer with no stores key gives an empty list, not null.
        assertTrue(new Gson().fromJson("{}", JsonResponseStores.class).getStores().isEmpty());
    }

    @Test
    public void aStrictButtonLooksPressedWhileTouchedOutsideAScrollingParent() {
        ButtonStrictState button = new ButtonStrictState(app());
        new FrameLayout(app()).addView(button);
        long now = SystemClock.uptimeMillis();
        // The parent is a plain FrameLayout, not a scrolling container. The pressed state is read
        // right after a single ACTION_DOWN at (1, 1), with no looper idling.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(Arrays.stream(button.getDrawableState()).anyMatch(state -> state == android.R.attr.state_pressed));
    }
}
