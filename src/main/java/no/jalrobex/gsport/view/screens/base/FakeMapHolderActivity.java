package no.jalrobex.gsport.view.screens.base;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

/**
 * A {@link MapActivity} that shows the layout passed in the intent.
 * Should be used inside a {@link FakeMapActivity}.
 */
public class FakeMapHolderActivity extends MapActivity {
	
	public static final String EXTRA_LAYOUT_ID = "extra_layout_id";
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
		
	private Runnable mBackButtonAction;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// -1 marks a missing extra; the activity then shows no layout.
		int layoutId = this.getIntent().getIntExtra(EXTRA_LAYOUT_ID, -1);
		if (layoutId != -1) {
			setContentView(layoutId);
		}
	}

	@Override
	public void onBackPressed() {
		// Without an action set, normal back behaviour finishes only this embedded activity.
		if (mBackButtonAction != null) mBackButtonAction.run();
		else super.onBackPressed();
	}
	
	public void setBackButtonAction(Runnable action) {
		mBackButtonAction = action;
	}

}
