/*
 * Passes debug messages to Android's Log.d under the given tag.
 */
package com.pellarel.perfect.utils;

import android.util.Log;

public class DebugUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
