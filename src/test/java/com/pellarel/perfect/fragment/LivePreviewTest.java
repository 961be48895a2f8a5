/*
 * Drives the main screen's live preview grid (MuiltPlayerFragment) under Robolectric. Each test
 * logs in through AppDriver, binds devices and fills grid cells through the device picker. It then
 * asserts what each cell shows, judging a cell by its title, its loading bar and whether it has a
 * GL view. Waits go through AppDriver.until, while double taps and repeated clicks also pause so
 * that neighbouring clicks stay apart. PlaybackTabTest reuses pick and checkOutlivesScreen on its
 * own grid. Each of those takes the activity and grid to act on, so neither helper depends on
 * which tab is showing.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.annotation.Node;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.ShellTest;
import com.pellarel.perfect.utils.ButtonUtil;
import com.pellarel.perfect.view.ChangedDeviceAccoutInfoDialog;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;
import com.pellarel.perfect.view.playMode.player.PlayerScreen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Cameras;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's live preview grid (MuiltPlayerFragment) against the cloud and camera stand-ins. */
public class LivePreviewTest extends AppTest {
	/**
	 * Device ids that login binds; the password-dialog test expects DOOR to be named Front Door in
	 * its title.
	 */
	static final String DOOR = "1000000000001", NVR = "1000000000002";

	@Before
	public void guard() throws Exception {
		ReflectionHelpers.setStaticField(ButtonUtil.class, "lastId", 0); // the double-click guard outlives a test, the clock restarts
	}

	/** A click after the app's double-click guard has passed. */
	public static void click(View v) {
		// Idles 600 ms of app time first, so that a click right after another one is not dropped
		// by ButtonUtil's double-click guard.
		AppDriver.idle(600);
		v.performClick();
	}

	/**
	 * An empty cell's title is the setPlayInfo string, which the tests compare against; a cell
	 * index past the current split size throws.
	 */
	public static String title(FrameLayoutScreenView grid, int cell) {
		return grid.getScreen().get(cell).getVideoTitle().getText().toString();
	}

	/** The cell shows a picture with the title and no loading bar. */
	public static boolean plays(FrameLayoutScreenView grid, int cell, String title) {
		// All three must hold at once, so a cell that has its title but is still loading, or has
		// no GL view yet, does not count as playing.
		PlayerScreen s = grid.getScreen().get(cell);
		return title.equals(title(grid, cell)) && s.getLoadingBar().getVisibility() == View.GONE && s.getGlView() != null;
	}

	/**
	 * Two performClick calls back to back on the video layout make the double tap; the real 300 ms
	 * sleeps on either side keep earlier and later clicks out of the pair.
	 */
	public static void doubleTap(FrameLayoutScreenView grid, int cell) throws InterruptedException {
		Thread.sleep(300);
		grid.getScreen().get(cell).getVideoLayout().performClick();
		grid.getScreen().get(cell).getVideoLayout().performClick();
		Thread.sleep(300);
	}

	/** A one-finger horizontal swipe; dx < 0 is to the left (next page). */
	public static void swipe(View v, int dx) {
		// The start x depends on the direction, so the finger stays in the same band: dx = -500
		// moves from 2000 to 1500, and dx = 500 moves from 1500 to 2000, always at y = 2000.
		float x = dx < 0 ? 2000 : 1500;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 2000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, 2000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, 2000, 0));
	}

	/**
	 * Looks the fragment up by its tag; this gives null if no fragment with that tag has been
	 * added to the activity.
	 */
	static MuiltPlayerFragment preview(Activity main) {
		return (MuiltPlayerFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("MuiltPlayerFragment");
	}

	static FrameLayoutScreenView grid(Activity main) {
		return (FrameLayoutScreenView) main.findViewById(R.id.screen_frame);
	}

	/** "+" in the cell, then the device picker: rows clicked in turn (groups and NVRs open, devices and channels chosen). */
	public static void pick(Activity main, FrameLayoutScreenView grid, int cell, String... rows) throws Exception {
		// The cell's "+" image is expected to start DeviceSelectActivity, which is then opened by
		// hand from the recorded intent.
		grid.getScreen().get(cell).getAddActionImg().performClick();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.pellarel.perfect.ui.DeviceSelectActivity", in.getComponent().getClassName());
		Activity picker = AppDriver.open(in);
		final ListView list = (ListView) picker.findViewById(R.id.listview_tree);
		// The tree loads asynchronously, so rows can only be searched once the adapter has at
		// least one item.
		until(() -> list.getAdapter().getCount() > 0);
		// Rows are searched in the list as it stands after the previous clicks, so a group or NVR
		// must come before the rows it reveals. A label that is not visible runs the search off
		// the end and fails in getItem.
		for (String label : rows) {
			int i = 0;
			while (!label.equals(((Node) list.getAdapter().getItem(i)).getLabel())) {
				i++;
			}
			Node n = (Node) list.getAdapter().getItem(i);
			// Builds a fresh row view for the item and clicks its layout: root nodes (groups) use
			// group_layout, and every other node uses device_layout.
			list.getAdapter().getView(i, null, list).findViewById(n.isRoot() ? R.id.group_layout : R.id.device_layout).performClick();
		}
		// play_action sets the picker's result, and receiveResult hands it back to main as
		// onActivityResult would.
		picker.findViewById(R.id.play_action).performClick();
		shadowOf(main).receiveResult(in, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * Every account gets the same password; each device is bound as admin with the password that
	 * Cameras.find returns for it.
	 */
	static Activity login(String user, String... devices) throws Exception {
		AppDriver.start();
		Activity main = AppDriver.account(user, "secret12");
		for (String d : devices) {
			AppDriver.bind(d, "admin", Cameras.find(d).password);
		}
		return main;
	}

	@Test
	public void pickedDevicesPlaySplitPageCloseAndComeBack() throws Exception {
		Activity main = login("live1@mail.test", DOOR, NVR);
		final FrameLayoutScreenView grid = grid(main);
		final String empty = main.getString(R.string.setPlayInfo);
		// Rows fill cells in the order they were chosen: the door goes to cell 0 and the NVR's
		// channels 1 and 2 to cells 1 and 2.
		pick(main, grid, 0, "Default", "Front Door", "Warehouse NVR", "Channel 1", "Channel 2");
		until(() -> plays(grid, 0, "Front Door") && plays(grid, 1, "Warehouse NVR,CH1") && plays(grid, 2, "Warehouse NVR,CH2"));

		// muilt_winLin opens the split popup, which is only reachable through the fragment's
		// private changeScrPop field.
		main.findViewById(R.id.muilt_winLin).performClick();
		PopupWindow split = ReflectionHelpers.getField(preview(main), "changeScrPop");
		split.getContentView().findViewById(R.id.ninescreen).performClick();
		assertEquals(9, grid.getScreen().size());
		// Going to nine cells keeps the three streams where they were; cell 8 stays empty.
		until(() -> plays(grid, 0, "Front Door") && plays(grid, 2, "Warehouse NVR,CH2") && empty.equals(title(grid, 8)));
		main.findViewById(R.id.muilt_winLin).performClick();
		split.getContentView().findViewById(R.id.forscreen).performClick();
		assertEquals(4, grid.getScreen().size());
		until(() -> plays(grid, 0, "Front Door") && plays(grid, 2, "Warehouse NVR,CH2"));

		// A double tap on a playing cell switches to one screen. A left swipe then shows the next
		// stream, NVR channel 1, in that screen.
		doubleTap(grid, 0);
		assertTrue(grid.isSingScreen());
		until(() -> plays(grid, 0, "Front Door"));
		swipe(grid, -500);
		until(() -> plays(grid, 0, "Warehouse NVR,CH1"));
		doubleTap(grid, 0);
		// A second double tap goes back to the four-cell split chosen before.
		assertEquals(4, grid.getScreenSize());
		// one screen on the empty fourth cell: a pick lands in that cell
		doubleTap(grid, 3);
		pick(main, grid, 0, "Default", "Warehouse NVR", "Channel 3");
		until(() -> plays(grid, 0, "Warehouse NVR,CH3"));
		// Leaving the single screen keeps the three earlier streams in place, with channel 3 now
		// in cell 3.
		doubleTap(grid, 0);
		until(() -> plays(grid, 0, "Front Door") && plays(grid, 1, "Warehouse NVR,CH1") && plays(grid, 2, "Warehouse NVR,CH2"));

		// Clicking a cell selects it; scloeLin closes only the selected cell and leaves the others
		// playing.
		grid.getScreen().get(1).getVideoLayout().performClick();
		main.findViewById(R.id.muilt_scloeLin).performClick();
		assertEquals(empty, title(grid, 1));
		// The first allclose click stops every cell. The second one reconnects the cells that were
		// open before it, but not cell 1, which was closed on its own.
		click(main.findViewById(R.id.muilt_allclose));
		assertFalse(grid.isPlaying());
		assertEquals(empty, title(grid, 0));
		click(main.findViewById(R.id.muilt_allclose));
		until(() -> plays(grid, 0, "Front Door") && plays(grid, 2, "Warehouse NVR,CH2"));
		assertEquals(empty, title(grid, 1));

		// A fresh MainActivity restores the layout without playing; allclose then reconnects it,
		// and cell 1 stays empty.
		Activity again = AppDriver.open(new Intent(main, MainActivity.class));
		final FrameLayoutScreenView restored = grid(again);
		assertFalse(restored.isPlaying());
		click(again.findViewById(R.id.muilt_allclose));
		until(() -> plays(restored, 0, "Front Door") && plays(restored, 2, "Warehouse NVR,CH2"));
		assertEquals(empty, title(restored, 1));

		// a pick on page two keeps page one, but closes the same channel there
		swipe(restored, -500);
		// On page two, cell 0 is the fifth window. Picking channel 2 there empties cell 2 on page
		// one, where channel 2 was, and leaves channel 3 in cell 3.
		pick(again, restored, 0, "Default", "Warehouse NVR", "Channel 2");
		until(() -> plays(restored, 0, "Warehouse NVR,CH2"));
		swipe(restored, 500);
		until(() -> plays(restored, 0, "Front Door") && plays(restored, 3, "Warehouse NVR,CH3"));
		assertEquals(empty, title(restored, 2));
	}

	/**
	 * Resource id that Robolectric records for the drawable the image view currently shows.
	 */
	static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * A single touch event at (1, 1), used to press and release a PTZ button.
	 */
	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	@Test
	public void playingCellRecordsSnapsSoundsTurnsAndSwitchesStream() throws Exception {
		final Activity main = login("live2@mail.test", DOOR);
		final FrameLayoutScreenView grid = grid(main);
		pick(main, grid, 0, "Default", "Front Door");
		until(() -> plays(grid, 0, "Front Door"));
		ImageView record = (ImageView) main.findViewById(R.id.muilt_video);
		ImageView mark = grid.getScreen().get(0).getRecordStatusImg();

		// The first click starts recording: the cell's mark and the toolbar icon both change, and
		// the beginRecord toast shows. The second click stops it.
		click(record);
		assertEquals(R.drawable.ico_connect_sign_down, res(mark));
		assertEquals(R.drawable.ico_connect_record_on_muilt, res(record));
		assertEquals(main.getString(R.string.beginRecord), ShadowToast.getTextOfLatestToast());
		click(record);
		assertEquals(R.drawable.ico_connect_sign_nor, res(mark));
		final File videos = new File(Environment.getExternalStorageDirectory(), "p2p/video");
		// Stopping is expected to leave exactly one .mp4 in p2p/video; the file may appear only
		// after a delay, hence the wait.
		until(() -> videos.list() != null && videos.list().length == 1 && videos.list()[0].endsWith(".mp4"));

		click(main.findViewById(R.id.muilt_camera));
		assertEquals(main.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
		ImageInfo shot = null;
		DAO dao = new DAO(main);
		// Keeps the last row tagged "img" as the snapshot; if there is none, shot stays null and
		// the next assertion fails.
		for (ImageInfo i : dao.selectAllImage()) {
			shot = "img".equals(i.getTag()) ? i : shot;
		}
		dao.closeDB();
		assertEquals("Front Door", shot.getdName());
		// The snapshot file is named after the row's time, with a .jpeg extension, under
		// p2p/image.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "p2p/image/" + shot.getTime() + ".jpeg").isFile());

		ImageView voice = (ImageView) main.findViewById(R.id.muilt_voice);
		// The sound toggle's icon flips between on and off on each click of muilt_voiceLin.
		main.findViewById(R.id.muilt_voiceLin).performClick();
		assertEquals(R.drawable.icon_shengyin_on, res(voice));
		main.findViewById(R.id.muilt_voiceLin).performClick();
		assertEquals(R.drawable.icon_shengyin_guanbi, res(voice));

		final TextView label = (TextView) main.findViewById(R.id.muilt_playBack);
		// Each pair is a popup option id and the label string the toolbar should show once that
		// stream is chosen.
		int[][] streams = { { R.id.hdTex, R.string.pre_hd }, { R.id.fluentTex, R.string.pre_fluent }, { R.id.bdTex, R.string.pre_bd } };
		for (final int[] s : streams) {
			main.findViewById(R.id.muilt_playBackLin).performClick();
			// The quality popup is read again after each opening and must be showing before its
			// option is clicked.
			PopupWindow hdbd = ReflectionHelpers.getField(preview(main), "HDBDPop");
			assertTrue(hdbd.isShowing());
			hdbd.getContentView().findViewById(s[0]).performClick();
			until(() -> main.getString(s[1]).equals(label.getText().toString()));
		}

		PopupWindow ptz = ReflectionHelpers.getField(preview(main), "ptzPop");
		// The PTZ popup does not show while four cells are on screen; after a double tap to one
		// screen, the same click shows it.
		main.findViewById(R.id.muilt_ptzLin).performClick();
		assertFalse("PTZ is for one screen only", ptz.isShowing());
		doubleTap(grid, 0);
		main.findViewById(R.id.muilt_ptzLin).performClick();
		assertTrue(ptz.isShowing());
		Button up = (Button) ptz.getContentView().findViewById(R.id.turnTop);
		// Pressing swaps the up button's background to its pressed drawable, and releasing
		// restores the normal one.
		touch(up, MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.dvr_conttrol_up_onpress_muilt, shadowOf(up.getBackground()).getCreatedFromResId());
		touch(up, MotionEvent.ACTION_UP);
		assertEquals(R.drawable.dvr_conttrol_up_muilt, shadowOf(up.getBackground()).getCreatedFromResId());
		AppDriver.settle();
		assertEquals(main.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongLocalPasswordIsAskedCheckedAndThenPlays() throws Exception {
		AppDriver.start();
		final Activity main = AppDriver.account("live3@mail.test", "secret12");
		AppDriver.bind(DOOR, "admin", "door0000");
		final FrameLayoutScreenView grid = grid(main);
		pick(main, grid, 0, "Default", "Front Door");
		// The first password is expected to be refused with the device's message. The second one
		// has a trailing space and is expected to succeed.
		for (final String pwd : new String[] { "door9999", "door1234 " }) {
			until(() -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog && ShadowDialog.getLatestDialog().isShowing());
			final Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(main.getString(R.string.changed_account_dialog, "Front Door", DOOR), ((TextView) d.findViewById(R.id.title)).getText().toString());
			// While the dialog waits for input, the cell has not started and still shows the empty
			// title.
			assertEquals(main.getString(R.string.setPlayInfo), title(grid, 0));
			((TextView) d.findViewById(R.id.account)).setText("admin");
			((TextView) d.findViewById(R.id.password)).setText(pwd);
			d.findViewById(R.id.complete).performClick();
			assertFalse(d.isShowing());
			final String said = pwd.equals("door1234 ") ? main.getString(R.string.action_success) : "wrong device user name or password";
			AppDriver.untilToast(said);
			// allclose reconnects the cell: after the refused password this brings the dialog back
			// for the next round, and after the accepted one the cell plays.
			click(main.findViewById(R.id.muilt_allclose));
		}
		until(() -> plays(grid, 0, "Front Door"));
	}

	/**
	 * New credentials confirmed in the dialog that shows, then the screen left before the cloud answers:
	 * the late answer crashes no thread, and the dialog's fields are cleared on the UI thread.
	 */
	public static void checkOutlivesScreen(ActivityController<MainActivity> main) throws Exception {
		until(() -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// Collects the thread of each text change made after the watchers are attached. Only the
		// clearing of the two fields is expected to land here.
		final List<Thread> edits = new CopyOnWriteArrayList<Thread>();
		// The fields are filled before their watchers are added, so typing the credentials is not
		// recorded as an edit.
		for (int id : new int[] { R.id.account, R.id.password }) {
			((TextView) d.findViewById(id)).setText(id == R.id.account ? "admin" : "door1234");
			((TextView) d.findViewById(id)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					edits.add(Thread.currentThread());
				}
			});
		}
		final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// Exceptions uncaught on any thread are collected instead of ending the run; the previous
		// handler is put back in finally.
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// The line AppDriver prints once it has answered the credential check, keyed by the
		// session cookie stored in preferences.
		final String answered = "(checkDeviceLocalUserPwd) sid=" + PfContext.application.getPreference("cookie") + " ";
		try {
			// the cloud stand-in answers under its own lock: not before this one is let go
			synchronized (ReflectionHelpers.getStaticField(AppDriver.class, "server")) {
				// Confirming and destroying the activity both happen while the server's monitor is
				// held, so the answer can only arrive after the screen is gone.
				d.findViewById(R.id.complete).performClick();
				main.pause().stop().destroy();
			}
			// Waits for the answer, then sleeps 500 ms of real time for background handling and
			// settles the looper to run what it posted.
			until(() -> AppDriver.printed(answered));
			Thread.sleep(500);
			AppDriver.settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		assertEquals("[]", crashes.toString());
		// Exactly two edits, the account and password fields being cleared, both made on the
		// test's own thread, which is where Robolectric runs the main looper.
		assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), edits);
	}

	@Test
	public void credentialCheckAnsweredAfterTheScreenLeft() throws Exception {
		ActivityController<MainActivity> main = ShellTest.main();
		AppDriver.account("live4@mail.test", "secret12");
		AppDriver.bind(DOOR, "admin", "door0000");
		// back to this screen's live view from another tab (the login opened a second main screen)
		for (int id : new int[] { R.id.leftPlayBackLin, R.id.leftPreViewLin }) {
			main.get().findViewById(id).performClick();
			AppDriver.settle();
		}
		// DOOR is bound with a password the wrong-password tests show is refused, so this pick
		// raises the dialog that checkOutlivesScreen waits for.
		pick(main.get(), grid(main.get()), 0, "Default", "Front Door");
		checkOutlivesScreen(main);
	}
}
