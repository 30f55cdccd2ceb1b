/*
 * Wraps another request body, keeping its content type and length, and counts bytes as they reach
 * the real sink. After each write it calls the listener with the running total, the full length,
 * and whether the two are equal.
 */
package com.obmerex.channel.sdk.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * A request body that reports the bytes written so far.
 */
public class ProgressRequestBody extends RequestBody {
	private final RequestBody requestBody;
	private final ProgressRequestListener listener;

	public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
		this.requestBody = requestBody;
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// The length is read once, before writing. When the wrapped body reports -1 for an unknown
		// length, done never becomes true.
		final long contentLength = contentLength();
		BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
			long bytesWritten = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				bytesWritten += byteCount;
				listener.onRequestProgress(bytesWritten, contentLength, bytesWritten == contentLength);
			}
		});
		requestBody.writeTo(bufferedSink);
		// Flushing pushes the last buffered bytes through the counting sink, so the final progress
		// call happens before writeTo returns.
		bufferedSink.flush();
	}
}
