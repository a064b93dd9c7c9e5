/*
 * Holds the shared state of a per-position ad loader: the application context, the timeout, status
 * flags, and the listener with its extra object. Subclasses supply loading, limits and handing out
 * ads through the abstract methods.
 */
package com.nortavel;

import android.content.Context;

/** An ad loader of one ad position; its listener hears a timeout, a loaded ad or a failure. */
public abstract class AdLoaderBase {
	protected Context context;
	protected int position;
	protected long timeoutMs;
	protected boolean loading;
	protected boolean failed;
	protected boolean refreshing;
	protected Listener listener;
	protected Object extra;
	protected OpenCallback openCallback;

	public AdLoaderBase(Context context, int position, long timeoutMs) {
		// Only the application context is kept, so a loader never holds on to the Activity that
		// made it.
		this.context = context.getApplicationContext();
		this.position = position;
		this.timeoutMs = timeoutMs;
	}

	/** The listener gets extra back with each result. */
	public void setListener(Listener listener, Object extra) {
		this.listener = listener;
		this.extra = extra;
	}

	public abstract void setLimit(int limit);

	public abstract void requestLoad();

	public abstract int countValid();

	public abstract int getLimit();

	public abstract Object takeAd();

	public interface Listener {
		/** No ad arrived in time. */
		void onTimeout(String tag, Object extra);

		/** An ad was loaded. */
		void onLoaded(String tag, Object extra);

		/** The load failed, or the position has no ad unit. */
		void onFailed(String tag, Object extra);
	}

	public interface OpenCallback {
		/** An ad was opened. */
		void onOpened();
	}
}
