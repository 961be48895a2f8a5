/*
 * Shows a grid of demo devices fetched from a server. onCreateView inflates the layout, creates
 * the handler and grid listener, then starts a thread running GetDemoInfoRunnable, and onResume
 * starts another thread with the same runnable. The runnable sends a POST request and forwards
 * success or error to the handler as a message. The handler, on the main looper, parses a
 * successful response into DemoInfo items and sets a new DemoAdapter on the grid. Only GET_INFO_OK
 * has a case in the handler.
 */
package com.pellarel.perfect.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.DemoAdapter;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.DemoInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.utils.ShowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例
 * 
 */

public class DemoFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach and used for the main looper, strings and the adapter.
	 */
	private MainActivity context;    
	/**
	 * Separate from the dialog in BaseFragment. This one is created in initListener.
	 */
	private Dialog prodialog;

	private List<DemoInfo> demoInfos;

	private DemoAdapter demoAdapter;

	private GridView gridview;

	private MyHandler handler;

	public static final String userName = "demo.user@mail.example";

	/**
	 * Message codes that the request callbacks send to MyHandler.
	 */
	private static final int GET_INFO_OK = 50;
	private static final int GET_INFO_ERROR = 51;

	private GetDemoInfoRunnable getDemoInfoRunnable;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host activity to be a MainActivity; any other host throws a
		// ClassCastException here.
		context = (MainActivity) activity;
		super.onAttach(activity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.demo_fragment_layout, null);
		// initView replaces this handler with one on Looper.myLooper(). Because onCreateView runs
		// on the main thread, both use the main looper.
		handler = new MyHandler(context.getMainLooper());
		initView(view);
		initListener();

		getDemoInfoRunnable = new GetDemoInfoRunnable();
		// Runs on a worker thread so the network call stays off the main thread.
		new Thread(getDemoInfoRunnable).start();
		return view;
	}

	@Override
	public void onResume() {
		// Forces portrait each time the fragment resumes.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		System.out.println("demo fragment onResume....................");
		// On first display, both onCreateView and onResume start a thread, so two requests can run
		// and each success rebuilds the adapter.
		if (getDemoInfoRunnable != null) {
			new Thread(getDemoInfoRunnable).start();
		}
		super.onResume();
	}

	public void closeAllVideo() {
	}

	public void startVideo(List<ChooseItem> list) {

	}

	private String getStringResouce(int id) {
		return context.getString(id);
	}

	private void initListener() {
		prodialog = ShowDialog.getDialog(context, R.style.dialog,
				R.layout.dialog_layout);
		prodialog.setCanceledOnTouchOutside(false);
		gridview.setOnItemClickListener(this);
	}

	private void initView(View view) {
		gridview = (GridView) view.findViewById(R.id.demodevice);

		handler = new MyHandler(Looper.myLooper());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	class MyHandler extends Handler {

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_INFO_OK:
				// An empty response, or a parse that returns null, leaves the grid's current
				// adapter in place.
				String returnResult = (String) msg.obj;
				if (!TextUtils.isEmpty(returnResult)) {
					demoInfos = DemoInfo.parse(returnResult);
					if (demoInfos != null) {
						demoAdapter = new DemoAdapter(context, demoInfos);
						gridview.setAdapter(demoAdapter);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {

		}
	}

	class GetDemoInfoRunnable implements Runnable {
		@Override
		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			// Sends an empty parameter map. The callbacks only post messages, so the views are
			// touched later on the handler's looper.
			HttpInferaceFactory.getPostResponse(
					PfContext.actionGetDemoDeviceParamsUrl,
					params, new HttpInferaceFactory.postCallBack() {

						@Override
						public void responseSuccess(String response) {
							System.out.println("httpresponse fg = " + response);
							Message msg = Message.obtain();
							msg.what = GET_INFO_OK;
							msg.obj = response;
							handler.sendMessage(msg);
						}

						@Override
						public void responseError(int errorCode) {
							System.out.println("httpresponse fg errorCode = "
									+ errorCode);
							Message msg = Message.obtain();
							msg.what = GET_INFO_ERROR;
							handler.sendMessage(msg);
						}
					});
		}
	}
}
