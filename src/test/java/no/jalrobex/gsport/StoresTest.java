/*
 * Screen tests for finding and keeping stores, run against the stub server: the distance-sorted
 * list, coupon-limited lists, the map's pins and popup, the details screen, and the member's own
 * store list with removing and adding. Loading runs off the main thread, so every check on loaded
 * data waits through Host.waitUntil. Navigation is checked by reading the next started intent.
 * Tests that need a member call login first. Host.setLocation supplies the device position that
 * distance sorting and the near-you filter use. After changes to the member's stores, the push
 * channel set from ParseHelper is compared.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.renteto.parse.ParseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.utilities.map.ListPinOverlay;
import no.jalrobex.gsport.utilities.map.LocationUtils;
import no.jalrobex.gsport.view.screens.StoreDetailsScreen;
import no.jalrobex.gsport.view.screens.StoreFinderListScreen;
import no.jalrobex.gsport.view.screens.StoreFinderMapScreen;
import no.jalrobex.gsport.view.screens.UserStoresAddScreen;
import no.jalrobex.gsport.view.screens.UserStoresScreen;

public class StoresTest extends ScreenTest {

    /**
     * The extra key under which the list and map screens receive a Coupon and pass it on. It is
     * spelled out here so the tests can set it directly.
     */
    private static final String COUPON_EXTRA = "no.jalrobex.gsport:extra_param_coupon";

    /**
     * Reads store names in adapter order, skipping header rows and cutting the shared "G-Sport "
     * prefix, so "G-Sport Storo" becomes "Storo". A name shorter than the prefix makes substring
     * throw.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.add(((Store) list.getAdapter().getItem(i)).getName().substring("G-Sport ".length()));
        }
        return names;
    }

    /**
     * All three must hold in the same check: the adapter exists, it holds exactly count stores
     * besides the headers, and the loading indicator is GONE.
     */
    private static ListView waitForStores(Activity screen, int count) {
        ListView list = view(screen, android.R.id.list);
        Host.waitUntil(count + " stores", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() == count
                && screen.findViewById(R.id.loading_stores).getVisibility() == View.GONE);
        return list;
    }

    /**
     * Builds a fresh view for a store position by shifting past the headers, rather than using the
     * row on screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * Taps 5 pixels above the pin's projected point, sending DOWN then UP with the same timestamp.
     * The map's zoom and centre must already be set so the projection lands on the pin.
     */
    private static void tap(MapView map, Store store) {
        Point pin = map.getProjection().toPixels(LocationUtils.createGeoPoint(store.getLatitude(), store.getLongitude()), null);
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pin.x, pin.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pin.x, pin.y - 5, 0));
    }

    /**
     * Builds a coupon with an id, a type, and the ids of the stores it is valid in.
     */
    private Coupon coupon(int id, Coupon.CouponType type, int... stores) {
        Coupon coupon = new Coupon();
        coupon.setId(id);
        coupon.setType(type);
        coupon.setStores(stores);
        return coupon;
    }

    @Test
    public void listSortsByDistanceOpensDetailsAndSwitchesToTheMap() throws Exception {
        server();
        // The device is placed in central Oslo before the screen opens, so the first sort uses
        // this position.
        Host.setLocation(app(), 59.9139, 10.7522);
        StoreFinderListScreen screen = open(StoreFinderListScreen.class);
        ListView list = waitForStores(screen, 5);
        // The five stores are expected in ascending distance from that point.
        assertEquals(List.of("Oslo City", "Storo", "Sandvika", "Lagunen", "City Syd"), names(list));
        // Row 1 is Storo. Only the first six characters of the trimmed text are compared, so the
        // text must start with "4.0 km".
        assertEquals("4.0 km", ((TextView) row(list, 1).findViewById(R.id.store_distance)).getText().toString().trim().substring(0, 6));

        // Tapping row 0 opens the details for the nearest store, id 1.
        row(list, 0).performClick();
        Intent details = nextStarted(screen);
        assertEquals(StoreDetailsScreen.class.getName(), details.getComponent().getClassName());
        assertEquals(1, ((Store) details.getSerializableExtra(StoreDetailsScreen.EXTRA_STORE)).getId());
        // The left navigation button switches to the map and finishes the list screen.
        screen.findViewById(R.id.navigation_bar_left_button).performClick();
        assertEquals(StoreFinderMapScreen.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCouponsStoresAreTheMembersOrThoseNearForANearYouCoupon() throws Exception {
        login(EMAIL, PASSWORD);
        Host.setLocation(app(), 59.9139, 10.7522);
        // Store 9 is stored as one of the member's stores in the local database, yet the expected
        // list leaves it out.
        Store closed = new Store();
        closed.setId(9);
        closed.setName("G-Sport Closed");
        DAO.getInstance().addUserStores(db(), List.of(closed));
        Intent intent = new Intent(app(), StoreFinderListScreen.class).putExtra(COUPON_EXTRA, coupon(102, Coupon.CouponType.REGULAR, 2, 3, 9));
        StoreFinderListScreen regular = controller(StoreFinderListScreen.class, intent).get();
        assertEquals("only the member's store 2 of the coupon's 2, 3 and the closed 9", List.of("Storo"), names(waitForStores(regular, 1)));
        // With a coupon extra, the title bar shows the coupon screen's title string.
        assertEquals(app().getString(R.string.title_nearest_stores_for_coupon_screen),
                ((TextView) view(regular, R.id.navigation_bar_title)).getText().toString());

        // Reusing the intent replaces its coupon extra. For a NEAREST coupon, Sandvika appears
        // even though it is not one of the member's stores, so this filter goes by distance from
        // the device instead.
        intent.putExtra(COUPON_EXTRA, coupon(103, Coupon.CouponType.NEAREST, 1, 3, 4));
        StoreFinderListScreen near = controller(StoreFinderListScreen.class, intent).get();
        assertEquals("Lagunen is out of the radius", List.of("Oslo City", "Sandvika"), names(waitForStores(near, 2)));
    }

    @Test
    public void mapShowsAPinPerStoreWhosePopupOpensTheDetails() throws Exception {
        login(EMAIL, PASSWORD);
        Intent intent = new Intent(app(), StoreFinderMapScreen.class).putExtra(COUPON_EXTRA, coupon(101, Coupon.CouponType.REGULAR, 1, 2));
        StoreFinderMapScreen screen = controller(StoreFinderMapScreen.class, intent).get();
        MapView map = view(screen, R.id.mapview);
        // The cast assumes the store pins are overlay index 1.
        ListPinOverlay<?> pins = (ListPinOverlay<?>) map.getOverlays().get(1);
        // Coupon 101 names stores 1 and 2, so two pins are expected.
        Host.waitUntil("a pin for each of the coupon's stores", () -> pins.size() == 2);

        // Only the coordinates are filled in, because tap needs nothing else for the projection.
        Store storo = new Store();
        storo.setLatitude(59.9475);
        storo.setLongitude(10.7753);
        // Zoom 14 centred on Storo puts its pin on screen, so the tap's pixel point falls on it.
        map.getController().setZoom(14);
        map.getController().setCenter(LocationUtils.createGeoPoint(59.9475, 10.7753));
        tap(map, storo);
        View popupTitle = view(screen, R.id.title);
        assertEquals("G-Sport Storo", ((TextView) popupTitle).getText().toString());
        assertEquals("Vitaminveien 7, 0485 Oslo", ((TextView) view(screen, R.id.sub_title)).getText().toString());
        ((View) popupTitle.getParent().getParent()).performClick();
        Intent details = nextStarted(screen);
        assertEquals(2, ((Store) details.getSerializableExtra(StoreDetailsScreen.EXTRA_STORE)).getId());

        // The left button switches to the list screen and carries the same coupon, id 101,
        // forward.
        screen.findViewById(R.id.navigation_bar_left_button).performClick();
        Intent list = nextStarted(screen);
        assertEquals(StoreFinderListScreen.class.getName(), list.getComponent().getClassName());
        assertEquals(101, ((Coupon) list.getSerializableExtra(COUPON_EXTRA)).getId());
    }

    @Test
    public void aMapWithNoStoresAndNoLocationStaysWhereItWas() throws Exception {
        // With the server away, the store load fails and shows a toast. The map stays at zoom 1
        // because it has neither stores nor a location to span.
        server().setAway(true);
        StoreFinderMapScreen screen = open(StoreFinderMapScreen.class);
        Host.waitUntil("the failed load's message", () -> ShadowToast.getTextOfLatestToast() != null);
        MapView map = view(screen, R.id.mapview);
        assertEquals("the first view's zoom", 1, map.getZoomLevel());
    }

    @Test
    public void detailsShowTheStoreItsDistancePinAndCallButton() throws Exception {
        server();
        // Telephony is declared present on the device before the details screen is created.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Host.setLocation(app(), 59.9139, 10.7522);
        Store store = new Store();
        store.setId(2);
        store.setName("G-Sport Storo");
        store.setAddress("Vitaminveien 7, 0485 Oslo");
        // The hours, separated by ';', are expected one per line.
        store.setHours("Man-Fre 10-21;Lør 10-18");
        store.setPhone("22000002");
        store.setLatitude(59.9475);
        store.setLongitude(10.7753);
        StoreDetailsScreen details = controller(StoreDetailsScreen.class,
                new Intent(app(), StoreDetailsScreen.class).putExtra(StoreDetailsScreen.EXTRA_STORE, store)).get();

        assertEquals("Man-Fre 10-21\nLør 10-18", ((TextView) view(details, R.id.store_hours)).getText().toString());
        // The distance is only written after the location fix, so the test waits for it. Storo is
        // about 4.0 km from the position set above.
        Host.waitUntil("the distance", () -> ((TextView) view(details, R.id.store_distance)).getText().toString().startsWith("Avstand: 4.0 km"));
        // The details map opens the store's popup without any tap.
        assertEquals("the store's popup is open", "G-Sport Storo", ((TextView) view(details, R.id.title)).getText().toString());
        details.findViewById(R.id.store_call_button).performClick();
        // The call button starts ACTION_CALL with a tel: URI built from the phone number.
        Intent call = nextStarted(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:22000002", call.getDataString());

        // The same store object, now with an empty phone, builds a second screen, and that
        // screen's call button is GONE.
        store.setPhone("");
        StoreDetailsScreen noPhone = controller(StoreDetailsScreen.class,
                new Intent(app(), StoreDetailsScreen.class).putExtra(StoreDetailsScreen.EXTRA_STORE, store)).get();
        assertEquals(View.GONE, noPhone.findViewById(R.id.store_call_button).getVisibility());
    }

    @Test
    public void yourStoresRemoveSelectedAndAskOnBack() throws Exception {
        login(EMAIL, PASSWORD);
        UserStoresScreen screen = open(UserStoresScreen.class);
        ListView list = waitForStores(screen, 2);
        assertEquals(List.of("Oslo City", "Storo"), names(list));

        // Selecting Oslo City (store 1) and pressing the right flat button removes it. Afterwards
        // only store 2's push channel is left.
        row(list, 0).findViewById(R.id.store_button).performClick();
        screen.findViewById(R.id.navigation_bar_right_flat_button).performClick();
        Host.waitUntil("the removal", () -> names(list).equals(List.of("Storo")));
        assertEquals(Set.of("store_2"), ParseHelper.getChannels());

        // Back with a pending selection brings up the save question. The negative answer closes
        // the screen without removing Storo.
        row(list, 0).findViewById(R.id.store_button).performClick();
        screen.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.dialog_your_stores_save_changes_text), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil("the screen to close", screen::isFinishing);
        // A freshly opened screen still lists Storo, so the discarded selection changed nothing.
        assertEquals("not saved", List.of("Storo"), names(waitForStores(open(UserStoresScreen.class), 1)));

        // The same flow with the positive answer removes the selected Storo, leaving no channels.
        UserStoresScreen again = open(UserStoresScreen.class);
        ListView againList = waitForStores(again, 1);
        row(againList, 0).findViewById(R.id.store_button).performClick();
        again.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the save and close", again::isFinishing);
        assertEquals(Set.of(), ParseHelper.getChannels());
    }

    @Test
    public void addStoresOffersTheOthersFiltersByNameAndAddsTheSelected() throws Exception {
        login(EMAIL, PASSWORD);
        UserStoresScreen yours = open(UserStoresScreen.class);
        waitForStores(yours, 2);
        // The bottom bar starts the add screen. Its intent is driven by hand so the search text
        // can be set between create and start.
        yours.findViewById(R.id.bottom_bar).performClick();
        Intent addIntent = nextStarted(yours);
        ActivityController<UserStoresAddScreen> adding = Robolectric.buildActivity(UserStoresAddScreen.class, addIntent).create();
        UserStoresAddScreen add = adding.get();
        ((TextView) view(add, R.id.search)).setText("LAG");
        adding.start().postCreate(null).resume().visible();
        ListView list = waitForStores(add, 1);
        assertEquals("typed while the stores loaded", List.of("Lagunen"), names(list));
        row(list, 0).findViewById(R.id.store_button).performClick();
        // The left flat button adds the selected store. The store then leaves the offered list,
        // and clearing the search shows the two remaining others.
        add.findViewById(R.id.navigation_bar_left_flat_button).performClick();
        Host.waitUntil("the store to leave the list", () -> names(list).isEmpty());
        ((TextView) view(add, R.id.search)).setText("");
        assertEquals(List.of("Sandvika", "City Syd"), names(list));
        // The member now has stores 1 and 2 from the start plus Lagunen, store 4.
        assertEquals(Set.of("store_1", "store_2", "store_4"), ParseHelper.getChannels());

        // RESULT_OK is delivered to the member's screen as the add screen would deliver it, and
        // the screen must then show three stores.
        shadowOf(yours).receiveResult(addIntent, Activity.RESULT_OK, null);
        ListView yourList = view(yours, android.R.id.list);
        Host.waitUntil("the refreshed list", () -> names(yourList).size() == 3);
    }
}
