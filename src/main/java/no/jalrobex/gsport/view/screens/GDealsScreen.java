/*
 * Shows the deals coupons in the shared coupon gallery and adds a highlighted left bar button that
 * opens NearestDealsScreen. The load is started through the base class, which takes its loader
 * from getCouponsTaskLoader, and each opening of the screen is logged as an analytics event
 * through FlurryHelper.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.logic.coupons.CouponsTaskLoader;
import no.jalrobex.gsport.logic.coupons.GDealsCouponsTaskLoader;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.screens.base.CouponsGalleryScreenBase;

public class GDealsScreen extends CouponsGalleryScreenBase {

	private CouponsTaskLoader mDealsCouponsLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		displayCloseButton();

		setTitle(R.string.title_deals_screen);
		setEmptyText(R.string.text_coupons_empty);
		displayLeftFlatButton(R.string.title_near_you_screen, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityFromBottom(new Intent(GDealsScreen.this, NearestDealsScreen.class));
			}
		});
		// Background and bold typeface are set after displayLeftFlatButton, so they style the
		// button that call configured.
		getLeftFlatButton().setBackgroundResource(R.drawable.navigation_bar_button_left_highlighted);
		TypefaceUtils.setTextViewTypeface(getLeftFlatButton(), TypefaceUtils.GSportTypeface.GST_BOLD);

		// Called last in onCreate, once the title, empty text and bar button are in place.
		loadCoupons();
		FlurryHelper.log("GDEAL SCREEN OPENED");
	}

	@Override
	protected CouponsTaskLoader getCouponsTaskLoader() {
		// return cached instance if exists
		if (mDealsCouponsLoader == null) {
			mDealsCouponsLoader = new GDealsCouponsTaskLoader(true);
		}

		return mDealsCouponsLoader;
	}
}
