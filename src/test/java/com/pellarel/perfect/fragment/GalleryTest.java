/*
 * Robolectric tests of the screenshots tab, run in native graphics mode so the JPEGs they write
 * are real bitmaps. The helper saved writes the image files under p2p on external storage and adds
 * a matching ImageInfo row through DAO; each test then opens the tab and reads the sticky-header
 * grid. The grid helpers find a laid-out cell by its clock-time text and click or long-press it at
 * the adapter position of that child. The tests cover opening a recording or the picture viewer,
 * saving and deleting in the viewer, multi-select through its popup, the two sort comparators, and
 * the loading dialogs of quick rescans.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppDriver;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.stickyheadergridview.GridItem;
import com.pellarel.perfect.stickyheadergridview.ImageLatestSortComprator;
import com.pellarel.perfect.stickyheadergridview.YMComparator;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.ShellTest;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screenshots tab: what the video screens saved, the viewer, the selection. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppTest {
	/**
	 * Each name is a tag, an underscore, a date, an exclamation mark and a clock time with commas.
	 * saved splits on the underscore for the tag, and the grid shows the time with colons.
	 */
	static final String OLD = "img_2024-03-06!10,00,00", PIC = "img_2024-03-07!09,05,02", PIC2 = "img_2024-03-07!08,00,00",
			REC = "thum_2024-03-07!11,30,00";

	static File file(String dir, String name) {
		// The folder is created on every call, so a write never fails for a missing directory.
		File d = new File(Environment.getExternalStorageDirectory(), "p2p/" + dir);
		d.mkdirs();
		return new File(d, name);
	}

	/** A picture, or a recording's thumbnail with its files, and the row, as DevicePlayer saves them. */
	static void saved(String name, String dName) throws Exception {
		FileOutputStream out = new FileOutputStream(file("image", name + ".jpeg"));
		Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The part before the first underscore becomes the row tag. Only a thum tag also gets
		// empty mp4 and h264 files, which the delete steps later expect to be removed.
		String tag = name.split("_")[0];
		if (tag.equals("thum")) {
			new FileOutputStream(file("video", name + ".mp4")).close();
			new FileOutputStream(file("h264", name + ".h264")).close();
		}
		ImageInfo info = new ImageInfo();
		info.setTag(tag);
		info.setCurrUser("");
		info.setdId("1000000000001");
		info.setTime(name);
		info.setdName(dName);
		// Each call opens and closes its own DAO before the tab is shown.
		DAO dao = new DAO(RuntimeEnvironment.getApplication());
		dao.addImage(info);
		dao.closeDB();
	}

	/** What the grid shows: "[date]" per header, then each item's texts. */
	static List<String> shown(StickyGridHeadersGridView grid) {
		List<String> l = new ArrayList<String>();
		// Only laid-out children are walked, so items scrolled off screen are not listed.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View header = grid.getHeaderAt(i);
			if (header != null) {
				l.add("[" + ((TextView) header).getText() + "]");
			} else {
				l.addAll(AppDriver.texts(grid.getChildAt(i)));
			}
		}
		return l;
	}

	/** The grid cell whose texts hold the clock time. */
	static int cell(StickyGridHeadersGridView grid, String time) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Header children are skipped; the test fails when no laid-out cell shows the time.
			if (grid.getHeaderAt(i) == null && AppDriver.texts(grid.getChildAt(i)).contains(time)) {
				return i;
			}
		}
		throw new AssertionError(time + " not shown");
	}

	static void tap(StickyGridHeadersGridView grid, String time) {
		int i = cell(grid, time);
		// The child index plus the first visible position gives the adapter position; the id
		// passed is 0.
		grid.performItemClick(grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
		AppDriver.settle();
	}

	static void longPress(StickyGridHeadersGridView grid, String time) throws InterruptedException {
		int i = cell(grid, time);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), grid.getFirstVisiblePosition() + i, 0);
		AppDriver.settle();
		// Sleeps a second after settling before the caller reads the latest popup.
		Thread.sleep(1000);
	}

	static void swipe(Activity a, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// A down at x=from and an up at x=to, 100 ms later, both at y=300 and dispatched to the
		// activity.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 300, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void screenshotsTab() throws Exception {
		saved(OLD, "Front Door");
		saved(PIC, "Front Door");
		saved(PIC2, "Front Door");
		saved(REC, "Lobby Fisheye");
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> c = ShellTest.main();
		final MainActivity main = c.get();
		main.findViewById(R.id.leftImageLin).performClick();
		AppDriver.settle();
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) main.findViewById(R.id.imageGride);
		until(() -> grid.getChildCount() > 0);
		assertEquals("Pictures", text(main, R.id.topTv));
		// Newest date first, and newest time first within a date. The recording's cell shows its
		// device name like the picture cells do.
		assertEquals(Arrays.asList("[2024-03-07]", "Lobby Fisheye", "11:30:00", "Front Door", "09:05:02", "Front Door",
				"08:00:00", "[2024-03-06]", "Front Door", "10:00:00"), shown(grid));

		// a recording opens its video, a picture the viewer over the pictures only
		tap(grid, "11:30:00");
		Intent video = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.fromFile(file("video", REC + ".mp4")), video.getData());
		assertEquals("video/*", video.getType());
		tap(grid, "09:05:02");
		Intent preview = shadowOf(app).getNextStartedActivity();
		// The viewer's path list holds only the img rows, newest first; the recording is left out.
		assertEquals(Arrays.asList(file("image", PIC + ".jpeg").getPath(), file("image", PIC2 + ".jpeg").getPath(),
				file("image", OLD + ".jpeg").getPath()), preview.getStringArrayListExtra("pathList"));
		Activity viewer = AppDriver.open(preview);
		assertEquals("1/3", text(viewer, R.id.position_img));
		swipe(viewer, 300, 50);
		assertEquals("2/3", text(viewer, R.id.position_img));
		swipe(viewer, 50, 300);
		swipe(viewer, 50, 300);
		assertEquals("3/3", text(viewer, R.id.position_img));
		viewer.findViewById(R.id.save_img).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// The save is checked through the first insert into the external images media store.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
		// a delete shows the picture after the deleted one
		swipe(viewer, 50, 300);
		// The viewer stands on the second of three pictures, PIC2. Deleting it leaves two and
		// shows the old third one as 2/2.
		viewer.findViewById(R.id.del_img).performClick();
		assertEquals("Deleted 2/2", ShadowToast.getTextOfLatestToast() + " " + text(viewer, R.id.position_img));
		assertFalse(file("image", PIC2 + ".jpeg").exists());
		viewer.findViewById(R.id.image_back).performClick();
		assertTrue(viewer.isFinishing());
		// The deleted time is awaited only after the main activity pauses and resumes.
		c.pause().resume();
		until(() -> !AppDriver.texts(grid).contains("08:00:00"));
		// the title bar's delete icon, alone in a viewer, also leaves the grid without the picture
		tap(grid, "09:05:02");
		viewer = AppDriver.next();
		viewer.findViewById(R.id.deleteImage).performClick();
		// Alone in the viewer, the title-bar delete leaves the position at 1/1.
		assertEquals("1/1", text(viewer, R.id.position_img));
		assertFalse(file("image", PIC + ".jpeg").exists());
		viewer.findViewById(R.id.image_back).performClick();
		c.pause().resume();
		until(() -> !AppDriver.texts(grid).contains("09:05:02"));
		assertEquals(Arrays.asList("[2024-03-07]", "Lobby Fisheye", "11:30:00", "[2024-03-06]", "Front Door", "10:00:00"), shown(grid));

		// long press selects, the title's right text cancels; select all / none; delete the selection
		longPress(grid, "10:00:00");
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		// The popup's count, select-all button and delete control are read once and reused for the
		// rest of the test.
		TextView count = (TextView) pop.getContentView().findViewById(R.id.fileNum);
		Button all = (Button) pop.getContentView().findViewById(R.id.selectAll);
		assertEquals("1", count.getText().toString());
		// The right title text ends the selection, closes the popup and hides itself.
		main.findViewById(R.id.textRight).performClick();
		until(() -> !pop.isShowing());
		assertEquals(View.GONE, main.findViewById(R.id.textRight).getVisibility());
		longPress(grid, "11:30:00");
		// While selecting, each tap toggles a cell, so the count goes from 1 to 2 and back to 1.
		tap(grid, "10:00:00");
		assertEquals("2", count.getText().toString());
		tap(grid, "10:00:00");
		assertEquals("1", count.getText().toString());
		// Select all toggles: with both cells selected its label turns to Select none, and a
		// second press clears the count to 0.
		all.performClick();
		assertEquals("2 Select none", count.getText() + " " + all.getText());
		all.performClick();
		assertEquals("0 Select all", count.getText() + " " + all.getText());
		// A third press selects both cells again, so the delete removes everything.
		all.performClick();
		pop.getContentView().findViewById(R.id.deleteAc).performClick();
		// With nothing left the grid is hidden and the deaufult view shows. Every file of both
		// rows and every DAO row must be gone.
		until(() -> grid.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.deaufult).getVisibility());
		for (File f : new File[] { file("image", OLD + ".jpeg"), file("image", REC + ".jpeg"), file("video", REC + ".mp4"),
				file("h264", REC + ".h264") }) {
			assertFalse(f.getName(), f.exists());
		}
		assertEquals(0, new DAO(app).selectAllImage().size());
	}

	/** Rows by date, newest first, and within a date by clock time, newest first, whatever the prefix. */
	@Test
	public void newestDateFirstThenNewestTime() {
		List<ImageInfo> rows = new ArrayList<ImageInfo>();
		// The times mix both tags across two dates. Rows are sorted by ImageLatestSortComprator,
		// turned into GridItems keyed by date and sorted again by YMComparator. The result must be
		// date first, then time, newest first, whatever the tag.
		for (String t : new String[] { "img_2023-12-31!23,59,59", "img_2024-01-01!00,00,00", "thum_2024-01-01!12,00,00",
				"img_2024-01-01!09,30,00", "thum_2023-12-31!08,00,00" }) {
			ImageInfo i = new ImageInfo();
			i.setTime(t);
			rows.add(i);
		}
		Collections.sort(rows, new ImageLatestSortComprator());
		List<GridItem> items = new ArrayList<GridItem>();
		for (ImageInfo i : rows) {
			// The header key is the text between the first underscore and the exclamation mark.
			// The path holds the full time string, which is read back for the order.
			items.add(new GridItem(i.getTime(), i.getTime().split("!")[0].split("_")[1], null, null, null));
		}
		Collections.sort(items, new YMComparator());
		List<String> order = new ArrayList<String>();
		for (GridItem i : items) {
			order.add(i.getPath());
		}
		assertEquals(Arrays.asList("thum_2024-01-01!12,00,00", "img_2024-01-01!09,30,00", "img_2024-01-01!00,00,00",
				"img_2023-12-31!23,59,59", "thum_2023-12-31!08,00,00"), order);
	}

	static int checked(StickyGridHeadersGridView grid) {
		int n = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Cells without a checkImage view count as unchecked, and only laid-out cells are
			// counted.
			View check = grid.getChildAt(i).findViewById(R.id.checkImage);
			n += check != null && check.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	/** The count and the marks follow each tap, select all adds no path twice, back ends the selection. */
	@Test
	public void selectionCount() throws Exception {
		saved("img_2024-05-01!08,00,00", "Front Door");
		saved("img_2024-05-01!09,00,00", "Front Door");
		saved("img_2024-05-01!10,00,00", "Front Door");
		MainActivity main = ShellTest.main().get();
		main.findViewById(R.id.leftImageLin).performClick();
		AppDriver.settle();
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) main.findViewById(R.id.imageGride);
		until(() -> grid.getChildCount() > 0);
		longPress(grid, "08:00:00");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView count = (TextView) pop.getContentView().findViewById(R.id.fileNum);
		Button all = (Button) pop.getContentView().findViewById(R.id.selectAll);
		tap(grid, "09:00:00");
		// Each assertion joins the popup count, the visible marks and sometimes the select-all
		// label, so all of them must agree.
		assertEquals("2 2", count.getText() + " " + checked(grid));
		all.performClick();
		AppDriver.settle();
		// Select all adds only the third path, giving 3, not 5.
		assertEquals("3 3 Select none", count.getText() + " " + checked(grid) + " " + all.getText());
		tap(grid, "10:00:00");
		assertEquals("2 2 Select all", count.getText() + " " + checked(grid) + " " + all.getText());
		// Back during a selection must end it without any toast: marks cleared, popup closed and
		// the right title text hidden. A new long press then starts again at 1.
		ShadowToast.reset();
		ShellTest.back(main);
		AppDriver.settle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(0, checked(grid));
		assertFalse(pop.isShowing());
		assertEquals(View.GONE, main.findViewById(R.id.textRight).getVisibility());
		longPress(grid, "09:00:00");
		assertEquals("1 1", count.getText() + " " + checked(grid));
	}

	/** The tab shown again before its last scan came back: each scan's loading dialog closes with it. */
	@Test
	public void quickRescansCloseTheirLoading() throws Exception {
		saved(PIC, "Front Door");
		MainActivity main = ShellTest.main().get();
		// The first pass opens each tab once and settles after each click.
		for (int id : new int[] { R.id.leftImageLin, R.id.leftSnLin }) {
			main.findViewById(id).performClick();
			AppDriver.settle();
		}
		// No settle between these clicks, so the image tab's scans overlap.
		for (int id : new int[] { R.id.leftImageLin, R.id.leftSnLin, R.id.leftImageLin }) {
			main.findViewById(id).performClick();
		}
		AppDriver.settle();
		// The image tab is visited three times in all, once in the first pass and twice in the
		// second. So three loading dialogs are expected, and none may still be showing.
		int loading = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			loading += d instanceof ProgressDialog ? 1 : 0;
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		assertEquals(3, loading);
	}
}
