/*
 * Moves read progress from whatever thread reads the body onto the main looper, calling
 * onUIResponseProgress there in the order the updates were posted.
 */
package com.obmerex.channel.sdk.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers response read progress on the main thread.
 */
public abstract class UIProgressResponseListener implements ProgressResponseListener {
	/**
	 * Bound to the main looper rather than the creating thread, so the listener may be built off
	 * the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onResponseProgress(final long bytesRead, final long contentLength, final boolean done) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onUIResponseProgress(bytesRead, contentLength, done);
			}
		});
	}

	public abstract void onUIResponseProgress(long bytesRead, long contentLength, boolean done);
}
