// Stand-in for the okhttputils helper library: POST form / multipart request builder.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder params(Map<String, String> params) {
		if (params != null) {
			this.params.putAll(params);
		}
		return this;
	}

	public PostFormBuilder addParams(String key, String val) {
		params.put(key, val);
		return this;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		files.add(new Object[] { name, filename, file });
		return this;
	}

	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder fb = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				fb.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			body = fb.build();
		} else {
			MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				mb.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			for (Object[] f : files) {
				// Each file part is sent as application/octet-stream in this stub, whereas the
				// library guesses the media type from the file name and uses octet-stream only as
				// a fallback.
				mb.addFormDataPart((String) f[0], (String) f[1],
						RequestBody.create(MediaType.parse("application/octet-stream"), (File) f[2]));
			}
			body = mb.build();
		}
		return new RequestCall(new Request.Builder().url(url).post(body).build());
	}
}
