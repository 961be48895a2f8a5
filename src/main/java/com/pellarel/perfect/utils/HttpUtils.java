/*
 * Fetches an image by POSTing form parameters with a session cookie and decoding the reply as a
 * Bitmap. It blocks on network I/O, so callers must run it off the main thread.
 */
package com.pellarel.perfect.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * 网络工具类
 *
 */
public class HttpUtils {

	public static Bitmap getNetWorkBitmap(String url, Map<String, String> params) {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL imgUrl = new URL(url);
			conn = (HttpURLConnection) imgUrl
					.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// The stored cookie preference is sent as the PHPSESSID value.
			String cookie = "PHPSESSID="
					+ PfContext.application
							.getPreference("cookie");
			conn.setRequestProperty("Cookie", cookie);
			conn.connect();


			// 需要发送的数据
			String requestParam = HttpInferaceFactory
					.getPostNameParma(params);
			System.out.println("httpResponse==== request param::::"
					+ requestParam);
			// The parameters are written as the request body after connect; setDoOutput(true)
			// above is what allows getOutputStream.
			OutputStream out = conn.getOutputStream();
			// 写入数据
			out.write(requestParam.getBytes());
			out.close();
			// 取得图片的数据流
			InputStream input = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.out.println("bitmap connection MalformedURLException");
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("bitmap connection IOException");
		} finally {
			if (conn != null) conn.disconnect();
		}
		// Null when the URL is malformed, an I/O error occurs, or the data cannot be decoded as an
		// image.
		return bitmap;
	}


}
