package no.jalrobex.gsport.logic.tasks;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.DataStorage;

/**
 * Shows a coupon's stores, or all stores, using cached lists first and loading only what is
 * missing.
 */
public class StoresCacheLoadingTask extends ErrorHandlingTask {

	private Coupon mCoupon;
	private User mUser;
	private StoreLoadingListener mListener;

	private List<Store> mResultStores;
	private boolean mIsLoadAllStores;
	private boolean mIsLoadUserStores;
	private List<Store> mUserStores;

	public interface StoreLoadingListener {
		public void showProgress(boolean showProgress);

		public void showStores(List<Store> stores);
	}

	/**
	 * Task to load the stores of a coupon; loading the stores of a coupon requires a user to be logged in
	 * 
	 * @param context
	 *            - the context used for using the Database helper
	 * @param listener
	 *            - used for showing the progress and the store list in the UI
	 * @param coupon
	 *            - if null then all stores will be loaded
	 */
	public StoresCacheLoadingTask(Context context, StoreLoadingListener listener, Coupon coupon) {
		super(context, true);
		mListener = listener;
		mCoupon = coupon;
		if (mCoupon != null) {
			mUser = Preferences.get().getUser();
		}
	}

	public StoresCacheLoadingTask(Context context, StoreLoadingListener listener) {
		this(context, listener, null);
	}

	/**
	 * Keeps the order of allStores; a store listed twice in the coupon is added once. A null list
	 * gives null, and a coupon with no ids gives an empty list.
	 */
	private static List<Store> getCouponStores(Coupon coupon, List<Store> allStores) {
		List<Store> result;

		if (coupon == null || allStores == null) {
			result = null;
		} else {
			result = new ArrayList<Store>();
			int[] ids = coupon.getStores();
			if (ids != null) {
				for (Store st : allStores) {
					final int id = st.getId();
					for (int couponStoreId : ids) {
						if (id == couponStoreId) {
							result.add(st);
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Keeps the user's stores that also appear in allStores, using Store.equals, for example user
	 * stores 1, 2, 5 and all stores 1 to 4 give 1, 2.
	 */
	private static List<Store> getValidUserStores(List<Store> userStores, List<Store> allStores) {
		List<Store> result = null;

		if (userStores != null && allStores != null) {
			result = new ArrayList<Store>(userStores);
			result.retainAll(allStores);
		}

		return result;
	}

	/**
	 * Tries to check if the data that needed to load is present in the cache. If all necessary data present, resolves
	 * the results right away. In case if not all data is present, marks what has to be loaded from a server.
	 * 
	 * @return true if resolved, false otherwise
	 */
	private boolean tryFromCache() {
		// Sets mResultStores and the two load flags; onSuccess calls it again to rebuild the
		// result after loading.
		boolean result = true;
		List<Store> allStores = DataStorage.getInstance().stores;

		if (mCoupon == null) { // load only store list
			mResultStores = allStores;
			mIsLoadAllStores = true;
			mIsLoadUserStores = false;
		} else if (mUser == null) { // return empty store list
			mResultStores = new ArrayList<Store>(0);
			mIsLoadAllStores = false;
			mIsLoadUserStores = false;
		} else if (mCoupon.getType() == Coupon.CouponType.NEAREST) {
			// coupon store list should be intersected with all store list
			mResultStores = getCouponStores(mCoupon, allStores);
			mIsLoadAllStores = true;
			mIsLoadUserStores = false;
		} else {
			// user store list should be intersected with all store list
			final List<Store> userStores = getValidUserStores(mUserStores, allStores);
			if (mCoupon.getType() == Coupon.CouponType.REGULAR) {
				// coupon store list should be intersected with user store list
				mResultStores = getCouponStores(mCoupon, userStores);
			} else {
				mResultStores = userStores; // otherwise only the user store list is shown
			}
			mIsLoadAllStores = true;
			mIsLoadUserStores = true;
		}
		if (mIsLoadAllStores) {
			// A load is only needed when the list it would fill is still null.
			mIsLoadAllStores = allStores == null;
		}
		if (mIsLoadUserStores) {
			mIsLoadUserStores = mUserStores == null;
		}

		if (mIsLoadAllStores || mIsLoadUserStores) {
			result = false;
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		final boolean resolved = tryFromCache();
		if (resolved) {
			// A full cache hit cancels before doInBackground runs; onCancelled then delivers the
			// cached result.
			cancel(true);
		} else if (mListener != null) {
			mListener.showProgress(true);
		}
	}

	@Override
	protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
		if (mIsLoadAllStores) {
			// Writes the shared cache, so later tasks find it in tryFromCache.
			DataStorage.getInstance().stores = WebServiceHelper.getInstance().listStores();
		}

		if (mIsLoadUserStores) {
			mUserStores = DAO.getInstance().getUserStores(mUser, getDbHelperInThread());
		}
	}

	@Override
	protected void onSuccess() {
		super.onSuccess();

		if (mListener != null) {
			mListener.showProgress(false);

			tryFromCache(); // re-init properties
			mListener.showStores(mResultStores);
		}
	}

	@Override
	protected void onError() {
		super.onError();

		if (mListener != null) {
			mListener.showProgress(false);

			// Shows whatever the cache held before the failed load, which may be null.
			mListener.showStores(mResultStores);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (mListener != null) {
			mListener.showProgress(false);

			mListener.showStores(mResultStores);
		}
	}
}
