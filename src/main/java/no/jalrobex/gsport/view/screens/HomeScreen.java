/*
 * Home screen built from three parts: a wheel of sectors tied to categories, a tip bubble showing
 * the selected sector's current tip or the deals state, and a main menu that opens other screens.
 * LoadTipsTask fetches categories on create and after sleep, and rebuilds the wheel and the
 * sector-to-tip map only when categories or their current tips changed. It then starts
 * RefreshViewedStateTask, which counts unviewed deals and can force the bubble to redraw. Sector
 * clicks are stored in flags and acted on after the bubble's fade-out and fade-in end, or when the
 * wheel reports the same sector again.
 */
package no.jalrobex.gsport.view.screens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Coupon.CouponType;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.coupons.BirthdayCouponsTaskLoader;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.ErrorHandlingTask;
import no.jalrobex.gsport.logic.tasks.LoadCouponsTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.logic.ws.WebServiceHelper;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.screens.base.ActivityBase;
import no.jalrobex.gsport.view.widgets.MainMenuView;
import no.jalrobex.gsport.view.widgets.MainMenuView.MainMenuClickListener;
import no.jalrobex.gsport.view.widgets.TipBubbleView;
import no.jalrobex.gsport.view.widgets.WheelView;
import no.jalrobex.gsport.view.widgets.WheelView.OnSectorClickedListener;
import no.jalrobex.gsport.view.widgets.WheelView.OnSectorSelectedListener;
import no.jalrobex.gsport.view.widgets.WheelView.WheelSector;

public class HomeScreen extends ActivityBase implements OnSectorSelectedListener, OnSectorClickedListener,
		MainMenuClickListener, OnClickListener {

	/**
	 * Dialog id used with showDialog and handled in onCreateDialog; shown when the G-deal entry is
	 * chosen with no logged-in user.
	 */
	private static final int DIALOG_REGISTER = 0;

	/**
	 * Reloaded from Preferences in every onResume, so a login made on another screen is seen on
	 * return.
	 */
	private User mUser;
	/**
	 * Last category list applied to the wheel; null until the first LoadTipsTask run, which is how
	 * that run detects the first load.
	 */
	private List<Category> mCategories;
	/**
	 * Sector-to-tip map, replaced as a whole by LoadTipsTask and never edited in place; null
	 * before the first load, which displayBubble and processTipClick check for.
	 */
	private HashMap<WheelSector, Tip> mTipsMap;
	/**
	 * Sector whose content the bubble shows; RefreshViewedStateTask resets it to null so the next
	 * selection counts as a change.
	 */
	private WheelSector mCurrentSector;
	/**
	 * True when no REGULAR or WELCOME coupon is unviewed; its negation is passed to displayGDeal.
	 */
	private boolean mIsAllDealsViewed;
	/**
	 * True only for the duration of the notifySelectedSector call in RefreshViewedStateTask;
	 * onSectorSelected reads it to skip the fade.
	 */
	private boolean mIsSkipBubbleAnimation;
	// Sector clicks are remembered and processed manually once the bubble is updated
	private boolean mIsSectorClicked;
	// Set by a sector click so that the end of the bubble animation does not process it again
	private boolean mIsStopClickEventAfterAnimation;

	private WheelView mWheel;
	private MainMenuView mMainMenu;
	private View mTipBubbleLayout;
	private TipBubbleView mTipBubble;
	private View mMainContent;
	private View mProgress;

	/**
	 * Its end listener swaps the bubble content and starts the fade-in, so the content changes
	 * while the bubble is hidden.
	 */
	private Animation mAnimationFadeOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_screen);
		hideTopBar();

		mWheel = (WheelView) findViewById(R.id.wheel);
		mWheel.setOnSectorSelectedListener(this);
		mWheel.setOnSectorClickedListener(this);
		// A touch on the wheel drops any stored click. Returning false leaves the event to the
		// wheel itself, which may then report a fresh click through onSectorClicked.
		mWheel.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mIsSectorClicked = false;
				return false;
			}
		});

		mMainMenu = (MainMenuView) findViewById(R.id.main_menu);
		mMainMenu.setMainMenuClickListener(this);

		mTipBubbleLayout = findViewById(R.id.tip_bubble_layout);
		mTipBubble = (TipBubbleView) findViewById(R.id.tip_bubble);
		mTipBubble.setUp(true, false, true);
		mTipBubble.setOnClickListener(this);

		mMainContent = findViewById(R.id.main_content);
		mProgress = findViewById(R.id.progress);

		TypefaceUtils.setTypefaces(this);

		initAnimations();

		// First load; the wheel and content stay hidden behind the progress view until it ends.
		new LoadTipsTask().exec();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mWheel.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mWheel.resume();
		mUser = Preferences.get().getUser();
		// Passes true so the bubble is redrawn with fresh viewed state after returning from
		// another screen.
		new RefreshViewedStateTask(true).exec();
		// Recounts birthday coupons on each resume, so the menu badge follows redemptions made
		// elsewhere.
		new UpdateBirthdayCouponsTask().exec();

	}

	@Override
	protected void onResumeFromSleep() {
		super.onResumeFromSleep();

		// reload tips; the wheel is left as is if the new list equals the old one
		new LoadTipsTask().exec();
	}

	private void initAnimations() {
		final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.dim_in);
		mAnimationFadeOut = AnimationUtils.loadAnimation(this, R.anim.dim_out);

		mAnimationFadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Cleared when each fade-out starts. A click stored before the run is then handled
				// when the fade-in ends; a click arriving during the run sets it true again and
				// waits for a later onSectorSelected.
				mIsStopClickEventAfterAnimation = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Passing false swaps the content directly and does not start a second fade-out.
				displayBubble(false);
				mTipBubbleLayout.startAnimation(animationFadeIn);
			}
		});

		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// if user clicked during out and in animation, then process it now
				if (!mIsStopClickEventAfterAnimation) {
					processPostponedTipClick();
				}
			}
		});
	}

	@Override
	public void onSectorClicked(WheelSector sector) {
		// remember click event, it is processed later
		mIsSectorClicked = true;
		mIsStopClickEventAfterAnimation = true;
	}

	@Override
	public void onSectorSelected(WheelSector sector) {
		// Same sector means the bubble already shows the right content, so a stored click can run
		// now; otherwise a stored click runs when the fade-in ends, if the fade is played.
		if (mCurrentSector == sector) {
			// same sector, no bubble update needed
			processPostponedTipClick();
		} else {
			mCurrentSector = sector;
			displayBubble(!mIsSkipBubbleAnimation);
		}
	}

	// This method will update bubble after animation is done or immediately
	private void displayBubble(boolean isWithAnimation) {
		if (isWithAnimation) {
			mTipBubbleLayout.startAnimation(mAnimationFadeOut);
		} else {
			// The G-deal sector shows the deals state; other sectors show their mapped tip, or
			// null when the map is missing or has no entry.
			if (mCurrentSector == WheelSector.GDEAL) {
				// pass flag whether there are not viewed deals
				mTipBubble.displayGDeal(!mIsAllDealsViewed);
			} else {
				mTipBubble.displayTip(mTipsMap == null ? null : mTipsMap.get(mCurrentSector));
			}
		}
	}

	private void processPostponedTipClick() {
		// The flag is cleared before acting, so one click triggers at most one action even if both
		// the same-sector path and the fade-in end reach here.
		if (mIsSectorClicked) {
			mIsSectorClicked = false;
			processTipClick(mCurrentSector);
		}
	}

	private void processTipClick(WheelSector sector) {
		// Reuses the menu handler, so the G-deal sector gets the same login check and also hides
		// the menu.
		if (sector == WheelSector.GDEAL) {
			onMenuButtonClick(R.drawable.ic_menu_g_deal);
		} else {
			Tip tip = mTipsMap == null ? null : mTipsMap.get(sector);
			// A sector without a tip does nothing when clicked.
			if (tip != null) {
				final Intent intent = new Intent(this, TipArticleScreen.class);
				intent.putExtra(Constants.EXTRA_PARAM_TIP, tip);
				startActivityFromBottom(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tip_bubble:
			// Bubble taps act at once on the sector currently shown, without the postponing used
			// for wheel clicks.
			processTipClick(mCurrentSector);
			break;
		}
	}

	@Override
	public void onMenuButtonClick(int buttonDrawableId) {
		switch (buttonDrawableId) {
		case R.drawable.ic_menu_birthday_deal:
			startActivityFromBottom(new Intent(this, BirthdayDealsScreen.class));
			break;

		case R.drawable.ic_menu_g_deal:
			// Deals need a logged-in user; without one the register dialog offers to open the user
			// page.
			if (mUser == null) {
				showDialog(DIALOG_REGISTER);
			} else {
				startActivityFromBottom(new Intent(this, GDealsScreen.class));
			}
			break;

		case R.drawable.ic_menu_info:
			startActivityFromBottom(new Intent(this, InfoScreen.class));
			break;

		case R.drawable.ic_menu_store_finder:
			startActivityFromBottom(new Intent(this, StoreFinderListScreen.class));
			break;

		case R.drawable.ic_menu_tips_archive:
			startActivityFromBottom(new Intent(this, TipsArchiveScreen.class));
			break;

		case R.drawable.ic_menu_your_page:
			startActivityFromBottom(new Intent(this, UserPageScreen.class));
			break;

		default:
			break;
		}

		// Runs for every id, including unmatched ones and calls coming from processTipClick.
		mMainMenu.hideMenu(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_REGISTER:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_register_title).setMessage(R.string.dialog_register_text)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityFromBottom(new Intent(HomeScreen.this, UserPageScreen.class));
						}
					}).setNegativeButton(R.string.button_cancel, null);
			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@SuppressWarnings("synthetic-access")
	private class UpdateBirthdayCouponsTask extends LoadCouponsTask {

		public UpdateBirthdayCouponsTask() {
			super(HomeScreen.this, new BirthdayCouponsTaskLoader(false));
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();

			// Only unredeemed coupons count: three loaded with one redeemed gives a badge of 2,
			// and a null list gives 0.
			int birthdayCouponsCount = 0;
			List<Coupon> coupons = getLoadedCoupons();
			if (coupons != null) {
				for (Coupon c : coupons) {
					if (!c.isRedeemed()) {
						birthdayCouponsCount++;
					}
				}
			}

			mMainMenu.setCounter(R.drawable.ic_menu_birthday_deal, birthdayCouponsCount);
		}
	}

	@SuppressWarnings("synthetic-access")
	private class LoadTipsTask extends ErrorHandlingTask {

		/**
		 * True only when categories changed after an earlier load; it is passed on so the
		 * follow-up task redraws the bubble.
		 */
		private boolean mIsRefreshBubble;

		public LoadTipsTask() {
			super(HomeScreen.this, false);
		}

		private void toggleVisibilities(boolean visible) {
			mMainContent.setVisibility(visible ? View.VISIBLE : View.GONE);
			mWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
			// The progress view is visible exactly when the content and wheel are hidden.
			mProgress.setVisibility(visible ? View.GONE : View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			toggleVisibilities(false);
		}

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			List<Category> categories = null;

			try {
				categories = WebServiceHelper.getInstance().listCategories();
			} catch (Exception e) {
				e.printStackTrace();
				setNoInternetError(true);
				categories = new ArrayList<Category>(0);
			}

			if (!isSameCategories(categories, mCategories)) {
				mWheel.prepareWheel(categories);

				// create map of selected tip for each loaded category; it is filled before the
				// UI thread can read it
				HashMap<WheelSector, Tip> tipsMap = new HashMap<WheelSector, Tip>();
				for (Category cat : categories) {
					for (WheelSector sector : WheelSector.values()) {
						// Compared by identity, so a category is mapped to the first sector whose
						// wheel category is that same object.
						if (mWheel.getCategoryBySector(sector) == cat) {
							tipsMap.put(sector, cat.getCurrentTip());
							break;
						}
					}
				}
				mTipsMap = tipsMap;

				if (mCategories == null) { // mark that this is first transition
					// set center sector to bubble activation flag
					mWheel.setCenterSector(WheelSector.GDEAL);
					mWheel.animate(600.0f, 245.0f);
				} else {
					mIsRefreshBubble = true;
				}

				// Stored only on a change, so an unchanged list leaves the wheel, map and bubble
				// as they were.
				mCategories = categories;
			}
		}

		@Override
		protected void onTaskEnded() {
			// Content is shown again and the viewed state refreshed after every load, whether
			// categories changed or not.
			toggleVisibilities(true);

			new RefreshViewedStateTask(mIsRefreshBubble).exec();
		}

		/**
		 * Order does not matter: both lists must have the same size and each category in list1
		 * needs a match in list2. A null list gives false, so the first load always counts as
		 * changed.
		 */
		private boolean isSameCategories(List<Category> list1, List<Category> list2) {
			boolean result = false;

			if (list1 != null && list2 != null && list1.size() == list2.size()) {
				for (Category cat1 : list1) {
					boolean equalFound = false;

					for (Category cat2 : list2) {
						if (equalsCategories(cat1, cat2)) {
							equalFound = true;
							break;
						}
					}

					if (!equalFound) {
						return result;
					}
				}

				result = true;
			}

			return result;
		}

		/**
		 * Two nulls are equal and one null is not; otherwise the ids and the current tips,
		 * compared by equalsTips, must match.
		 */
		private boolean equalsCategories(Category cat1, Category cat2) {
			boolean result = true;

			if (cat1 != null || cat2 != null) {
				if (cat1 == null || cat2 == null) {
					result = false;

				} else if (cat1.getId() != cat2.getId() || !equalsTips(cat1.getCurrentTip(), cat2.getCurrentTip())) {
					result = false;

				}
			}

			return result;
		}

		/**
		 * Same null rule as equalsCategories; non-null tips are compared by id only.
		 */
		private boolean equalsTips(Tip tip1, Tip tip2) {
			boolean result = true;

			if (tip1 != null || tip2 != null) {
				if (tip1 == null || tip2 == null) {
					result = false;

				} else if (tip1.getId() != tip2.getId()) {
					result = false;
				}
			}

			return result;
		}
	}

	@SuppressWarnings("synthetic-access")
	private class RefreshViewedStateTask extends ErrorHandlingTask {

		private boolean mIsRefreshBubble;

		public RefreshViewedStateTask(boolean isRefreshBubble) {
			super(HomeScreen.this, true);

			mIsRefreshBubble = isRefreshBubble;
		}

		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			int countNew = DAO.getInstance().countNotViewedCoupons(getDbHelperInThread(), CouponType.REGULAR,
					CouponType.WELCOME);
			mIsAllDealsViewed = countNew == 0;

			if (mTipsMap != null) {
				// Skipped until LoadTipsTask has built a tip map.
				DAO.getInstance().updateViewedState(getDbHelperInThread(), mTipsMap.values());
			}
		}

		@Override
		protected void onSuccess() {
			super.onSuccess();

			if (mIsRefreshBubble) {
				// Clearing the sector makes a selection reported during notifySelectedSector count
				// as a change in onSectorSelected. The skip flag is set only around that call, so
				// the redraw plays no fade.
				mCurrentSector = null;
				mIsSkipBubbleAnimation = true;
				mWheel.notifySelectedSector();
				mIsSkipBubbleAnimation = false;
			}
		}
	}
}
