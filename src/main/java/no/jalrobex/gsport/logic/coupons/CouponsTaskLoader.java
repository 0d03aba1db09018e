package no.jalrobex.gsport.logic.coupons;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.DbHelper;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;

/**
 * Loads the coupons of the given types for LoadCouponsTask: from the server, from the database
 * when the server can't be reached, and saves what was loaded.
 */
public abstract class CouponsTaskLoader {

    private final boolean mIsMarkAllAsViewed;
    private final Coupon.CouponType[] mTypes;

    /**
     * @param markAllAsViewed true when the loaded coupons are shown to the user, so they are saved
     *                        as viewed
     */
    protected CouponsTaskLoader(boolean markAllAsViewed, Coupon.CouponType... types) {
        mIsMarkAllAsViewed = markAllAsViewed;
        // The results are concatenated in this order of types.
        mTypes = types;
    }

    public List<Coupon> loadCouponsFromWS(User user, List<Store> userStores) throws IOException, ProtocolException {
        List<Coupon> coupons = new ArrayList<Coupon>();
        // One server call per type. An exception for any type discards the coupons already fetched
        // for the others.
        for (Coupon.CouponType type : mTypes) {
            coupons.addAll(WebServiceHelper.getInstance().listCoupons(type, user, userStores));
        }
        return coupons;
    }

    public List<Coupon> loadSavedCoupons(User user, DbHelper helper) throws SQLException {
        List<Coupon> coupons = new ArrayList<Coupon>();
        // Without a member nothing is read, even if rows are stored.
        if (user != null) {
            for (Coupon.CouponType type : mTypes) {
                coupons.addAll(DAO.getInstance().listCoupons(helper, type));
            }
        }
        return coupons;
    }

    public void saveCouponsInDB(List<Coupon> coupons, DbHelper helper) throws SQLException {
        // Passes every type of this loader along with the list and the viewed flag.
        DAO.getInstance().updateCoupons(helper, coupons, mIsMarkAllAsViewed, mTypes);
    }
}
