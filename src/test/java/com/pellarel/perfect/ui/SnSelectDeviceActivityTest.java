/*
 * Robolectric tests of the channel picker for a recorder logged in by serial number. The helpers
 * find a visible view, read the tree list's adapter, click a channel row built from that adapter,
 * and press play to read back the ChooseItem list from the result intent. The first test runs the
 * whole loop: the multi-view preview closes a window and opens the picker with the channels still
 * playing, then takes the picker's result back and plays the chosen channel. The second saves one
 * recorder per model and opens the picker directly to check channel counts and the sixteen-item
 * cap.
 */
package com.pellarel.perfect.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pellarel.perfect.AppDriver.until;
import static com.pellarel.perfect.fragment.SnLoginFragmentTest.login;
import static com.pellarel.perfect.fragment.SnLoginFragmentTest.snTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing channels of the SN-logged recorder for its preview. */
public class SnSelectDeviceActivityTest extends AppTest {
	/**
	 * Depth-first, parent before children, it returns the first view with this id that is shown,
	 * or null; a hidden match is passed over but its children are still searched.
	 */
	static View shown(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		// The loop runs only for a ViewGroup; for a leaf view the condition fails at once and the
		// method returns null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Group 0 is the recorder and its children are its channels, as the tests read the adapter.
	 */
	static ExpandableListAdapter list(Activity ssd) {
		return ((ExpandableListView) ssd.findViewById(R.id.listview_tree)).getExpandableListAdapter();
	}

	/**
	 * The row is built fresh from the adapter, with no convert view, so the click reaches the
	 * adapter's own listener without a laid-out list row.
	 */
	static void tap(Activity ssd, int child) {
		ExpandableListView l = (ExpandableListView) ssd.findViewById(R.id.listview_tree);
		list(ssd).getChildView(0, child, false, null, l).findViewById(R.id.device_layout).performClick();
	}

	/**
	 * Call this only after all taps: it presses play, requires RESULT_OK, and reads the list
	 * stored under "devices" in the bundle extra also named "devices".
	 */
	@SuppressWarnings("unchecked")
	static List<ChooseItem> chosen(Activity ssd) {
		ssd.findViewById(R.id.play_action).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(ssd).getResultCode());
		return (List<ChooseItem>) shadowOf(ssd).getResultIntent().getBundleExtra("devices").getSerializable("devices");
	}

	@Test
	public void channelsOfTheRecorder() throws Exception {
		Activity spv = AppDriver.open(login(snTab(), "1000000000002", "admin", "nvr4pass"));
		// all four channels play; close the first, then add to its window
		until(() -> AppDriver.texts(spv).contains("Warehouse NVR,CH4"));
		spv.findViewById(R.id.muilt_scloeLin).performClick();
		AppDriver.settle();
		shown(spv.getWindow().getDecorView(), R.id.add_video_img).performClick();
		Intent in = shadowOf(spv).getNextStartedActivityForResult().intent;
		// Indices are zero-based (CH1 is 0), so CH2 to CH4 are still playing and the picker is
		// told not to offer them again.
		assertEquals(Arrays.asList(1, 2, 3), in.getIntegerArrayListExtra("playings"));
		Activity ssd = AppDriver.open(in);
		ExpandableListAdapter a = list(ssd);
		assertEquals("[Warehouse NVR, [Online] NVR-4]", AppDriver.texts(a.getGroupView(0, false, null, null)).toString());
		assertEquals(4, a.getChildrenCount(0));
		// Child index 3 shows "channel 4", which confirms the one-off labels.
		assertEquals("[channel 4]", AppDriver.texts(a.getChildView(0, 3, false, null, null)).toString());
		// Channel index 1 is among the playing ones, so the tap only raises a toast and play stays
		// disabled because nothing is chosen.
		tap(ssd, 1);
		assertEquals(ssd.getString(R.string.device_isplay), ShadowToast.getTextOfLatestToast());
		assertFalse(ssd.findViewById(R.id.play_action).isEnabled());
		tap(ssd, 0);
		assertTrue(ssd.findViewById(R.id.play_action).isEnabled());
		List<ChooseItem> c = chosen(ssd);
		assertEquals(1, c.size());
		// The mode is the zero-based channel index, so 0 means CH1.
		assertEquals(0, c.get(0).getMode());
		// The picker's result is passed back to the preview, which then plays CH1 in the freed
		// window.
		shadowOf(spv).receiveResult(in, shadowOf(ssd).getResultCode(), shadowOf(ssd).getResultIntent());
		until(() -> AppDriver.texts(spv).contains("Warehouse NVR,CH1"));
	}

	/**
	 * Saves an online recorder of the given model as the "sndevice" business data that the picker
	 * reads, then launches the picker. With no varargs, "playings" is an empty list.
	 */
	static Activity open(int model, Integer... playing) throws Exception {
		PfContext.application.saveBusinessDate("sndevice", EqupInfo.parse(new JSONObject().put("device_id", "1000000000002")
				.put("device_modle", "" + model).put("if_online", "1")));
		Intent in = new Intent(PfContext.application, SNSelectDeviceActivity.class);
		in.putIntegerArrayListExtra("playings", new ArrayList<Integer>(Arrays.asList(playing)));
		return Robolectric.buildActivity(SNSelectDeviceActivity.class, in).setup().get();
	}

	/** The channel count comes from the model number; "all" takes up to 16 channels that are not playing. */
	@Test
	public void channelCountFromModelAndAtMostSixteen() throws Exception {
		AppDriver.services();
		// Each pair is {model, expected channel count}; for example, model 2350 must list 24
		// channels.
		int[][] models = { { 1005, 1 }, { 2000, 4 }, { 2050, 4 }, { 4050, 4 }, { 2150, 8 }, { 4150, 8 }, { 2250, 16 },
				{ 4250, 16 }, { 2350, 24 }, { 2450, 32 }, { 4450, 32 }, { 4350, 25 }, { 4550, 25 }, { 4650, 9 },
				{ 4750, 36 }, { 4850, 64 }, { 4950, 4 } };
		for (int[] m : models) {
			assertEquals("model " + m[0], m[1], list(open(m[0])).getChildrenCount(0));
		}
		// A 24-channel recorder where index 3 is already playing.
		Activity ssd = open(2350, 3);
		// The group's choose image selects "all": free channels are taken in order, skipping 3,
		// until sixteen are chosen, which is indices 0 to 2 and then 4 to 16.
		list(ssd).getGroupView(0, false, null, null).findViewById(R.id.nvr_choose_img).performClick();
		// Rows 20 and 21 lie past the cap. The latest toast must be the sixteen-limit message, and
		// the list read below shows that neither row was added.
		tap(ssd, 20);
		tap(ssd, 21);
		assertEquals(ssd.getString(R.string.add_sixten_is), ShadowToast.getTextOfLatestToast());
		List<Integer> modes = new ArrayList<Integer>();
		for (ChooseItem c : chosen(ssd)) {
			modes.add(c.getMode());
		}
		assertEquals(Arrays.asList(0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16), modes);
	}
}
