/*
 * Stores and reads coupons, redeem records, tips and stores through ORMLite. Each method gets the
 * Dao it needs from the DbHelper passed in, so the single DAO instance holds no state of its own.
 * Coupons are replaced one type at a time, and viewed flags already stored carry over. Redeeming a
 * coupon also writes an unsynced RedeemState row, which listRedeemStates returns until
 * removeRedeemState deletes it. The store methods replace, add, list or delete rows of the store
 * table.
 */
package no.jalrobex.gsport.logic.db;

import android.util.SparseBooleanArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.RedeemState;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.domain.User;

public class DAO {
	private static DAO instance;

	private DAO() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static DAO getInstance() {
		if (instance == null)
			instance = new DAO();
		return instance;
	}

	/**
	 * Matches the "type" column exactly, so the result holds every stored coupon of one type and
	 * nothing else.
	 */
	public List<Coupon> listCoupons(DbHelper helper, Coupon.CouponType type) throws SQLException {
		Dao<Coupon, ?> coupons = helper.getDao(Coupon.class);
		return coupons.queryForEq("type", type);
	}

	/**
	 * A DeleteBuilder with no where clause deletes every coupon row, whatever its type.
	 */
	public void removeAllCoupons(DbHelper helper) throws SQLException {
		Dao<Coupon, ?> coupons = helper.getDao(Coupon.class);
		DeleteBuilder<Coupon, ?> deleter = coupons.deleteBuilder();
		coupons.delete(deleter.prepare());
	}

	/**
	 * Does nothing when the list is null or empty or types is null, so an empty download never
	 * clears stored coupons. Incoming coupons whose type is not in types are ignored. For example,
	 * suppose coupon 5 is stored as viewed, the incoming coupons are 5 and 7, and markAllAsViewed
	 * is false: 5 is saved as viewed and 7 as not viewed.
	 */
	public void updateCoupons(DbHelper helper, List<Coupon> couponsList, boolean markAllAsViewed, Coupon.CouponType... types) throws SQLException {
		if (couponsList != null && !couponsList.isEmpty() && types != null) {
			for (Coupon.CouponType type : types) {
				ArrayList<Coupon> filtered = new ArrayList<Coupon>();
				for (Coupon c : couponsList) {
					if (c.getType() == type) {
						filtered.add(c);
					}
				}

				// keep the viewed flag of coupons already stored
				final SparseBooleanArray mapOld = new SparseBooleanArray();
				// The old flags must be read before the delete below, or they would be lost.
				for (Coupon c : listCoupons(helper, type)) {
					mapOld.put(c.getId(), c.isViewed());
				}

				for (Coupon c : filtered) {
					// A coupon not stored before gets the default false from the map.
					c.setViewed(markAllAsViewed ? true : mapOld.get(c.getId(), false));
				}

				Dao<Coupon, ?> coupons = helper.getDao(Coupon.class);
				DeleteBuilder<Coupon, ?> deleter = coupons.deleteBuilder();
				// Removes every stored coupon of this type, so a coupon missing from the new list
				// disappears.
				deleter.where().in("type", type);
				coupons.delete(deleter.prepare());

				for (Coupon c : filtered)
					coupons.createOrUpdate(c);
			}
		}
	}

	/**
	 * Gives 0 when types is null. A type listed twice is counted twice.
	 */
	public int countNotViewedCoupons(DbHelper helper, Coupon.CouponType... types) throws SQLException {
		int result = 0;
		if (types != null) {
			for (Coupon.CouponType type : types) {
				List<Coupon> coupons = listCoupons(helper, type);
				for (Coupon c : coupons) {
					if (!c.isViewed())
						result++;
				}
			}
		}
		return result;
	}

	/**
	 * For NEAREST, only the stored row with the same id is updated. If no such row exists, no
	 * coupon is written, but the RedeemState row is still created. Other types save the passed
	 * coupon itself.
	 */
	public void markCouponAsRedeemed(DbHelper helper, User user, Coupon coupon) throws SQLException {
		coupon.setRedeemed(true);
		if (coupon.getType() == Coupon.CouponType.NEAREST) {
			Coupon couponFromList = helper.getDao(Coupon.class).queryForSameId(coupon);
			if (couponFromList != null) {
				couponFromList.setRedeemed(true);
				helper.getDao(Coupon.class).createOrUpdate(couponFromList);
			}
		} else {
			helper.getDao(Coupon.class).createOrUpdate(coupon);
		}

		// Stamped with the current time and marked unsynced, so listRedeemStates picks it up.
		final RedeemState result = new RedeemState();
		result.setCouponId(coupon.getId());
		result.setCouponType(coupon.getType());
		result.setRedeemed(true);
		result.setSynced(false);
		result.setRedeemTime(System.currentTimeMillis());
		result.setUserId(user.getId());
		helper.getDao(RedeemState.class).create(result);
	}

	public List<RedeemState> listRedeemStates(DbHelper helper) throws SQLException {
		Dao<RedeemState, ?> states = helper.getDao(RedeemState.class);
		final QueryBuilder<RedeemState, ?> builder = states.queryBuilder();
		// Only unsynced rows are returned.
		builder.where().eq("is_synced", false);
		return builder.query();
	}

	public void removeRedeemState(DbHelper helper, RedeemState state) throws SQLException {
		Dao<RedeemState, ?> states = helper.getDao(RedeemState.class);
		final DeleteBuilder<RedeemState, ?> builder = states.deleteBuilder();
		// Matches on the user and coupon pair, so every redeem row for that pair is deleted, not
		// just the one passed in.
		builder.where().eq("user_id", state.getUserId()).and().eq("coupon_id", state.getCouponId());
		states.delete(builder.prepare());
	}

	public void markTipAsViewed(DbHelper helper, Tip tip) throws SQLException {
		tip.setViewed(true);
		helper.getDao(Tip.class).createOrUpdate(tip);
	}

	/**
	 * A tip counts as viewed exactly when a row with its id exists in the Tip table, and
	 * markTipAsViewed is what writes such rows. Only the passed objects change; nothing is written
	 * back. Null entries are skipped.
	 */
	public void updateViewedState(DbHelper helper, Collection<Tip> tips) throws SQLException {
		if (tips != null) {
			final HashSet<Integer> alreadyViewedIds = new HashSet<Integer>();
			for (Tip viewed : helper.getDao(Tip.class).queryForAll())
				alreadyViewedIds.add(viewed.getId());
			for (Tip tip : tips) {
				if (tip != null) {
					tip.setViewed(alreadyViewedIds.contains(tip.getId()));
				}
			}
		}
	}

	/**
	 * Deletes all stores first. A null list therefore leaves the table empty.
	 */
	public void replaceUserStores(DbHelper helper, List<Store> stores) throws SQLException {
		final Dao<Store, ?> storesDao = helper.getDao(Store.class);
		storesDao.delete(storesDao.deleteBuilder().prepare());
		if (stores != null) {
			for (Store store : stores) {
				storesDao.create(store);
			}
		}
	}

	/**
	 * Gives an empty list for a null user. Otherwise it gives every stored store, without
	 * filtering by user.
	 */
	public List<Store> getUserStores(User user, DbHelper helper) throws SQLException {
		if (user == null)
			return new ArrayList<Store>(0);
		Dao<Store, ?> storesDao = helper.getDao(Store.class);
		return storesDao.queryForAll();
	}

	/**
	 * createOrUpdate overwrites stores whose id already exists. The list must not be null.
	 */
	public void addUserStores(DbHelper helper, List<Store> stores) throws SQLException {
		Dao<Store, ?> storesDao = helper.getDao(Store.class);
		for (Store store : stores)
			storesDao.createOrUpdate(store);
	}

	public void removeUserStores(DbHelper helper, List<Store> stores) throws SQLException {
		helper.getDao(Store.class).delete(stores);
	}
}
