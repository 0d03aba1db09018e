package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import no.jalrobex.gsport.R;

/**
 * Text view that shrinks its text size in steps of 2 px from a maximum to a minimum until the text
 * fits the measured width (single line) or the max height (multi line).
 */
public class AutoTextView extends TextView {

    private float mMinTextSize;
    private float mMaxTextSize;
    private float mMaxTextViewHeight;
    private boolean mIsSingleLine;

    public AutoTextView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Initialize text view parameters from xml.
     *
     * @param context Render context.
     * @param attrs Styleable attributes set.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AutoTextView);
            // Attributes are read by index into the AutoTextView styleable, so these indices must
            // follow the attribute order declared for it.
            mMinTextSize = styledAttributes.getDimension(2, 0);
            mMaxTextSize = styledAttributes.getDimension(1, 0);
            mMaxTextViewHeight = styledAttributes.getDimension(3, 0);
            mIsSingleLine = styledAttributes.getBoolean(0, false);
            styledAttributes.recycle();
        }
        // A zero or missing size falls back to the size the view already has, so with neither set
        // no shrinking happens.
        if (mMaxTextSize == 0) {
            mMaxTextSize = getTextSize();
        }
        if (mMinTextSize == 0) {
            mMinTextSize = getTextSize();
        }
        // Each measure pass starts from the largest size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
        if (mIsSingleLine) {
            setSingleLine(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        if (mIsSingleLine) {
            // this is for single line -> resize to width size
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width * 2, MeasureSpec.AT_MOST);
            if (mMaxTextViewHeight == 0) {
                // the real height is the height of the measured textview if we are showing one line
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)mMaxTextViewHeight, MeasureSpec.AT_MOST);
            }
            // loop and decrease text size until it the text is less than the view width
            int newWidth = Integer.MAX_VALUE;
            // The loop stops as soon as the text fits; the bound of min minus 2 allows one extra
            // step, so the final size can fall up to 2 px below the minimum. Example: max 20, min
            // 15 tries 20, 18, 16, 14.
            for (float textSize = mMaxTextSize; textSize >= mMinTextSize - 2 && newWidth > width; textSize -= 2) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                newWidth = getMeasuredWidth();
            }
            // measure again with the exact original width
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // The last pass fixes the width back to the original so the view never grows past what
            // the parent first gave it.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // With no max height set this spec is AT_MOST 0 and the loop ends after the first
            // pass, which measures 0; the final pass then keeps the height first measured.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)mMaxTextViewHeight * 2, MeasureSpec.AT_MOST);

            // text view height will always be bigger than max textview height
            int newHeight = Integer.MAX_VALUE;

            // loop and decrease text size if needed to try to fit text in max textview height
            for (float textSize = mMaxTextSize; textSize >= mMinTextSize - 2 && newHeight > mMaxTextViewHeight; textSize -= 2) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                newHeight = getMeasuredHeight();
            }
            // measure again with the last measured height as exact height
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxTextViewHeight == 0 ? height : newHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The size is reset so new text is measured again from the largest size, not from the size
        // the earlier text shrank to. It is 0 while TextView's constructor sets the first text,
        // before init has read it, and the size is kept then.
        if (mMaxTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxTextSize);
        }
        super.setText(text, type);
    }
}
