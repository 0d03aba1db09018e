/*
 * Robolectric screen tests of the three deal galleries against the stub server: the members'
 * deals, deals near the user, and birthday deals. They check deal order, the front and back of a
 * deal, redeeming online and with the server away, lists that depend on location or login state,
 * and the saved deals used when the server is gone. The helpers read ids and item views straight
 * from the gallery's adapter, and openGallery waits until both the count and the visible layout
 * match what is expected.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.host.Host;
import no.jalrobex.gsport.host.Start;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.view.screens.BirthdayDealsScreen;
import no.jalrobex.gsport.view.screens.GDealsScreen;
import no.jalrobex.gsport.view.screens.HomeScreen;
import no.jalrobex.gsport.view.screens.NearestDealsScreen;
import no.jalrobex.gsport.view.screens.StoreFinderListScreen;
import no.jalrobex.gsport.view.widgets.FlipGallery;
import no.jalrobex.gsport.view.widgets.WheelView;

public class CouponsTest extends ScreenTest {

    private static FlipGallery<Coupon> gallery(android.app.Activity screen) {
        return view(screen, R.id.flip_gallery);
    }

    /**
     * Ids come back in adapter order, which is the order shown on screen.
     */
    private static List<Integer> shownIds(FlipGallery<Coupon> gallery) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
            ids.add(gallery.getAdapter().getItem(i).getId());
        }
        return ids;
    }

    /**
     * Passing a null convertView builds a fresh item view from the adapter's current item, so
     * assertions see the adapter state and not a recycled view.
     */
    private static View couponView(FlipGallery<Coupon> gallery, int position) {
        return gallery.getAdapter().getView(position, null, gallery.getGallery());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Both conditions must hold before returning: the adapter count, and visibility of the empty
     * text for 0 deals or of the gallery layout otherwise.
     */
    private <T extends android.app.Activity> FlipGallery<Coupon> openGallery(Class<T> screen, int count) {
        FlipGallery<Coupon> gallery = gallery(open(screen));
        Host.waitUntil(count + " coupons", () -> gallery.getAdapter().getCount() == count
                && gallery.findViewById(count == 0 ? R.id.empty_text : R.id.gallery_layout).getVisibility() == View.VISIBLE);
        return gallery;
    }

    @Test
    public void splashSendsRedemptionsAndCachesDealsWhoseMarkGoesOnceViewed() throws Exception {
        login(EMAIL, PASSWORD);
        Coupon coupon = new Coupon();
        coupon.setId(104);
        coupon.setType(Coupon.CouponType.REGULAR);
        // Queues a redeem of coupon 104 before the app starts, so the startup path is what must
        // send it.
        DAO.getInstance().markCouponAsRedeemed(db(), Preferences.get().getUser(), coupon);

        ActivityController<? extends android.app.Activity> home = Start.startApp();
        // At startup the queued redeem reaches the server, the local queue empties, and three
        // regular deals are cached.
        assertTrue(server().redeemed("100001").contains(104));
        assertEquals(0, DAO.getInstance().listRedeemStates(db()).size());
        assertEquals(3, DAO.getInstance().listCoupons(db(), Coupon.CouponType.REGULAR).size());
        WheelView wheel = view(home.get(), R.id.wheel);
        // Turning the wheel to the deals sector makes the badge show, because the cached deals
        // have not been viewed yet.
        wheel.setCenterSector(WheelView.WheelSector.GDEAL);
        wheel.notifySelectedSector();
        idle(1000);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.tip_badge).getVisibility());

        home.get().findViewById(R.id.tip_bubble).performClick();
        // Opening the gallery and waiting for its four deals is what marks them viewed.
        openGallery(follow(home.get(), GDealsScreen.class).getClass(), 4);
        // Pausing and resuming makes the home screen check again; here the badge becomes
        // INVISIBLE, whereas the tip test expects GONE.
        home.pause().resume();
        Host.waitUntil("the deals mark to go", () -> home.get().findViewById(R.id.tip_badge).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void gDealsShowTheMembersDealsAndFlipToTheirBack() throws Exception {
        login(EMAIL, PASSWORD);
        FlipGallery<Coupon> gallery = openGallery(GDealsScreen.class, 4);
        // The three regular deals come first in id order, then the welcome deal 201.
        assertEquals("regular deals of stores 1 and 2, then the welcome deal", List.of(101, 102, 103, 201), shownIds(gallery));

        View regular = couponView(gallery, 0);
        assertEquals("20 % på løpesko", text(regular, R.id.coupon_title));
        assertEquals("Gjelder 01.12.26 kl.08:00 til 31.12.30 kl.21:00", text(regular, R.id.coupon_validity));
        // The first deal has no front ribbon, the second carries the selected-stores ribbon, and
        // the welcome deal's ribbon greets the member by name.
        assertEquals(View.GONE, regular.findViewById(R.id.coupon_ribbon_front).getVisibility());
        assertEquals(app().getString(R.string.text_coupon_selected_stores), text(couponView(gallery, 1), R.id.coupon_ribbon_front_text));
        assertEquals("Velkommen, Kari Nordmann!", text(couponView(gallery, 3), R.id.coupon_ribbon_front_text));

        // A click flips the deal; the idle lets the flip run before the back is checked.
        gallery.getGallery().performItemClick(regular, 0, 0);
        idle(1000);
        assertEquals(View.VISIBLE, regular.findViewById(R.id.coupon_item_back).getVisibility());
        assertEquals("7040000001011", text(regular, R.id.coupon_barcode_ean));
        regular.findViewById(R.id.nearest_stores_button).performClick();
        Intent stores = nextStarted((android.app.Activity) gallery.getContext());
        assertEquals(StoreFinderListScreen.class.getName(), stores.getComponent().getClassName());
        // The coupon travels under the package-prefixed extra key, and it is the clicked deal 101.
        assertEquals(101, ((Coupon) stores.getSerializableExtra("no.jalrobex.gsport:extra_param_coupon")).getId());
    }

    @Test
    public void redeemingMarksAtOnceAndAnAbsentServerGetsItAtTheNextLoad() throws Exception {
        login(EMAIL, PASSWORD);
        // The server is present while the gallery loads, then set away, so only the redeem request
        // fails.
        server().setAway(false);
        FlipGallery<Coupon> gallery = openGallery(GDealsScreen.class, 4);
        server().setAway(true);
        View first = couponView(gallery, 0);
        first.findViewById(R.id.redeem_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The redeemed deal moves from first to last at once, with no server reply needed.
        Host.waitUntil("the redeemed coupon to move last", () -> shownIds(gallery).equals(List.of(102, 103, 201, 101)));
        View redeemed = couponView(gallery, 3);
        assertEquals(app().getString(R.string.text_coupon_redeemed), text(redeemed, R.id.coupon_ribbon_front_text));
        assertEquals(View.VISIBLE, redeemed.findViewById(R.id.coupon_redeemed_shadow).getVisibility());
        // With the server away the redeem stays queued locally as one state.
        assertEquals(1, DAO.getInstance().listRedeemStates(db()).size());

        server().setAway(false);
        // Reopening with the server back sends the queued redeem and empties the queue; deal 101
        // is still shown last.
        FlipGallery<Coupon> again = openGallery(GDealsScreen.class, 4);
        assertEquals(101, (int) shownIds(again).get(3));
        assertTrue(server().redeemed("100001").contains(101));
        assertEquals(0, DAO.getInstance().listRedeemStates(db()).size());
    }

    @Test
    public void aRedeemConfirmedAfterTheScreenTurnsRedeemsThatDeal() throws Exception {
        login(EMAIL, PASSWORD);
        // A controller is used so the activity can be recreated mid-test.
        ActivityController<GDealsScreen> deals = controller(GDealsScreen.class, new Intent(app(), GDealsScreen.class));
        Host.waitUntil("the deals", () -> gallery(deals.get()).getAdapter().getCount() == 4);
        couponView(gallery(deals.get()), 1).findViewById(R.id.redeem_button).performClick();
        // The screen is recreated between tapping redeem on deal 102 and confirming, and the
        // confirmation must still redeem 102.
        deals.recreate();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the redeemed deal to move last", () -> shownIds(gallery(deals.get())).equals(List.of(101, 103, 201, 102)));
        assertTrue(server().redeemed("100001").contains(102));
    }

    @Test
    public void nearYouShowsTheInfoOnceAndDealsByDistanceOrTheNoLocationText() throws Exception {
        login(EMAIL, PASSWORD);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS and network providers both off, no location can be found.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FlipGallery<Coupon> noLocation = openGallery(NearestDealsScreen.class, 0);
        // The info dialog appears on the first visit to the nearest-deals screen, and the empty
        // text explains that the location is missing.
        assertEquals(app().getString(R.string.dialog_nearest_deals_screen_info_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(app().getString(R.string.text_coupons_nearme_no_location), text(noLocation, R.id.empty_text));

        Host.setLocation(app(), 59.9139, 10.7522);
        // Clears recorded dialogs, so the null check below can only pass if no new dialog opens.
        ShadowAlertDialog.reset();
        GDealsScreen deals = open(GDealsScreen.class);
        deals.findViewById(R.id.navigation_bar_left_flat_button).performClick();
        FlipGallery<Coupon> near = gallery(follow(deals, NearestDealsScreen.class));
        Host.waitUntil("the deals near Oslo City", () -> near.getAdapter().getCount() == 2);
        // The info dialog does not come back on the second visit.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("101 at Oslo City, then 102 at Storo; the poster and the far deal are left out", List.of(101, 102), shownIds(near));
        // The ribbon holds the distance in km with one decimal, a newline, then the store name;
        // the regex accepts any tenth.
        assertTrue(text(couponView(near, 1), R.id.coupon_ribbon_front_text).matches("4\\.\\d km\\nG-Sport Storo"));
    }

    @Test
    public void birthdayDealsTellLoggedOutFromNoBirthdayAndShowTheDealOnTheBirthday() throws Exception {
        server();
        // With no member logged in, the birthday screen shows the not-logged-in text.
        assertEquals(app().getString(R.string.text_coupons_birthday_not_logged_in),
                text(openGallery(BirthdayDealsScreen.class, 0), R.id.empty_text));

        login(EMAIL, PASSWORD);
        assertEquals(app().getString(R.string.text_coupons_birthday_not_a_birthday),
                text(openGallery(BirthdayDealsScreen.class, 0), R.id.empty_text));

        // nanoTime makes the address unique, so registering never hits an existing account on the
        // stub server.
        String email = "bursdag" + System.nanoTime() + "@example.no";
        Calendar birthday = Calendar.getInstance();
        // The birth date is today's date 30 years back, so today counts as the birthday.
        birthday.add(Calendar.YEAR, -30);
        WebServiceHelper.getInstance().register(email, "passord1", "Ola", "0150", birthday.getTime());
        // The current user is removed before the new member logs in.
        Preferences.get().removeUser();
        login(email, "passord1");
        FlipGallery<Coupon> deals = openGallery(BirthdayDealsScreen.class, 1);
        assertEquals(app().getString(R.string.text_coupon_validity_birthday), text(couponView(deals, 0), R.id.coupon_validity));
    }

    @Test
    public void withoutTheServerTheGalleryShowsTheSavedDeals() throws Exception {
        login(EMAIL, PASSWORD);
        openGallery(GDealsScreen.class, 4);
        // The server goes away after one successful load, so the second open can only show deals
        // saved from the first.
        server().setAway(true);
        assertEquals(List.of(101, 102, 103, 201), shownIds(openGallery(GDealsScreen.class, 4)));
    }
}
