/*
 * Wraps a Gallery, a RadioGroup of indicator buttons and an empty-state text in one frame, and
 * keeps the checked radio button in step with the Gallery's selected item. setAdapter must come
 * before setItems, setSelection or clear, because those use the stored adapter. setItems inflates
 * one radio button per item, hands the list to the adapter and switches between the gallery layout
 * and the empty text. Selection changes from the Gallery or from setSelection check the matching
 * button, and Gallery selections also reach the optional OnItemFocused listener.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.view.adapters.ItemsAdapter;

public class RadioGallery<T> extends FrameLayout {

	private Gallery mGallery;
	private RadioGroup mGalleryRadioGroup;
	private ItemsAdapter<T> mGalleryAdapter;
	private LayoutInflater mLayoutInflater;
	private View mGalleryLayout;
	private TextView mTextEmpty;
	/**
	 * Optional; while null, Gallery selections only move the radio indicator.
	 */
	private RadioGallery.OnItemFocused<T> mOnItemFocusedListener;

	/**
	 * Receives the adapter item at the newly selected Gallery position together with that item's
	 * view.
	 */
	public static interface OnItemFocused<T> {

		public void onFocused(T item, View view, int position);
	}

	public RadioGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RadioGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RadioGallery(Context context) {
		super(context);
		init();
	}

	/**
	 * Shared by all constructors; inflating with this frame as root attaches the layout's views
	 * directly, so findViewById can reach them.
	 */
	private void init() {

		mLayoutInflater = LayoutInflater.from(getContext());
		mLayoutInflater.inflate(R.layout.gallery_radio, this);

		mGallery = (Gallery) findViewById(R.id.gallery);
		mGalleryRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		mGalleryLayout = findViewById(R.id.gallery_layout);
		mTextEmpty = (TextView) findViewById(R.id.empty_text);

		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {

				setRadioPosition(pos);

				if(mOnItemFocusedListener != null) {
					// getItem(pos) relies on mGalleryAdapter being the adapter the Gallery shows,
					// which setAdapter keeps true.
					mOnItemFocusedListener.onFocused(mGalleryAdapter.getItem(pos), view, pos);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public Gallery getGallery() {
		return mGallery;
	}

	public ItemsAdapter<T> getAdapter() {
		return mGalleryAdapter;
	}

	/**
	 * The same instance serves getItem lookups in the selection listener and feeds the Gallery.
	 */
	public void setAdapter(ItemsAdapter<T> adapter) {
		this.mGalleryAdapter = adapter;
		mGallery.setAdapter(mGalleryAdapter);
	}

	public void setEmptyText(int resText) {
		mTextEmpty.setText(resText);
	}

	/**
	 * Moves Gallery to selected position and sets the radio button at the same
	 * position. Does nothing for an empty adapter, clamps the position to the
	 * adapter bounds.
	 */
	public void setSelection(int position) {

		// count holds the last valid index, so -1 means an empty adapter. Example: with 3 items
		// count is 2, so position 5 is clamped to 2 and -1 to 0.
		int count = mGalleryAdapter.getCount() - 1;

		if (count != -1) {

			if (position > count)
				position = count;
			else if (position < 0)
				position = 0;

			mGallery.setSelection(position);
			this.invalidate();
			setRadioPosition(position);
		}
	}

	/**
	 * Positions past the inflated buttons are ignored. Checking one RadioButton inside a
	 * RadioGroup unchecks the one checked before.
	 */
	private void setRadioPosition(int position) {
		View child;
		RadioButton button;
		if (mGalleryRadioGroup.getChildCount() > position) {
			child = mGalleryRadioGroup.getChildAt(position);
			button = (RadioButton) child;
			button.setChecked(true);
		}
	}

	public void clear() {
		// Drops the indicators and empties the adapter, then shows the empty text in place of the
		// gallery.
		mGalleryRadioGroup.removeAllViews();
		mGalleryAdapter.setItemsList(null);
		mGalleryAdapter.notifyDataSetChanged();
		setEmptyVisibilities(true);
	}

	public void setItems(List<T> items) {

		// Buttons left from the previous list are removed first, so the button count equals the
		// new list's size.
		mGalleryRadioGroup.removeAllViews();

		int index = 0;

		while (index < items.size()) {
			mLayoutInflater.inflate(R.layout.gallery_radio_button,
					mGalleryRadioGroup);
			index++;
		}

		// A single item gets no indicator; INVISIBLE still reserves the group's space in the
		// layout, unlike GONE.
		mGalleryRadioGroup.setVisibility(items.size() > 1 ? View.VISIBLE
				: View.INVISIBLE);

		mGalleryAdapter.setItemsList(items);
		setEmptyVisibilities(items.isEmpty());
		mGalleryAdapter.notifyDataSetChanged();
	}

	/**
	 * Exactly one of the gallery layout and the empty text is visible at a time.
	 */
	private void setEmptyVisibilities(boolean isEmpty) {

		mGalleryLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		mTextEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
	}

	public void setOnItemFocusedListener(OnItemFocused<T> onFocused) {
		mOnItemFocusedListener = onFocused;
	}
}
