package no.jalrobex.gsport.logic.coupons;

import android.location.Location;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.db.DbHelper;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;

/**
 * Deals of the stores near the current location. They are the regular deals under the same ids,
 * so they are never saved: saving would overwrite the stored regular rows.
 */
public class NearestCouponsTaskLoader extends CouponsTaskLoader {

    private Location mLocation;

    public NearestCouponsTaskLoader() {
        // Only NEAREST. Nothing is saved, so the viewed flag has no effect here.
        super(true, Coupon.CouponType.NEAREST);
    }

    public void setCurrentLocation(Location location) {
        mLocation = location;
    }

    @Override
    public List<Coupon> loadCouponsFromWS(User user, List<Store> userStores) throws IOException, ProtocolException {
        // With no member or no location yet, an empty list is returned and no call is made.
        if (user == null || mLocation == null)
            return new ArrayList<Coupon>(0);
        // The member's stores are not passed; the stores come from the coordinates.
        return WebServiceHelper.getInstance().listNearestCoupons(user, mLocation.getLatitude(), mLocation.getLongitude());
    }

    @Override
    public void saveCouponsInDB(List<Coupon> coupons, DbHelper helper) {
    }
}
