/*
 * Builds the single composite bitmap that WheelView rotates: a back layer, a fixed GDeal picture
 * at the top, one downloaded picture per category placed at 45-degree steps around the center,
 * then a front layer. prepare fills the sector maps, starts the image loads and blocks on mLock.
 * The load listener draws each picture onto the shared mCanvas and counts down mImagesToLoad.
 * prepare only publishes bitmap and sets isPrepared once that count reaches zero.
 */
package no.jalrobex.gsport.view.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.azcltd.fluffyimageloader.ImageSpecs;
import com.azcltd.fluffyimageloader.ImagesLoader;
import com.azcltd.fluffyimageloader.loader.OnResourceLoadingListener;
import com.azcltd.fluffyimageloader.loader.ResourceSpecs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import no.jalrobex.gsport.R;
import no.jalrobex.gsport.domain.Category;

public class WheelViewImage {

	/**
	 * Taken from wheel_front and used as the composite bitmap size; WheelView measures itself to
	 * half of height.
	 */
	final int width;
	final int height;
	Bitmap bitmap;
	boolean isPrepared;
	/**
	 * Filled by prepare so that WheelView.getCategoryBySector returns the category drawn in a
	 * sector.
	 */
	HashMap<WheelView.WheelSector, Category> sectorsMap =
			new HashMap<WheelView.WheelSector, Category>();

	// Layering and preparing image for future drawing
	private Canvas mCanvas;
	private Paint mPaint;
	/**
	 * Applied only to downloaded category pictures: half the display density, so 1.5 on a
	 * density-3 screen.
	 */
	private final float cakeScale;
	private final float mCenterX;
	private final float mCenterY;
	private final Object mLock = new Object();
	/**
	 * Category slots still to be drawn; each load callback subtracts the number of rotations for
	 * its URL even when the bitmap is null, so a failed load still lets prepare finish.
	 */
	private int mImagesToLoad;
	/**
	 * Several categories may share one URL; it is loaded once and drawn at every rotation in its
	 * list.
	 */
	private HashMap<String, ArrayList<Float>> mRotationsToUrlsMap =
			new HashMap<String, ArrayList<Float>>();
	private OnResourceLoadingListener<Bitmap> mOnImageLoadedListener =
			new OnResourceLoadingListener<Bitmap>() {

		@Override
		public void onLoaded(ResourceSpecs<Bitmap> loadingFrom, Bitmap loaded,
				boolean fromMemory, boolean onRequiredSize) {
			synchronized (mLock) {
				ArrayList<Float> rotations =
						mRotationsToUrlsMap.get(loadingFrom.getUri());
				if (loaded != null && rotations != null) {
					for (Float sectorRotation : rotations) {
						float rotation = sectorRotation.floatValue();
						Matrix matrix = new Matrix();
						// The translate puts the picture's bottom center on the wheel center so it
						// points straight up; scaling and rotating about the center then move it
						// into its sector.
						matrix.postTranslate(
								mCenterX - loaded.getWidth() / 2.0f,
								mCenterY - loaded.getHeight());
						matrix.postScale(cakeScale, cakeScale,
								mCenterX, mCenterY);
						matrix.postRotate(rotation,
								mCenterX, mCenterY);
						mCanvas.drawBitmap(loaded, matrix, mPaint);
					}
				}
				if (rotations != null) {
					// After updating the count, notifyAll wakes the waiting prepare so it can
					// recheck whether any slots remain.
					mImagesToLoad -= rotations.size();
				}
				// Notify image preparation to continue
				mLock.notifyAll();
			}
		}

		@Override
		public void onStart(ResourceSpecs<Bitmap> loadingFrom) {
		}

		@Override
		public void onPrepare(ResourceSpecs<Bitmap> loadingFrom) {
		}

	};

	public WheelViewImage(Context context) {
		Bitmap wheelFrame =
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.wheel_front);
		width = wheelFrame.getWidth();
		height = wheelFrame.getHeight();
		wheelFrame.recycle();
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		cakeScale =
				0.5f * context.getResources().getDisplayMetrics().density;
		mCenterX = width / 2.0f;
		mCenterY = height / 2.0f;
	}

	/** Prepare wheel image. This is a long operation which
	 * involve bitmap layering and image loading. */
	public synchronized void prepare(List<Category> categories, Context context) {
		// notify drawing method that it's a non-prepared state
		isPrepared = false;

		// clean up and remove previous image
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}

		// At most seven categories fit, one per sector besides GDEAL; categories after the seventh
		// get no sector or picture.
		mImagesToLoad =
				Math.min(categories.size(), WheelView.WheelSector.values().length - 1);
		mRotationsToUrlsMap.clear();
		sectorsMap.clear();
		HashSet<String> urls = new HashSet<String>(mImagesToLoad);
		// preparing maps
		for (int i = 0, counter = 0; i < mImagesToLoad; i++) {
			Category cat = categories.get(i);
			String url = cat.getImageUrl();
			urls.add(url);
			// Category i is drawn at 45*(i+1) degrees, so the first is at 45 and the seventh at
			// 315.
			counter += 45;
			if (!mRotationsToUrlsMap.containsKey(url)) {
				mRotationsToUrlsMap.put(url, new ArrayList<Float>());
			}
			mRotationsToUrlsMap.get(url).add((float) counter);
			// Subtracting 90 converts image rotation to the sector angle, where the top is -90;
			// counter 45 gives -45, which is CATEGORY_0.
			sectorsMap.put(WheelView.WheelSector.findSector(counter - 90), cat);
		}

		// create bitmap and prepare drawing canvas
		Bitmap finalBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(finalBitmap);

		// draw back of the wheel
		Bitmap imageLocal =
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.wheel_back);
		mCanvas.drawBitmap(imageLocal, 0, 0, mPaint);
		imageLocal.recycle();

		// draw picture for GDeal category
		imageLocal =
				BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wheel_cake_gdeal);
		Matrix matrix = new Matrix();
		matrix.postTranslate(mCenterX - imageLocal.getWidth() / 2.0f,
				mCenterY - imageLocal.getHeight());
		// Rotation 0 keeps GDeal at the top, matching the GDEAL sector at -90; unlike category
		// pictures it is not scaled.
		matrix.postRotate(0, mCenterX, mCenterY);
		mCanvas.drawBitmap(imageLocal, matrix, mPaint);
		imageLocal.recycle();

		// draw pictures for another categories
		for (String url : urls) {
			ImageSpecs imageSpecs = ImageSpecs.getImageSpecs(url);
			imageSpecs.setOnResourceLoadingListener(
					mOnImageLoadedListener);
			imageSpecs.setUseMemoryCache(false);
			ImagesLoader.get().loadImage(imageSpecs);
		}

		// block thread as waiting for images loading and drawing
		synchronized (mLock) {
			// An interrupt only resumes the wait, so prepare returns only after every expected
			// slot has been counted down.
			while(mImagesToLoad > 0) {
				try {
					mLock.wait();
				} catch (InterruptedException ie) {
					continue;
				}
			}
		}

		// draw front of the wheel
		imageLocal =
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.wheel_front);
		mCanvas.drawBitmap(imageLocal, 0, 0, mPaint);
		imageLocal.recycle();

		// save into provided bitmap image and mark this as isPrepared state
		bitmap = finalBitmap;
		// Set last, after bitmap is assigned; until then drawWheelInBackground only clears the
		// surface.
		isPrepared = true;
	}

}
