/*
 * Caches the latest result in mResult and redelivers it on start. Replaced or cancelled results
 * are released through the onReleaseResources hook.
 */
package kr.dravevel.moleskinenote;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 *  AsyncTaskLoader that keeps the last result and loads on start when there is none
 *  or the content has changed.
 * @param <T>
 */
public abstract class NeoAsyncTaskLoader<T> extends AsyncTaskLoader<T> {
    
	private T mResult;

	public NeoAsyncTaskLoader(final Context context) {
        super(context);
    }

    @Override
    public void onCanceled(final T data) {
        super.onCanceled(data);
        onReleaseResources(data);
    }

    @Override
    public void deliverResult(final T data) {
        if (isReset()) {
            onReleaseResources(data);
        }
        final T oldData = mResult;
        mResult = data;
        
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old result is released only after the new one is stored and delivered, and never
        // when the same object is delivered again.
        if (oldData != null && oldData != data) {
            onReleaseResources(oldData);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Reset cancels any running load, then releases and forgets the cached result, so the next
        // start loads afresh.
        onStopLoading();
        onReleaseResources(mResult);
        mResult = null;
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || (mResult == null)) {
        	forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    
    /**
     * Does nothing by default; a subclass whose results hold resources such as cursors overrides
     * it.
     */
    protected void onReleaseResources(final T data){}
}
