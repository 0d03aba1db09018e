/*
 * Base for store-list screens where the user selects favourite stores. While the screen is resumed
 * it listens for location updates and passes each one to the subclass's adapter. Backing out with
 * stores selected asks whether to save: Yes calls the subclass's saveChanges, and No closes the
 * screen through closeScreenIfRequested.
 */
package no.jalrobex.gsport.view.screens.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.utilities.map.LocationUpdater;
import no.jalrobex.gsport.view.adapters.StoresAdapter;

/**
 * Super class for activities that show list of stores, where user may select favorites
 */
public abstract class UserStoresScreenBase extends ActivityBase implements LocationUpdater.LocationUpdateListener {
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_SAVE_CHANGES = 9872;

	//************************************* Attributes *****************************************************
	
	private LocationUpdater mLocationUpdater;
	
	/**
	 * Set only by a back press with selections, so closeScreenIfRequested closes the screen only
	 * after such a request.
	 */
	private boolean mIsExitRequested;
	
	//***************************** Initialization and destruction *****************************************
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationUpdater = new LocationUpdater(this, this);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so updates arrive only while the
		// screen is in the foreground.
		mLocationUpdater.register();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mLocationUpdater.unregister();
	}
	
	@Override
	public void onBackPressed() {
		// With zero selected stores the screen closes without asking.
		if (getStoresAdapter().getSelectedStoresCount() > 0) {
			mIsExitRequested = true;
			showDialog(DIALOG_SAVE_CHANGES);
		}
		else {
			super.onBackPressed();
		}
	}
	
	//************************************** LocationUpdateListener methods implementation **************************************************
	
	@Override
	public void onUpdateLocation(Location location) {
		getStoresAdapter().setCurrentLocation(location);
	}
	
	//*********************************** Application's logic **************************************************
	
	protected abstract StoresAdapter getStoresAdapter();
	
	protected boolean closeScreenIfRequested() {
		// Calls the superclass onBackPressed, skipping this class's selection check and dialog,
		// and returns whether it did, so a subclass can call it after saving.
		if (mIsExitRequested) super.onBackPressed();
		return mIsExitRequested;
	}
	
	protected abstract void saveChanges();
		
	@Override
	protected Dialog onCreateDialog(int id) {	
		Dialog dialog;
		
		switch (id) {
		case DIALOG_SAVE_CHANGES:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage(R.string.dialog_your_stores_save_changes_text);
		    builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   saveChanges();
		           }
		    });
		    builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   closeScreenIfRequested();
		           }
		    });
		    dialog = builder.create();
			break;
	
		default:
			// Any other dialog id is left to ActivityBase.
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}	
}
