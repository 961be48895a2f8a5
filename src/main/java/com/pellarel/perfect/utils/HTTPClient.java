/*
 * Wraps OkHttpUtils requests. Each constructor builds a RequestCall and runs it at once, so
 * creating an object sends the request. The general constructor takes a method code, URL,
 * parameters and callback, builds a GET or form POST through createRequest, and runs it
 * synchronously when the callback is null, keeping the Response for getResponse. Other
 * constructors handle multipart file uploads, loading an image into an ImageView, and turning the
 * JSON field code into a broadcast through Action.actionBroadcast. The stored call lets cancelHTTP
 * stop the request later.
 */
package com.pellarel.perfect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pellarel.perfect.context.Action;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {
	/**
	 * Method codes for createRequest; any value other than GET_METHOD builds a POST.
	 */
	public static final int GET_METHOD = 0x000;
	public static final int POST_METHOD = 0x001;

	private int method;
	private String url;
	private Map<String, String> params;
	private RequestCall call;
	/**
	 * Set only when the general constructor runs a synchronous call.
	 */
	private Response response;

	/**
	 * 使用okhttp上传文件和多个字符串
	 *
	 * @param option
	 * @param imagePath
	 * @param pathImage
	 * @param url
	 * @param params
	 * @param callback
	 */
	public HTTPClient(String option, String imagePath, File pathImage, String url, Map<String, String> params, Callback callback) {
		// Sends one file under the form key option, with imagePath as the file name, plus the form
		// params. Unlike the general constructor, it sets no connect timeout and does not check
		// for an empty URL.
		this.params = params;
		call = OkHttpUtils.post()
				.addFile(option, imagePath,pathImage)
				.url(url)
				.params(this.params)
				.build();
		call.execute(callback);
	}

	/**
	 * 上传文件和多个字符串，结果以广播发出
	 * @param url
	 * @param paramsFile
	 * @param params
	 * @param ctx
	 * @param action
	 * @param fileKey
	 */
	public HTTPClient(final String url, Map<String, File> paramsFile, Map<String, String> params, final Context ctx, final String action, String fileKey){
		// Passes the work to the file-map constructor with a callback that reads code from the
		// JSON reply and broadcasts it with action. If the reply is not JSON, the broadcast
		// carries actionExceptionError. A JSON reply without code gives 0 from optInt. A transport
		// error broadcasts actionResponseError.
		this(url,paramsFile,params,new StringCallback() {
			@Override
			public void onResponse(String result) {
				LogUtil.debugLog("HTTPClient###addfile response====" + result);
				int code = Action.actionExceptionError;
				try {
					JSONObject jObject = new JSONObject(result);
					code = jObject.optInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Action.actionBroadcast(ctx, code, action);
			}

			@Override
			public void onError(Call call, Exception e) {

				Action.actionBroadcast(ctx, Action.actionResponseError, action);
			}
		},fileKey);

	}

	/**
	 * 上传文件和字符串
	 *
	 * @param paramsFile
	 * @param params
	 */
	public HTTPClient(String url,Map<String,File> paramsFile,Map<String,String> params,Callback callBack,String fileName){
			// With an empty URL nothing is sent and call stays null, so cancelHTTP does nothing. A
			// null file map sends only params. A non-null fileName puts every file under that one
			// form key; otherwise each file uses its map key, and its own name is sent as the file
			// name.
			LogUtil.debugLog("HTTPClient###addfile"
					+ " url = " + url
					+ "##file = " + paramsFile
					+ "##params = " + params);

			if (!TextUtils.isEmpty(url)){
				Map<String,File> paramsF = paramsFile ;
				if(paramsFile == null){
					paramsF = new HashMap<String,File>();
				}
				PostFormBuilder post = OkHttpUtils.post();
				for(Map.Entry<String, File> map : paramsF.entrySet()){
					String fileKey = fileName;
					if(fileName==null){
						fileKey = map.getKey();
					}
					post.addFile(fileKey,map.getValue().getName(),map.getValue());
				}

				 call = post.url(url)
						 .params(params)
						 .build();
				call.execute(callBack);
			}
	}

	/**
	 * 在imageview中显示地址对应的图片
	 *
	 * @param url
	 * @param img
	 */
	public HTTPClient(String url, final ImageView img) {
		// Uses POST with no parameters and sets the bitmap only when both the bitmap and the view
		// are non-null. Errors are ignored, so the view keeps its current image.
		this(POST_METHOD, url, null, new BitmapCallback() {
			@Override
			public void onResponse(Bitmap response) {
				if (response != null && img != null) {
					img.setImageBitmap(response);
				}
			}

			@Override
			public void onError(Call call, Exception e) {

			}
		});

	}



	public HTTPClient(final Context ctx, String url, Map<String, String> params, final String action) {
		// Handles the reply code and broadcast the same way as the upload constructor, but for a
		// plain form POST through the general constructor.
		this(POST_METHOD, url, params, new StringCallback() {
			@Override
			public void onResponse(String result) {
				LogUtil.debugLog("HTTPClient ##onResponse result = " + result);
				int code = Action.actionExceptionError;
				try {
					JSONObject jObject = new JSONObject(result);
					code = jObject.optInt("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Action.actionBroadcast(ctx, code, action);
			}

			@Override
			public void onError(Call call, Exception e) {
				Action.actionBroadcast(ctx, Action.actionResponseError, action);
			}
		});
	}




	/**
	 * 新建一HTTP链接，如果Callback为null，则返回Response
	 * 
	 * @param method
	 * @param requestUrl
	 * @param params
	 * @param requestCallback
	 */
	public HTTPClient(int method, String requestUrl, Map<String, String> params, Callback requestCallback) {
		super();
		this.method = method;
		this.url = requestUrl;
		this.params = params;
		// createRequest returns null for an empty URL; then nothing is sent and response stays
		// null.
		this.call = createRequest();

		LogUtil.debugLog("HTTPClient###URL====" + this.url + " #params = " + ((params == null) ? "" : params.toString()));

		if (call != null) {
			// The 5000 ms connect timeout applies to both synchronous and asynchronous calls.
			call.connTimeOut(5000);
			if (requestCallback == null) {
				try {
					// Blocks the calling thread until the response arrives; an IOException leaves
					// response null.
					response = call.execute();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				call.execute(requestCallback);
			}
		}
	}

	/**
	 * Null unless the general constructor ran synchronously and succeeded.
	 */
	public Response getResponse() {
		return response;
	}

	public void cancelHTTP() {
		if (call != null) {
			call.cancel();
		}
	}

	/**
	 * Copies params into query parameters for GET or into form fields for POST; a null map adds
	 * none.
	 */
	private RequestCall createRequest() {
		if (TextUtils.isEmpty(url)) {
			return null;
		}

		if (method == GET_METHOD) {
			GetBuilder get = OkHttpUtils.get().url(url);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					get.addParams(entry.getKey(), entry.getValue());
				}
			}

			return get.build();
		} else {
			PostFormBuilder post = OkHttpUtils.post().url(url);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					post.addParams(entry.getKey(), entry.getValue());
				}
			}

			return post.build();
		}
	}
}
