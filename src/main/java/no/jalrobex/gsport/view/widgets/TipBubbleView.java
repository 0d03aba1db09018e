/*
 * Fills a bubble layout either from a Tip, with a loaded image, title, description, optional date
 * and a badge for unviewed tips, or with fixed deal content from resources. setUp chooses which of
 * badge, date and arrow appear and records the badge and date choices that displayTip and
 * displayGDeal check later, so it should be called first. Tip images go through the shared image
 * loader, and one listener swaps between the loaded image and a placeholder once loading ends.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azcltd.fluffyimageloader.ImageSpecs;
import com.azcltd.fluffyimageloader.ImagesLoader;
import com.azcltd.fluffyimageloader.loader.OnResourceLoadingListener;
import com.azcltd.fluffyimageloader.loader.ResourceSpecs;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Tip;
import no.jalrobex.gsport.utilities.PresentationUtils;

public class TipBubbleView extends RelativeLayout {

    private ImageView mTipImage;
    private ImageView mTipImagePlaceholder;
    private View mTipImageProgress;
    private TextView mTipTitle;
    private TextView mTipDescription;
    private TextView mTipDate;
    private View mTipBadgeNew;
    private View mArrow;
    /**
     * Both flags are set only by setUp and stay false until then, so displayTip skips the badge
     * and date updates.
     */
    private boolean mIsWithBagde;
    private boolean mIsWithDate;

    public TipBubbleView(Context context) {
        super(context);
        init(context);
    }

    public TipBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TipBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.tip_bubble_view, this);

        mTipImage = (ImageView)findViewById(R.id.tip_image);
        mTipImagePlaceholder = (ImageView)findViewById(R.id.tip_image_placeholder);
        mTipImageProgress = findViewById(R.id.tip_image_progress);
        mTipTitle = (TextView)findViewById(R.id.tip_title);
        mTipDescription = (TextView)findViewById(R.id.tip_description);
        mTipDate = (TextView)findViewById(R.id.tip_date);
        mTipBadgeNew = findViewById(R.id.tip_badge);
        mArrow = findViewById(R.id.tip_arrow);
    }

    public void setUp(boolean isWithBagde, boolean isWithDate, boolean isWithArrow) {
        mIsWithBagde = isWithBagde;
        mIsWithDate = isWithDate;
        mTipBadgeNew.setVisibility(isWithBagde ? VISIBLE : GONE);
        mTipDate.setVisibility(isWithDate ? VISIBLE : GONE);
        mArrow.setVisibility(isWithArrow ? VISIBLE : GONE);
    }

    public void displayTip(Tip tip) {
        // A null tip hides the whole bubble and leaves its earlier content untouched.
        setVisibility(tip == null ? GONE : VISIBLE);

        if(tip != null) {
            // Both image views stay hidden while loading; the progress view given to the specs and
            // the listener's onLoaded decide what shows next.
            mTipImage.setVisibility(GONE);
            mTipImagePlaceholder.setVisibility(GONE);

            // Specs are built from mTipImage and the tip's image URL, then pointed at the image
            // and progress views and the shared listener before the load is queued.
            ImageSpecs specs = ImageSpecs.getImageSpecsFromView(mTipImage, tip.getImageUrl());
            specs.setImageView(mTipImage);
            specs.setProgressView(mTipImageProgress);
            specs.setOnResourceLoadingListener(mImageLoadedListener);

            ImagesLoader.get().loadImage(specs);

            mTipTitle.setText(tip.getTitle());
            mTipDescription.setText(tip.getDescription());

            if(mIsWithBagde) {
                // The badge appears only for tips not yet viewed, and only when setUp enabled it.
                mTipBadgeNew.setVisibility(tip.isViewed() ? GONE : VISIBLE);
            }

            if(mIsWithDate) {
                // The date text is updated only when enabled; otherwise the view keeps whatever
                // text it held.
                mTipDate.setText(PresentationUtils.formatTipDate(getContext(), tip.getStartDate()));
            }
        }
    }

    /**
     * Shows the bundled logo with no loading step. Unlike displayTip, a hidden badge here is
     * INVISIBLE, so it keeps its space.
     */
    public void displayGDeal(boolean showBadge) {
        setVisibility(VISIBLE);
        mTipImagePlaceholder.setVisibility(GONE);
        mTipImage.setVisibility(VISIBLE);
        mTipImage.setImageResource(R.drawable.tip_bubble_logo);
        mTipTitle.setText(R.string.title_gdeal_bubble);
        mTipDescription.setText(R.string.text_gdeal_bubble);

        if(mIsWithBagde) {
            mTipBadgeNew.setVisibility(showBadge ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Shared by every displayTip load. isCached and noError are ignored, and only whether the
     * bitmap is null decides between the placeholder drawable and the image view set on the specs.
     */
    private OnResourceLoadingListener<Bitmap> mImageLoadedListener = new OnResourceLoadingListener<Bitmap>() {
        @Override public void onPrepare(ResourceSpecs<Bitmap> resourceSpecs) { }
        @Override public void onStart(ResourceSpecs<Bitmap> resourceSpecs) { }
        @Override public void onLoaded(ResourceSpecs<Bitmap> resourceSpecs, Bitmap bitmap, boolean isCached, boolean noError) {
            if(bitmap == null) {
                mTipImagePlaceholder.setImageResource(R.drawable.tip_image_placeholder);
                mTipImagePlaceholder.setVisibility(VISIBLE);
                mTipImage.setVisibility(GONE);
            } else {
                mTipImagePlaceholder.setVisibility(GONE);
                mTipImage.setVisibility(VISIBLE);
            }
        }
    };
}
