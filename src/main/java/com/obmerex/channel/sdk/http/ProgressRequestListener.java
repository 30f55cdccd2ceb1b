/*
 * Reports upload progress: bytes written so far, the total length, and whether writing is done.
 */
package com.obmerex.channel.sdk.http;

public interface ProgressRequestListener {
	void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
