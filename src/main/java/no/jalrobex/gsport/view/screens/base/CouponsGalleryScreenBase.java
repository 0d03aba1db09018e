/*
 * Shows coupons in a flip gallery where each card has a front with an image, text and a ribbon,
 * and a back with a barcode, a store-finder button and a redeem button. Each resume from sleep
 * runs a loader task that the subclass supplies. On success or error its result is sorted by
 * nearest-store distance, then redeemed coupons are moved after unredeemed ones, and the list is
 * handed to the gallery at the last focused position. Redeeming goes through a confirmation dialog
 * and a background task that stores the redemption, syncs, re-sorts the shown list and reselects
 * the coupon. The focused position and the coupon being redeemed are the state these steps share.
 */
package no.jalrobex.gsport.view.screens.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.azcltd.fluffyimageloader.ImagesLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Coupon;
import no.jalrobex.gsport.domain.Store;
import no.jalrobex.gsport.domain.User;
import no.jalrobex.gsport.logic.coupons.CouponsLogic;
import no.jalrobex.gsport.logic.coupons.CouponsTaskLoader;
import no.jalrobex.gsport.logic.db.DAO;
import no.jalrobex.gsport.logic.db.Preferences;
import no.jalrobex.gsport.logic.tasks.LoadCouponsTask;
import no.jalrobex.gsport.logic.ws.ProtocolException;
import no.jalrobex.gsport.utilities.Constants;
import no.jalrobex.gsport.utilities.FlurryHelper;
import no.jalrobex.gsport.utilities.PresentationUtils;
import no.jalrobex.gsport.utilities.TypefaceUtils;
import no.jalrobex.gsport.view.screens.StoreFinderListScreen;
import no.jalrobex.gsport.view.widgets.FlipGallery;
import no.jalrobex.gsport.view.widgets.RadioGallery;

/**
 * Super class for activities that show flip coupons gallery.
 */
public abstract class CouponsGalleryScreenBase extends ActivityBase {
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_REDEEM = 78232;
	/**
	 * Bundle key under which the coupon chosen for redeeming survives recreation of the activity.
	 */
	private static final String KEY_REDEEMING_COUPON = "redeemingCoupon";
	
	// ******************************* Attributes **********************************
	
	private int mCurrentSelection;
	/**
	 * Coupon whose redeem button was pressed last; the dialog's Yes handler reads it at click
	 * time, and it stays null until a redeem button is pressed.
	 */
	private Coupon mRedeemingCoupon;
	private FlipGallery<Coupon> mFlipGallery;
	/**
	 * Read once in onCreate; used for the welcome ribbon text and when marking a coupon as
	 * redeemed.
	 */
	private User mUser;
	
	/**
	 * True only until the first loadCoupons call, so only the first load uses full-screen
	 * progress.
	 */
	private boolean mIsFirstLoading = true;
	
	/**
	 * Kept as a field so RedeemingTask can re-sort with the positions recorded by the latest load.
	 */
	private CouponComparator mCouponComparator = new CouponComparator();
	
	// ******************************* Initialization and destruction **********************************
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deals_screen);
        
        // The gallery is looked up and given its adapter before any load can put items into it.
        initFlipGallery();
        TypefaceUtils.setTypefaces(this);
        
        mUser = Preferences.get().getUser();
        // A turned screen shows the redeem dialog again, which needs the coupon it was opened for.
        if (savedInstanceState != null) {
            mRedeemingCoupon = (Coupon) savedInstanceState.getSerializable(KEY_REDEEMING_COUPON);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null, in which case the restore in onCreate gives null again.
        outState.putSerializable(KEY_REDEEMING_COUPON, mRedeemingCoupon);
    }
    
	protected void initFlipGallery() {
		// The cast is unchecked; the layout's flip_gallery view must be a FlipGallery.
		mFlipGallery = (FlipGallery<Coupon>)findViewById(R.id.flip_gallery);
		mFlipGallery.setOnItemFocusedListener(new RadioGallery.OnItemFocused<Coupon>() {
			@Override
			public void onFocused(Coupon item, View view, int pos) {
				// Remembered so that a reload or a finished redemption can select the same index
				// again.
				mCurrentSelection = pos;
				onCouponSelected(item, view);
			}
		});
		mFlipGallery.setAdapter(new PromotionGalleryAdapter(this));
	}
	
	
	// ******************************* Application's logic **********************************
	
    @Override
    protected void onResumeFromSleep() {
        super.onResumeFromSleep();
        // Coupons are reloaded on every such resume, not just once.
        loadCoupons();
    }
    
    protected void loadCoupons() {
	    // The first call passes false, which selects full-screen progress; every later call passes
	    // true, which selects the left progress indicator.
	    new CouponsLoaderTask(!mIsFirstLoading).exec();
	    mIsFirstLoading = false;
	}
    
	protected void setEmptyText(int resourceId) {
		mFlipGallery.setEmptyText(resourceId);
	}
	
	protected FlipGallery<Coupon> getGallery() {
		return mFlipGallery;
	}
	
	protected User getLoggedInUser() {
		return mUser;
	}
	
	/** Should be overridden to get coupons in the implementing screen */
	protected abstract CouponsTaskLoader getCouponsTaskLoader();
	
	/** Can be overridden to react when a coupon gets focused in the gallery */
	protected void onCouponSelected(Coupon coupon, View couponView) { }
	
	/**
	 * The default gives no store, so nearest ribbons get no text, and distance sorting sees every
	 * coupon at distance 0 unless a subclass overrides this and getNearestStoreDistance.
	 */
	protected Store getNearestStore(Coupon coupon) {
	    return null;
	}
	        
	/**
	 * The default returns 0 for any store, including null.
	 */
	protected int getNearestStoreDistance(Store parent) {
	    return 0;
	}
	
	// ******************************* Help classes **********************************
	
	private class PromotionGalleryAdapter extends FlipGallery.FlipGalleryAdapter<Coupon> {
		
		/**
		 * Used to apply typefaces to each card as it is bound.
		 */
		private AssetManager mAssets;
		
		public PromotionGalleryAdapter(Context context) {
			super(context, R.layout.coupon_item, R.id.coupon_item_front, R.id.coupon_item_back);
			mAssets = context.getAssets();
		}
		
		@Override
		protected boolean isFlippable(Coupon coupon) {
			// Posters never flip; bind also hides every back-side control for them.
			return !coupon.isPoster();
		}

		@Override
		protected void bind(final Coupon coupon, View front, View back, View root) {
			TypefaceUtils.setTypefaces((ViewGroup)root, mAssets);
			
			Coupon.CouponType couponType = coupon.getType();
			
			ImageView frontRibbonImage = (ImageView)front.findViewById(R.id.coupon_ribbon_front_image);
			ImageView backRibbonImage = (ImageView)back.findViewById(R.id.coupon_ribbon_back_image);
			View frontRibbonContainer = front.findViewById(R.id.coupon_ribbon_front);
			TextView frontRibbonText = (TextView)front.findViewById(R.id.coupon_ribbon_front_text);
			
			// Ribbon label
			if (couponType == Coupon.CouponType.WELCOME || 
				couponType == Coupon.CouponType.NEAREST ||
			    coupon.isRedeemed() ||
			    coupon.isForSelectedStores()) {
			    
				// The ribbon is made visible for welcome, nearest, redeemed or selected-store
				// coupons.
				frontRibbonContainer.setVisibility(View.VISIBLE);
				backRibbonImage.setVisibility(View.VISIBLE);
			}

	    	// Ribbon style
    		if (couponType == Coupon.CouponType.WELCOME || coupon.isRedeemed()) {
    			// Red is checked first, so a redeemed nearest coupon gets red ribbons, not green.
    			frontRibbonImage.setImageResource(R.drawable.coupon_ribbon_front_red);
    			backRibbonImage.setImageResource(R.drawable.coupon_ribbon_back_red);
    		}
    		else {
				if (couponType == Coupon.CouponType.NEAREST) {
	    			frontRibbonImage.setImageResource(R.drawable.coupon_ribbon_front_green);
					backRibbonImage.setImageResource(R.drawable.coupon_ribbon_back_green);
				}
				// coupon for selected stores
				else if (coupon.isForSelectedStores()) {
					frontRibbonImage.setImageResource(R.drawable.coupon_ribbon_front_green_small);
					backRibbonImage.setImageResource(R.drawable.coupon_ribbon_back_green_small);
				}
    		}
			
			// Ribbon text
	    	if (coupon.isRedeemed()) {
	    		// Redeemed text takes precedence over the type-specific texts, so a redeemed
	    		// welcome coupon reads as redeemed.
	    		frontRibbonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
	    		frontRibbonText.setText(R.string.text_coupon_redeemed);
	    	}
			else if (couponType == Coupon.CouponType.WELCOME) {
				frontRibbonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// With no logged-in user the welcome ribbon shows an empty string.
				frontRibbonText.setText(mUser != null ? 
											getString(R.string.text_welcome_coupon_for) + mUser.getName() + "!" : "");
			}
			else if (couponType == Coupon.CouponType.NEAREST) {
				// With the default getNearestStore returning null, no ribbon text is set.
				Store store = getNearestStore(coupon);
				if (store != null) {
					String distanceStr = PresentationUtils.formatDistance(getNearestStoreDistance(store));
					String storeName = store.getName();
					StringBuilder storeTextBuilder = new StringBuilder();
					storeTextBuilder.append(distanceStr);
					storeTextBuilder.append("\n");
					storeTextBuilder.append(storeName);
	
					Spannable storeText = new SpannableString(storeTextBuilder.toString());
					AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true); // DIP font size
					// The first span covers only the distance, the characters before the newline.
					storeText.setSpan(sizeSpan, 0, distanceStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // setting span for store distance
				
					// Name size by length: 19 characters or fewer keep 12, 20 gives 10, 24 gives
					// 9, 27 gives 8.
					int storeNameSize = 12; // DIP font size
					// Longer name = smaller size
					if (storeName.length() > 26) storeNameSize = 8; 
					else if (storeName.length() > 22) storeNameSize = 9;
					else if (storeName.length() > 19) storeNameSize = 10; 
					sizeSpan = new AbsoluteSizeSpan(storeNameSize, true); // DIP font size
					// The name span starts just past the newline: with a 6-character distance
					// string the newline sits at index 6, and the name runs from 7 to 7 plus its
					// length.
					storeText.setSpan(sizeSpan, distanceStr.length() + 1, distanceStr.length() + 1 + storeName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); // setting span for store name
					
					frontRibbonText.setText(storeText);
				}
			}
			else if (coupon.isForSelectedStores()) {
				// The layout params object is changed in place, and the box, left padding and text
				// size are set to fit the small green ribbon chosen above.
				ViewGroup.LayoutParams params = frontRibbonText.getLayoutParams();
				params.width = (int)getResources().getDimension(R.dimen.coupon_ribbon_small_text_width);
				params.height = (int)getResources().getDimension(R.dimen.coupon_ribbon_small_text_height);

				int leftPadding = (int)getResources().getDimension(R.dimen.coupon_ribbon_small_text_left_padding);
				frontRibbonText.setPadding(leftPadding, 0, 0, 0);
				frontRibbonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.5f);
				frontRibbonText.setText(R.string.text_coupon_selected_stores);
			}
	    	
			// Image
			ImageView image = (ImageView)front.findViewById(R.id.coupon_image);
			View progress = front.findViewById(R.id.coupon_image_progress);
			// The loader gets the progress view to show while the coupon image is fetched from its
			// URL.
			ImagesLoader.get().loadImage(image, progress, coupon.getImageUrl());
			
			// Coupon text
			TextView title = (TextView)front.findViewById(R.id.coupon_title);				
			TextView description = (TextView)front.findViewById(R.id.coupon_description);				
			TextView validity = (TextView)front.findViewById(R.id.coupon_validity);
				
			title.setText(coupon.getTitle());
			description.setText(coupon.getDescription());
			// Validity text is formatted from the whole coupon, using this activity as context.
			validity.setText(PresentationUtils.formatCouponValidity(CouponsGalleryScreenBase.this, coupon));
			
			// Shadow
			front.findViewById(R.id.coupon_redeemed_shadow).setVisibility(coupon.isRedeemed()? View.VISIBLE : View.GONE);
			
			// Back view GUI
	    	final View storesButton = back.findViewById(R.id.nearest_stores_button);
			final View redeemButton = back.findViewById(R.id.redeem_button);
			TextView tagline = (TextView)back.findViewById(R.id.coupon_tagline);	
			TextView barcodeEan = (TextView)back.findViewById(R.id.coupon_barcode_ean);
			ImageView barcodeImage = (ImageView)back.findViewById(R.id.coupon_barcode);
			View progressBarcode = back.findViewById(R.id.coupon_barcode_progress);
			
			// Setup buttons
			storesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    
                    Intent intent = new Intent(CouponsGalleryScreenBase.this, StoreFinderListScreen.class);
                    // The coupon goes to the store finder as an intent extra.
                    intent.putExtra(Constants.EXTRA_PARAM_COUPON, coupon);
                    
                    startActivityFromBottom(intent);
				}
			});
			// Redeemed coupons get no redeem listener set here.
			if (!coupon.isRedeemed()) {
				redeemButton.setVisibility(View.VISIBLE);
				redeemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Stored in the field instead of being captured by the dialog, because a
						// dialog shown with showDialog is created once and reused, so its Yes
						// handler must read whichever coupon was stored last.
						mRedeemingCoupon = coupon;
						showDialog(DIALOG_REDEEM);
					}
				});				
			}
			
			tagline.setText(coupon.getTitle());
			barcodeEan.setText(coupon.getBarCodeEan());

			// Posters hide the validity line and all back-side controls, and skip loading a
			// barcode.
			if (coupon.isPoster()) {
				front.setBackgroundResource(R.drawable.coupon_front_poster_background);
				validity.setVisibility(View.INVISIBLE);
				storesButton.setVisibility(View.INVISIBLE);
				redeemButton.setVisibility(View.INVISIBLE);
				tagline.setVisibility(View.INVISIBLE);
				barcodeEan.setVisibility(View.INVISIBLE);
				barcodeImage.setVisibility(View.INVISIBLE);
				progressBarcode.setVisibility(View.INVISIBLE);
			}
			else {
				front.setBackgroundResource(R.drawable.coupon_front_background);
				// The barcode image is loaded only for coupons that are not posters.
				ImagesLoader.get().loadImage(barcodeImage, progressBarcode, coupon.getBarCodeUrl());
			}
		}
	}
	
	private class CouponByDistanceComparator implements Comparator<Coupon> {
	    /**
	     * Distances are computed once per coupon in the constructor so that sorting does not query
	     * stores on every comparison; the lookups depend on Coupon's equals and hashCode.
	     */
	    private HashMap<Coupon, Integer> mDistancesMap = new HashMap<Coupon, Integer>();
        
        private CouponByDistanceComparator(List<Coupon> coupons) {
            for (Coupon coupon : coupons) {
                mDistancesMap.put(coupon, getNearestStoreDistance(getNearestStore(coupon)));
            }
        }
        
        @Override
        public int compare(Coupon lhs, Coupon rhs) {
            // Collections.sort is stable, so coupons at equal distance keep their loaded order.
            return mDistancesMap.get(lhs).compareTo(mDistancesMap.get(rhs));
        }
	}
	
	/** Sorts coupons to retrieve the following sequence:
	 *  - not redeemed coupons in their initial order; show first;
	 *  - redeemed coupons; show last 
	 */
	private static class CouponComparator implements Comparator<Coupon> {

	    /**
	     * Maps each coupon to its index after the distance sort; compare needs an entry for every
	     * coupon it is given.
	     */
	    private HashMap<Coupon, Integer> mInitialPositionsMap = new HashMap<Coupon, Integer>();
	    
	    /**
	     * Must be called with the same list right before sorting it; the clear drops entries left
	     * from an earlier load.
	     */
	    void setCouponsPositions(List<Coupon> coupons) {
	        mInitialPositionsMap.clear();
	        for (int i = 0; i < coupons.size(); i++) {
	            mInitialPositionsMap.put(coupons.get(i), i);
	        }
	    }
	    
		@Override
		public int compare(Coupon lhs, Coupon rhs) {
			
			// Example: A at position 0 redeemed, B at 1 and C at 2 not redeemed sort to B, C, A.
			// When exactly one coupon is redeemed, that one sorts later, so the trailing 0 in the
			// else branch is never reached.
			final boolean lhsRedeemed = lhs.isRedeemed();
			final boolean rhsRedeemed = rhs.isRedeemed();
			
            // If both coupons are redeemed or both are not, keep the initial order
	        if ((lhsRedeemed && rhsRedeemed) || (!lhsRedeemed && !rhsRedeemed)) {
                // Same redeemed state orders by recorded index: positions 0 and 2 give -2, so the
                // first stays first.
                return mInitialPositionsMap.get(lhs) - mInitialPositionsMap.get(rhs);
            }
	        else return lhsRedeemed ? 1 : rhsRedeemed? -1 : 0;
		}	    
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_REDEEM:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_redeem_title);
			builder.setMessage(R.string.dialog_redeem_text);
			builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// After the screen turned the coupon is a saved copy; the shown coupon of the
					// same id and type is redeemed, so the gallery shows the change.
					List<Coupon> shown = mFlipGallery.getAdapter().getItemsList();
					// When the adapter list is null, the stored coupon is redeemed as it is.
					// Otherwise the first shown coupon with the same id and type replaces it, so
					// the task updates the object the gallery holds and indexOf finds it
					// afterwards.
					if (shown != null) {
						for (Coupon coupon : shown) {
							if (coupon.getId() == mRedeemingCoupon.getId() && coupon.getType() == mRedeemingCoupon.getType()) {
								mRedeemingCoupon = coupon;
								break;
							}
						}
					}
					new RedeemingTask(mRedeemingCoupon).exec();
					// The coupon id is logged as a string.
					FlurryHelper.log("COUPON REDEEMED", "COUPON ID", String.valueOf(mRedeemingCoupon.getId()));
				}
			});
			// Cancel only dismisses the dialog.
			builder.setNegativeButton(R.string.button_cancel, null);
			dialog = builder.create();
			break;
			
		default: 
			// Any other dialog id is left to ActivityBase.
			dialog = super.onCreateDialog(id);
			break;
		}		
		return dialog;
	}
	
	// Loading Tasks classes ****************************************************************	

	private class CouponsLoaderTask extends LoadCouponsTask {
	    /**
	     * Fixed per task; decides which progress indicator is shown and hidden.
	     */
	    private boolean mIsRefreshing;
	    
		public CouponsLoaderTask(boolean isRefreshing) {
		    // The subclass supplies the loader when the task is built.
		    super(CouponsGalleryScreenBase.this, getCouponsTaskLoader());
		    mIsRefreshing = isRefreshing;
		}
	
		
		//********************************** TaskBase overrides ***********************************************
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			displayProgressBar(true);
		}
		
		@Override
		protected void onSuccess() {
            super.onSuccess();
            // Success and error both run showCoupons, so a failed load still clears or refills the
            // gallery from whatever list is available.
            showCoupons();
		}
		
		@Override
		protected void onError() {
            super.onError();
            showCoupons();
		}
		
		@Override
		protected void onTaskEnded() {
	        super.onTaskEnded();
			// Progress is hidden here, not in onSuccess or onError.
			displayProgressBar(false);
		}
		
		//*************************************** Private methods *********************************************
		
        
        private void displayProgressBar(boolean isVisible) {
            if (mIsRefreshing) {
                displayLeftProgress(isVisible);
            }
            else {
                displayScreenProgress(isVisible);
            }
        }
        
		private void showCoupons() {
		    // Cleared first, so a null or empty result leaves the gallery empty.
		    mFlipGallery.clear(); 
		    
		    List<Coupon> coupons = getLoadedCoupons();
		    
		    if (coupons == null || coupons.isEmpty()) {
		        mFlipGallery.clear();
                // The selection is reset so the next non-empty load starts at the first coupon.
                mCurrentSelection = 0;
	        }
		    else {
		        // Two sorts: distance first, then CouponComparator records that order as the
		        // initial positions and moves redeemed coupons last, keeping the distance order
		        // inside each group.
		        Collections.sort(coupons, new CouponByDistanceComparator(coupons));
		        mCouponComparator.setCouponsPositions(coupons);
	            Collections.sort(coupons, mCouponComparator);
	            
                mFlipGallery.setItems(coupons);
                // The last focused index is reused, so the user stays at the same place after a
                // reload.
                mFlipGallery.setSelection(mCurrentSelection);
	        }
		}
	}

	private class RedeemingTask extends ActivityBase.ProgressLoadingTask {
		private Coupon mCoupon;
		
		public RedeemingTask(Coupon coupon) {
			super();
			mCoupon = coupon;
		}		
		//********************************** TaskBase overrides ***********************************************
		
		@Override
		protected void doBackgroundTask() throws IOException, ProtocolException, SQLException {
			// The redemption is written for the logged-in user, then redeemed coupons are synced;
			// both steps use the task's thread database helper.
			DAO.getInstance().markCouponAsRedeemed(getDbHelperInThread(), mUser, mCoupon);
			CouponsLogic.syncRedeemedCoupons(getDbHelperInThread());
		}
		
		@Override
		protected void onTaskEnded() {
			super.onTaskEnded();
			// The adapter's own list is re-sorted in place with positions from the last load, so
			// the coupon just redeemed moves behind every unredeemed coupon; with the shown order
			// A, B, C and B redeemed, it becomes A, C, B.
			Collections.sort(mFlipGallery.getAdapter().getItemsList(), mCouponComparator);
			mFlipGallery.getAdapter().updateFlipState(mCoupon, false);
			mFlipGallery.getAdapter().notifyDataSetChanged();
			// The coupon is found again by indexOf after the sort, so the gallery follows it to
			// its new place.
			mCurrentSelection = mFlipGallery.getAdapter().getItemsList().indexOf(mCoupon);
			mFlipGallery.setSelection(mCurrentSelection);
		}
	}
}
