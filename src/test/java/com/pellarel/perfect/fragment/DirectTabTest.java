/*
 * Robolectric tests of the direct tab's RTSP device list. They open the tab, tap the first screen
 * cell's add button and build the device list activity from the intent that tap starts. Devices
 * are added by typing fields or by ticking search results, then edited and deleted, and the stored
 * names are read back through the list's DAO. Picked devices are handed to the main activity as an
 * activity result, and the screen grid is then expected to play them. Helpers read the latest
 * toast, list stored names, long-press a list row, tick a search row and drive the list through
 * stop and restart as when a screen above it closes.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.rtsp.VideoDeviceListActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.ShellTest;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.pellarel.perfect.AppDriver.next;
import static com.pellarel.perfect.AppDriver.type;
import static com.pellarel.perfect.AppDriver.until;
import static com.pellarel.perfect.fragment.LivePreviewTest.plays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The direct tab (DirectFragment) with its local RTSP device list, against the camera stand-in. */
public class DirectTabTest extends AppTest {
	static String toast() {
		// ShadowToast is not reset here, so a step that raises no toast would read an earlier one.
		return ShadowToast.getTextOfLatestToast();
	}

	static List<String> names(VideoDeviceListActivity list) {
		List<String> l = new ArrayList<String>();
		// Reads the DAO, not the list view, so the names show what was stored even when the list
		// has not redrawn.
		for (RtspDeviceInfo d : list.getDao().getRtspDevices()) {
			l.add(d.getDeviceName());
		}
		return l;
	}

	/** Long press on the list row at the flat position, then the row that shows edit and delete. */
	static View longPress(final ExpandableListView lv, int flat) throws Exception {
		// Calls the long-click listener directly with a null view, using the flat position as both
		// position and id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, flat, flat);
		// A one-element array lets the lambda hand out the row it finds.
		final View[] row = new View[1];
		until(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				// Keeps the last child whose select_layout is visible; the condition holds once
				// any row shows its edit and delete panel.
				row[0] = lv.getChildAt(i).findViewById(R.id.select_layout).getVisibility() == View.VISIBLE ? lv.getChildAt(i) : row[0];
			}
			return row[0] != null;
		});
		return row[0];
	}

	/** Ticks the LAN search result with that name. */
	static void check(ListView found, String name) {
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			// Binds a fresh row for each adapter position, with no convertView, and ticks its
			// checkbox when the name matches. Rows without a name view fail the null check and are
			// skipped.
			View row = found.getAdapter().getView(i, null, found);
			TextView t = (TextView) row.findViewById(R.id.searchDeviceName);
			if (t != null && name.equals(t.getText().toString())) {
				((CheckBox) row.findViewById(R.id.adddevice)).setChecked(true);
			}
		}
	}

	static void back(ActivityController<VideoDeviceListActivity> c) {
		// Pauses and stops the list, then restarts it up to resumed, as when the add or edit
		// screen above it closes, and then settles pending work.
		c.pause().stop().restart().start().resume();
		AppDriver.settle();
	}

	@Test
	public void rtspDevicesAddedByHandAndSearchEditedDeletedAndPlayed() throws Exception {
		Activity main = AppDriver.start();
		main.findViewById(R.id.leftDirectLin).performClick();
		AppDriver.settle();
		DirectFragment direct = (DirectFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DirectFragment");
		final FrameLayoutScreenView grid = (FrameLayoutScreenView) direct.getView().findViewById(R.id.screen_frame);
		// The intent this tap starts is kept in in, because the list's result is later delivered
		// to the main activity with it.
		grid.getScreen().get(0).getAddActionImg().performClick();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// setup takes the list up to resumed; lc is the controller that back later cycles.
		ActivityController<VideoDeviceListActivity> lc = Robolectric.buildActivity(VideoDeviceListActivity.class, in).setup();
		VideoDeviceListActivity list = lc.get();
		list.findViewById(R.id.preview_button).performClick();
		// Preview with nothing chosen only toasts the no-device text.
		assertEquals(list.getString(R.string.no_device), toast());

		list.findViewById(R.id.title_more).performClick();
		Activity add = next();
		// The fields are filled in an order that trips each check in turn: no channel, then a
		// channel of 65, then no IP address.
		type(add, R.id.rtspName, "Garage");
		type(add, R.id.rtspPort, "8557");
		type(add, R.id.rtspUser, "viewer");
		type(add, R.id.rtspUserPwd, "garage42");
		add.findViewById(R.id.rtspSave).performClick();
		assertEquals(add.getString(R.string.rtspChann), toast());
		// A channel of 65 is refused as soon as it is typed: the toast shows and the field is
		// emptied.
		type(add, R.id.channInput, "65");
		assertEquals(add.getString(R.string.inputchannel), toast());
		assertEquals("", ((TextView) add.findViewById(R.id.channInput)).getText().toString());
		type(add, R.id.channInput, "1");
		add.findViewById(R.id.rtspSave).performClick();
		assertEquals(add.getString(R.string.rtspInputError), toast());
		type(add, R.id.rtspIp, "127.0.0.1");
		add.findViewById(R.id.rtspSave).performClick();
		assertTrue(add.isFinishing());
		back(lc);

		list.findViewById(R.id.title_more).performClick();
		add = next();
		add.findViewById(R.id.searchTitle).performClick();
		add.findViewById(R.id.searchBtn).performClick();
		final ListView found = (ListView) add.findViewById(R.id.searchEqups);
		// More than four search rows must be listed before both named cameras are ticked.
		until(() -> found.getAdapter() != null && found.getAdapter().getCount() > 4);
		check(found, "Warehouse NVR");
		check(found, "Front Door");
		add.findViewById(R.id.rtspSave).performClick();
		back(lc);
		// The hand-added camera comes first, then the two ticked search results.
		assertEquals("[Garage, Warehouse NVR, Front Door]", names(list).toString());

		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.listview);
		// Expands group 1 so that its children take flat positions. Flat position 6 then reaches
		// the row the assertion names, below the open group.
		lv.performItemClick(null, 1, 1);
		View row = longPress(lv, 6);
		assertEquals("the device below the open group", "Front Door", ((TextView) row.findViewById(R.id.device_text)).getText());
		row.findViewById(R.id.editor_button).performClick();
		Activity edit = next();
		assertEquals("127.0.0.1", ((TextView) edit.findViewById(R.id.rtspIp)).getText().toString());
		// The edit screen is prefilled from the stored row, including the single channel a
		// searched camera is saved with.
		assertEquals("a searched camera has one channel", "1", ((TextView) edit.findViewById(R.id.channInput)).getText().toString());
		// A channel of 0 is refused with the same toast as a missing channel.
		type(edit, R.id.channInput, "0");
		edit.findViewById(R.id.rtspSave).performClick();
		assertEquals(edit.getString(R.string.rtspChann), toast());
		type(edit, R.id.channInput, "1");
		type(edit, R.id.rtspName, "Porch");
		edit.findViewById(R.id.rtspSave).performClick();
		assertEquals(edit.getString(R.string.updateSuccess), toast());
		back(lc);
		assertEquals("[Garage, Warehouse NVR, Porch]", names(list).toString());
		// The group is expanded again after back, so that flat position 6 reaches the renamed row
		// again.
		lv.performItemClick(null, 1, 1);
		longPress(lv, 6).findViewById(R.id.del_button).performClick();
		assertEquals("[Garage, Warehouse NVR]", names(list).toString());

		// These three clicks choose what to preview. The plays checks below show the result:
		// Garage on cell 0 and Warehouse NVR channel 2 on cell 1.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		lv.performItemClick(null, 3, 1);
		list.findViewById(R.id.preview_button).performClick();
		// The two activities are built separately, so the list's result code and intent are passed
		// to the main activity by hand with the request intent.
		shadowOf(main).receiveResult(in, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		final String sd = main.getString(R.string.streamBd), hd = main.getString(R.string.streamHd);
		// Both cells start on the SD label. Selecting cell 0 and tapping hdTex switches only that
		// cell to HD; bdTex puts it back while cell 1 stays on SD.
		until(() -> plays(grid, 0, "Garage," + sd) && plays(grid, 1, "Warehouse NVR,CH2," + sd));
		grid.getScreen().get(0).getVideoLayout().performClick();
		direct.getView().findViewById(R.id.hdTex).performClick();
		until(() -> plays(grid, 0, "Garage," + hd));
		direct.getView().findViewById(R.id.bdTex).performClick();
		until(() -> plays(grid, 0, "Garage," + sd) && plays(grid, 1, "Warehouse NVR,CH2," + sd));
	}

	@Test
	public void backupOfADirectPickStillConnectsDirectly() throws Exception {
		// The backup of a direct pick must keep the direct flag, port, private server and private
		// credentials.
		RtspDeviceInfo d = new RtspDeviceInfo();
		d.setDeviceIp("192.168.1.64");
		d.setDevicePort(554);
		ChooseItem c = d.toConnetcinfo().toChooseItem();
		c.setPrivateName("admin");
		c.setPrivatePwd("cam12345");
		ChooseItem b = c.getBackUp();
		// The five values are joined into one string per copy, so a mismatch shows all of them at
		// once.
		assertEquals(c.isDirect() + " " + c.getPort() + " " + c.getPrivateServer() + " " + c.getPrivateName() + " " + c.getPrivatePwd(),
				b.isDirect() + " " + b.getPort() + " " + b.getPrivateServer() + " " + b.getPrivateName() + " " + b.getPrivatePwd());
	}

	/** The direct tab's device list, opened from the first cell's add button. */
	static ActivityController<VideoDeviceListActivity> deviceList(Activity main) throws Exception {
		main.findViewById(R.id.leftDirectLin).performClick();
		AppDriver.settle();
		DirectFragment direct = (DirectFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DirectFragment");
		((FrameLayoutScreenView) direct.getView().findViewById(R.id.screen_frame)).getScreen().get(0).getAddActionImg().performClick();
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(VideoDeviceListActivity.class, in).setup();
	}

	@Test
	public void rtspNumbersTooLongShowTheInputErrorAndSearchRowsKeepTheirOwnTicks() throws Exception {
		// Eleven nines is more than the largest int, 2147483647. Each number field is fed that
		// value to check that the overflow is refused, not saved.
		ActivityController<VideoDeviceListActivity> lc = deviceList(AppDriver.start());
		VideoDeviceListActivity list = lc.get();
		list.findViewById(R.id.title_more).performClick();
		Activity add = next();
		// The channel field refuses the value as it is typed and clears itself, as it did for 65.
		type(add, R.id.channInput, "99999999999");
		assertEquals(add.getString(R.string.inputchannel), toast());
		assertEquals("", ((TextView) add.findViewById(R.id.channInput)).getText().toString());
		type(add, R.id.rtspName, "Garage");
		type(add, R.id.rtspIp, "127.0.0.1");
		type(add, R.id.channInput, "1");
		// An oversized port is only caught on save, with the input error toast, and the screen
		// stays open.
		type(add, R.id.rtspPort, "99999999999");
		add.findViewById(R.id.rtspSave).performClick();
		assertEquals(add.getString(R.string.rtspInputError), toast());
		assertFalse(add.isFinishing());
		type(add, R.id.rtspPort, "8557");
		add.findViewById(R.id.rtspSave).performClick();
		assertTrue(add.isFinishing());
		back(lc);

		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.listview);
		longPress(lv, 0).findViewById(R.id.editor_button).performClick();
		Activity edit = next();
		type(edit, R.id.rtspPort, "99999999999");
		edit.findViewById(R.id.rtspSave).performClick();
		assertEquals(edit.getString(R.string.rtspInputError), toast());
		type(edit, R.id.rtspPort, "8557");
		// On the edit screen an oversized channel is reported on save with the channel toast
		// instead.
		type(edit, R.id.channInput, "99999999999");
		edit.findViewById(R.id.rtspSave).performClick();
		assertEquals(edit.getString(R.string.rtspChann), toast());
		assertFalse(edit.isFinishing());

		list.findViewById(R.id.title_more).performClick();
		add = next();
		add.findViewById(R.id.searchTitle).performClick();
		add.findViewById(R.id.searchBtn).performClick();
		final ListView found = (ListView) add.findViewById(R.id.searchEqups);
		until(() -> found.getAdapter() != null && found.getAdapter().getCount() > 4);
		// The search list's adapter is a HeaderViewListAdapter, so the wrapped adapter is used to
		// address camera rows without header offsets.
		ListAdapter rows = ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
		// One row view is bound to camera 0 and ticked, then rebound to camera 1 and back to
		// camera 0. Each camera must keep its own tick, not the recycled view's.
		View row = rows.getView(0, null, found);
		((CheckBox) row.findViewById(R.id.adddevice)).setChecked(true);
		CheckBox box = (CheckBox) rows.getView(1, row, found).findViewById(R.id.adddevice);
		assertFalse("a row scrolled onto the next camera", box.isChecked());
		box.setChecked(true);
		assertTrue("the row back on the first camera", ((CheckBox) rows.getView(0, row, found).findViewById(R.id.adddevice)).isChecked());
		add.findViewById(R.id.rtspSave).performClick();
		back(lc);
		// The two ticked cameras follow Garage in search-row order.
		assertEquals("[Garage, Front Door, Warehouse NVR]", names(list).toString());
	}

	@Test
	public void credentialCheckAnsweredAfterTheScreenLeft() throws Exception {
		ActivityController<MainActivity> c = ShellTest.main();
		Activity main = c.get();
		ActivityController<VideoDeviceListActivity> lc = deviceList(main);
		VideoDeviceListActivity list = lc.get();
		list.findViewById(R.id.title_more).performClick();
		Activity add = next();
		// a camera of the stand-in, with a wrong password
		String[] values = { "Garage", "8557", "viewer", "garage00", "1", "127.0.0.1" };
		int[] ids = { R.id.rtspName, R.id.rtspPort, R.id.rtspUser, R.id.rtspUserPwd, R.id.channInput, R.id.rtspIp };
		// The two arrays are parallel: each value goes into the field with the same index.
		for (int i = 0; i < ids.length; i++) {
			type(add, ids[i], values[i]);
		}
		add.findViewById(R.id.rtspSave).performClick();
		back(lc);
		((ExpandableListView) list.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		list.findViewById(R.id.preview_button).performClick();
		// lc.getIntent is the intent that started the list, and it serves as the request the
		// result answers.
		shadowOf(main).receiveResult(lc.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		LivePreviewTest.checkOutlivesScreen(c);
	}
}
