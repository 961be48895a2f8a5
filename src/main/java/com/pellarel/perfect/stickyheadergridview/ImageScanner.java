package com.pellarel.perfect.stickyheadergridview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.dao.DAO;

import java.util.List;

/**
 * Reads the image rows (screenshots and record thumbnails) off the UI thread and answers with them
 * on the UI thread.
 */
public class ImageScanner {
	private Context mContext;

	/** user and dId name what to scan; the one caller asks for all rows ("all", "default"). */
	public ImageScanner(Context context, String user, String dId) {
		// user and dId are not kept; every scan reads all image rows.
		mContext = context;
	}

	public void scanImages(final ScanCompleteCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh DAO per scan, closed on the worker thread before the result is posted.
				DAO dao = new DAO(mContext);
				final List<ImageInfo> list = dao.selectAllImage();
				dao.closeDB();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so the callback may touch views.
						callBack.scanComplete(list);
					}
				});
			}
		}).start();
	}

	public interface ScanCompleteCallBack {
		void scanComplete(List<ImageInfo> list);
	}
}
