/*
 * Stand-in for the fluffy image loader library: what to load, from where, and who to tell.
 */
package com.azcltd.fluffyimageloader.loader;

public class ResourceSpecs<T> {

    private final String mUri;
    private OnResourceLoadingListener<T> mListener;

    protected ResourceSpecs(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    public void setOnResourceLoadingListener(OnResourceLoadingListener<T> listener) {
        mListener = listener;
    }

    public OnResourceLoadingListener<T> getOnResourceLoadingListener() {
        return mListener;
    }
}
