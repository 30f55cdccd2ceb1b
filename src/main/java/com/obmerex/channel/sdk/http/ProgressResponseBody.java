/*
 * Wraps a response body so that reading it reports progress. Each read adds its byte count to a
 * running total and calls the listener with that total, the body's length and whether the end was
 * reached.
 */
package com.obmerex.channel.sdk.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response body that reports the bytes read so far.
 */
public class ProgressResponseBody extends ResponseBody {
	private final ResponseBody responseBody;
	private final ProgressResponseListener listener;
	private BufferedSource source;

	public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener) {
		this.responseBody = responseBody;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return responseBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return responseBody.contentLength();
	}

	@Override
	public BufferedSource source() throws IOException {
		// The counting source is built once and cached, so the total carries across every call of
		// source() instead of restarting at zero.
		if (source == null) {
			source = Okio.buffer(new ForwardingSource(responseBody.source()) {
				long totalBytesRead = 0L;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// A read of -1 marks the end: it adds nothing but sets done. Reads of 100, 50
					// and then -1 report 100, 150 and 150, with done only on the last.
					totalBytesRead += bytesRead != -1 ? bytesRead : 0;
					listener.onResponseProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
					return bytesRead;
				}
			});
		}
		return source;
	}
}
