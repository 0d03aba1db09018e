/*
 * Stand-in for the fluffy image loader library, which no registry serves: downloads images on a
 * small thread pool, decodes them and keeps them in a memory cache. A listener of specs with an
 * image view is told on the main thread, after the view was updated; one without is told on the
 * loader's thread. A failed load is reported with a null bitmap.
 */
package com.azcltd.fluffyimageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.azcltd.fluffyimageloader.loader.OnResourceLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagesLoader {

    private static final int THREADS = 3;
    private static final int CACHE_SIZE = 8 * 1024 * 1024;
    private static ImagesLoader sInstance;

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREADS);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The uri each image view waits for, so a late answer for a reused view is dropped. */
    private final Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();

    public static synchronized ImagesLoader get() {
        if (sInstance == null) {
            sInstance = new ImagesLoader();
        }
        return sInstance;
    }

    public void loadImage(ImageView imageView, String uri) {
        loadImage(imageView, null, uri);
    }

    public void loadImage(ImageView imageView, View progressView, String uri) {
        loadImage(imageView, progressView, uri, true, false);
    }

    /**
     * @param useMemoryCache whether the decoded image is kept in memory
     * @param fitToView      whether the image is decoded no larger than the image view
     */
    public void loadImage(ImageView imageView, View progressView, String uri, boolean useMemoryCache, boolean fitToView) {
        ImageSpecs specs = fitToView ? ImageSpecs.getImageSpecsFromView(imageView, uri) : ImageSpecs.getImageSpecs(uri);
        specs.setImageView(imageView);
        specs.setProgressView(progressView);
        specs.setUseMemoryCache(useMemoryCache);
        loadImage(specs);
    }

    public void loadImage(final ImageSpecs specs) {
        final OnResourceLoadingListener<Bitmap> listener = specs.getOnResourceLoadingListener();
        if (listener != null) {
            listener.onPrepare(specs);
        }
        if (specs.getImageView() != null) {
            synchronized (mPendingViews) {
                mPendingViews.put(specs.getImageView(), specs.getUri());
            }
        }
        Bitmap cached = specs.getUri() == null ? null : mCache.get(specs.getUri());
        if (cached != null) {
            deliver(specs, cached, true);
            return;
        }
        if (specs.getProgressView() != null) {
            specs.getProgressView().setVisibility(View.VISIBLE);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(specs);
                }
                Bitmap bitmap = null;
                try {
                    bitmap = decode(download(specs.getUri()), specs.getRequiredWidth(), specs.getRequiredHeight());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null && specs.isUseMemoryCache()) {
                    mCache.put(specs.getUri(), bitmap);
                }
                deliver(specs, bitmap, false);
            }
        });
    }

    private void deliver(final ImageSpecs specs, final Bitmap bitmap, final boolean isFromMemory) {
        final OnResourceLoadingListener<Bitmap> listener = specs.getOnResourceLoadingListener();
        final ImageView imageView = specs.getImageView();
        if (imageView == null) {
            if (listener != null) {
                listener.onLoaded(specs, bitmap, isFromMemory, bitmap != null);
            }
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (mPendingViews) {
                    if (!Objects.equals(specs.getUri(), mPendingViews.get(imageView)))
                        return;
                    mPendingViews.remove(imageView);
                }
                if (specs.getProgressView() != null) {
                    specs.getProgressView().setVisibility(View.GONE);
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onLoaded(specs, bitmap, isFromMemory, bitmap != null);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            mMainHandler.post(show);
        }
    }

    private static byte[] download(String uri) throws IOException {
        if (uri == null || uri.length() == 0)
            throw new IOException("No image address");
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2)
                throw new IOException("Image server answered " + connection.getResponseCode());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still covers the required size.
     */
    private static Bitmap decode(byte[] data, int requiredWidth, int requiredHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (requiredWidth > 0 && requiredHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= requiredWidth && options.outHeight / (sampleSize * 2) >= requiredHeight) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
