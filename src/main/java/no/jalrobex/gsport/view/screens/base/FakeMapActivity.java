/*
 * Lets an activity that is not a MapActivity show a layout that needs one. When isMapActivity
 * returns true, setContentView shows a one-tab TabHost whose tab runs a FakeMapHolderActivity with
 * the requested layout, through a LocalActivityManager. findViewById and getLayoutInflater then go
 * to the embedded activity, and state saving, resume, pause, stop and destroy are forwarded to the
 * manager. The manager must be created in onCreate before setContentView, and setContentView must
 * run before any findViewById.
 */
package no.jalrobex.gsport.view.screens.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import no.jalrobex.gsport.R;

/** Activity that, when {@link #isMapActivity()} returns true, hosts its layout
 * inside an embedded {@link FakeMapHolderActivity} */
public abstract class FakeMapActivity extends Activity {
	
	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";
	
	private LocalActivityManager mLocalActivityManager;
	private View mMainView;
	
	/**
	 * Every override reads this, so a subclass should always return the same value.
	 */
	protected boolean isMapActivity() { return false; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isMapActivity()) {
			// Single-activity mode; the embedded state is restored from the bundle written in
			// onSaveInstanceState.
			mLocalActivityManager = new LocalActivityManager(this, true);
			mLocalActivityManager.dispatchCreate(
					savedInstanceState == null ? null : savedInstanceState.getBundle(KEY_STATE_BUNDLE));
		}
	}

	@Override
	public void setContentView(int layoutId) {
		if (isMapActivity()) {
			super.setContentView(R.layout.fake_map_activity);
			
			final Intent mapIntent = new Intent(this, FakeMapHolderActivity.class);
			mapIntent.putExtra(FakeMapHolderActivity.EXTRA_LAYOUT_ID, layoutId);
			
			// Uses super.findViewById because this class's override reads mMainView, which is not
			// set yet.
			TabHost tabHost = (TabHost)super.findViewById(android.R.id.tabhost);
			tabHost.setup(mLocalActivityManager);
			
			TabHost.TabSpec mapTab = tabHost.newTabSpec("map")
										    .setIndicator("map")
										    .setContent(mapIntent);
			
			tabHost.addTab(mapTab);
			
			// Adding the tab starts the embedded activity. Its decor view becomes the root for
			// findViewById, and its back presses are sent to this activity's onBackPressed.
			mMainView = mLocalActivityManager.getCurrentActivity().getWindow().getDecorView();
			
			((FakeMapHolderActivity)mLocalActivityManager.getCurrentActivity()).setBackButtonAction(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			});
			
		}
		else {
			super.setContentView(layoutId);
		}
	}
	
	@Override
	public View findViewById(int id) {
		return isMapActivity() ? mMainView.findViewById(id) : super.findViewById(id);
	}
	
	@Override
	public LayoutInflater getLayoutInflater() {
		return isMapActivity() ? mLocalActivityManager.getCurrentActivity().getLayoutInflater() : super.getLayoutInflater();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (isMapActivity()) {
			outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isMapActivity()) {
			mLocalActivityManager.dispatchResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isMapActivity()) {
			mLocalActivityManager.dispatchPause(isFinishing());
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (isMapActivity()) {
			mLocalActivityManager.dispatchStop();
		}
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if (isMapActivity()) {
	    	mLocalActivityManager.dispatchDestroy(isFinishing());
	    }
	}
	
}
