/*
 * Reports download progress: bytes read so far, the total length, and whether reading is done.
 */
package com.obmerex.channel.sdk.http;

public interface ProgressResponseListener {
	void onResponseProgress(long bytesRead, long contentLength, boolean done);

}
