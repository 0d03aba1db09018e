package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Category;
import no.jalrobex.gsport.logic.db.Preferences;

/**
 * Circular, rotatable surface view with a
 * wheel on it. It can be rotated with
 * gestures and rotation velocity will
 * change with "decelerate" interpolation.
 */
public class WheelView extends SurfaceView {

	/** Listener notified when a sector is clicked. */
	public static interface OnSectorClickedListener {

		public void onSectorClicked(WheelSector sector);

	}

	public static interface OnSectorSelectedListener {

		public void onSectorSelected(WheelSector sector);

	}

	public static enum WheelSector {
		GDEAL(-90.0f),
		CATEGORY_0(-45.0f),
		CATEGORY_1(0.0f),
		CATEGORY_2(45.0f),
		CATEGORY_3(90.0f),
		CATEGORY_4(135.0f),
		CATEGORY_5(180.0f),
		CATEGORY_6(-135.0f);

		/**
		 * Each sector spans 45 degrees, so this is the 22.5-degree distance from a sector center
		 * to either of its bounds.
		 */
		static final float HALF_OF_SECTOR = 45.0f / 2;
		private static final int SECTORS_COUNTS = 8;

		private float mStart;
		private float mEnd;
		private float mCenter;

		WheelSector(float center) {
			mCenter = center;
			mStart = keepRotationInBounds(center - HALF_OF_SECTOR);
			mEnd = keepRotationInBounds(center + HALF_OF_SECTOR);
		}

		protected boolean isInBounds(float rotation) {
			final boolean isInBounds;
			// Only CATEGORY_5, centered at 180, wraps: its start is 157.5 and its end is -157.5,
			// so it matches (157.5, 180] or [-180, -157.5].
			if (mStart < mEnd) {
				// Bounds are open at the start and closed at the end, so a rotation exactly on a
				// boundary belongs to the sector that ends there, never to two sectors.
				isInBounds = mStart < rotation && rotation <= mEnd;
			} else {
				isInBounds = (mStart < rotation && rotation <= 180.0f)
						|| (-180.0f <= rotation && rotation <= mEnd);
			}
			return isInBounds;
		}

		protected static WheelSector findSector(float rotation) {
			// Normalizing first means callers may pass raw sums such as -270, which becomes 90 and
			// falls in CATEGORY_3.
			rotation = keepRotationInBounds(rotation);
			for (WheelSector sector : WheelSector.values()) {
				if (sector.isInBounds(rotation)) {
					return sector;
				}
			}
			// Unreachable for normalized input, because the eight sectors cover the whole (-180,
			// 180] circle without gaps.
			return null;
		}

		protected float center() {
			return mCenter;
		}

	}

	/** Maximum wheel velocity (degrees per second). */
	private static final float MAX_WHEEL_VELOCITY = 600.0f;

	/** Deceleration wheel speed (degrees per second^2). */
	private static final float WHEEL_DECELERATION = 200.0f;

	/** Zero-degree is a right horizontal angle and it
	 * will be a top. Right turn will have positive sign. */
	private static final float POINTER_POSITION = -90.0f;

	/**
	 * Seconds allowed for the snap to a sector; animateToSector derives both its velocity and its
	 * deceleration from this.
	 */
	private static final float TURN_TO_SECTOR_DURATION = 0.5f;

	/**
	 * Sample interval in seconds used to turn fling velocity into an angle: the angle swept in 5
	 * ms divided by 0.005 gives degrees per second.
	 */
	private static final float FLING_DURATION = 0.005f;

	/**
	 * Message code that ListenersHandler routes to the selected-sector listener.
	 */
	private static final int WHAT_ON_SELECTED = 1;

	// Wheel fling animation helpers
	private float mFlingVelocity;
	private float mFlingDeceleration;
	private float mFlingStartRotation;
	private long mFlingStartTime;

	private float mRotation;

	// Flags to keep track of wheel behavior
	private boolean mIsSrollGesture;
	private boolean mIsFlingAnimation;
	private boolean mIsTurnToSectorNeeded;
	private boolean mIsSurfaceAvailable;
	private boolean mIsDrawingNeeded;
	private boolean mIsPaused;
	private boolean mIsSoundEnabled;

	private GestureDetector mGestureDetector;
	private SoundPool mSoundPool;
	private int mSoundId;
	private WheelViewImage mWheelImage;

	private OnSectorSelectedListener mOnSectorSelectedListener;
	private OnSectorClickedListener mOnSectorClickedListener;
	private ListenersHandler mListenersHandler;

	private Paint mPaint;

	/** Center of rotation. */
	private int mWheelCenterX;
	private int mWheelCenterY;

	private Runnable mDrawRunnable = new Runnable() {

		private int mLastWheelPos;

		@Override
		public void run() {
			if (mIsSurfaceAvailable && !mIsPaused) {
				if (mIsDrawingNeeded || mIsFlingAnimation) {
					if (mIsFlingAnimation) {
						// Elapsed time is measured from the wall clock, so frame timing does not
						// change the angle reached at a given moment.
						float timePassed = (System.currentTimeMillis() - mFlingStartTime)
								/ 1000.0f;
						float sign = Math.signum(mFlingVelocity);
						// Time until the velocity reaches zero; for 600 deg/s at 200 deg/s^2 that
						// is 3 seconds. Zero deceleration gives zero duration, so the fling ends
						// on the first frame.
						float duration = mFlingDeceleration == 0 ?
								0.0f : (sign * mFlingVelocity / mFlingDeceleration);
						float time = Math.min(timePassed, duration);
						// Angle under constant deceleration, v*t - a*t^2/2, with the sign applied
						// so leftward flings slow down too; 600 deg/s over 3 s sweeps 900 degrees.
						float rotation =
								mFlingVelocity * time - sign * time * time * mFlingDeceleration / 2;
						mRotation = keepRotationInBounds(mFlingStartRotation + rotation);
						// check if approximately time to stop animation
						mIsFlingAnimation = timePassed < duration;
						if (!mIsFlingAnimation) {
							if (mIsTurnToSectorNeeded) {
								// if wheel doesn't stayed at some sector
								// move to the nearest
								// else set current sector (nearest)
								if ((duration + TURN_TO_SECTOR_DURATION) > timePassed) {
									animateToNearestSector();
								} else {
									setCenterSector(findNearestSector());
								}
							} else {
								// Posted rather than called directly, so the listener runs from
								// the handler's queue after this frame finishes.
								mListenersHandler.sendMessage(
										mListenersHandler.obtainMessage(
												WHAT_ON_SELECTED, findNearestSector()));
							}
						}
					}
					drawWheelInBackground(mRotation);
					if (mIsSoundEnabled && mSoundPool != null) {
						int currWheelPos = 0;
						// generate allowed angles when wheel is on a sector
						for (int i = 1; i <= WheelSector.SECTORS_COUNTS; i++) {
							final float sectorBound =
									-180.0f
									+ i * 2.0f * WheelSector.HALF_OF_SECTOR;
							// detect "plus minus" zero input
							if (sectorBound == 180.0f
									&& (180.0f < mRotation || mRotation < -180.0f)) {
								currWheelPos = i * 2 + 1;
								// detect "equals" zero input
							} else if (sectorBound - 1.0e-10f < mRotation
									&& mRotation < 1.0e-10f + sectorBound) {
								currWheelPos = i * 2 + 1;
								// another angles when it's between sectors
							} else if (mRotation < sectorBound) {
								currWheelPos = i * 2;
							}
							if (currWheelPos != 0) {
								break;
							}
						}
						// check if scrolling (has fling or scrolling gestures)
						final boolean isWheelStopped =
								!(mIsDrawingNeeded && mIsSrollGesture) && !mIsFlingAnimation;
						// it will play tick only when between states is no another one
						final boolean isPlay = currWheelPos != mLastWheelPos
								&& mLastWheelPos % 2 == 0;
						// skip to play tick when it was between sectors
						// and few ticks will be fast
						boolean isAllowedAngles = true;
						// After a reset (position 0), the first frame that lands on a bound does
						// not tick; this avoids a burst of ticks when the wheel starts moving.
						isAllowedAngles &= mLastWheelPos != 0 || currWheelPos % 2 != 1;
						if (isPlay & isAllowedAngles & !isWheelStopped) {
							mSoundPool.play(mSoundId, 1, 1, 1, 0, 1);
						}
						// Resetting to 0 when stopped keeps the next gesture from ticking against
						// a stale position.
						mLastWheelPos = isWheelStopped ? 0 : currWheelPos;
					}
					mIsDrawingNeeded = false;
				}
				// Reposts itself every frame while the surface exists and the view is not paused;
				// surfaceCreated and resume restart the loop.
				post(this);
			}
		}

	};

	private GestureDetector.SimpleOnGestureListener mGesturesListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Gestures that start outside the visible wheel radius are ignored so they reach other
			// handlers.
			if (!isMotionInBounds(e1)) {
				return false;
			}

			mIsSrollGesture = false;

			// calculate swipe direction
			float velocityX2 = e2.getX() - velocityX * FLING_DURATION;
			float velocityY2 = e2.getY() - velocityY * FLING_DURATION;
			float rotation = getRotation(
					velocityX2,
					velocityY2,
					e2.getX(),
					e2.getY()) / FLING_DURATION;
			// Halving the velocity damps the fling; animate then caps it at MAX_WHEEL_VELOCITY.
			rotation /= 2;
			animate(rotation, WHEEL_DECELERATION);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
			if (!isMotionInBounds(e1)) {
				return false;
			}

			mIsSrollGesture = true;

			// distanceX/Y are previous minus current positions, so subtracting the angle from the
			// previous point to the current one rotates the wheel with the finger.
			mRotation = keepRotationInBounds(mRotation - getRotation(
					e2.getX() - distanceX,
					e2.getY() - distanceY,
					e2.getX(),
					e2.getY()));

			// draw wheel
			mIsDrawingNeeded = true;

			return true;
		};

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return applyTap(e, true);
		};

		@Override
		public void onLongPress(MotionEvent e) {
			applyTap(e, false);
		}

		// Completes the second tap on release, so a double tap behaves like two single taps.
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_UP) {
				return applyTap(e, true);
			}
			return false;
		};

		@Override
		public boolean onDown(MotionEvent e) {
			if (isMotionInBounds(e)) {
				mIsSrollGesture = false;
				mIsFlingAnimation = false;
			}
			// Returns false by design; onTouchEvent ignores this result and always consumes the
			// event.
			return false;
		};

		private boolean applyTap(MotionEvent e, boolean notifyClick) {
			if (isMotionInBounds(e)) {
				mIsSrollGesture = false;
				// Angle of the tap measured from the positive x axis around the wheel center;
				// subtracting the wheel rotation gives the sector's own angle.
				float clickCaught = getRotation(
						mWheelCenterX + 1.0f,
						mWheelCenterY,
						e.getX(),
						e.getY());
				WheelSector sector =
						WheelSector.findSector(keepRotationInBounds(clickCaught - mRotation));
				animateToSector(sector);
				if (notifyClick && mOnSectorClickedListener != null) {
					mOnSectorClickedListener.onSectorClicked(sector);
				}
				return true;
			}
			return false;
		}

	};

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	/** Initializes wheel. */
	private void init(Context context) {
		// The surface sits above the window so its transparent format lets the layout behind show
		// through outside the wheel.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		mGestureDetector = new GestureDetector(context, mGesturesListener);
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mWheelImage = new WheelViewImage(context);
		getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				mIsSurfaceAvailable = false;
				if (mSoundPool != null) {
					mSoundPool.release();
				}
				mSoundPool = null;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mIsSurfaceAvailable = true;
				// The tick pool lives only while the surface exists and is released in
				// surfaceDestroyed; the draw loop checks for null.
				mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
				mSoundId = mSoundPool.load(getContext(), R.raw.wheel_tick, 1);
				mIsDrawingNeeded = true;
				post(mDrawRunnable);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

		});
		mListenersHandler = new ListenersHandler();
	}

	/** Prepare wheel for rotating and drawing it.
	 * It MUST be called once due to wheel's
	 * initialization. */
	public void prepareWheel(List<Category> categories) {
		mWheelImage.prepare(categories, getContext());
		// draw after full initialization
		mIsDrawingNeeded = true;
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	public void pause() {
		mIsPaused = true;
	}

	public void resume() {
		// Re-reads the stored preference on each resume so outside changes take effect.
		setSoundEnabled(Preferences.get().isSoundEnabled());
		mIsPaused = false;
		mIsDrawingNeeded = true;
		post(mDrawRunnable);
	}

	public void setOnSectorSelectedListener(OnSectorSelectedListener onSectorSelectedListener) {
		mOnSectorSelectedListener = onSectorSelectedListener;
	}

	public void setOnSectorClickedListener(OnSectorClickedListener onSectorClickedListener) {
		mOnSectorClickedListener = onSectorClickedListener;
	}

	public void setSoundEnabled(boolean isEnabled) {
		mIsSoundEnabled = isEnabled;
	}

	/** Notifies the listener about the sector
	 * currently under the wheel pointer. */
	public void notifySelectedSector() {
		if (mOnSectorSelectedListener != null) {
			mOnSectorSelectedListener.onSectorSelected(findNearestSector());
		}
	}

	public Category getCategoryBySector(WheelSector sector) {
		return mWheelImage.sectorsMap.get(sector);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wheel visible height is half of real wheel image height
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				mWheelImage.height / 2, MeasureSpec.EXACTLY));

		mWheelCenterX = getMeasuredWidth() / 2;
		// wheel center is in image's bottom
		mWheelCenterY = getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsSurfaceAvailable || !mWheelImage.isPrepared) {
			return false;
		}

		mGestureDetector.onTouchEvent(event);
		// check if sector has scrolling gestures before
		if (mIsSrollGesture) {
			int motionMask = event.getActionMasked();
			if (motionMask == MotionEvent.ACTION_UP) {
				animateToNearestSector();
			}
		}
		return true;
	}

	private float getRotation(float x1, float y1, float x2, float y2) {
		float x = x1 - mWheelCenterX;
		float y = y1 - mWheelCenterY;
		float x_ = x2 - mWheelCenterX;
		float y_ = y2 - mWheelCenterY;
		// Signed angle swept from point 1 to point 2 around the center, in degrees, normalized
		// into (-180, 180].
		float rotation = (float) Math.toDegrees(Math.atan2(y_, x_) - Math.atan2(y, x));
		return keepRotationInBounds(rotation);
	}

	private float getRadius(float x, float y) {
		x -= mWheelCenterX;
		y -= mWheelCenterY;
		return FloatMath.sqrt(x * x + y * y);
	}

	private boolean isMotionInBounds(MotionEvent e) {
		float radius = getRadius(e.getX(), e.getY());
		// The wheel's radius is half the image height.
		return radius < mWheelImage.height / 2;
	}

	/** Universal "animate" method. */
	public void animate(float velocity, float deceleration) {
		animate(velocity, deceleration, true);
	}

	/** Universal animation method which also animate wheel
	 * to nearest sector when only if specified. */
	private void animate(float velocity, float deceleration, boolean isTurnToSectorNeeded) {
		mFlingStartTime = System.currentTimeMillis();
		// require max fling velocity
		mFlingVelocity = Math.signum(velocity)
				* Math.min(Math.abs(velocity), MAX_WHEEL_VELOCITY);
		mFlingDeceleration = deceleration;
		mFlingStartRotation = mRotation;
		mIsTurnToSectorNeeded = isTurnToSectorNeeded;
		mIsFlingAnimation = true;
	}

	/** Animate wheel to some sector in shortest distance. */
	private void animateToSector(WheelSector sector) {
		// make some magic conversions which will return us target point on
		// wheel for every sector and calculate time of moving
		float rotation =
				keepRotationInBounds(POINTER_POSITION - mRotation - sector.center());
		// For uniform deceleration to zero over T, the start velocity is 2*d/T and the
		// deceleration is v/T; 90 degrees over 0.5 s gives 360 deg/s slowing at 720 deg/s^2.
		rotation = 2 * rotation / TURN_TO_SECTOR_DURATION;
		float deceleration = Math.abs(rotation / TURN_TO_SECTOR_DURATION);
		animate(rotation, deceleration, false);
	}

	/** Calculate and move to the nearest sector with gradual deceleration. */
	private void animateToNearestSector() {
		animateToSector(findNearestSector());
	}

	private WheelSector findNearestSector() {
		// The sector under the top pointer is the pointer angle minus the wheel rotation.
		return WheelSector.findSector(POINTER_POSITION - mRotation);
	}

	/** Notify wheel with a fact that provided sector are selected
	 * and you should be rotated to it right now. */
	public void setCenterSector(WheelSector sector) {
		mIsFlingAnimation = false;
		mRotation = keepRotationInBounds(POINTER_POSITION - sector.center());
		mIsDrawingNeeded = true;
	}

	protected void drawWheelInBackground(float rotation) {
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			// CLEAR wipes the previous frame so earlier rotations leave no trails on the
			// transparent surface.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if (mWheelImage.isPrepared && mWheelImage.bitmap != null) {
				canvas.rotate(rotation, mWheelCenterX, mWheelCenterY);
				canvas.drawBitmap(mWheelImage.bitmap,
						mWheelCenterX - mWheelImage.width / 2,
						mWheelCenterY - mWheelImage.height / 2, mPaint);
			}
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	/** Normalize rotation into the (-180, 180] range. */
	private static float keepRotationInBounds(float rotation) {
		// The loop first makes the value non-negative, because % keeps a negative sign in Java;
		// -190 becomes 170, and 190 becomes -170.
		while (rotation < 0) {
			rotation += 360;
		}
		rotation %= 360;
		if (rotation > 180) {
			rotation -= 360;
		}
		return rotation;
	}

	final class ListenersHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ON_SELECTED:
				if (mOnSectorSelectedListener != null) {
					mOnSectorSelectedListener.onSectorSelected((WheelSector) msg.obj);
				}
				break;
			default:
				break;
			}
		}

	}

}
