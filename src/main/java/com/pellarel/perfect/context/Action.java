/*
 * Shared action strings, intent extra keys and numeric result codes for broadcasts, plus a helper
 * that turns a request code into a result broadcast. actionBroadcast sends an intent whose action
 * is the given string. The intent carries a success or failure code, the raw request code and an
 * optional bundle of response data.
 */
package com.pellarel.perfect.context;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class Action {
	public static final int NOMALDEVICE = 0;
	public static final int VRDEVICETYPE = 1;
	private static final String baseAction = "com.pellarel.perfect";
	public static final String getDeviceGroupListAction = baseAction
			+ ".getdevicegroup";
	public static final String delDeviceAction = baseAction + ".deldevice";
	public static final String emptyAction = baseAction + ".empty";

	public static final String actionTypeKey = "requestType";

	/**
	 * No dot separates the base and the suffix here, unlike the action names, so the key reads
	 * "com.pellarel.perfectresultKey".
	 */
	public static final String actionResultKey = baseAction + "resultKey";
	public static final String actionResponseDataKey = "responseDatakey";

	public static final int actionNoLoginError = 301;

	public static final int actionEmptyError = 701;

	public static final int actionLocalCache = 801;

	public static final int actionSuccess = 200;

	public static final int actionFailed = 404;

	/**
	 * 服务器返回解析错误
	 */
	public static final int actionResponseError = 601;

	/**
	 * 服务器，或者本地返回异常
	 */
	public static final int actionExceptionError = 501;

	public static final int actionNoDevice = 207;

	/**
	 * Same broadcast as the four-argument form, but with no response-data bundle attached.
	 */
	public static void actionBroadcast(Context context, int requescode,
			String action) {
		actionBroadcast(context, requescode, action, null);
	}

	public static void actionBroadcast(Context context, int requescode,
			String action, Bundle bundle) {
		// A null context or an empty action string sends nothing.
		if (context != null && !TextUtils.isEmpty(action)) {
			Intent intent = new Intent(action);
			// Only a request code of zero counts as success: 0 gives actionSuccess (200), while 3
			// or -1 both give actionFailed (404).
			int result = requescode == 0 ? Action.actionSuccess : actionFailed;
			intent.putExtra(Action.actionResultKey, result);
			// The raw request code is stored under the action string itself, so a receiver for
			// delDeviceAction reads it back with that same string as the key.
			intent.putExtra(action, requescode);
			if (bundle != null) {
				intent.putExtra(actionResponseDataKey, bundle);
			}
			context.sendBroadcast(intent);
		}
	}
	
	
}
