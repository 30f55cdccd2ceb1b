package com.obmerex.channel.sdk.http;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ProgressHelper {
	/**
	 * A copy of the client (same dispatcher, so cancel by tag still reaches its calls) whose
	 * responses report read progress.
	 */
	public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressResponseListener listener) {
		OkHttpClient clone = client.clone();
		clone.networkInterceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Response response = chain.proceed(chain.request());
				return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
			}
		});
		return clone;
	}

	public static ProgressRequestBody addProgressRequestListener(RequestBody requestBody, ProgressRequestListener listener) {
		return new ProgressRequestBody(requestBody, listener);
	}
}
