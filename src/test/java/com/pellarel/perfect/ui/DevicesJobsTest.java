/*
 * Drives the device manager end to end against the local cloud that AppDriver serves: listing,
 * details, renaming, moving between groups, deleting, adding by QR scan, managing groups and
 * picking devices for the preview. Before each test, loggedIn signs up a fresh account and binds
 * three cameras by posting straight to the cloud. Helpers lay list views out at a fixed size so
 * their rows exist, click rows as a tap would, and wait with until while the main looper runs.
 * replied and step instead hold the main looper still, so a test can see a worker's reply queued
 * before the screen handles it.
 */
package com.pellarel.perfect.ui;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.view.playMode.player.FrameLayoutScreenView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Cameras;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.pellarel.perfect.AppDriver.next;
import static com.pellarel.perfect.AppDriver.post;
import static com.pellarel.perfect.AppDriver.until;
import static com.pellarel.perfect.AppDriver.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device manager's jobs, from the menu of a logged-in app against the cloud stand-in. */
public class DevicesJobsTest extends AppTest {
	/**
	 * FISH is not bound by loggedIn, so the add tests can bind it by scan. The other three are
	 * bound with the password that Cameras.find gives for their id.
	 */
	public static final String DOOR = "1000000000001", NVR = "1000000000002", FISH = "1000000000003", YARD = "1000000000006";
	private static int n;
	private Activity main;

	/** A logged-in app; the cloud holds Back Yard (offline) and Front Door in Default, the NVR in group Shop. */
	public static Activity loggedIn() throws Exception {
		AppDriver.start();
		Activity main = AppDriver.account("devices" + ++n + "@mail.test", "pw123456");
		// The bind order puts Back Yard first in the cloud's list. The assertions later show Front
		// Door ahead of it because online devices come first.
		for (String id : new String[] { YARD, DOOR, NVR }) {
			post(PfContext.actionBindDeviceUrl, "device_id", id, "local_user", "admin", "local_pwd", Cameras.find(id).password);
		}
		// The test assumes the new group Shop gets cate_id 1, which the next post uses to move the
		// NVR into it.
		post(PfContext.actionSaveFenZuUrl, "cat_name", "Shop");
		post(PfContext.actionChangeDeviceCateUrl, "device_id", NVR, "cate_id", "1");
		return main;
	}

	@Before
	public void setUp() throws Exception {
		main = loggedIn();
	}

	/** The row view at a position of a list, laid out as on screen. */
	public static View row(AbsListView l, int p) {
		// Measures and lays out the list at exactly 480 by 4000 pixels, so rows up to that height
		// get child views; without a layout pass there would be no child to return.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 4000);
		// Child views are indexed from the first visible position, so position p is turned into a
		// child index before the lookup.
		return l.getChildAt(p - l.getFirstVisiblePosition());
	}

	public static void click(AbsListView l, int p) {
		// Hands the real row view and item id to the list, so its item-click listener gets what a
		// tap would give.
		l.performItemClick(row(l, p), p, l.getItemIdAtPosition(p));
	}

	/** The texts of a list's rows, laid out. */
	public static String rows(AbsListView l) {
		// Lays the list out first, because the texts are read from child views that exist only
		// after layout.
		row(l, 0);
		return AppDriver.texts(l).toString();
	}

	/** Opens the device manager from the menu and waits for its list. */
	static AbsListView manager(final Activity main) throws Exception {
		main.findViewById(R.id.leftManLin).performClick();
		// Waits both for the list view to exist and for at least one group row, since the list is
		// filled after the menu click returns.
		until(() -> main.findViewById(R.id.dev_listview) != null
				&& ((AbsListView) main.findViewById(R.id.dev_listview)).getCount() > 0);
		return (AbsListView) main.findViewById(R.id.dev_listview);
	}

	@Test
	public void listShowsGroupsWithDevicesOnlineFirstAndOpensDetails() throws Exception {
		AbsListView l = manager(main);
		// Each group row shows online over total: Default has Front Door online out of 2 devices,
		// and Shop has its one NVR online.
		assertEquals("[Devices, Default, 1/2, Shop, 1/1]", AppDriver.texts(main).toString());
		click(l, 0); // the cloud lists Back Yard first
		assertEquals("[Default, 1/2, Front Door, IPC, Back Yard, IPC, Shop, 1/1]", rows(l));
		// With Default expanded, position 1 is its first child, Front Door, so the details screen
		// opens for it.
		click(l, 1);
		Activity details = next();
		assertEquals("[Device details, Name, Front Door, Device ID, 1000000000001, State, Online, Type, IPC, Group, Default, Delete device]",
				AppDriver.texts(details).toString());
	}

	/** Re-opens the device manager from the menu, waits for the reload and expands a group. */
	static AbsListView reload(Activity main, final AbsListView l, int group) throws Exception {
		// A reload is detected by a new adapter instance, so the current one is kept for
		// comparison. A group of -1 leaves every group collapsed.
		final Object old = l.getAdapter();
		main.findViewById(R.id.leftManLin).performClick();
		until(() -> l.getAdapter() != old);
		if (group >= 0) {
			click(l, group);
		}
		return l;
	}

	static AbsListView list(Activity a, int id) {
		return (AbsListView) a.findViewById(id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailsRenameRefusesAnEmptyNameAndMoveStartsAtTheDevicesGroup() throws Exception {
		AbsListView l = manager(main);
		click(l, 0);
		click(l, 1);
		next().findViewById(R.id.detailNameRow).performClick();
		Activity rename = next();
		// A single space counts as empty, so saving toasts notToNull and the screen stays open.
		AppDriver.type(rename, R.id.deviceNameChange, " ");
		rename.findViewById(R.id.deviceNameSave).performClick();
		assertEquals(rename.getString(R.string.notToNull), ShadowToast.getTextOfLatestToast());
		AppDriver.type(rename, R.id.deviceNameChange, "Porch");
		rename.findViewById(R.id.deviceNameSave).performClick();
		until(rename::isFinishing);
		// Besides the preference, the cached "equps" list is updated in place. Front Door sits at
		// index 1 there because Back Yard was bound first.
		assertTrue("the details close on return", PfContext.application.getBooleanPreference("close"));
		assertEquals("Porch", ((List<EqupInfo>) PfContext.application.getBusinessDate("equps")).get(1).getDeviceName());
		assertEquals("[Default, 1/2, Porch, IPC, Back Yard, IPC, Shop, 1/1]", rows(reload(main, l, 0)));

		// After the reload with Default expanded, the rows are Default 0, Porch 1, Back Yard 2 and
		// Shop 3. Clicking 3 expands Shop, which puts the NVR at position 4.
		click(l, 3);
		click(l, 4);
		Activity details = next();
		assertTrue(AppDriver.texts(details).contains("Shop"));
		details.findViewById(R.id.add_group).performClick();
		Activity choose = next();
		final AbsListView groups = list(choose, R.id.device_list);
		// Once loaded, the chooser marks the device's current group, Shop at row 1; Default at row
		// 0 stays unmarked.
		until(() -> row(groups, 1).findViewById(R.id.choice_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, row(groups, 0).findViewById(R.id.choice_img).getVisibility());
		// Choosing Default and sending moves the NVR there; the chooser then toasts addsucc and
		// finishes.
		row(groups, 0).findViewById(R.id.item_layout).performClick();
		choose.findViewById(R.id.title_right).performClick();
		untilToast(R.string.addsucc);
		assertTrue(choose.isFinishing());
		// Default now counts 2 online out of 3, since Back Yard is still offline, and Shop is
		// empty at 0/0.
		assertEquals("[Default, 2/3, Shop, 0/0]", rows(reload(main, l, -1)));
	}

	@Test
	public void deleteUnbindsAndDropsTheDeviceFromTheListAndThePlayingCells() throws Exception {
		// the preview plays Front Door and the NVR, handed back as the picker does
		main.findViewById(R.id.add_video_img).performClick();
		// The picker's launch is taken from the shadow instead of being opened, and its result is
		// built by hand below.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		JSONArray d = new JSONObject(post(PfContext.actionGetAllDevicesUrl)).getJSONArray("data");
		ArrayList<ChooseItem> items = new ArrayList<ChooseItem>();
		// i runs over 1 and 2, skipping index 0 of the cloud's data array, so exactly two devices
		// are handed back.
		for (int i = 1; i < 3; i++) {
			ChooseItem c = new ChooseItem();
			c.setInfo(EqupInfo.parse(d.getJSONObject(i)));
			items.add(c);
		}
		Bundle b = new Bundle();
		// The list is nested in a Bundle under "devices", and that Bundle goes into the result
		// intent under the same key.
		b.putSerializable("devices", items);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("devices", b));
		final FrameLayoutScreenView cells = (FrameLayoutScreenView) main.findViewById(R.id.screen_frame);
		until(() -> cells.isPlayingAndLoading(1) && cells.isPlayingAndLoading(2));

		AbsListView l = manager(main);
		click(l, 0);
		click(l, 1);
		Activity details = next();
		details.findViewById(R.id.deleteDevice).performClick();
		// Confirms the delete dialog through its positive button; the toast and the finishing
		// details screen show that the unbind went through.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		untilToast(R.string.delete_success);
		assertTrue(details.isFinishing());
		// Default drops to 0/1 because only the offline Back Yard is left in it.
		assertEquals("[Default, 0/1, Back Yard, IPC, Shop, 1/1]", rows(reload(main, l, 0)));

		main.findViewById(R.id.leftPreViewLin).performClick();
		// Back on the preview, the deleted device's cell is emptied and only the NVR's first
		// channel remains, so the test waits for cell 2 alone.
		until(() -> cells.isPlayingAndLoading(2));
		assertEquals("[Tap to add a video, Warehouse NVR,CH1, Tap to add a video, Tap to add a video]", AppDriver.texts(cells).toString());
	}

	/**
	 * Renders text as a 200 by 200 grayscale frame, one byte per pixel in row-major order: 0 for a
	 * dark module and 255 for a light one. Element i maps to x = i % 200 and y = i / 200, so i =
	 * 201 is pixel (1, 1). The frame is fed to CaptureActivity.decode along with that width and
	 * height.
	 */
	public static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		byte[] y = new byte[200 * 200];
		for (int i = 0; i < y.length; i++) {
			y[i] = (byte) (m.get(i % 200, i / 200) ? 0 : 255);
		}
		return y;
	}

	/** From the add screen on: local user and password, name, group, send. */
	static Activity addAndChoose(Activity add, int group) throws Exception {
		// The credentials are always admin and fish5678; the unknown-id case reuses them, since
		// its refusal comes from the cloud.
		AppDriver.type(add, R.id.device_user, "admin");
		AppDriver.type(add, R.id.device_password, "fish5678");
		add.findViewById(R.id.addAction).performClick();
		final Activity edit = next();
		// Waits until the edit screen shows its group label as "Default" before typing, since that
		// label is filled in after the screen opens.
		until(() -> "Default".equals(((TextView) edit.findViewById(R.id.group_default)).getText().toString()));
		AppDriver.type(edit, R.id.device_remark, "Lobby");
		edit.findViewById(R.id.device_group_manager).performClick();
		Activity choose = next();
		// group is a row position in the chooser, where these tests see Default at 0 and Shop at
		// 1.
		row(list(choose, R.id.device_list), group).findViewById(R.id.item_layout).performClick();
		choose.findViewById(R.id.title_right).performClick();
		return choose;
	}

	@Test
	public void addScannedDeviceBindsItIntoTheChosenGroupAndAnUnknownIdIsRefused() throws Exception {
		AbsListView l = manager(main);
		main.findViewById(R.id.DirdeleteImage).performClick();
		((CaptureActivity) next()).decode(qr(FISH), 200, 200);
		Activity add = next();
		assertEquals(FISH, ((TextView) add.findViewById(R.id.device_Id)).getText().toString());
		Activity choose = addAndChoose(add, 1);
		untilToast(R.string.addsucc);
		assertTrue(choose.isFinishing());
		// With Shop expanded at position 1, it now holds the NVR and the new Lobby, both online,
		// so it shows 2/2.
		assertEquals("[Default, 1/2, Shop, 2/2, Warehouse NVR, NVR-4, Lobby, IPC]", rows(reload(main, l, 1)));

		main.findViewById(R.id.DirdeleteImage).performClick();
		// idInput switches from scanning to typing the id on the add screen.
		next().findViewById(R.id.idInput).performClick();
		add = next();
		// This id is not one of the cameras, so the bind is refused and the cloud's message is
		// toasted.
		AppDriver.type(add, R.id.device_Id, "1000000000099");
		addAndChoose(add, 0);
		untilToast("no such device");
	}

	@Test
	public void groupManagerAddsDeletesAndRenamesGroupsButNotTheDefaultOne() throws Exception {
		AbsListView l = manager(main);
		// Long-pressing a group row shows a dialog, and its group_manager entry opens the group
		// manager screen.
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.group_manager).performClick();
		Activity g = next();
		final AbsListView groups = list(g, R.id.listview);
		// Shop already exists, so that add is refused with the cloud's message; Home is added.
		for (String name : new String[] { "Shop", "Home" }) {
			g.findViewById(R.id.add_new_group).performClick();
			Dialog add = ShadowDialog.getLatestDialog();
			((TextView) add.findViewById(R.id.dialog_edt)).setText(name);
			add.findViewById(R.id.yes_button).performClick();
			untilToast(name.equals("Shop") ? "a group with this name exists" : g.getString(R.string.add_group_ok));
		}
		until(() -> rows(groups).equals("[Default, Shop, Home]"));
		// Deleting the Default group is refused with default_group_delete, and the list stays as
		// it was.
		row(groups, 0).findViewById(R.id.delete).performClick();
		assertEquals(g.getString(R.string.default_group_delete), ShadowToast.getTextOfLatestToast());
		// The first click reveals the row's delete_text; clicking that opens a confirmation
		// dialog, whose delete_bt does the delete.
		row(groups, 1).findViewById(R.id.delete).performClick();
		row(groups, 1).findViewById(R.id.delete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
		untilToast(R.string.del_ok);
		until(() -> rows(groups).equals("[Default, Home]"));
		// Renaming to an existing name is refused and leaves the list unchanged; a new name then
		// succeeds and closes the manager.
		rename(g, groups, "Default");
		untilToast("a group with this name exists");
		until(() -> rows(groups).equals("[Default, Home]"));
		rename(g, groups, "Garden");
		untilToast(R.string.edit_group_ok);
		assertTrue(g.isFinishing());
		// Deleting Shop moved the NVR into Default, which gives 2/3 there; Garden is the renamed
		// Home and is empty.
		assertEquals("[Default, 2/3, Garden, 0/0]", rows(reload(main, l, -1)));
	}

	/** Back from the group manager after deleting the group that was open, then away and back again. */
	@Test
	public void managerComesBackAfterItsOpenGroupWasDeleted() throws Exception {
		final AbsListView l = manager(main);
		// Before any group is expanded, position 1 is Shop, so this expands the group that is
		// deleted below.
		click(l, 1);
		// Pausing main through Instrumentation lets the test choose when onResume runs, as it
		// would on coming back from the group manager.
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnPause(main);
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.group_manager).performClick();
		Activity g = next();
		final AbsListView groups = list(g, R.id.listview);
		until(() -> rows(groups).equals("[Default, Shop]"));
		row(groups, 1).findViewById(R.id.delete).performClick();
		row(groups, 1).findViewById(R.id.delete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
		untilToast(R.string.del_ok);
		final Object old = l.getAdapter();
		in.callActivityOnResume(main);
		until(() -> l.getAdapter() != old);
		// After the resume, the list is reloaded without Shop, and the NVR is counted in Default.
		assertEquals("[Default, 2/3]", rows(l));
		in.callActivityOnPause(main);
		in.callActivityOnResume(main);
		// A second pause and resume, run to completion, must leave the same rows, so the deleted
		// group does not come back.
		AppDriver.settle();
		assertEquals("[Default, 2/3]", rows(l));
	}

	static void rename(Activity g, AbsListView groups, String name) {
		// Gives row 1's name field focus before setting its text, as typing into it would, and
		// then sends the edit with the title button.
		TextView e = (TextView) row(groups, 1).findViewById(R.id.group_name);
		e.requestFocus();
		e.setText(name);
		g.findViewById(R.id.title_right).performClick();
	}

	@Test
	public void pickerShowsTheTreeAndHandsChosenDevicesAndChannelsToThePreview() throws Exception {
		main.findViewById(R.id.add_video_img).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		Activity pick = AppDriver.open(req.intent);
		final AbsListView tree = list(pick, R.id.listview_tree);
		until(() -> tree.getCount() == 2);
		assertEquals("[Default, 1/2, Shop, 1/1]", rows(tree));
		row(tree, 0).findViewById(R.id.group_layout).performClick();
		row(tree, 2).findViewById(R.id.device_layout).performClick();
		assertEquals(pick.getString(R.string.device_unline), ShadowToast.getTextOfLatestToast());
		row(tree, 1).findViewById(R.id.device_layout).performClick();
		row(tree, 3).findViewById(R.id.group_layout).performClick();
		row(tree, 4).findViewById(R.id.device_layout).performClick();
		row(tree, 6).findViewById(R.id.device_layout).performClick();
		assertEquals("[Default, 1/2, Front Door, [Online] IPC, Back Yard, [Offline] IPC, Shop, 1/1, Warehouse NVR, [Online] NVR-4, channel 1, channel 2, channel 3, channel 4]", rows(tree));
		pick.findViewById(R.id.play_action).performClick();
		assertTrue(pick.isFinishing());
		shadowOf(main).receiveResult(req.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		final FrameLayoutScreenView cells = (FrameLayoutScreenView) main.findViewById(R.id.screen_frame);
		until(() -> cells.isPlayingAndLoading(1) && cells.isPlayingAndLoading(2));
		assertEquals("[Front Door, Warehouse NVR,CH2, Tap to add a video, Tap to add a video]", AppDriver.texts(cells).toString());
	}

	/** Waits, the main looper standing still, until a worker has queued that reply for the screen's handler. */
	static void replied(Object screen, int what) throws Exception {
		// Reads the screen's private field "handler" by reflection; getDeclaredField looks only at
		// the screen's own class, not at its superclasses.
		Field f = screen.getClass().getDeclaredField("handler");
		f.setAccessible(true);
		// Polls every 20 ms and fails after 15 seconds. The main looper is not run here, so a
		// queued message stays visible to hasMessages.
		long end = System.currentTimeMillis() + 15000;
		while (!((Handler) f.get(screen)).hasMessages(what)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Runs the main looper one task at a time until the check holds, so that later replies stay queued. */
	static void step(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// When the looper has nothing queued, the test sleeps so worker threads can move on.
			// Otherwise it runs exactly one task, so a reply that arrives later stays queued for
			// replied to find.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** The group manager's reload reaches its list only when the main thread takes the reply. */
	@Test
	public void groupManagerTakesItsReloadOnTheMainThread() throws Exception {
		AbsListView l = manager(main);
		l.getOnItemLongClickListener().onItemLongClick(l, row(l, 1), 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.group_manager).performClick();
		final Activity g = next();
		final AbsListView groups = list(g, R.id.listview);
		row(groups, 1).findViewById(R.id.delete).performClick();
		row(groups, 1).findViewById(R.id.delete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_bt).performClick();
		// Runs the looper only until the delete's toast shows, leaving later replies queued.
		step(() -> g.getString(R.string.del_ok).equals(ShadowToast.getTextOfLatestToast()));
		replied(g, 202);
		// Until the queued message is handled, the group list's adapter is empty.
		assertEquals("emptied for the reload until the main thread takes it", 0, groups.getAdapter().getCount());
		// until lets the main looper run, so the queued reload reaches the list.
		until(() -> rows(groups).equals("[Default]"));
	}

	/**
	 * The chooser and then the device manager take a reloaded group list on the main thread; with no
	 * groups loaded, the chooser's send says it failed.
	 */
	@Test
	public void reloadedGroupsReachTheListsOnTheMainThreadAndSendWithNoGroupsFails() throws Exception {
		final AbsListView l = manager(main);
		click(l, 0);
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Main is paused so that its device manager does not reload until the test resumes it.
		in.callActivityOnPause(main);
		click(l, 1);
		next().findViewById(R.id.add_group).performClick();
		Activity choose = next();
		final AbsListView groups = list(choose, R.id.device_list);
		choose.findViewById(R.id.put_new_group).performClick();
		final Dialog add = ShadowDialog.getLatestDialog();
		((TextView) add.findViewById(R.id.dialog_edt)).setText("Home");
		add.findViewById(R.id.yes_button).performClick();
		// Runs the looper only until the add dialog closes. The chooser's list keeps its old two
		// groups until the queued reply is handled.
		step(() -> !add.isShowing());
		replied(choose, 202);
		assertEquals("[Default, Shop]", rows(groups));
		until(() -> rows(groups).equals("[Default, Shop, Home]"));

		final Dialog shown = ShadowDialog.getLatestDialog();
		in.callActivityOnResume(main);
		// Resuming main shows another dialog. The test steps until that dialog replaces the one
		// saved above.
		step(() -> ShadowDialog.getLatestDialog() != shown);
		// The device manager is the fragment tagged "DiscussFragment"; the test waits for that
		// message on its own handler.
		replied(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("DiscussFragment"), 202);
		// While the reply is still queued, the list keeps its old, expanded rows.
		assertEquals("[Default, 1/2, Front Door, IPC, Back Yard, IPC, Shop, 1/1]", rows(l));
		final Object old = l.getAdapter();
		until(() -> l.getAdapter() != old);
		// Once the reply is handled, the new adapter shows every group collapsed, with Home empty.
		assertEquals("[Default, 1/2, Shop, 1/1, Home, 0/0]", rows(l));

		click(l, 0);
		click(l, 1);
		Activity details = next();
		// With the cloud stopped, the chooser loads no groups; finally restarts a fresh cloud so
		// the failure stays within this test.
		AppDriver.stopCloud();
		try {
			details.findViewById(R.id.add_group).performClick();
			choose = next();
			assertEquals(0, list(choose, R.id.device_list).getCount());
			choose.findViewById(R.id.title_right).performClick();
			// Sending from a chooser with no groups toasts add_group_error.
			untilToast(R.string.add_group_error);
		} finally {
			AppDriver.freshCloud();
		}
	}
}
