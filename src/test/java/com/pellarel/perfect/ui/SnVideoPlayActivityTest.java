/*
 * Robolectric tests, using native graphics, of the fisheye player opened after a serial-number
 * login. playing() and closed() judge the screen from the GL container, the static
 * GLFrameRenderer.isPlayer flag and the progress and play-again views, and each test checks them
 * after its steps. One long test walks through view modes, cruise, sound, screenshot, recording,
 * switching to recordings and back, closing and replaying, and leaving by Back. The two retry
 * tests run the main looper one task at a time against an offline device, to watch it close and
 * retry and to see the retries stop once the screen is destroyed.
 */
package com.pellarel.perfect.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.opengles.GLFrameRenderer;
import com.android.opengles.GLFrameSurface;
import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.context.PfContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static com.pellarel.perfect.AppDriver.idle;
import static com.pellarel.perfect.fragment.SnLoginFragmentTest.login;
import static com.pellarel.perfect.fragment.SnLoginFragmentTest.snTab;
import static com.pellarel.perfect.fragment.VrFragmentTest.base;
import static com.pellarel.perfect.fragment.VrFragmentTest.cruise;
import static com.pellarel.perfect.fragment.VrFragmentTest.draw;
import static com.pellarel.perfect.fragment.VrFragmentTest.file;
import static com.pellarel.perfect.fragment.VrFragmentTest.icon;
import static com.pellarel.perfect.fragment.VrFragmentTest.modes;
import static com.pellarel.perfect.fragment.VrFragmentTest.rows;
import static com.pellarel.perfect.fragment.VrFragmentTest.sound;
import static com.pellarel.perfect.fragment.VrFragmentTest.tunnelStopsCruise;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fisheye player that the SN login opens, against the camera stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnVideoPlayActivityTest extends AppTest {
	/**
	 * Playing means a GLFrameSurface is the container's first child, the renderer's static flag is
	 * set, and the loading spinner is gone.
	 */
	static boolean playing(Activity a) {
		return ((FrameLayout) a.findViewById(R.id.GLViewContainer)).getChildAt(0) instanceof GLFrameSurface
				&& GLFrameRenderer.isPlayer && a.findViewById(R.id.videoprogress).getVisibility() == View.GONE;
	}

	/**
	 * This is the opposite state: the container is empty, the static flag is cleared, and the
	 * play-again button is visible.
	 */
	static boolean closed(Activity a) {
		return ((FrameLayout) a.findViewById(R.id.GLViewContainer)).getChildCount() == 0 && !GLFrameRenderer.isPlayer
				&& a.findViewById(R.id.playerAgain).getVisibility() == View.VISIBLE;
	}

	@Test
	public void fisheyePlayer() throws Exception {
		Intent in = login(snTab(), "1000000000003", "admin", "fish5678");
		// setup() runs create, start and resume, and settle() then waits for the session to come
		// up.
		ActivityController<SnVideoPlayActivity> c = Robolectric.buildActivity(SnVideoPlayActivity.class, in).setup();
		AppDriver.settle();
		SnVideoPlayActivity a = c.get();
		View v = a.getWindow().getDecorView();
		assertEquals("1000000000003", ((TextView) a.findViewById(R.id.title_center)).getText());
		assertTrue(playing(a));
		// Logging in stores the local account as JSON under the device id preference.
		assertEquals("{\"localName\":\"admin\",\"localPwd\":\"fish5678\"}", PfContext.application.getPreference("1000000000003"));
		// These checks are shared with the VR fragment tests and run here against this screen's
		// decor view.
		modes(v);
		cruise(v);

		sound(v, R.id.voiceLin);

		a.findViewById(R.id.local_camera).performClick();
		a.findViewById(R.id.leshi_video).performClick();
		// The raw h264 file is located here so that the screenshot folder and the later mp4 name
		// can be derived from it.
		File h264 = file("h264", ".h264");
		// A frame is drawn through the renderer so that the screenshot has content; the success
		// toast and the camera icon confirm the capture.
		draw(a.mFrameRender, a.findViewById(R.id.GLViewContainer));
		assertEquals(a.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.vr_camera, icon(v, R.id.local_camera));
		List<ImageInfo> rows = rows(a);
		assertEquals(2, rows.size());
		for (ImageInfo r : rows) {
			// the screenshot row is named by the device id, the thumbnail row by the device name
			assertEquals(r.getTag().equals("img") ? "1000000000003" : "Lobby Fisheye", r.getdName());
			assertEquals("1000000000003", r.getdId());
			// Each row's jpeg sits in "image/" two directories above the h264 file and is named by
			// the row's time.
			assertTrue(new File(h264.getParentFile().getParentFile(), "image/" + r.getTime() + ".jpeg").isFile());
		}
		// After 600 ms of recording, the second press ends it; the resulting mp4 must share the
		// h264 file's base name.
		idle(600);
		a.findViewById(R.id.leshi_video).performClick();
		assertEquals(base(h264), base(file("video", ".mp4")));

		// the title switches to this camera's recordings, closing the live view
		a.findViewById(R.id.title_right).performClick();
		// The recordings screen receives this device's EqupInfo under "vr_back", and opening it
		// has already closed the live view.
		Intent rec = shadowOf(a).getNextStartedActivity();
		assertEquals("1000000000003", ((EqupInfo) rec.getSerializableExtra("vr_back")).getEqupId());
		assertTrue(closed(a));
		Activity spv = AppDriver.open(rec);
		assertEquals("1000000000003", ((TextView) spv.findViewById(R.id.title_center)).getText());
		// its title button goes back: the player comes to the front again
		spv.findViewById(R.id.title_right).performClick();
		assertTrue(spv.isFinishing());
		// Pausing and resuming brings the player to the front again; it stays closed until
		// play-again is pressed.
		c.pause().resume();

		a.findViewById(R.id.playerAgain).performClick();
		AppDriver.settle();
		assertTrue(playing(a));
		// The close button ends the live view; 600 ms later play-again starts a new session.
		a.findViewById(R.id.vrcoleLin).performClick();
		assertTrue(closed(a));
		idle(600);
		a.findViewById(R.id.playerAgain).performClick();
		AppDriver.settle();
		assertTrue(playing(a));
		// leaving by Back ends the session too
		a.onBackPressed();
		c.pause().stop().destroy();
		// The flag is static, so it must be cleared once the screen is destroyed, or it would stay
		// set for later checks.
		assertFalse(GLFrameRenderer.isPlayer);
	}

	/** A camera that answers 200 (gone) is closed and asked again every 500 ms. */
	@Test
	public void replyCode200ClosesAndRetries() throws Exception {
		AppDriver.services();
		// The saved record has only an id and local account, with no model or online flag; the
		// player reads it because the intent carries none.
		PfContext.application.saveBusinessDate("sndevice", EqupInfo.parse(new JSONObject()
				.put("device_id", "1000000000006").put("local_user", "admin").put("local_pwd", "yard0000")));
		Activity a = Robolectric.buildActivity(SnVideoPlayActivity.class).setup().get();
		// Draining the looper runs the first attempt, which the camera's reply closes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed(a));
		// Each of two rounds runs tasks one by one until the spinner shows a new attempt, failing
		// after 3 s, then drains the looper and expects the player closed again. The 5 ms sleeps
		// let replies from other threads arrive between tasks.
		for (int i = 0; i < 2; i++) {
			long end = System.currentTimeMillis() + 3000;
			while (a.findViewById(R.id.videoprogress).getVisibility() != View.VISIBLE) {
				assertTrue("no retry", System.currentTimeMillis() < end);
				shadowOf(Looper.getMainLooper()).runOneTask();
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(closed(a));
		}
	}

	@Test
	public void tunnelViewStopsTheCruise() throws Exception {
		Intent in = login(snTab(), "1000000000003", "admin", "fish5678");
		Activity a = Robolectric.buildActivity(SnVideoPlayActivity.class, in).setup().get();
		AppDriver.settle();
		assertTrue(playing(a));
		tunnelStopsCruise(a.getWindow().getDecorView());
	}

	/** Back while a gone camera waits for its retry: once the screen is destroyed the camera is not asked again. */
	@Test
	public void noRetryAfterTheScreenIsGone() throws Exception {
		AppDriver.services();
		PfContext.application.saveBusinessDate("sndevice", EqupInfo.parse(new JSONObject()
				.put("device_id", "1000000000006").put("local_user", "admin").put("local_pwd", "yard0000")));
		ActivityController<SnVideoPlayActivity> c = Robolectric.buildActivity(SnVideoPlayActivity.class).setup();
		Activity a = c.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(closed(a));
		a.onBackPressed();
		// The whole lifecycle ends while a retry is still pending.
		c.pause().stop().destroy();
		// For 1.5 s, three times the 500 ms retry period, tasks run one at a time and the spinner
		// must stay gone after each, so no new attempt starts.
		for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertEquals(View.GONE, a.findViewById(R.id.videoprogress).getVisibility());
		}
	}
}
