package no.jalrobex.gsport.logic.coupons;

import no.jalrobex.gsport.domain.Coupon;

/**
 * The member's regular deals for their stores and their welcome deal.
 */
public class GDealsCouponsTaskLoader extends CouponsTaskLoader {

    public GDealsCouponsTaskLoader(boolean markAllAsViewed) {
        // Regular and welcome coupons are loaded, and saved, together.
        super(markAllAsViewed, Coupon.CouponType.REGULAR, Coupon.CouponType.WELCOME);
    }
}
