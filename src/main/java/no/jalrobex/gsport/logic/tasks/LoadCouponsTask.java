package no.jalrobex.gsport.logic.tasks;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.coupons.CouponsLogic;
import no.jalrobex.gsport.logic.coupons.CouponsTaskLoader;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.ws.ProtocolException;

/**
 * Subclasses read the result through getLoadedCoupons in onSuccess.
 */
public abstract class LoadCouponsTask extends ErrorHandlingTask {

	private CouponsTaskLoader mLoader;
	private List<Coupon> mCoupons;

	/**
	 * Creates a task which manages the process of retrieving the coupons for a user directly from the server (WS), or
	 * from the database if a WS call was not successful
	 * 
	 * @param context
	 *            - the context needed to get the dbHelper
	 * @param loader
	 *            - the loader used to load the coupons from the WS or the database and to save them in the database
	 */
	public LoadCouponsTask(Context context, CouponsTaskLoader loader) {
		super(context, true);
		mLoader = loader;
	}

	@Override
	protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
		User user = Preferences.get().getUser();
		List<Store> userStores = DAO.getInstance().getUserStores(user, getDbHelperInThread());
		// The inner catch swallows every WS failure, so only the DB fallback or the save can fail
		// the task.
		try {
			try {
				// Runs before the WS load; if it throws, the WS load is skipped and the DB
				// fallback is used.
				CouponsLogic.syncRedeemedCoupons(getDbHelperInThread()); // if internet connection is available,
																			// synchronize coupons which are already
																			// marked used on server but not to app
				mCoupons = mLoader.loadCouponsFromWS(user, userStores);
			} catch (Exception e) {
				e.printStackTrace();
				// if anything goes wrong with the WS call - load the coupons from DB
				mCoupons = mLoader.loadSavedCoupons(user, getDbHelperInThread());
			}
		} finally {
			// Also runs after the DB fallback, writing back what was just read; when both loads
			// fail, mCoupons may still be null here.
			if (!isCancelled()) {
				// if the task hasn't been canceled - save the loaded coupons in the DB
				mLoader.saveCouponsInDB(mCoupons, getDbHelperInThread());
			}
		}
	}

	protected List<Coupon> getLoadedCoupons() {
		return mCoupons;
	}
}
