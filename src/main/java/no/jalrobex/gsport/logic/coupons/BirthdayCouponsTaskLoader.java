/*
 * Loads, saves and reads back only BIRTHDAY coupons, through the steps CouponsTaskLoader shares
 * with its other loaders.
 */
package no.jalrobex.gsport.logic.coupons;

import no.jalrobex.gsport.domain.Coupon;

/**
 * The member's birthday deals.
 */
public class BirthdayCouponsTaskLoader extends CouponsTaskLoader {

    public BirthdayCouponsTaskLoader(boolean markAllAsViewed) {
        super(markAllAsViewed, Coupon.CouponType.BIRTHDAY);
    }
}
