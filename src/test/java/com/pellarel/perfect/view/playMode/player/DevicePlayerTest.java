/*
 * Tests of DevicePlayer's start rules and of the thread pools and workers beneath it. player()
 * builds a DevicePlayer whose every status intent goes into got, the list shared with the grids
 * from LiveGridRulesTest, and started() picks a slot's start result from it. The tests cover:
 * starts for the same device and channel run in turn, a failed start empties its cell, a wrong
 * password reaches each host's dialog action, and a delete broadcast drops only that device. The
 * rest check that one player id keeps to one thread, and that a reply wakes the worker for its
 * device even when it comes before the worker waits.
 */
package com.pellarel.perfect.view.playMode.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.context.Action;
import com.pellarel.perfect.fragment.DirectFragment;
import com.pellarel.perfect.fragment.MuiltPlayerFragment;
import com.pellarel.perfect.fragment.PlayBackFragment;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DevicePlayer's own rules, against the camera stand-in (stubs/cameras.json). */
public class DevicePlayerTest extends AppTest {
	/**
	 * Device ids of the cameras the tests use; the names give their role.
	 */
	private static final String DOOR = "1000000000001", NVR = "1000000000002", YARD_OFFLINE = "1000000000006";
	/**
	 * Collects every status intent; got is its list and is shared by the player listener and the
	 * grids.
	 */
	private final LiveGridRulesTest.Seen seen = new LiveGridRulesTest.Seen();
	private final List<Intent> got = seen.got;

	/**
	 * Model 4050 with user "admin"; the channel is passed to the constructor and set again through
	 * the setter.
	 */
	private static PlayerConfig config(String id, String pwd, int channel) {
		PlayerConfig c = new PlayerConfig(channel, 4050, id, 0, "cam", "", "", "", 0, "cam " + id, "admin", pwd);
		c.setChannel(channel);
		return c;
	}

	/**
	 * The player needs the application context, and each intent it reports is appended to got.
	 */
	private DevicePlayer player(Map<Integer, PlayerConfig> configs) {
		DevicePlayer p = new DevicePlayer();
		p.init(RuntimeEnvironment.getApplication());
		p.setPlayStatusListener(new DevicePlayer.PlayStatusListener() {
			@Override
			public void action(Intent in) {
				got.add(in);
			}
		});
		p.setConfigs(configs);
		return p;
	}

	/** The start result (deviceplayeraction 3) for the slot, or null. */
	private Intent started(int ID) {
		for (Intent in : got) {
			if (in.getIntExtra(FrameLayoutScreenView.PARAMS_TYPE_KEY, -1) == 3
					&& in.getIntExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentScreenPositionKey, -1) == ID) {
				return in;
			}
		}
		return null;
	}

	private static ChooseItem item(String id, String model, String pwd, int mode) {
		return LiveGridRulesTest.item(id, "cam " + id, model, pwd, mode);
	}

	@Test
	public void startsOfOneDeviceAndChannelRunInTurnOthersBeside() throws Exception {
		Map<Integer, PlayerConfig> m = new HashMap<Integer, PlayerConfig>();
		m.put(1, config(NVR, "nvr4pass", 0));
		m.put(2, config(NVR, "nvr4pass", 0));
		m.put(4, config(NVR, "nvr4pass", 1));
		final DevicePlayer p = player(m);
		// Built with this handler, the NativeMediaPlayer's replies arrive here as the counts below
		// show. Each is copied because the looper recycles a message after handleMessage, and
		// holding them lets the test decide when the player sees them.
		final List<Message> held = new ArrayList<Message>();
		new NativeMediaPlayer(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				held.add(Message.obtain(msg));
			}
		});
		for (int ID : new int[] { 1, 2, 4 }) {
			assertTrue("loading", p.requestPlayer(ID, 320, 180));
		}
		// After two replies, 300 ms more and a drained looper must still leave exactly two, since
		// slot 2 has not started.
		until(() -> held.size() >= 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("slot 2 waits behind slot 1 (same device and channel); slot 4 runs beside", 2, held.size());
		// The two replies are for channel 0 (slot 1) and channel 1 (slot 4), in either order.
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), new HashSet<Integer>(Arrays.asList(
				((JniResponseBean) held.get(0).obj).getChannelId(), ((JniResponseBean) held.get(1).obj).getChannelId())));
		// Each pass copies and clears held, then feeds the copies to the player's handler. Replies
		// that arrive during dispatch, such as slot 2's once slot 1 is done, are handled on the
		// next pass until all three play.
		until(() -> {
			List<Message> now = new ArrayList<Message>(held);
			held.clear();
			for (Message msg : now) {
				p.handler.dispatchMessage(msg);
			}
			return p.isplaying(1) && p.isplaying(2) && p.isplaying(4);
		});
		assertTrue("slot 1 plays before slot 2", got.indexOf(started(1)) < got.indexOf(started(2)));
	}

	@Test
	public void failedStartLeavesTheCellEmpty() throws Exception {
		FrameLayoutScreenView grid = LiveGridRulesTest.grid(seen);
		// An offline device in an SN grid; mode -1 is passed through to the item as it stands.
		grid.setAddImgResourceType(FrameLayoutScreenView.SN, item(YARD_OFFLINE, "1001", "yard0000", -1).getInfo());
		until(() -> started(1) != null);
		// The start result for slot 1 reports DECODE_NO.
		assertEquals(FrameLayoutScreenView.DECODE_NO,
				started(1).getIntExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentResultKey, -1));
		shadowOf(Looper.getMainLooper()).idle();
		PlayerScreen cell = grid.getScreen().get(0);
		// The failed cell keeps no GL view or video child and shows its add image again, so the
		// grid counts it as neither playing nor loading.
		assertNull(cell.getGlView());
		assertEquals(0, cell.getVideoLayout().getChildCount());
		assertEquals(View.VISIBLE, cell.getAddActionImg().getVisibility());
		assertFalse(grid.isPlayingAndLoading(1));
	}

	@Test
	public void wrongLocalPasswordReachesEachHostsDialogAction() throws Exception {
		Map<Integer, PlayerConfig> m = new HashMap<Integer, PlayerConfig>();
		m.put(8, config(DOOR, "wrong", 0));
		DevicePlayer p = player(m);
		p.requestPlayer(8, 320, 180);
		until(() -> started(8) != null);
		shadowOf(Looper.getMainLooper()).idle();
		// With the wrong password, the player keeps no view for slot 8.
		assertNull(p.getPlayerView(8));
		List<String> actions = new ArrayList<String>();
		for (Intent in : got) {
			actions.add(in.getAction());
		}
		// Each host's dialog action must appear. The first intent with that action carries code
		// 10022, slot 8, the device id, and a device name.
		for (String expected : new String[] { MuiltPlayerFragment.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG,
				MuiltPlayerFragment.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG + "recvCheck", PlayBackFragment.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG,
				DirectFragment.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG }) {
			assertTrue(expected, actions.contains(expected));
			Intent in = got.get(actions.indexOf(expected));
			assertEquals(10022, in.getIntExtra("player_action", -1));
			assertEquals(8, in.getIntExtra("player_id", -1));
			assertEquals(DOOR, in.getStringExtra("player_deviceid"));
			assertNotNull(in.getStringExtra("player_devicename"));
		}
	}

	@Test
	public void deleteBroadcastRemovesThatDevicesSlots() throws Exception {
		final FrameLayoutScreenView grid = LiveGridRulesTest.grid(seen);
		grid.setAddImgResourceType(FrameLayoutScreenView.PRE_VIEW);
		// The door camera fills slot 1 and the NVR's channel 0 fills slot 2.
		grid.setContentDataAndPlay(Arrays.asList(item(DOOR, "1001", "door1234", -1), item(NVR, "4050", "nvr4pass", 0)));
		until(() -> started(1) != null && started(2) != null);
		Bundle b = new Bundle();
		b.putString("responseDatakey", DOOR);
		// The device id goes under "responseDatakey"; only slot 1 stops, and slot 2 keeps playing.
		Action.actionBroadcast(RuntimeEnvironment.getApplication(), 0, DevicePlayer.DEL_ACTION, b);
		until(() -> !grid.isPlayingAndLoading(1));
		assertTrue(grid.isPlayingAndLoading(2));
		assertTrue(grid.isPlayingBest());
	}

	/** Work that notes the thread it runs on; number 0 keeps its thread busy until hold is let go. */
	private static WaitRunnable noting(final AtomicReferenceArray<Thread> on, final int i, final CountDownLatch hold) {
		return new WaitRunnable() {
			@Override
			public void workContent() {
				on.set(i, Thread.currentThread());
				while (i == 0 && hold.getCount() > 0) {
					Thread.yield();
				}
			}
		};
	}

	@Test
	public void workOfOnePlayerKeepsToOneThread() throws Exception {
		final AtomicReferenceArray<Thread> on = new AtomicReferenceArray<Thread>(4);
		for (final int i : new int[] { 0, 1 }) {
			// Two workers for player id "29" must run on the same thread.
			PlayerThreadPool.getInstance().offerRunnable(new PlayerWorkerRunnable("29") {
				@Override
				public void workContent() {
					on.set(i, Thread.currentThread());
				}
			});
		}
		until(() -> on.get(0) != null && on.get(1) != null);
		assertSame("one executor for the player id", on.get(0), on.get(1));

		final AtomicReferenceArray<Thread> sw = new AtomicReferenceArray<Thread>(4);
		CountDownLatch hold = new CountDownLatch(1);
		PlayerThreadSingPool pool = new PlayerThreadSingPool();
		try {
			// cam0 with play id 7 keeps its thread busy, so cam1 and cam2 with the same id must
			// wait, while "other" has no play id and must run before hold is released.
			pool.offerRunnable("cam0", noting(sw, 0, hold), 7);
			until(() -> sw.get(0) != null);
			pool.offerRunnable("cam1", noting(sw, 1, hold), 7);
			pool.offerRunnable("cam2", noting(sw, 2, hold), 7);
			pool.offerRunnable("other", noting(sw, 3, hold));
			until(() -> sw.get(3) != null);
		} finally {
			// Releasing in finally ends the spinning worker even if a wait above failed.
			hold.countDown();
		}
		// Once cam0 finishes, cam1 and cam2 run on cam0's thread.
		until(() -> sw.get(1) != null && sw.get(2) != null);
		assertSame("play id 7 switched once", sw.get(0), sw.get(1));
		assertSame("play id 7 switched twice", sw.get(0), sw.get(2));
	}

	/** A worker that waits for its reply after the first step. */
	private static class Waiter extends PlayerWorkerRunnable {
		final CountDownLatch answered = new CountDownLatch(1);

		Waiter(String device) {
			// The first argument is "1" and the second is the device the reply must name.
			super("1", device);
		}

		@Override
		public void workContent() {
		}

		@Override
		public boolean runWork(int step) {
			return step == 0;
		}

		@Override
		public boolean isShouldMsg(JniResponseBean msg) {
			return true;
		}

		@Override
		public boolean runMsgCallback(JniResponseBean msg, int step) {
			answered.countDown();
			return false;
		}
	}

	/**
	 * A session_status reply naming the given device.
	 */
	private static JniResponseBean reply(String device) {
		JniResponseBean b = new JniResponseBean();
		b.setDeviceId(device);
		b.setType("session_status");
		return b;
	}

	/**
	 * Reads the thread's state from the ThreadMXBean and matches the monitor it is blocked on to
	 * the lock by identity hash code.
	 */
	private static boolean blockedOn(Thread t, Object lock) {
		ThreadInfo i = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId());
		return i != null && i.getThreadState() == Thread.State.BLOCKED && i.getLockInfo() != null
				&& i.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock);
	}

	@Test
	public void aReplyWakesTheWorkerItIsForAlsoWhenItCameBeforeTheWait() throws Exception {
		final Waiter early = new Waiter("dev22");
		final Thread t = new Thread(early);
		// While the test holds the lock, the worker blocks before its wait, and the reply sent now
		// arrives before the wait begins; the worker must still be woken by it.
		synchronized (early.lock) {
			t.start();
			until(() -> blockedOn(t, early.lock));
			early.sendMessage(reply("dev22"));
		}
		assertTrue("a reply before the wait", early.answered.await(10, TimeUnit.SECONDS));

		// Both workers wait on timers; replying to devB first checks that a reply goes to the
		// worker for its device, not to whichever waited first.
		Waiter first = new Waiter("devA"), second = new Waiter("devB");
		final Thread ta = new Thread(first), tb = new Thread(second);
		ta.start();
		until(() -> ta.getState() == Thread.State.TIMED_WAITING);
		tb.start();
		until(() -> tb.getState() == Thread.State.TIMED_WAITING);
		second.sendMessage(reply("devB"));
		assertTrue("the reply wakes the worker it is for", second.answered.await(10, TimeUnit.SECONDS));
		first.sendMessage(reply("devA"));
		assertTrue(first.answered.await(10, TimeUnit.SECONDS));

		// The same early-reply case for an item queued on a PlayerQueueWaitThread, whose lock is
		// static.
		final PlayerQueueWaitThread q = new PlayerQueueWaitThread("devQ0");
		final CountDownLatch got = new CountDownLatch(1);
		synchronized (PlayerQueueWaitThread.lock) {
			q.offerRunnable(new WaitRunnable("devQ") {
				@Override
				public void workContent() {
				}

				@Override
				public boolean runWork(int step) {
					return step == 0;
				}

				@Override
				public boolean isShouldMsg(JniResponseBean msg) {
					return true;
				}

				@Override
				public boolean runMsgCallback(JniResponseBean msg, int step) {
					got.countDown();
					return false;
				}
			});
			until(() -> blockedOn(q, PlayerQueueWaitThread.lock));
			// The reply is sent while the queue thread is blocked on the static lock, before its
			// item waits.
			q.sendMessage(reply("devQ"));
		}
		assertTrue("a queued item's reply before the wait", got.await(10, TimeUnit.SECONDS));
	}
}
