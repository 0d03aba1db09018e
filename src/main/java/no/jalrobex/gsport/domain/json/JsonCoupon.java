/*
 * Copies one parsed coupon into a Coupon field by field. The start and stop dates arrive as text
 * and are converted with one shared date format on the way.
 */
package no.jalrobex.gsport.domain.json;

import java.text.SimpleDateFormat;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.utilities.DateUtils;

public class JsonCoupon implements Copyable<Coupon> {

    /**
     * Pattern is day-month-year plus 24-hour hours and minutes; both startDate and stopDate must
     * match it.
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy HH:mm");

    private int id;

    private String title;

    private String description;

    private String image;

    private String startDate;

    private String stopDate;

    private String barCodeImage;

    private String ean;

    private boolean redeemed;

    private int[] stores;

    private int nearest_store;

    private boolean poster;

    private boolean selectedStores;

    @Override
    public Coupon copyTo(Coupon coupon) {
        coupon.setId(id);
        coupon.setTitle(title);
        coupon.setDescription(description);
        coupon.setImageUrl(image);
        coupon.setBarCodeUrl(barCodeImage);
        coupon.setBarCodeEan(ean);
        // Conversion is left to DateUtils.parse, which decides the result for null or malformed
        // text.
        coupon.setStartDate(DateUtils.parse(DATE_FORMATTER, startDate));
        coupon.setStopDate(DateUtils.parse(DATE_FORMATTER, stopDate));
        coupon.setRedeemed(redeemed);
        coupon.setStores(stores);
        // This value goes into the one Coupon field that is not persisted, so it is gone once the
        // coupon is reloaded from the database.
        coupon.setNearestStoreId(nearest_store);
        coupon.setPoster(poster);
        coupon.setForSelectedStores(selectedStores);
        return coupon;
    }

}
