package no.jalrobex.gsport.utilities;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One half of a flip: a quarter turn about the view's vertical axis, from flat to edge-on for the
 * first half and from edge-on back to flat for the second.
 */
public class FlipAnimation extends Animation {

    private final boolean mIsFirstHalf;
    private final boolean mIsClockwise;
    private final Camera mCamera = new Camera();
    private float mCenterX;
    private float mCenterY;

    public FlipAnimation(boolean isFirstHalf, boolean clockwise) {
        mIsFirstHalf = isFirstHalf;
        mIsClockwise = clockwise;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // initialize runs before the first frame, so the centre is set when applyTransformation
        // needs it.
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // First half goes from 0° to 90°, second half from -90° to 0°, e.g. 45° and -45° at time
        // 0.5. Edge-on is where the halves meet.
        float degrees = mIsFirstHalf ? 90 * interpolatedTime : 90 * (interpolatedTime - 1);
        if (!mIsClockwise)
            degrees = -degrees;

        Matrix matrix = t.getMatrix();
        // save/restore leaves the camera unchanged between frames, so rotations do not add up.
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Rotates about the view's centre rather than its left edge: move the centre to the
        // origin, rotate, then move it back.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
