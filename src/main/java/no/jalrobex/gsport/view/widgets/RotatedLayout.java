/*
 * Draws its children rotated by an angle read from styled attributes, and reports a measured size
 * large enough to hold the rotated content's bounding box. onMeasure stores both the unrotated and
 * the enlarged size in fields, and dispatchDraw uses them to centre and rotate the canvas, so
 * drawing depends on an earlier measure pass.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.FrameLayout;

import no.jalrobex.gsport.R;

public class RotatedLayout extends FrameLayout {

    /**
     * Set after the first measure; later passes reuse the stored unrotated size instead of
     * measuring the children again.
     */
    private boolean mIsMeasured;
    private float mAngle;
    private int mOldW, mOldH, mNewW, mNewH;

    public RotatedLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RotatedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RotatedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RotatedLayout);
            // Reads index 0 of the styleable and falls back to 0 degrees, which leaves both size
            // and drawing unchanged.
            mAngle = array.getFloat(0, 0);
            array.recycle();
        }
        setWillNotCacheDrawing(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mIsMeasured) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mOldW = getMeasuredWidth();
            mOldH = getMeasuredHeight();
            mIsMeasured=true;
        }

        // Size of the bounding box of the rotated content
        float radians = (float) Math.toRadians(mAngle);
        // Bounding box of a w by h rectangle turned by the angle. At 0 degrees 100x50 stays
        // 100x50; at 45 degrees both sides become ceil(150 * 0.7071) = 107.
        mNewW = (int) Math.ceil(mOldW * Math.abs(FloatMath.cos(radians)) + mOldH * Math.abs(FloatMath.sin(radians)));
        mNewH = (int) Math.ceil(mOldW * Math.abs(FloatMath.sin(radians)) + mOldH * Math.abs(FloatMath.cos(radians)));

        setMeasuredDimension(mNewW, mNewH);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Shifting by half the growth centres the unrotated content in the enlarged box, and the
        // rotation then pivots on that content's centre. For 100x50 at 45 degrees the box is
        // 107x107, so the shift is (3.5, 28.5).
        canvas.translate((mNewW - mOldW) / 2f, (mNewH - mOldH) / 2f);
        canvas.rotate(mAngle, mOldW / 2f, mOldH / 2f);
        super.dispatchDraw(canvas);
    }
}
