package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.HashMap;

import no.jalrobex.gsport.utilities.FlipAnimator;
import no.jalrobex.gsport.view.adapters.ItemsAdapter;

/**
 * Flippable version of gallery.
 * Remember to use setAdapter(FlipGalleryAdapter).
 * @param <T> type of items
 */
public class FlipGallery<T> extends RadioGallery<T> {

    /**
     * Same adapter as in the superclass, kept with its flip type.
     */
    private FlipGalleryAdapter<T> mGalleryAdapter;

    public FlipGallery(Context context) {
        super(context);
        init();
    }

    public FlipGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlipGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getGallery().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A click flips the tapped item.
                flipItem(v, position);
            }
        });
    }

    private void flipItem(View v, int position) {
        if (mGalleryAdapter != null) {
            T item = mGalleryAdapter.getItem(position);
            if (item != null && mGalleryAdapter.isFlippable(item)) {
                // The tag is the holder set in createView; the view must come from
                // FlipGalleryAdapter.
                FlipViewHolder holder = (FlipViewHolder) v.getTag();
                if (holder.front.getVisibility() == View.VISIBLE) {
                    new FlipAnimator(holder.front, holder.back).flip(false);
                    // The saved state is true when the back is showing, so a rebuilt view opens on
                    // the same side.
                    mGalleryAdapter.updateFlipState(mGalleryAdapter.getItem(position), true);
                }
                else {
                    new FlipAnimator(holder.back, holder.front).flip(true);
                    mGalleryAdapter.updateFlipState(mGalleryAdapter.getItem(position), false);
                }
            }
        }
    }

    public void setAdapter(FlipGalleryAdapter<T> galleryAdapter) {
        mGalleryAdapter = galleryAdapter;
        super.setAdapter(galleryAdapter);
    }

    @Override
    public final void setAdapter(ItemsAdapter<T> adapter) {
        // Blocked so the flip adapter field can never be skipped by using the plain adapter.
        throw new RuntimeException("Method setAdapter(ItemsAdapter<T> adapter) is not supported. Use setAdapter(FlipGalleryAdapter<T> galleryAdapter) instead.");
    }

    @Override
    public FlipGalleryAdapter<T> getAdapter() {
        return mGalleryAdapter;
    }

    /**
     * Adapter for gallery backed by two views
     * @param <T> type of items
     */
    public static abstract class FlipGalleryAdapter<T> extends ItemsAdapter<T> {

        /**
         * Views and flip state are keyed by item.toString(), so items with the same string share
         * one view and one state.
         */
        private HashMap<String, View> mViewCache = new HashMap<>();
        private HashMap<String, Boolean> mFlipState = new HashMap<>();
        private int mLayoutId;
        private int mFrontId;
        private int mBackId;

        public FlipGalleryAdapter(Context context, int layoutId, int frontId, int backId) {
            super(context, null); //List is up to the user
            mLayoutId = layoutId;
            mFrontId = frontId;
            mBackId = backId;
        }

    //------------------------------
    //Methods
    //------------------------------

        /**
         * Override this method to specify if this particular item can be flipped.
         *
         * @param item Element of dataset.
         * @return True if flippable, false otherwise.
         */
        protected boolean isFlippable(T item) {
            return true;
        }

        /**
         * Updates flip state, so when this element is shown next time, the state will not be reset.
         *
         * @param item Element of dataset.
         * @param isDesired True if the back side is shown.
         */
        public void updateFlipState(T item, boolean isDesired) {
            // A null item throws here.
            mFlipState.put(item.toString(), isDesired);
        }

        @Override
        public void notifyDataSetChanged() {
            // Cached views are dropped so changed data is inflated and bound again; flip state is
            // kept.
            mViewCache.clear();
            super.notifyDataSetChanged();
        }

        /** {@inheritDoc} */
        @Override
        protected View createView(T item, int position, ViewGroup parent) {
            View viewCached = mViewCache.get(item.toString());
            if (viewCached == null) {
                // One view is inflated per distinct item and reused, not recycled between items.
                viewCached = layoutInflater.inflate(mLayoutId, parent, false);
                FlipViewHolder holder = new FlipViewHolder();
                holder.front = viewCached.findViewById(mFrontId);
                holder.back = viewCached.findViewById(mBackId);
                viewCached.setTag(holder);
                mViewCache.put(item.toString(), viewCached);
                Boolean state = mFlipState.get(item.toString());
                // Only new views take the saved state; a cached view already shows its side.
                if (state != null && state) {
                    holder.front.setVisibility(View.GONE);
                    holder.back.setVisibility(View.VISIBLE);
                }
            }
            return viewCached;
        }

        /** {@inheritDoc} */
        @Override
        protected void bindView(T item, int position, View convertView) {
            // The layout id doubles as a tag key to mark the view bound, so bind runs once per
            // cached view.
            Boolean binded = (Boolean) convertView.getTag(mLayoutId);
            if (binded == null || ! binded) {
                FlipViewHolder holder = (FlipViewHolder) convertView.getTag();
                bind(item, holder.front, holder.back, convertView);
                // Views are not rebound later, so changes to an item show only after
                // notifyDataSetChanged clears the cache.
                convertView.setTag(mLayoutId, true);
            }
        }

    //------------------------------
    //Abstract methods
    //------------------------------

        /**
         * Assigns values to views in both front and back side.
         *
         * @param item Element of dataset.
         * @param front Front side that is shown on launch/after reverse.
         * @param back Back side that is shown on flip.
         * @param container Container which holds both front and back sides. Useful when you need to add onClickListener or retrieve other views than front and back.
         */
        protected abstract void bind(T item, View front, View back, View container);

    }

    /** View holder that has traditional view pattern and references views for front and back side. */
    static final class FlipViewHolder {
        private View front;
        private View back;
    }
}
