/*
 * Shows the birthday coupons in the shared coupon gallery. It picks an empty-list message by
 * whether a user is logged in, then starts the load through the base class, which gets its loader
 * from getCouponsTaskLoader.
 */
package no.jalrobex.gsport.view.screens;

import android.os.Bundle;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.logic.coupons.BirthdayCouponsTaskLoader;
import no.jalrobex.gsport.logic.coupons.CouponsTaskLoader;
import no.jalrobex.gsport.view.screens.base.CouponsGalleryScreenBase;

public class BirthdayDealsScreen extends CouponsGalleryScreenBase {

	private CouponsTaskLoader mBirthdayCouponsLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		displayCloseButton();

		setTitle(R.string.title_birthday_deal_screen);
		// Checked once at creation, so logging in while this screen stays open does not change the
		// message.
		if (getLoggedInUser() == null) {
			setEmptyText(R.string.text_coupons_birthday_not_logged_in);
		} else {
			setEmptyText(R.string.text_coupons_birthday_not_a_birthday);
		}

		loadCoupons();
	}

	@Override
	protected CouponsTaskLoader getCouponsTaskLoader() {
		// return cached instance if exists
		if (mBirthdayCouponsLoader == null) {
			mBirthdayCouponsLoader = new BirthdayCouponsTaskLoader(true);
		}

		return mBirthdayCouponsLoader;
	}
}
