/*
 * Caches the last delivered object and loads again on start only when none is cached or the
 * content has changed; a reset drops the cache.
 */
package com.selrolix.mobile.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that loads one object in the background; subclasses implement {@link #loadInBackground()}.
 */
public abstract class SimpleObjectLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    public SimpleObjectLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        // A result arriving after reset is discarded without being stored.
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared so the next start loads afresh.
        mData = null;
    }
}
