/*
 * Builds a DevicePlayer over one NVR's channels in playback, each starting at a chosen hour of a
 * recent past weekday, and collects what its playback and status listeners report, keyed by player
 * ID. One test checks a day's record spans, where each channel really starts and a seek; the other
 * checks a day without recordings. Results arrive asynchronously, so each test waits with until.
 */
package com.pellarel.perfect.view.playMode.player;

import android.content.Intent;

import com.pellarel.freeip.R;
import com.pellarel.perfect.AppTest;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.fragment.PlaybackTabTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.pellarel.perfect.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Playback's rules in the player: a day's record spans, the time the record stream plays from, a day with none. */
public class PlaybackSearchTest extends AppTest {
	private static final String NVR = "1000000000002";
	private final Map<Integer, List<TVideoFile>> files = new HashMap<Integer, List<TVideoFile>>();
	private final Map<Integer, Calendar> played = new HashMap<Integer, Calendar>();
	private final List<Intent> got = new ArrayList<Intent>();

	/** The last day before today on that weekday, at the hour. */
	private static Calendar last(int weekday, int hour) {
		Calendar c = PlaybackTabTest.last(weekday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		// Whole hours only, which at() relies on.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static long at(Calendar day, int second) {
		// Epoch ms of the day's midnight plus second seconds, found by taking off the hour; from
		// noon, 25200 gives 07:00 that day.
		return day.getTimeInMillis() - day.get(Calendar.HOUR_OF_DAY) * 3600000L + second * 1000L;
	}

	/** A player of the NVR's channels in playback, from the given times. */
	private DevicePlayer player(Calendar... from) {
		Map<Integer, PlayerConfig> m = new HashMap<Integer, PlayerConfig>();
		for (int i = 0; i < from.length; i++) {
			PlayerConfig c = new PlayerConfig(i, 4050, NVR, 0, "cam", "", "", "", 0, "Warehouse NVR", "admin", "nvr4pass");
			c.setChannel(i);
			c.setPlayback(true);
			c.setStartTime(from[i].getTimeInMillis());
			// Channel i gets player ID 1 << i, so two times give IDs 1 and 2.
			m.put(1 << i, c);
		}
		DevicePlayer p = new DevicePlayer();
		p.init(RuntimeEnvironment.getApplication());
		p.setConfigs(m);
		p.setPlayStatusListener(new DevicePlayer.PlayStatusListener() {
			public void action(Intent in) {
				got.add(in);
			}
		});
		p.setPlaybackListener(new DevicePlayer.PlaybackListener() {
			public void queryRecordTimeResult(List<TVideoFile> f, int ID) {
				files.put(ID, f);
			}

			public void nowPlayTime(int ID, Calendar time) {
				played.put(ID, time);
			}
		});
		for (int ID : m.keySet()) {
			p.requestPlayer(ID, 320, 180);
		}
		return p;
	}

	@Test
	public void spansOfTheChosenDayPlayFromTheChosenTimeOrTheDaysFirstRecording() throws Exception {
		final Calendar noon = last(Calendar.WEDNESDAY, 12), late = last(Calendar.WEDNESDAY, 23);
		final DevicePlayer p = player(noon, late);
		until(() -> played.containsKey(1) && played.containsKey(2));
		// Expected spans in seconds after midnight: 07:00 to 09:30, 11:00 to 17:00 and 19:00 to
		// 22:00.
		int[][] spans = { { 25200, 34200 }, { 39600, 61200 }, { 68400, 79200 } };
		assertEquals(3, files.get(1).size());
		for (int i = 0; i < 3; i++) {
			assertEquals(at(noon, spans[i][0]), files.get(1).get(i).startTime.getTimeInMillis());
			assertEquals(at(noon, spans[i][1]), files.get(1).get(i).endTime.getTimeInMillis());
		}
		// Noon falls inside a span and is kept; 23:00 is after the last one, so channel two is
		// expected to start at the day's first recording, 07:00.
		assertEquals(noon.getTimeInMillis(), p.getConfig(1).getStartTime());
		assertEquals(at(late, 25200), p.getConfig(2).getStartTime());
		// 16:00 lies inside the 11:00 to 17:00 span; the next reported time must pass it by at
		// most three seconds.
		final long seek = at(noon, 57600);
		Calendar to = Calendar.getInstance();
		to.setTimeInMillis(seek);
		p.skipBackplay(to, 1);
		until(() -> played.get(1).getTimeInMillis() > seek);
		assertTrue(played.get(1).getTimeInMillis() <= seek + 3000);
	}

	@Test
	public void aDayWithoutRecordingsSaysSoAndPlaysNothing() throws Exception {
		DevicePlayer p = player(last(Calendar.SATURDAY, 12));
		// Waits for both the empty search result and the first status Intent.
		until(() -> files.containsKey(1) && !got.isEmpty());
		assertTrue(files.get(1).isEmpty());
		// Expected: the norecord toast, DECODE_NO as the first status, and nothing playing and no
		// view for ID 1.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.norecord), ShadowToast.getTextOfLatestToast());
		assertEquals(FrameLayoutScreenView.DECODE_NO,
				got.get(0).getIntExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentResultKey, -1));
		assertFalse(p.isplaying(1));
		assertNull(p.getPlayerView(1));
	}
}
