/*
 * Moves write progress from whatever thread writes the body onto the main looper, calling
 * onUIRequestProgress there in the order the updates were posted.
 */
package com.obmerex.channel.sdk.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers request write progress on the main thread.
 */
public abstract class UIProgressRequestListener implements ProgressRequestListener {
	/**
	 * Bound to the main looper rather than the creating thread, so the listener may be built off
	 * the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onRequestProgress(final long bytesWritten, final long contentLength, final boolean done) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onUIRequestProgress(bytesWritten, contentLength, done);
			}
		});
	}

	public abstract void onUIRequestProgress(long bytesWritten, long contentLength, boolean done);
}
