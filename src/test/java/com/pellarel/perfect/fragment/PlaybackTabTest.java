/*
 * Drives the main screen's playback tab. Devices are picked into the playback grid, and the
 * ScalePanel time ruler is checked against the recordings that come back and against the stream's
 * current time. Ruler state is read from its private data list and calendar, and times are
 * compared as seconds since midnight. Other dates are chosen through the tab's DatePickerDialog
 * with last(weekday). The password tests reuse LivePreviewTest's picker and dialog helpers on the
 * playback grid.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.ShellTest;
import com.pellarel.perfect.view.ChangedDeviceAccoutInfoDialog;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;
import com.xc.hdscreen.view.ScalePanel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import static com.pellarel.perfect.AppDriver.until;
import static com.pellarel.perfect.fragment.VrFragmentTest.icon;
import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.HOUR_OF_DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback tab of the main screen, from the device picker to the record stream and its time ruler. */
public class PlaybackTabTest extends AppTest {
	/**
	 * The ruler's recording segments; the tests treat null as "no reply yet" and also allow null
	 * or an empty list when a day has no recordings.
	 */
	static List<TVideoFile> marks(ScalePanel ruler) {
		return ReflectionHelpers.getField(ruler, "data");
	}

	static Calendar at(ScalePanel ruler) {
		return ReflectionHelpers.getField(ruler, "calendar");
	}

	/**
	 * Seconds since midnight; for example 01:30:00 gives 3600 + 30 * 60 = 5400.
	 */
	static int second(Calendar c) {
		return c.get(HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	/** The last day before today on that weekday. */
	public static Calendar last(int weekday) {
		Calendar c = Calendar.getInstance();
		do {
			c.add(Calendar.DAY_OF_MONTH, -1);
		} while (c.get(Calendar.DAY_OF_WEEK) != weekday);
		return c;
	}

	static void pickDate(View tab, Calendar day) {
		tab.findViewById(R.id.muilt_dataLin).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, as updateDate expects, so the month passes through
		// unchanged.
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	@Test
	public void playbackTab() throws Exception {
		Activity main = AppDriver.start();
		AppDriver.account("playback1@mail.test", "secret12");
		AppDriver.bind("1000000000001", "admin", "door1234");
		AppDriver.bind("1000000000002", "admin", "nvr4pass");
		main.findViewById(R.id.leftPlayBackLin).performClick();
		AppDriver.settle();
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("PlayBackFragment").getView();
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) tab.findViewById(R.id.back_screen_layout);
		final ScalePanel ruler = (ScalePanel) tab.findViewById(R.id.scalePanel);

		LivePreviewTest.pick(main, grid, 0, "Default", "Front Door", "Warehouse NVR", "Channel 2");

		// today's recordings of the door camera come back, the ruler marks them and follows the stream
		until(() -> grid.isChoosePlaying() && marks(ruler) != null);
		final int today = Calendar.getInstance().get(DAY_OF_YEAR);
		// The door camera's reply for today has three segments, and the first one ends at 5400 s,
		// that is 01:30.
		assertEquals(3, marks(ruler).size());
		assertEquals(today, marks(ruler).get(0).startTime.get(DAY_OF_YEAR));
		assertEquals(5400, second(marks(ruler).get(0).endTime));
		// The ruler follows the stream's own time, and that time is still inside the first
		// segment.
		until(() -> grid.getBackPlayNowTime() != null && at(ruler).equals(grid.getBackPlayNowTime()));
		assertEquals(today, at(ruler).get(DAY_OF_YEAR));
		assertTrue(second(at(ruler)) < 5400);

		// dragging the ruler 9 hours on seeks the stream there
		float w = ruler.getWidth(), x = w / 2 - 4.5f * w;
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		final long dragged = at(ruler).getTimeInMillis();
		// The ruler first jumps to where it was dropped; it only moving on from there shows that
		// the stream resumed at that spot.
		until(() -> at(ruler).getTimeInMillis() > dragged);
		assertEquals(9, at(ruler).get(HOUR_OF_DAY));

		// one window, then four
		tab.findViewById(R.id.muilt_winLin).performClick();
		assertEquals(1, grid.getScreenSize());
		assertEquals(R.drawable.ico_connect_more_nor_muilt, icon(tab, R.id.muilt_win));
		until(() -> grid.getScreen().get(0).getGlView() != null && grid.isChoosePlaying());
		tab.findViewById(R.id.muilt_winLin).performClick();
		assertEquals(4, grid.getScreenSize());
		AppDriver.settle();

		// snapshot, sound, record; a quality change stops the recording first
		tab.findViewById(R.id.muilt_camera).performClick();
		assertEquals(main.getString(R.string.cutSucc), ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.muilt_voiceLin).performClick();
		assertEquals(R.drawable.icon_shengyin_on, icon(tab, R.id.muilt_voice));
		tab.findViewById(R.id.muilt_video).performClick();
		assertTrue(grid.isRecording());
		assertEquals(R.drawable.ico_connect_record_on_muilt, icon(tab, R.id.muilt_video));
		tab.findViewById(R.id.muilt_playBackLin).performClick();
		// The quality popup is the latest one the application showed. Choosing bdTex stops the
		// recording at once and then moves the grid to stream 1.
		PopupWindow quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		quality.getContentView().findViewById(R.id.bdTex).performClick();
		assertFalse(grid.isRecording());
		until(() -> grid.getStream() == 1);

		// the NVR channel's window on a Saturday (no recordings), then on a Wednesday
		grid.getScreen().get(1).getVideoLayout().performClick();
		pickDate(tab, last(Calendar.SATURDAY));
		AppDriver.untilToast(R.string.norecord);
		assertTrue(marks(ruler) == null || marks(ruler).isEmpty());
		assertFalse(grid.isPlayingAndLoading(2));
		final Calendar wednesday = last(Calendar.WEDNESDAY);
		pickDate(tab, wednesday);
		until(() -> grid.isChoosePlaying() && marks(ruler) != null && !marks(ruler).isEmpty());
		assertEquals(3, marks(ruler).size());
		assertEquals(wednesday.get(DAY_OF_YEAR), marks(ruler).get(0).startTime.get(DAY_OF_YEAR));
		// The Wednesday reply also has three segments; the first starts at 25200 s, that is 07:00.
		assertEquals(25200, second(marks(ruler).get(0).startTime));
		// a date for an empty window plays nothing there
		grid.getScreen().get(2).getVideoLayout().performClick();
		pickDate(tab, wednesday);
		assertFalse(grid.isPlayingAndLoading(4));

		// close the NVR's window, then all, then reconnect: the door camera comes back alone
		grid.getScreen().get(1).getVideoLayout().performClick();
		// Closing the selected NVR window leaves the door window playing.
		tab.findViewById(R.id.muilt_scloeLin).performClick();
		assertFalse(grid.isPlayingAndLoading(2));
		assertTrue(grid.isPlaying());
		// allclose stops everything and its icon turns into the connect-all icon. After idling
		// past the click guard, a second click reconnects and the icon reverts.
		tab.findViewById(R.id.muilt_allclose).performClick();
		assertFalse(grid.isPlaying());
		assertEquals(R.drawable.icon_connall_selector, icon(tab, R.id.muilt_allclose));
		AppDriver.idle(1000);
		tab.findViewById(R.id.muilt_allclose).performClick();
		assertEquals(R.drawable.smore_close_btn, icon(tab, R.id.muilt_allclose));
		until(grid::isPlayingBest);
		// Only the door comes back, because the NVR window was closed on its own before allclose.
		assertTrue(grid.isPlayingAndLoading(1));
		assertFalse(grid.isPlayingAndLoading(2));
	}

	@Test
	public void wrongLocalPasswordIsAskedAndTheTrimmedOneKept() throws Exception {
		Activity main = AppDriver.start();
		AppDriver.account("playback2@mail.test", "secret12");
		// The bound password is one the tests expect the device to refuse, which makes the dialog
		// appear after the pick.
		AppDriver.bind("1000000000001", "admin", "door0000");
		main.findViewById(R.id.leftPlayBackLin).performClick();
		AppDriver.settle();
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("PlayBackFragment").getView();
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) tab.findViewById(R.id.back_screen_layout);
		LivePreviewTest.pick(main, grid, 0, "Default", "Front Door");
		until(() -> ShadowDialog.getLatestDialog() instanceof ChangedDeviceAccoutInfoDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.account)).setText("admin ");
		((TextView) d.findViewById(R.id.password)).setText("door1234 ");
		d.findViewById(R.id.complete).performClick();
		AppDriver.untilToast(R.string.action_success);
		AppDriver.idle(1000);
		tab.findViewById(R.id.muilt_allclose).performClick();
		until(grid::isChoosePlaying);
	}

	@Test
	public void credentialCheckAnsweredAfterTheScreenLeft() throws Exception {
		// Same check as LivePreviewTest's, but with the pick made on the playback tab's grid.
		ActivityController<MainActivity> c = ShellTest.main();
		Activity main = c.get();
		AppDriver.account("playback3@mail.test", "secret12");
		AppDriver.bind("1000000000001", "admin", "door0000");
		main.findViewById(R.id.leftPlayBackLin).performClick();
		AppDriver.settle();
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("PlayBackFragment").getView();
		LivePreviewTest.pick(main, (FrameLayoutScreenView) tab.findViewById(R.id.back_screen_layout), 0, "Default", "Front Door");
		LivePreviewTest.checkOutlivesScreen(c);
	}
}
