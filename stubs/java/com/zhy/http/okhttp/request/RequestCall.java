// Stand-in for the okhttputils helper library: one built request, run sync or async on okhttp3.
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
	private final Request request;
	private long connTimeOut;
	private Call call;

	public RequestCall(Request request) {
		this.request = request;
	}

	/**
	 * Only the connect timeout can be set in this stub; the library's RequestCall also offers read
	 * and write timeouts.
	 */
	public RequestCall connTimeOut(long ms) {
		connTimeOut = ms;
		return this;
	}

	private Call newCall() {
		OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
		if (connTimeOut > 0) {
			client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
		}
		call = client.newCall(request);
		return call;
	}

	public Response execute() throws IOException {
		return newCall().execute();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void execute(final Callback callback) {
		final Handler main = OkHttpUtils.getInstance().getDelivery();
		newCall().enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call c, final IOException e) {
				fail(c, e);
			}

			@Override
			public void onResponse(final Call c, Response response) {
				try {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					final Object o = callback == null ? null : callback.parseNetworkResponse(response);
					main.post(new Runnable() {
						public void run() {
							if (callback != null) callback.onResponse(o);
						}
					});
				} catch (Exception e) {
					fail(c, e);
				} finally {
					response.close();
				}
			}

			private void fail(final Call c, final Exception e) {
				main.post(new Runnable() {
					public void run() {
						if (callback != null) callback.onError(c, e);
					}
				});
			}
		});
	}

	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}
}
