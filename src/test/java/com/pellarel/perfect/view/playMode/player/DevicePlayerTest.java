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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DevicePlayer's own rules, against the camera stand-in (stubs/cameras.json). */
public class DevicePlayerTest extends AppTest {
	private static final String DOOR = "1000000000001", NVR = "1000000000002", YARD_OFFLINE = "1000000000006";
	private final LiveGridRulesTest.Seen seen = new LiveGridRulesTest.Seen();
	private final List<Intent> got = seen.got;

	private static PlayerConfig config(String id, String pwd, int channel) {
		PlayerConfig c = new PlayerConfig(channel, 4050, id, 0, "cam", "", "", "", 0, "cam " + id, "admin", pwd);
		c.setChannel(channel);
		return c;
	}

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
		until(() -> held.size() >= 2);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("slot 2 waits behind slot 1 (same device and channel); slot 4 runs beside", 2, held.size());
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 1)), new HashSet<Integer>(Arrays.asList(
				((JniResponseBean) held.get(0).obj).getChannelId(), ((JniResponseBean) held.get(1).obj).getChannelId())));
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
		grid.setAddImgResourceType(FrameLayoutScreenView.SN, item(YARD_OFFLINE, "1001", "yard0000", -1).getInfo());
		until(() -> started(1) != null);
		assertEquals(FrameLayoutScreenView.DECODE_NO,
				started(1).getIntExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentResultKey, -1));
		shadowOf(Looper.getMainLooper()).idle();
		PlayerScreen cell = grid.getScreen().get(0);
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
		assertNull(p.getPlayerView(8));
		List<String> actions = new ArrayList<String>();
		for (Intent in : got) {
			actions.add(in.getAction());
		}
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
		grid.setContentDataAndPlay(Arrays.asList(item(DOOR, "1001", "door1234", -1), item(NVR, "4050", "nvr4pass", 0)));
		until(() -> started(1) != null && started(2) != null);
		Bundle b = new Bundle();
		b.putString("responseDatakey", DOOR);
		Action.actionBroadcast(RuntimeEnvironment.getApplication(), 0, DevicePlayer.DEL_ACTION, b);
		until(() -> !grid.isPlayingAndLoading(1));
		assertTrue(grid.isPlayingAndLoading(2));
		assertTrue(grid.isPlayingBest());
	}
}
