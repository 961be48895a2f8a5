package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;
import com.xc.hdscreen.view.ScalePanel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Calendar.DAY_OF_YEAR;
import static java.util.Calendar.HOUR_OF_DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The playback tab of the main screen, from the device picker to the record stream and its time ruler. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTabTest {

	@BeforeClass
	public static void cloud() throws Exception {
		AppDriver.cloud();
	}

	@Before
	public void fresh() throws Exception {
		AppDriver.freshCloud();
	}

	public interface Check {
		boolean ok();
	}

	/** Runs the main looper, its clock going with real time, until the check holds. */
	public static void until(Check c) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !c.ok(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Binds the camera to the logged-in account as the app does. */
	static void bind(String id, String pwd) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("device_id", id);
		p.put("local_user", "admin");
		p.put("local_pwd", pwd);
		final String[] got = { "" };
		HttpInferaceFactory.getPostResponse(PfContext.actionBindDeviceUrl, p, new HttpInferaceFactory.postCallBack() {
			public void responseSuccess(String r) {
				got[0] = r;
			}

			public void responseError(int code) {
			}
		});
		assertTrue(got[0], got[0].contains("\"code\":0"));
	}

	/** Clicks the view id in the first row of the list that shows the text. */
	static void tap(ListView list, String text, int id) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
				list.getChildAt(i).findViewById(id).performClick();
				AppDriver.settle();
				return;
			}
		}
		fail(text);
	}

	static List<TVideoFile> marks(ScalePanel ruler) {
		return ReflectionHelpers.getField(ruler, "data");
	}

	static Calendar at(ScalePanel ruler) {
		return ReflectionHelpers.getField(ruler, "calendar");
	}

	static int icon(View tab, int id) {
		return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static int second(Calendar c) {
		return c.get(HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	/** The last day before today on that weekday. */
	static Calendar last(int weekday) {
		Calendar c = Calendar.getInstance();
		do {
			c.add(Calendar.DAY_OF_MONTH, -1);
		} while (c.get(Calendar.DAY_OF_WEEK) != weekday);
		return c;
	}

	static void pickDate(View tab, Calendar day) {
		tab.findViewById(R.id.muilt_dataLin).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	@Test
	public void playbackTab() throws Exception {
		Activity main = AppDriver.start();
		AppDriver.account("playback1@mail.test", "secret12");
		bind("1000000000001", "door1234");
		bind("1000000000002", "nvr4pass");
		main.findViewById(R.id.leftPlayBackLin).performClick();
		AppDriver.settle();
		View tab = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("PlayBackFragment").getView();
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) tab.findViewById(R.id.back_screen_layout);
		final ScalePanel ruler = (ScalePanel) tab.findViewById(R.id.scalePanel);

		grid.getScreen().get(0).getAddActionImg().performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity picker = AppDriver.open(pick);
		ListView list = (ListView) picker.findViewById(R.id.listview_tree);
		tap(list, "Default", R.id.group_layout);
		tap(list, "Front Door", R.id.device_layout);
		tap(list, "Warehouse NVR", R.id.device_layout);
		tap(list, "channel 2", R.id.device_layout);
		picker.findViewById(R.id.play_action).performClick();
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// today's recordings of the door camera come back, the ruler marks them and follows the stream
		until(() -> grid.isChoosePlaying() && marks(ruler) != null);
		final int today = Calendar.getInstance().get(DAY_OF_YEAR);
		assertEquals(3, marks(ruler).size());
		assertEquals(today, marks(ruler).get(0).startTime.get(DAY_OF_YEAR));
		assertEquals(5400, second(marks(ruler).get(0).endTime));
		until(() -> grid.getBackPlayNowTime() != null && at(ruler).equals(grid.getBackPlayNowTime()));
		assertEquals(today, at(ruler).get(DAY_OF_YEAR));
		assertTrue(second(at(ruler)) < 5400);

		// dragging the ruler 9 hours on seeks the stream there
		float w = ruler.getWidth(), x = w / 2 - 4.5f * w;
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
		final long dragged = at(ruler).getTimeInMillis();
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
		PopupWindow quality = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		quality.getContentView().findViewById(R.id.bdTex).performClick();
		assertFalse(grid.isRecording());
		until(() -> grid.getStream() == 1);

		// the NVR channel's window on a Saturday (no recordings), then on a Wednesday
		grid.getScreen().get(1).getVideoLayout().performClick();
		pickDate(tab, last(Calendar.SATURDAY));
		until(() -> main.getString(R.string.norecord).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(marks(ruler) == null || marks(ruler).isEmpty());
		assertFalse(grid.isPlayingAndLoading(2));
		final Calendar wednesday = last(Calendar.WEDNESDAY);
		pickDate(tab, wednesday);
		until(() -> grid.isChoosePlaying() && marks(ruler) != null && !marks(ruler).isEmpty());
		assertEquals(3, marks(ruler).size());
		assertEquals(wednesday.get(DAY_OF_YEAR), marks(ruler).get(0).startTime.get(DAY_OF_YEAR));
		assertEquals(25200, second(marks(ruler).get(0).startTime));
		// a date for an empty window plays nothing there
		grid.getScreen().get(2).getVideoLayout().performClick();
		pickDate(tab, wednesday);
		assertFalse(grid.isPlayingAndLoading(4));

		// close the NVR's window, then all, then reconnect: the door camera comes back alone
		grid.getScreen().get(1).getVideoLayout().performClick();
		tab.findViewById(R.id.muilt_scloeLin).performClick();
		assertFalse(grid.isPlayingAndLoading(2));
		assertTrue(grid.isPlaying());
		tab.findViewById(R.id.muilt_allclose).performClick();
		assertFalse(grid.isPlaying());
		assertEquals(R.drawable.icon_connall_selector, icon(tab, R.id.muilt_allclose));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		tab.findViewById(R.id.muilt_allclose).performClick();
		assertEquals(R.drawable.smore_close_btn, icon(tab, R.id.muilt_allclose));
		until(grid::isPlayingBest);
		assertTrue(grid.isPlayingAndLoading(1));
		assertFalse(grid.isPlayingAndLoading(2));
	}
}
