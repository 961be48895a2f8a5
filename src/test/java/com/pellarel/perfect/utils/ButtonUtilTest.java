/*
 * Tests ButtonUtil.isFastDoubleClick, keyed by view id, on a plain Application while the main
 * looper clock is advanced.
 */
package com.pellarel.perfect.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonUtilTest {

	@Test
	public void secondClickOfTheSameViewSoonIsFast() {
		assertFalse(ButtonUtil.isFastDoubleClick(101));
		assertTrue(ButtonUtil.isFastDoubleClick(101));
		// A click on another id breaks the pair, so clicking 101 right after 102 is not fast
		// either.
		assertFalse("another view is not a double click", ButtonUtil.isFastDoubleClick(102));
		assertFalse("back to the first view", ButtonUtil.isFastDoubleClick(101));
		// Not fast after 1 s but fast after another 100 ms: the window is longer than 100 ms and
		// no longer than 1 s.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse("a second later", ButtonUtil.isFastDoubleClick(101));
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue(ButtonUtil.isFastDoubleClick(101));
	}
}
