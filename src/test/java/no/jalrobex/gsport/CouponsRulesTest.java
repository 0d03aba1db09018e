/*
 * Unit-level rules of the coupon code, run on the database, app context and stub server that
 * ScreenTest provides. The tests cover how DAO.updateCoupons merges a fresh server list per coupon
 * type and keeps viewed flags, the validity text PresentationUtils builds for each type, how
 * redeem sync clears only the redeem states the server accepted, and how an AutoTextView built in
 * code measures. The coupon and date helpers build only the fields each test reads.
 */
package no.jalrobex.gsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Coupon.CouponType;
import no.jalrobex.gsport.domain.RedeemState;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.coupons.CouponsLogic;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.utilities.PresentationUtils;
import no.jalrobex.gsport.view.widgets.AutoTextView;

public class CouponsRulesTest extends ScreenTest {

    /**
     * Sets only id, type and the two dates; every other Coupon field keeps its default.
     */
    private static Coupon coupon(int id, CouponType type, Date start, Date stop) {
        Coupon coupon = new Coupon();
        coupon.setId(id);
        coupon.setType(type);
        coupon.setStartDate(start);
        coupon.setStopDate(stop);
        return coupon;
    }

    /**
     * calendar.clear() zeroes the seconds and milliseconds, so the formatted text depends only on
     * the arguments. The month argument is 1-based and is turned into Calendar's 0-based month, so
     * 12 becomes 11 (December).
     */
    private static Date date(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTime();
    }

    @Test
    public void updateCouponsKeepsViewedFlagsAndLeavesOtherTypesAlone() throws Exception {
        DAO dao = DAO.getInstance();
        // Seeds one regular and one birthday coupon with the flag set to true; coupon 1 must start
        // out viewed for the later assertions to hold.
        dao.updateCoupons(db(), Arrays.asList(coupon(1, CouponType.REGULAR, null, null), coupon(2, CouponType.BIRTHDAY, null, null)),
                true, CouponType.REGULAR, CouponType.BIRTHDAY);

        // Refreshes the regular type only: coupon 1 comes back, coupon 2 is not listed because it
        // is a birthday coupon, and coupon 3 is new. The flag is false this time.
        dao.updateCoupons(db(), Arrays.asList(coupon(1, CouponType.REGULAR, null, null), coupon(3, CouponType.REGULAR, null, null)),
                false, CouponType.REGULAR);
        List<Coupon> regular = dao.listCoupons(db(), CouponType.REGULAR);
        assertEquals(2, regular.size());
        // List order is not assumed, so coupon 1 is found at either position before its flag is
        // checked.
        assertTrue("a coupon seen before stays viewed", regular.get(0).getId() == 1 ? regular.get(0).isViewed() : regular.get(1).isViewed());
        // Coupon 3 is the only one not viewed, which shows coupon 1 kept its earlier flag through
        // the refresh.
        assertEquals("only the new coupon is not viewed", 1, dao.countNotViewedCoupons(db(), CouponType.REGULAR));
        assertEquals("birthday coupons are kept", 1, dao.listCoupons(db(), CouponType.BIRTHDAY).size());

        // An empty server answer must not wipe the cache: the two regular coupons remain.
        dao.updateCoupons(db(), Arrays.<Coupon>asList(), false, CouponType.REGULAR);
        assertEquals("an empty answer leaves the saved coupons", 2, dao.listCoupons(db(), CouponType.REGULAR).size());
    }

    @Test
    public void validityTextFollowsTheCouponType() {
        Date start = date(2026, 12, 1, 8, 0);
        // A regular coupon that ends on its start day shows only the end time after "til".
        assertEquals("Gjelder 01.12.26 kl.08:00 til kl.21:00",
                PresentationUtils.formatCouponValidity(app(), coupon(1, CouponType.REGULAR, start, date(2026, 12, 1, 21, 0))));
        // A nearest-deal coupon always shows the full end date and time, even across days.
        assertEquals("Gjelder 01.12.26 kl.08:00 til 24.12.26 kl.21:00",
                PresentationUtils.formatCouponValidity(app(), coupon(1, CouponType.NEAREST, start, date(2026, 12, 24, 21, 0))));
        // Welcome coupons show day and month name with no times.
        assertEquals("Gjelder 01.desember - 31.desember",
                PresentationUtils.formatCouponValidity(app(), coupon(1, CouponType.WELCOME, start, date(2026, 12, 31, 23, 59))));
        // Birthday coupons get a fixed text, so they need no dates.
        assertEquals(app().getString(R.string.text_coupon_validity_birthday),
                PresentationUtils.formatCouponValidity(app(), coupon(1, CouponType.BIRTHDAY, null, null)));
        // A coupon with no stop date gives an empty string, not an exception.
        assertEquals("", PresentationUtils.formatCouponValidity(app(), coupon(1, CouponType.REGULAR, start, null)));
    }

    @Test
    public void redeemSyncRemovesOnlyWhatTheServerTook() throws Exception {
        // Called only to bring the stub server up before syncing.
        server();
        User user = new User();
        user.setId("100001");
        // Two redeem states are queued locally for member 100001: coupon 104 and coupon 999.
        DAO.getInstance().markCouponAsRedeemed(db(), user, coupon(104, CouponType.REGULAR, null, null));
        DAO.getInstance().markCouponAsRedeemed(db(), user, coupon(999, CouponType.WELCOME, null, null));

        CouponsLogic.syncRedeemedCoupons(db());

        List<RedeemState> left = DAO.getInstance().listRedeemStates(db());
        // Coupon 999 stays queued and never reaches the server, while 104 is sent and its local
        // state removed.
        assertEquals(1, left.size());
        assertEquals(999, left.get(0).getCouponId());
        assertTrue(server().redeemed("100001").contains(104));
        assertFalse(server().redeemed("100001").contains(999));
    }

    @Test
    public void autoTextMadeInCodeKeepsItsSizeAndWithNoMaxHeightItsHeight() {
        // Built in code with no layout attributes, so every size comes from the view's defaults.
        AutoTextView title = new AutoTextView(app());
        title.setText("20 % på løpesko");
        // The width is fixed at 200 px and the height is UNSPECIFIED, meaning there is no maximum
        // height; text size and measured height must still come out above zero.
        title.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(title.getTextSize() > 0);
        assertTrue(title.getMeasuredHeight() > 0);
    }
}
