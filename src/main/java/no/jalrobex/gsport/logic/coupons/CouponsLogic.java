package no.jalrobex.gsport.logic.coupons;

import java.io.IOException;
import java.sql.SQLException;

import no.jalrobex.gsport.domain.RedeemState;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.DbHelper;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;

public class CouponsLogic {

    /**
     * Sends every redemption not yet synced to the server; each one the server took is removed
     * from the database, the others are kept for the next sync. A failed call stops the sync.
     */
    public static void syncRedeemedCoupons(DbHelper helper) throws IOException, ProtocolException, SQLException {
        // States are sent one at a time. An exception ends the loop, and states already removed
        // stay removed.
        for (RedeemState state : DAO.getInstance().listRedeemStates(helper)) {
            if (WebServiceHelper.getInstance().redeemCoupon(state)) {
                // Removed only when the server returns true; otherwise the state is kept and sent
                // on the next sync.
                DAO.getInstance().removeRedeemState(helper, state);
            }
        }
    }
}
