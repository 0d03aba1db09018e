/*
 * Stand-in for the fluffy image loader library: an image to load, the views that show it and how
 * it is decoded and cached.
 */
package com.azcltd.fluffyimageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.azcltd.fluffyimageloader.loader.ResourceSpecs;

public class ImageSpecs extends ResourceSpecs<Bitmap> {

    private ImageView mImageView;
    private View mProgressView;
    private boolean mIsUseMemoryCache = true;
    private View mSizeView;

    private ImageSpecs(String uri) {
        super(uri);
    }

    public static ImageSpecs getImageSpecs(String uri) {
        return new ImageSpecs(uri);
    }

    /**
     * The image is decoded no larger than the view needs, once the view has a size.
     */
    public static ImageSpecs getImageSpecsFromView(View view, String uri) {
        ImageSpecs specs = new ImageSpecs(uri);
        specs.mSizeView = view;
        return specs;
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setProgressView(View progressView) {
        mProgressView = progressView;
    }

    public View getProgressView() {
        return mProgressView;
    }

    public void setUseMemoryCache(boolean useMemoryCache) {
        mIsUseMemoryCache = useMemoryCache;
    }

    public boolean isUseMemoryCache() {
        return mIsUseMemoryCache;
    }

    int getRequiredWidth() {
        return mSizeView == null ? 0 : mSizeView.getWidth();
    }

    int getRequiredHeight() {
        return mSizeView == null ? 0 : mSizeView.getHeight();
    }
}
