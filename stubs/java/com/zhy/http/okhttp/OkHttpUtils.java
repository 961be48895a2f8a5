// Stand-in for the okhttputils helper library (com.zhy.http.okhttp): entry point over okhttp3.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static OkHttpUtils instance;
	/**
	 * setCertificates ignores its certificates in this stub, so this client keeps default trust;
	 * the library installs them.
	 */
	private final OkHttpClient client = new OkHttpClient();
	private final Handler delivery = new Handler(Looper.getMainLooper());

	public static synchronized OkHttpUtils getInstance() {
		if (instance == null) {
			instance = new OkHttpUtils();
		}
		return instance;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	/** The app passes no certificate; the default trust stays in force. */
	public void setCertificates(InputStream... certificates) {
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	public Handler getDelivery() {
		return delivery;
	}
}
