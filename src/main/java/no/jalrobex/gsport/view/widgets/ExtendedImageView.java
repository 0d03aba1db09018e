package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import no.jalrobex.gsport.R;

/**
 * An extended implementation of ImageView which allows resize behaviour.
 */
public class ExtendedImageView extends ImageView {

    private Drawable mCropPatternDrawable;
    private boolean mIsAdjustWidth;
    private boolean mIsAdjustHeight;
    private boolean mIsMeasured;
    private Paint mPaint;

    /** {@inheritDoc} */
    public ExtendedImageView(Context context) {
        super(context);
        init(context, null);
    }

    /** {@inheritDoc} */
    public ExtendedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /** {@inheritDoc} */
    public ExtendedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by index, matching the order declared for the ExtendedImageView
            // styleable.
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ExtendedImageView);
            mCropPatternDrawable = styledAttributes.getDrawable(0);
            mIsAdjustWidth = styledAttributes.getBoolean(1, false);
            mIsAdjustHeight = styledAttributes.getBoolean(2, false);
            styledAttributes.recycle();
        }
        setWillNotDraw(false);
        // Drawing goes through a layer with a mask, so the drawing cache is turned off.
        setWillNotCacheDrawing(true);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps bitmap pixels only where the crop pattern has already been drawn, so the
        // pattern acts as a mask.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /** {@inheritDoc} */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mIsMeasured = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable dr = getDrawable();
        if (dr != null && (mIsAdjustWidth || mIsAdjustHeight)) {
            // If either width or height is specified
            int imgW = dr.getIntrinsicWidth();
            int imgH = dr.getIntrinsicHeight();
            // Drawables with no intrinsic size (-1) pass this check and give negative sizes below;
            // only zero is skipped.
            if (imgW == 0 || imgH == 0) {
                //If image has no width or height - do not try to change anything
                return;
            }
            int w, h;
            w = getMeasuredWidth();
            h = getMeasuredHeight();
            if (mIsAdjustWidth && ! mIsAdjustHeight) {
                // Adjust view width while keeping height
                w = imgW * h / imgH;
            }
            if (! mIsAdjustWidth && mIsAdjustHeight) {
                //Adjust view hight while keeping width
                h = imgH * w / imgW;
            }
            if (mIsAdjustWidth && mIsAdjustHeight) {
                // Adjust both height and width
                if ((float) h / w > ((float) imgH) / ((float) imgW)) {
                    // View taller than image - fit height to width
                    h = imgH * w / imgW;
                }
                else {
                    // View wider than image - fit width to height
                    w = imgW * h / imgH;
                }
            }
            setMeasuredDimension(w, h);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until measured after the latest image change, since the sizes would be
        // for the old image.
        if (mIsMeasured) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            if (w == 0 || h == 0) {
                //Measured width/height is zero. Do not try to
                //Render anything to avoid expetions
                return;
            }
            // Only a bitmap can be cropped; other images are drawn as they are.
            if (mCropPatternDrawable == null || !(getDrawable() instanceof BitmapDrawable)) {
                super.onDraw(canvas);
            } else {
                mCropPatternDrawable.setBounds(0, 0, w, h);
                int loadToTemporaryStorage = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |  Canvas.HAS_ALPHA_LAYER_SAVE_FLAG  | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG;
                int layerId = canvas.saveLayerAlpha(0, 0, w, h, 255, loadToTemporaryStorage);
                mCropPatternDrawable.draw(canvas);
                Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                canvas.drawBitmap(bitmap, null, mCropPatternDrawable.getBounds(), mPaint);
                // Restoring the layer merges the masked image back onto the canvas.
                canvas.restoreToCount(layerId);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setImageDrawable(Drawable drawable) {
        mIsMeasured = false;
        super.setImageDrawable(drawable);
        // A new image can change the adjusted size, so layout is asked for again.
        requestLayout();
    }

    /** {@inheritDoc} */
    @Override
    public void setImageResource(int resId) {
        mIsMeasured = false;
        super.setImageResource(resId);
        requestLayout();
    }
}
