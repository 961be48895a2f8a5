package com.pellarel.perfect.utils;

import android.os.SystemClock;

public class ButtonUtil {

	private static final long INTERVAL = 500;
	private static int lastId;
	private static long lastTime;

	/**
	 * True when the same view id was clicked less than INTERVAL ms before; the caller then skips
	 * the click.
	 */
	public static synchronized boolean isFastDoubleClick(int id) {
		long now = SystemClock.uptimeMillis();
		// Only a repeat of the same id counts; every click, fast or not, becomes the new
		// reference.
		boolean fast = id == lastId && now - lastTime < INTERVAL;
		lastId = id;
		lastTime = now;
		return fast;
	}
}
