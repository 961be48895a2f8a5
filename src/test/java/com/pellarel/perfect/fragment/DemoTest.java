/*
 * Robolectric tests of the demo tab: they open the main shell, switch to the demo entry, read the
 * device grid and launch the player activity for each demo camera. The player is then checked by
 * what sits in its video container and which controls are shown. Three static helpers hold the
 * shared steps. playing is the condition handed to until: the player shows exactly one renderer of
 * the expected class, with the spinner and replay button hidden. refused clicks a control and
 * expects the demo refusal toast, and stream switches the stream through the playback popup. Two
 * tests open the player straight from an Intent, so they do not go through the grid.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.opengles.GLFrameSurface;
import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.ui.LeshiVideoPlayerActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.ShellTest;
import com.xc.hdscreen.view.GLPlayView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo tab: the cloud stand-in's demo cameras, played plain and fisheye. */
public class DemoTest extends AppTest {
	/**
	 * True only when the container has exactly one child, that child is an instance of the given
	 * class, and both the progress spinner and the replay button are GONE. A second child or a
	 * visible spinner makes it false, so callers pass it to until instead of asserting it once.
	 */
	static boolean playing(Activity p, Class<?> view) {
		ViewGroup box = (ViewGroup) p.findViewById(R.id.GLViewContainer);
		return box.getChildCount() == 1 && view.isInstance(box.getChildAt(0))
				&& p.findViewById(R.id.videoprogress).getVisibility() == View.GONE
				&& p.findViewById(R.id.playerAgain).getVisibility() == View.GONE;
	}

	static void refused(Activity p, int id) {
		// Resetting first makes the assertion read the toast raised by this click, not a matching
		// one left over from an earlier refused call.
		ShadowToast.reset();
		p.findViewById(id).performClick();
		assertEquals("Not available for demo devices", ShadowToast.getTextOfLatestToast());
	}

	static void stream(Activity p, int id) {
		// Opens the stream popup from the playback control and clicks the option with the given id
		// inside the latest popup window. The isShowing assertion fails when the first click
		// opened no popup.
		p.findViewById(R.id.leshi_playBackLin).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(id).performClick();
	}

	@Test
	public void demoTab() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> c = ShellTest.main();
		final MainActivity main = c.get();
		main.findViewById(R.id.leftDemo).performClick();
		AppDriver.settle();
		final GridView grid = (GridView) main.findViewById(R.id.demodevice);
		// The grid fills after the tab switch, so the test waits for both demo cameras' rows
		// before reading any of their texts.
		until(() -> grid.getChildCount() == 2);
		assertEquals("Demo", ((TextView) main.findViewById(R.id.topTv)).getText());
		// Each camera gives three texts in order, so the first three belong to grid child 0 and
		// the last three to child 1.
		assertEquals(Arrays.asList("Harbour Demo", "IPC", "0", "Atrium Fisheye Demo", "IPC", "0"), AppDriver.texts(grid));

		grid.getChildAt(0).performClick();
		// A row click starts another activity. Its intent names the camera under deviceString, the
		// same extra the unknown-camera test sets by hand.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("Harbour Demo", open.getStringExtra("deviceString"));
		final Activity p = AppDriver.open(open);
		until(() -> playing(p, GLPlayView.class));
		// Each of these four controls must answer with the same demo refusal toast.
		refused(p, R.id.leshi_video);
		refused(p, R.id.leshi_camera);
		refused(p, R.id.leshi_voiceLin);
		refused(p, R.id.leshi_ptzLin);
		stream(p, R.id.hdTex);
		// After each switch the test waits for playing again before it reads the label, which
		// reads HD and then BD.
		until(() -> playing(p, GLPlayView.class));
		assertEquals("HD", ((TextView) p.findViewById(R.id.muilt_playBack)).getText());
		stream(p, R.id.bdTex);
		until(() -> playing(p, GLPlayView.class));
		assertEquals("BD", ((TextView) p.findViewById(R.id.muilt_playBack)).getText());
		// Closing empties the container and shows the replay button; clicking replay must bring
		// back a single renderer.
		p.findViewById(R.id.leshi_scloeLin).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.playerAgain).getVisibility());
		assertEquals(0, ((ViewGroup) p.findViewById(R.id.GLViewContainer)).getChildCount());
		p.findViewById(R.id.playerAgain).performClick();
		until(() -> playing(p, GLPlayView.class));
		p.findViewById(R.id.leshi_back).performClick();
		assertTrue(p.isFinishing());

		c.pause().resume();
		// The second row is clicked only once its texts contain a 4, which is awaited after the
		// main activity pauses and resumes.
		until(() -> AppDriver.texts(grid).contains("4"));
		grid.getChildAt(1).performClick();
		open = shadowOf(app).getNextStartedActivity();
		// The second camera's intent carries isVR true. Its player renders into a GLFrameSurface
		// instead of a GLPlayView and shows the vr_operate panel.
		assertTrue(open.getBooleanExtra("isVR", false));
		final Activity f = AppDriver.open(open);
		until(() -> playing(f, GLFrameSurface.class));
		assertEquals(View.VISIBLE, f.findViewById(R.id.vr_operate).getVisibility());
		refused(f, R.id.vr_voice);
		f.findViewById(R.id.vr_close).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.playerAgain).getVisibility());
		f.findViewById(R.id.playerAgain).performClick();
		until(() -> playing(f, GLFrameSurface.class));
		// This player is left through ShellTest.back, not through a back view inside it.
		ShellTest.back(f);
		assertTrue(f.isFinishing());
	}

	/** The stand-in knows no such demo camera: no player, the spinner goes and the replay button shows. */
	@Test
	public void unknownDemoCameraOffersReplay() throws Exception {
		AppDriver.services();
		// The player is opened without the grid, with a deviceString that matches neither demo
		// camera in the grid.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LeshiVideoPlayerActivity.class).putExtra("deviceString", "Gone Demo");
		final Activity p = AppDriver.open(open);
		until(() -> p.findViewById(R.id.playerAgain).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, p.findViewById(R.id.videoprogress).getVisibility());
		assertEquals(0, ((ViewGroup) p.findViewById(R.id.GLViewContainer)).getChildCount());
	}

	/** A saved thumbnail shows with no default image over it; a row rebound without one drops the old thumbnail. */
	@Test
	public void thumbnailShowsAloneAndARowRecycledWithoutOneShowsTheDefaultAlone() throws Exception {
		// The file is named after the first demo camera and lives under p2p/demoimg on external
		// storage. It is written before the tab is opened so the first binding can find it.
		File thumb = new File(Environment.getExternalStorageDirectory(), "p2p/demoimg/Harbour Demo.jpeg");
		thumb.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			// Any small decodable JPEG does here; the test only needs the file to exist.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		final MainActivity main = ShellTest.main().get();
		main.findViewById(R.id.leftDemo).performClick();
		AppDriver.settle();
		final GridView grid = (GridView) main.findViewById(R.id.demodevice);
		until(() -> grid.getChildCount() == 2);
		View row = grid.getChildAt(0);
		ImageView img = (ImageView) row.findViewById(R.id.background_img);
		// With a thumbnail, the image view carries it as its background and has no drawable.
		assertNotNull(img.getBackground());
		assertNull("no default image over the thumbnail", img.getDrawable());
		assertTrue(thumb.delete());
		// After the file is deleted, the same row view is rebound through the adapter as a
		// recycled view. The expected state then flips: background cleared, drawable set.
		grid.getAdapter().getView(0, row, grid);
		assertNull(img.getBackground());
		assertNotNull(img.getDrawable());
	}

	@Test
	public void fisheyeDemoTunnelViewStopsTheCruise() throws Exception {
		AppDriver.services();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), LeshiVideoPlayerActivity.class)
				.putExtra("deviceString", "Atrium Fisheye Demo").putExtra("isVR", true);
		final Activity f = AppDriver.open(open);
		until(() -> playing(f, GLFrameSurface.class));
		// The shared check from VrFragmentTest runs on the whole window of the fisheye player once
		// it plays.
		VrFragmentTest.tunnelStopsCruise(f.getWindow().getDecorView());
	}
}
