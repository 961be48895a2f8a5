/*
 * Opens the SN device screen as the SN login would and checks live channels, replacing a closed
 * channel through the picker, switching to playback and back, PTZ, a wrong password and a missing
 * device. open fetches the cloud's record for an id, sets the camera's user and the given
 * password, stores the record as "sndevice" and starts SNPreViewActivity. tab returns the view of
 * the fragment in sn_content, where the player grid and the time ruler are. One test points the
 * camera data at an edited temporary file through a system property, and that property is cleared
 * after every test.
 */
package com.pellarel.perfect.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;
import com.xc.hdscreen.view.ScalePanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.Cameras;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SN device screen as the SN login opens it: live channels, more channels, playback, wrong credentials. */
public class SnPreviewTest extends AppTest {
	private static final String NVR = "1000000000002";

	@After
	public void stockCameras() {
		// Clearing the property limits the edited camera file to the test that set it.
		System.clearProperty("standin.cameras");
	}

	/** What the SN login hands on: the cloud's record of the device, with the typed credentials. */
	private static Activity open(String id, String pwd, boolean fromVr) throws Exception {
		AppDriver.services();
		// The device record comes from the cloud by id; only the local user and password are set
		// here.
		String reply = AppDriver.post(PfContext.actionGetDeviceInfoByDidUrl, "device_id", id);
		EqupInfo info = EqupInfo.parse(new JSONObject(reply).getJSONObject("data"));
		info.setLocalUser(Cameras.find(id).user);
		info.setLocalPwd(pwd);
		PfContext.application.saveBusinessDate("sndevice", info);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SNPreViewActivity.class);
		// When fromVr is set, the same record is also passed as the "vr_back" extra.
		return AppDriver.open(fromVr ? in.putExtra("vr_back", info) : in);
	}

	private static View tab(Activity sn) {
		return ((FragmentActivity) sn).getSupportFragmentManager().findFragmentById(R.id.sn_content).getView();
	}

	/** Each window, chosen in turn, plays. */
	private static void allPlay(FrameLayoutScreenView grid) throws Exception {
		// a click within 250 ms of the last one on that window is a double click (one window)
		Thread.sleep(250);
		// Chooses windows 0 to 3 in turn and waits for each chosen window to play. Here until
		// waits for the window to exist and returns it.
		for (int i = 0; i < 4; i++) {
			final int n = i;
			until(() -> grid.getScreen().get(n)).getVideoLayout().performClick();
			until(grid::isChoosePlaying);
		}
	}

	@Test
	public void snPreview() throws Exception {
		// the NVR records every day here (the stock data: weekdays only), so today has recordings whatever the day
		JSONObject all = new JSONObject(new String(Files.readAllBytes(new File("stubs/cameras.json").toPath()), "UTF-8"));
		JSONArray cams = all.getJSONArray("cameras");
		for (int i = 0; i < cams.length(); i++) {
			cams.getJSONObject(i).remove("days");
		}
		File f = File.createTempFile("cameras", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), all.toString().getBytes("UTF-8"));
		// The property is set before the screen opens, so the cameras are read from the edited
		// file.
		System.setProperty("standin.cameras", f.getPath());
		final Activity sn = open(NVR, "nvr4pass", false);
		View tab = tab(sn);
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) tab.findViewById(R.id.back_screen_layout);
		final ScalePanel ruler = (ScalePanel) tab.findViewById(R.id.scalePanel);
		allPlay(grid);
		assertTrue(AppDriver.texts(sn).containsAll(Arrays.asList("Warehouse NVR,CH1", "Warehouse NVR,CH4")));
		// In live mode the second row of windows is shown and the time ruler is hidden.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.screenLin2).getVisibility());
		assertEquals(View.GONE, ruler.getVisibility());

		// channel 4's window closed, its "+" offers the channels not playing
		tab.findViewById(R.id.muilt_scloeLin2).performClick();
		assertFalse(grid.isPlayingAndLoading(8));
		grid.getScreen().get(3).getAddActionImg().performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The picker gets the windows still playing, 0, 1 and 2, so only the fourth is offered.
		assertEquals(new ArrayList<Integer>(Arrays.asList(0, 1, 2)), pick.getIntegerArrayListExtra("playings"));
		Activity picker = AppDriver.open(pick);
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.listview_tree);
		list.expandGroup(0);
		// With group 0 expanded, position 4 of the tree holds channel 4.
		View row = DevicesJobsTest.row(list, 4);
		assertTrue(AppDriver.texts(row).contains("channel 4"));
		row.findViewById(R.id.device_layout).performClick();
		picker.findViewById(R.id.play_action).performClick();
		// The picker's result is handed back to the SN screen by hand, since the test opened the
		// picker itself.
		shadowOf(sn).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		allPlay(grid);

		// the title button: playback of today's recordings, then live again
		sn.findViewById(R.id.title_right).performClick();
		assertEquals(View.VISIBLE, ruler.getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.screenLin2).getVisibility());
		// Playback is ready once the chosen window plays and the ruler's private "data" list, read
		// by reflection, is set.
		until(() -> grid.isChoosePlaying() && ReflectionHelpers.getField(ruler, "data") != null);
		List<TVideoFile> marks = ReflectionHelpers.getField(ruler, "data");
		// Three recordings are expected, and the first falls on today's day of the year, because
		// every camera now records every day.
		assertEquals(3, marks.size());
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), marks.get(0).startTime.get(Calendar.DAY_OF_YEAR));
		sn.findViewById(R.id.title_right).performClick();
		assertEquals(View.GONE, ruler.getVisibility());
		allPlay(grid);
		// Back in live mode, the grid has no playback time.
		assertNull(grid.getBackPlayNowTime());
	}

	@Test
	public void ptzButtonsReachTheCamera() throws Exception {
		final Activity sn = open("1000000000005", "demo", false);
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) tab(sn).findViewById(R.id.back_screen_layout);
		until(grid::isChoosePlaying);
		tab(sn).findViewById(R.id.muilt_ptzLin).performClick();
		View zoom = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.enlarge);
		// A touch down on the zoom button sends the command. This camera refuses it, which the
		// screen shows as a not_support toast.
		zoom.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		until(() -> sn.getString(R.string.not_support).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wrongCredentialsEndTheScreen() throws Exception {
		Activity sn = open(NVR, "wrong", false);
		// A wrong password makes the screen finish and toast username_error.
		until(sn::isFinishing);
		assertEquals(sn.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fromTheVrPlayerTheTitleButtonGoesBack() throws Exception {
		Activity sn = open("1000000000003", "fish5678", true);
		// Opened from the VR player, the screen starts with the ruler shown. The title button then
		// finishes the screen instead of switching modes, and the ruler stays shown.
		assertEquals(View.VISIBLE, tab(sn).findViewById(R.id.scalePanel).getVisibility());
		sn.findViewById(R.id.title_right).performClick();
		assertTrue(sn.isFinishing());
		assertEquals(View.VISIBLE, tab(sn).findViewById(R.id.scalePanel).getVisibility());
	}

	/** Opened with no device handed on and none stored: the screen closes, and its end does not crash either. */
	@Test
	public void withoutADeviceTheScreenCloses() throws Exception {
		AppDriver.services();
		ActivityController<SNPreViewActivity> c = Robolectric.buildActivity(SNPreViewActivity.class).setup();
		assertTrue(c.get().isFinishing());
		// The full pause, stop and destroy sequence runs after the screen has already finished.
		c.pause().stop().destroy();
	}
}
