/*
 * Service that, from onCreate to onDestroy, listens for connectivity-change broadcasts. On each
 * one it records the kind of active network in netType and shows toasts about the current network
 * and about changes. Bound clients get the service through LocalBindler and read the last recorded
 * kind with getNetWorkType.
 */
package com.pellarel.perfect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.utils.DebugUtil;
import com.pellarel.perfect.utils.ToastUtils;

/**
 * 检测网络的监听服务
 * 
 */
public class CheckNetWorkService extends Service {

	private static final String TAG = "--CheckNetWorkService--";
	
	/**
	 * 0 means mobile, 1 means Wi-Fi and 2 means no available network; other network types leave it
	 * unchanged. It starts at 0, so a first mobile event shows no change toast.
	 */
	private int netType = 0;

	private ConnectivityManager connectManager;

	/**
	 * Refreshed on each broadcast from the active network, which may be null.
	 */
	private NetworkInfo info;
	
	public int getNetWorkType() {
		return this.netType;
	}

	/**
	 * 自定义的Binder
	 */
	private final IBinder mBindler = new LocalBindler();

	public class LocalBindler extends Binder {
		public CheckNetWorkService getService() {
			return CheckNetWorkService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBindler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				DebugUtil.d(TAG, "");
				connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectManager.getActiveNetworkInfo();
				// A null active network, or one that is not available, goes to the else branch and
				// sets netType to 2.
				if (info != null && info.isAvailable()) {
					info.getTypeName();
					// Label kept for networks that are neither mobile nor Wi-Fi; these show only
					// the current-network toast and do not touch netType.
					String tName = getStringResouce(R.string.unkonwnet);
					if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
						tName = "";
						// The change toast appears only when the type differs from the last one
						// recorded. For example, with netType 1 after Wi-Fi, a mobile event shows
						// it and then sets netType to 0.
						if (netType != 0) {
							ToastUtils.showToast(context,getStringResouce(R.string.networkchange), Toast.LENGTH_SHORT);
						}
						netType = 0;
					} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
						tName = "wifi";
						if (netType != 1) {
							ToastUtils.showToast(context,getStringResouce(R.string.networkchange), Toast.LENGTH_SHORT);
						}
						netType = 1;
					}
					DebugUtil.d(TAG, "" + tName);
					// Shown on every event with an available network, after any change toast; for
					// mobile the label is empty, so only the prefix text appears.
					ToastUtils.showToast(context,getStringResouce(R.string.currnet) + tName, Toast.LENGTH_SHORT);
				} else {
					// No change toast here, but since 2 equals neither 0 nor 1, the next mobile or
					// Wi-Fi event always shows one.
					netType = 2;
					DebugUtil.d(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					ToastUtils.showToast(context,getStringResouce(R.string.netunvilable), Toast.LENGTH_SHORT);
				}
			}
		}
	};

	private String getStringResouce(int id) {
		return getResources().getString(id);
	}
}
