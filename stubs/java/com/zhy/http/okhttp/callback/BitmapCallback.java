// Stand-in for the okhttputils helper library: callback that decodes the body as a Bitmap.
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.Response;

public abstract class BitmapCallback extends Callback<Bitmap> {
	@Override
	public Bitmap parseNetworkResponse(Response response) throws Exception {
		return BitmapFactory.decodeStream(response.body().byteStream());
	}
}
