/*
 * Shows the user's own stores, lets them remove the selected ones, and opens UserStoresAddScreen
 * from the bottom bar to add more. On the first resume only, InitTask logs in again with the saved
 * email and password, replaces the local store list with the server's, and shows it and hands it
 * to push. Save runs RemoveSelectedStoresTask when a store is selected: web service first, then
 * local database, then a reread. When the add screen returns RESULT_OK, UpdateStoresTask reloads
 * the list from the local database only.
 */
package no.jalrobex.gsport.view.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.HolderUserAndStores;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.adapters.StoresAdapter;
import no.jalrobex.gsport.view.screens.base.ActivityBase;
import no.jalrobex.gsport.view.screens.base.UserStoresScreenBase;

public class UserStoresScreen extends UserStoresScreenBase implements View.OnClickListener {

	private static final int ACTIVITY_ADD_REQUEST = 1;

	private View mProgress;
	private ListView mListView;
	private StoresAdapter mStoresAdapter;

	private User mUser;
	/**
	 * Keeps InitTask to the first onResume, so returning from the add screen does not log in
	 * again.
	 */
	private boolean mIsFirstStart = true;

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_your_stores_screen);

		displayBackButton();
		displayRightFlatButton(R.string.button_save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStoresAdapter.getSelectedStoresCount() > 0)
					saveChanges();
			}
		});
		setContentView(R.layout.user_stores_screen);
		TypefaceUtils.setTypefaces(this);

		mProgress = findViewById(R.id.loading_stores);

		mListView = (ListView) findViewById(android.R.id.list);
		View empty = findViewById(android.R.id.empty);
		mListView.setEmptyView(empty);
		// The header is added before setAdapter, which ListView on Android versions before 4.4
		// requires.
		View header = getLayoutInflater().inflate(R.layout.user_stores_screen_header, null);
		TypefaceUtils.setTypefaces((ViewGroup) header, getAssets());
		mListView.addHeaderView(header);
		mStoresAdapter = new StoresAdapter(this, true, true, false);
		mListView.setAdapter(mStoresAdapter);

		mStoresAdapter.setSelectedItemsCountListener(new StoresAdapter.SelectedItemsCountListener() {

			@Override
			public void onSelectedItemsCountChanged(int count) {
				getRightFlatButton().setBackgroundResource(
						count == 0 ? R.drawable.navigation_bar_button_right : R.drawable.navigation_bar_button_right_highlighted);
			}
		});
		// The bottom bar opens the add screen for a result under ACTIVITY_ADD_REQUEST.
		findViewById(R.id.bottom_bar).setOnClickListener(this);

		mUser = Preferences.get().getUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsFirstStart) {
			mIsFirstStart = false;
			new InitTask().exec();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bottom_bar:
				startActivityFromBottom(new Intent(this, UserStoresAddScreen.class), ACTIVITY_ADD_REQUEST);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled add, goes to the base class.
		if (requestCode == ACTIVITY_ADD_REQUEST && resultCode == RESULT_OK) {
			new UpdateStoresTask().exec();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void displayStoresLoading(boolean show) {
		mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void saveChanges() {
		new RemoveSelectedStoresTask().exec();
	}

	@Override
	protected StoresAdapter getStoresAdapter() {
		return mStoresAdapter;
	}

	private class RemoveSelectedStoresTask extends ActivityBase.ProgressLoadingTask {

		private List<Store> mStores;

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			List<Store> toRemove = mStoresAdapter.getSelectedStores();

			User user = Preferences.get().getUser();

			// The server is updated before the local database, so a failed request leaves the
			// local list untouched.
			WebServiceHelper.getInstance().removeStores(user, toRemove);
			DAO.getInstance().removeUserStores(getDbHelperInThread(), toRemove);
			// Reread after the delete so push gets the stores that remain.
			mStores = DAO.getInstance().getUserStores(mUser, getDbHelperInThread());
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			GSportApplication.setPushStores(mStores);
			if (!closeScreenIfRequested())
				mStoresAdapter.removeSelectedStores();
		}
	}

	private class UpdateStoresTask extends ActivityBase.ProgressLoadingTask {

		private List<Store> mStores;

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			// The add screen has already written its stores to the local database, so no network
			// call is needed here.
			mStores = DAO.getInstance().getUserStores(mUser, getDbHelperInThread());
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			mStoresAdapter.setItemsList(mStores);
		}
	}

	private class InitTask extends ErrorHandlingTask {

		private List<Store> mStores;

		public InitTask() {
			super(UserStoresScreen.this, true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			displayStoresLoading(true);
		}

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			// Login returns the server's current store list, and replaceUserStores makes the local
			// database match it; later reloads and the add screen's filtering read that database.
			HolderUserAndStores holder = WebServiceHelper.getInstance().login(mUser.getEmail(), mUser.getPassword());
			DAO.getInstance().replaceUserStores(getDbHelperInThread(), holder.stores);
			mStores = holder.stores;
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			mStoresAdapter.setItemsList(mStores);
			GSportApplication.setPushStores(mStores);
		}

		@Override
		protected void onTaskEnded() {
			super.onTaskEnded();
			displayStoresLoading(false);
		}
	}
}
