/*
 * Drives FrameLayoutScreenView in a Robolectric activity and checks how cells map to the sixteen
 * slots per page and split, where a started device plays, what a failed start leaves, when a saved
 * grid is offered again, which way a drag turns the page, and that a one-screen reconnect rebuilds
 * its view. Every grid in a test reports to the one Seen field, which keeps whatever any of them
 * said last, and until waits for the asynchronous starts.
 */
package com.pellarel.perfect.view.playMode.player;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.view.MyGridView;
import com.xc.hdscreen.view.GLPlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pellarel.perfect.AppDriver.until;
import static com.pellarel.perfect.fragment.LivePreviewTest.plays;
import static com.pellarel.perfect.fragment.LivePreviewTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FrameLayoutScreenView's pages and slots, and the grid it saves, against the camera stand-in. */
public class LiveGridRulesTest extends AppTest {
	private final Seen seen = new Seen();

	/** What a grid's listener is told: the reconnect state, a failed start, the status Intents. */
	static class Seen implements FrameLayoutScreenView.ChooseScreenChangedListener {
		final List<Intent> got = new ArrayList<Intent>();
		/**
		 * canReconnect keeps only the last value reported; failed stays true once playFaild has
		 * been called.
		 */
		boolean canReconnect, failed;

		public void chooseScreenChanged(int stream) {
		}

		public void screenNumberChanged(int n) {
		}

		public void clickAddResource() {
		}

		public void reConnectStatus(boolean can) {
			canReconnect = can;
		}

		public void action(Intent in) {
			got.add(in);
		}

		public void playFaild() {
			failed = true;
		}
	}

	/** A grid on screen that tells the listener. */
	static FrameLayoutScreenView grid(Seen seen) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayoutScreenView grid = new FrameLayoutScreenView(a);
		a.setContentView(grid);
		grid.setChooseScreenChangedListener(seen);
		return grid;
	}

	/**
	 * The type picks which saved list the grid uses; the saved-grid test shows PRE_VIEW and DIRECT
	 * keep separate ones.
	 */
	private FrameLayoutScreenView grid(int type) {
		FrameLayoutScreenView grid = grid(seen);
		grid.setAddImgResourceType(type);
		return grid;
	}

	/**
	 * User is always admin; channel goes to setMode, and the saved-grid test expects channel 2 to
	 * be labelled CH3.
	 */
	static ChooseItem item(String id, String name, String model, String pwd, int channel) {
		EqupInfo e = new EqupInfo();
		e.setEqupId(id);
		e.setEquoModle(model);
		e.setDeviceName(name);
		e.setLocalUser("admin");
		e.setLocalPwd(pwd);
		ChooseItem c = new ChooseItem();
		c.setInfo(e);
		c.setMode(channel);
		return c;
	}

	/**
	 * Reads the slot of cell 0, then swipes one page on, pages times, so the grid ends one swipe
	 * past the last read.
	 */
	private static int[] firstSlots(FrameLayoutScreenView grid, int pages) {
		int[] r = new int[pages];
		for (int i = 0; i < pages; i++) {
			r[i] = grid.computeSixteenPosition(0);
			swipe(grid, -500);
		}
		return r;
	}

	@Test
	public void pagesOfEachSplitAndTheirReconnectState() throws Exception {
		final FrameLayoutScreenView grid = grid(FrameLayoutScreenView.PRE_VIEW);
		// Four cells a page put cell 0 at slots 0, 4, 8 and 12; the fifth read is 12 again, so a
		// swipe past the last page stays put.
		assertEquals("[0, 4, 8, 12, 12]", Arrays.toString(firstSlots(grid, 5)));
		assertEquals(15, grid.computeSixteenPosition(3));
		// Nine cells keep slot 12 in view on page two, which covers slots 7 to 15, so cell 0 is 7
		// and cell 8 is 15.
		grid.switchScreen(9);
		assertEquals("slot 12 is on the second page of nine", 7, grid.computeSixteenPosition(0));
		assertEquals(15, grid.computeSixteenPosition(8));
		swipe(grid, 500);
		assertEquals(8, grid.computeSixteenPosition(8));
		grid.switchScreen(16);
		assertEquals("[0, 0]", Arrays.toString(firstSlots(grid, 2)));
		assertEquals(15, grid.computeSixteenPosition(15));

		grid.switchScreen(4);
		swipe(grid, -500);
		// On page two of four the item goes to the page's first cell, slot 4, which the next check
		// asks for by its tag.
		grid.setContentDataAndPlay(Arrays.asList(item("1000000000001", "Front Door", "1001", "door1234", 0)));
		until(() -> plays(grid, 0, "Front Door"));
		assertTrue("the chosen cell of page two is slot 4", grid.isPlayingAndLoading(FrameLayoutScreenView.FIVE_SCREEN_TAG));
		// Page one plays nothing and reports false; back on page two it reports true, so the flag
		// follows the page in view.
		swipe(grid, 500);
		assertFalse(seen.canReconnect);
		swipe(grid, -500);
		assertTrue("page two has a device to connect again", seen.canReconnect);
	}

	@Test
	public void failedStartOnTheSecondNinePageEmptiesItsFirstCell() throws Exception {
		final FrameLayoutScreenView grid = grid(FrameLayoutScreenView.PRE_VIEW);
		grid.switchScreen(9);
		swipe(grid, -500);
		grid.setContentDataAndPlay(Arrays.asList(item("1000000000006", "Back Yard", "1001", "yard0000", 0)));
		// Taken before the failure arrives, so the checks below look at the cell the start used.
		final PlayerScreen cell = grid.getScreen().get(0);
		until(() -> seen.failed);
		assertFalse(grid.isPlayingAndLoading(FrameLayoutScreenView.EIGHT_SCREEN_TAG));
		// A failed cell should look empty: loading bar hidden, add button shown, no video view
		// left.
		assertEquals(View.GONE, cell.getLoadingBar().getVisibility());
		assertEquals(View.VISIBLE, cell.getAddActionImg().getVisibility());
		assertEquals(0, cell.getVideoLayout().getChildCount());
	}

	@Test
	public void savedGridComesBackForItsUserWhenLoggedIn() throws Exception {
		// The saved grid belongs to this user name and is offered only while islogin is true, as
		// the last checks show.
		PfContext.application.savePreference("userName", "live4@mail.test");
		PfContext.application.saveBooleanPreference("islogin", true);
		grid(FrameLayoutScreenView.PRE_VIEW).setContentDataAndPlay(Arrays.asList(item("1000000000001", "Front Door", "1001", "door1234", 0),
				item("1000000000002", "Warehouse NVR", "4050", "nvr4pass", 2)));
		// A new grid of the same type finds the list just saved and offers a reconnect before
		// playing.
		final FrameLayoutScreenView again = grid(FrameLayoutScreenView.PRE_VIEW);
		assertTrue(again.isCanconn());
		again.reConnect();
		// Both items come back in order; the second, saved with channel 2, is labelled with CH3.
		until(() -> plays(again, 0, "Front Door") && plays(again, 1, "Warehouse NVR,CH3"));
		assertFalse("the direct tab keeps its own list", grid(FrameLayoutScreenView.DIRECT).isCanconn());
		PfContext.application.savePreference("userName", "live5@mail.test");
		assertFalse(grid(FrameLayoutScreenView.PRE_VIEW).isCanconn());
		PfContext.application.savePreference("userName", "live4@mail.test");
		PfContext.application.saveBooleanPreference("islogin", false);
		assertFalse(grid(FrameLayoutScreenView.PRE_VIEW).isCanconn());
	}

	/** One finger down at the first x, moved through the others, lifted at the last. */
	private static void drag(View v, int... xs) {
		// All events share y 2000 and are 10 ms apart, so only x moves.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xs[0], 2000, 0));
		for (int i = 1; i < xs.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, xs[i], 2000, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10 * xs.length, MotionEvent.ACTION_UP, xs[xs.length - 1], 2000, 0));
	}

	@Test
	public void aSwipePagesTheWayItWentWhateverItsLastStep() throws Exception {
		FrameLayoutScreenView grid = grid(FrameLayoutScreenView.PRE_VIEW);
		// Net 590 left with the last step 10 back still pages forward, to slot 4; the next drag,
		// last step in place, goes on to 8; the rightward one returns to 4.
		drag(grid, 2000, 1400, 1410);
		assertEquals("to the left, the last step back a little", 4, grid.computeSixteenPosition(0));
		drag(grid, 2000, 1400, 1400);
		assertEquals("to the left, the last step in place", 8, grid.computeSixteenPosition(0));
		drag(grid, 1000, 1600, 1590);
		assertEquals("to the right, the last step back a little", 4, grid.computeSixteenPosition(0));

		// Index 0 counts downPage and index 1 upPage: the two leftward drags should give downPage
		// twice and the rightward one upPage once.
		final int[] nextPrevious = new int[2];
		MyGridView list = new MyGridView(RuntimeEnvironment.getApplication());
		list.setPageListener(new MyGridView.upDownListener() {
			public void upPage() {
				nextPrevious[1]++;
			}

			public void downPage() {
				nextPrevious[0]++;
			}
		});
		drag(list, 2000, 1400, 1410);
		drag(list, 2000, 1400, 1400);
		drag(list, 1000, 1600, 1590);
		assertEquals("[2, 1]", Arrays.toString(nextPrevious));
	}

	@Test
	public void oneScreenCellShowsItsSlotAgainAfterAReconnect() throws Exception {
		final FrameLayoutScreenView grid = grid(FrameLayoutScreenView.PRE_VIEW);
		grid.switchScreen(1);
		grid.setContentDataAndPlay(Arrays.asList(item("1000000000001", "Front Door", "1001", "door1234", 0)));
		until(() -> plays(grid, 0, "Front Door"));
		final GLPlayView before = grid.getScreen().get(0).getGlView();
		// Fed straight to action, a RECONNECT_ACTION naming the one-screen tag should restart slot
		// 0 with the same device but a new GLPlayView.
		grid.action(new Intent(FrameLayoutScreenView.RECONNECT_ACTION).putExtra("responseDatakey", FrameLayoutScreenView.ONE_SCREEN_TAG));
		until(() -> plays(grid, 0, "Front Door") && grid.getScreen().get(0).getGlView() != before);
	}
}
