/*
 * Stand-in for the fluffy image loader library, which no registry serves: told when a resource
 * is prepared, started and loaded (with null when it could not be loaded).
 */
package com.azcltd.fluffyimageloader.loader;

public interface OnResourceLoadingListener<T> {

    void onPrepare(ResourceSpecs<T> resourceSpecs);

    void onStart(ResourceSpecs<T> resourceSpecs);

    void onLoaded(ResourceSpecs<T> resourceSpecs, T resource, boolean isFromMemory, boolean noError);
}
