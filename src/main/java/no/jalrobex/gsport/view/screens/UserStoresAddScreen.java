/*
 * Lets the user pick stores they do not have yet and add them to their own list. On create, a
 * StoresCacheLoadingTask loads every store, and its listener passes the result to
 * SubtractUserStoresTask, which drops the user's saved stores in the background and fills the
 * searchable adapter with the rest. Typing in the search box filters that adapter. Save runs
 * AddSelectedStoresTask only when a store is selected: it sends the selection to the web service,
 * writes it to the local database and rereads the user's stores for push. The result starts as
 * cancelled and becomes OK only after a successful add.
 */
package no.jalrobex.gsport.view.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.GSportApplication;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;
import no.jalrobex.gsport.logic.tasks.StoresCacheLoadingTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.adapters.SearchableStoresAdapter;
import no.jalrobex.gsport.view.adapters.StoresAdapter;
import no.jalrobex.gsport.view.screens.base.ActivityBase;
import no.jalrobex.gsport.view.screens.base.UserStoresScreenBase;

public class UserStoresAddScreen extends UserStoresScreenBase {

	private User mUser;
	private View mProgress;
	private ListView mListView;
	private EditText mSearchText;
	private SearchableStoresAdapter mStoresAdapter;

	/**
	 * The cache loader's progress drives this screen's spinner, but its stores are never shown
	 * directly: they go through SubtractUserStoresTask first so that stores the user already has
	 * are left out.
	 */
	private StoresCacheLoadingTask.StoreLoadingListener mStoresListener = new StoresCacheLoadingTask.StoreLoadingListener() {

		@Override
		public void showProgress(boolean show) {
			displayStoresLoading(show);
		}

		@Override
		public void showStores(List<Store> stores) {
			new SubtractUserStoresTask(stores).exec();
		}
	};

	/**
	 * Called when the activity is first created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.title_your_stores_add_screen);

		displayCloseButton();
		displayLeftFlatButton(R.string.button_save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save with no selection does nothing, so no empty add request is sent.
				if (mStoresAdapter.getSelectedStoresCount() > 0)
					saveChanges();
			}
		});
		setContentView(R.layout.user_stores_add_screen);
		TypefaceUtils.setTypefaces(this);

		mProgress = findViewById(R.id.loading_stores);

		mListView = (ListView) findViewById(android.R.id.list);
		TextView tv = (TextView) findViewById(android.R.id.empty);
		tv.setText(R.string.text_stores_empty);
		mListView.setEmptyView(tv);
		mStoresAdapter = new SearchableStoresAdapter(this, true, false, true);
		mListView.setAdapter(mStoresAdapter);

		// The save button is highlighted while at least one store is selected, e.g. count 0 gives
		// the plain background and count 3 the highlighted one.
		mStoresAdapter.setSelectedItemsCountListener(new StoresAdapter.SelectedItemsCountListener() {

			@Override
			public void onSelectedItemsCountChanged(int count) {
				getLeftFlatButton().setBackgroundResource(
						count == 0 ? R.drawable.navigation_bar_button_left : R.drawable.navigation_bar_button_left_highlighted);
			}
		});

		mSearchText = (EditText) findViewById(R.id.search);
		mSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming means surrounding spaces do not change the filter, e.g. " gym " filters
				// the same as "gym".
				search(s.toString().trim());
			}
		});
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the keyboard action after hiding the keyboard.
				closeSearch();
				return true;
			}
		});
		// Run once at start as well, so the screen opens with the soft keyboard hidden.
		closeSearch();

		// Both background tasks read mUser, so it is set before the first task starts.
		mUser = Preferences.get().getUser();
		new StoresCacheLoadingTask(this, mStoresListener).exec();
		// Leaving without a successful add reports RESULT_CANCELED; only AddSelectedStoresTask
		// switches it to RESULT_OK, which the caller uses to decide whether to reload.
		setResult(Activity.RESULT_CANCELED);
	}

	private void search(String search) {
		mStoresAdapter.setFilter(search);
	}

	private void closeSearch() {
		clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
	}

	private void displayStoresLoading(boolean show) {
		mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void saveChanges() {
		new AddSelectedStoresTask().exec();
	}

	@Override
	protected StoresAdapter getStoresAdapter() {
		return mStoresAdapter;
	}

	private class AddSelectedStoresTask extends ActivityBase.ProgressLoadingTask {

		private List<Store> mStores;

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			// The web call runs first, so if it throws, the database writes below are skipped.
			List<Store> toRemove = mStoresAdapter.getSelectedStores();
			WebServiceHelper.getInstance().addStores(mUser, toRemove);
			DAO.getInstance().addUserStores(getDbHelperInThread(), toRemove);
			// Reread after the insert so push gets the user's full store list, not just the new
			// ones.
			mStores = DAO.getInstance().getUserStores(mUser, getDbHelperInThread());
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			GSportApplication.setPushStores(mStores);
			setResult(Activity.RESULT_OK);
			// If the screen stays open, the added stores leave the list because the user now has
			// them.
			if (!closeScreenIfRequested())
				mStoresAdapter.removeSelectedStores();
		}
	}

	private class SubtractUserStoresTask extends ErrorHandlingTask {

		private List<Store> mAllStores;

		public SubtractUserStoresTask(List<Store> allStores) {
			super(UserStoresAddScreen.this, true);
			// Copied so the removeAll below does not change the list the cache loader handed over.
			mAllStores = new ArrayList<Store>(allStores);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			displayStoresLoading(true);
		}

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			List<Store> userStores = DAO.getInstance().getUserStores(mUser, getDbHelperInThread());
			// Matching relies on Store.equals between cached stores and stores from the database.
			mAllStores.removeAll(userStores);
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();
			mStoresAdapter.setItemsList(mAllStores);
		}

		@Override
		protected void onTaskEnded() {
			super.onTaskEnded();
			// Hides the spinner that onPreExecute showed.
			displayStoresLoading(false);
		}
	}
}
