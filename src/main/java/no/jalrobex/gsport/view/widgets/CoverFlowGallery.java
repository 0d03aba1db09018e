/*
 * Tilts each gallery child about its vertical axis in proportion to how far its center is from the
 * gallery's center, which gives a cover-flow look. The constructors turn on static
 * transformations, so the framework calls getChildStaticTransformation for every child it draws.
 * That method builds each child's matrix with the one shared Camera. Flings are slowed.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery which has CoverFlow effect.
 */
public class CoverFlowGallery extends Gallery {

    /**
     * All children use this one Camera, so each use is wrapped in save and restore and no child's
     * rotation carries over to the next.
     */
    private final Camera mCamera = new Camera();
    /**
     * In degrees, and also the limit the computed rotation is clamped to.
     */
    private int mMaxRotationAngle = 50;

    public CoverFlowGallery(Context context) {
        super(context);
        init();
    }

    public CoverFlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this the gallery never asks getChildStaticTransformation for a child's matrix.
        setStaticTransformationsEnabled(true);
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only half the horizontal speed is passed on, and vertical speed is dropped.
        return super.onFling(e1, e2, velocityX / 2, 0); //Thats for making it not to spin like crazy
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation transformation) {
        final int galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        final int childCenter = child.getLeft() + child.getWidth() / 2;
        final int maxAngle = mMaxRotationAngle;
        // Example: a 100 px wide child whose center is 50 px left of the gallery center gets 50 /
        // 100 * 50 = 25 degrees; a centered child gets 0, and one a full width or more away is
        // clamped to the maximum.
        float rotationAngle = (float) (galleryCenter - childCenter) / child.getWidth() * maxAngle;

        if (rotationAngle > maxAngle) {
            rotationAngle = maxAngle;
        } else if (rotationAngle < -maxAngle) {
            rotationAngle = -maxAngle;
        }

        final float imageWidthHalf = child.getWidth() / 2.0f;
        final float imageHeightHalf = child.getHeight() / 2.0f;

        final float rotationRadian = (float) Math.toRadians(rotationAngle);

        // Pushes a turned child back by half its width times the sine of the angle, so a centered
        // child is not pushed back at all.
        float zDistance = imageWidthHalf * Math.abs(FloatMath.sin(rotationRadian));
        float xDistance = imageWidthHalf * (1.0f - FloatMath.cos(rotationRadian));
        // A positive angle means the child is left of center, so the shift moves left-side
        // children right and right-side children left.
        xDistance *= Math.signum(rotationAngle) * 1.8f;

        transformation.clear();
        transformation.setTransformationType(Transformation.TYPE_MATRIX);
        final Camera camera = mCamera;
        final Matrix matrix = transformation.getMatrix();

        camera.save();
        camera.translate(0.0f, 0.0f, zDistance);
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // Moving to the child's center before the rotation and back after it makes the child turn
        // about its center, not its top-left corner.
        matrix.preTranslate(-imageWidthHalf, -imageHeightHalf);
        matrix.postTranslate(imageWidthHalf, imageHeightHalf);
        matrix.postTranslate(xDistance, 0.0f);
        camera.restore();

        // make sure flipped view is invalidated
        child.invalidate();
        return true;
    }
}
