// Stand-in for the native P2P/RTSP camera SDK (com.xc.p2pVideo.NativeMediaPlayer): answers from standin.Cameras
// and posts its replies to the Handler of the last NativeMediaPlayer made.
package com.xc.p2pVideo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;

import com.pellarel.perfect.bean.FrameSize;
import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.bean.PostCurrTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.Cameras;
import standin.Cameras.Camera;

public class NativeMediaPlayer {

	private static final byte[] NAL = { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80 };
	private static final int[][] SIZES = { { 1920, 1080 }, { 1280, 720 }, { 640, 360 } };

	private static volatile Handler target;
	private static String appUser;
	private static final Map<Integer, Player> players = new HashMap<Integer, Player>();
	private static ScheduledExecutorService clock;

	private static class Player {
		int dataMode, channel, stream, renderType, privatePort;
		String url, deviceId, privateName, privatePwd, privateServer;
		boolean playing, audio, running;
		OutputStream record;
		/** record stream: position, end of the span played, end of the asked time (epoch seconds) */
		long pos, end, limit;
	}

	public NativeMediaPlayer(Handler handler) {
		target = handler;
	}

	public static int JniInitClassToJni() {
		return 0;
	}

	/** Releases every player (app exit). */
	public static synchronized int JniAppClassExist() {
		for (Player p : players.values()) {
			stopRecord(p);
		}
		players.clear();
		return 0;
	}

	public static synchronized int JniAppInit(String server, String user) {
		if (server == null || server.length() == 0) {
			return -1;
		}
		appUser = user;
		return 0;
	}

	public static synchronized int JniAppExit() {
		appUser = null;
		return 0;
	}

	public int NativeCreateMediaPlayer(View surface, int dataMode, String url, String deviceId, int channelId,
			int maxChannelId, int playerId, int streamId, String userName, String privateName, String privatePwd,
			String privateServer, int privatePort, int renderType) {
		Player p = new Player();
		p.dataMode = dataMode;
		p.url = url;
		p.deviceId = deviceId;
		p.channel = channelId;
		p.stream = streamId;
		p.privateName = privateName;
		p.privatePwd = privatePwd;
		p.privateServer = privateServer;
		p.privatePort = privatePort;
		p.renderType = renderType;
		synchronized (NativeMediaPlayer.class) {
			stopRecord(players.put(playerId, p));
		}
		return 0;
	}

	public static synchronized int JniGetDeviceStreamStates(String deviceId, String request) {
		JSONObject q = parse(request);
		int ch = q.optInt("channel_id");
		Camera c = Cameras.find(deviceId);
		if (c == null || !c.online) {
			reply("session_status", 200, deviceId, ch, 0, null);
		} else if (!c.user.equals(q.optString("dev_username")) || !c.password.equals(q.optString("dev_passwd"))) {
			reply("stream_info", 6, deviceId, ch, 0, null);
		} else {
			reply("stream_info", 0, deviceId, ch, 0,
					json("HD", "" + c.streams[0], "BD", "" + c.streams[1], "Fluent", "" + c.streams[2]));
		}
		return 0;
	}

	public static synchronized int JniVideoPlay(int playerId, String request) {
		Player p = players.get(playerId);
		Camera c = camera(p);
		if (c == null) {
			post(7651, playerId, Integer.valueOf(playerId));
			return -1;
		}
		if (rejects(p, c)) {
			reply("session_status", 6, p.deviceId, p.channel, playerId, null);
			return -1;
		}
		JSONObject q = parse(request);
		if (q.has("stream_id")) {
			p.stream = q.optInt("stream_id");
		}
		p.playing = true;
		decoded(playerId, p, c);
		return 0;
	}

	public static int JniStartDirectVideo(int playerId) {
		return JniVideoPlay(playerId, null);
	}

	public static synchronized int JniCloseVideoPlay(int playerId, String request) {
		stopRecord(players.remove(playerId));
		return 0;
	}

	public static synchronized int JniOpenAudio(int playerId, String request) {
		return audio(playerId, true);
	}

	public static synchronized int JniCloseAudio(int playerId, String request) {
		return audio(playerId, false);
	}

	/** cmd_ptz_control: acknowledged with a 7827 reply, or 4616 (not supported) from a camera without PTZ */
	public static synchronized int JniPtzControl(int playerId, String request) {
		Player p = players.get(playerId);
		Camera c = p != null && p.playing ? camera(p) : null;
		if (c == null || !c.ptz) {
			post(4616, playerId, Integer.valueOf(playerId));
			return -1;
		}
		reply("cmd_ptz_control", 0, p.deviceId, p.channel, playerId, parse(request));
		return 0;
	}

	/** request "stream_id": 1922 (changed) or 1924 (failed), obj = the stream asked */
	public static synchronized int JniChangeStream(int playerId, String request) {
		Player p = players.get(playerId);
		Camera c = p != null && p.playing ? camera(p) : null;
		int s = parse(request).optInt("stream_id", -1);
		if (c == null || s < 0 || s > 2 || c.streams[s] == 0) {
			post(1924, playerId, Integer.valueOf(s));
			return -1;
		}
		p.stream = s;
		post(1922, playerId, Integer.valueOf(s));
		return 0;
	}

	/** cmd_start_record_search: device_id, channel_id, start_time, end_time (epoch seconds) */
	public static synchronized int JniStartRecordSearch(int playerId, String request) {
		JSONObject q = parse(request);
		String id = q.optString("device_id");
		int ch = q.optInt("channel_id");
		Camera c = Cameras.find(id);
		if (c == null || !c.online) {
			reply("cmd_start_record_search", 200, id, ch, playerId, null);
			return -1;
		}
		long from = q.optLong("start_time", System.currentTimeMillis() / 1000);
		JSONArray list = new JSONArray();
		for (long[] s : spans(c, from, limit(from, q.optLong("end_time")))) {
			list.put(json("start_time", s[0], "end_time", s[1]));
		}
		reply("cmd_start_record_search", 0, id, ch, playerId, json("records", list));
		return 0;
	}

	/** cmd_play_record_stream: start_time [, end_time]; plays the first recorded second from start_time on */
	public static synchronized int JniPlayRecordStream(int playerId, String request) {
		JSONObject q = parse(request);
		Player p = players.get(playerId);
		Camera c = camera(p);
		long from = q.optLong("start_time");
		if (c == null || !seek(p, c, from, limit(from, q.optLong("end_time")))) {
			reply("cmd_play_record_stream", c == null ? 200 : 1, p == null ? q.optString("device_id") : p.deviceId,
					p == null ? q.optInt("channel_id") : p.channel, playerId, null);
			return -1;
		}
		p.playing = true;
		decoded(playerId, p, c);
		reply("cmd_play_record_stream", 0, p.deviceId, p.channel, playerId, json("play_time", p.pos));
		return 0;
	}

	/** cmd_continue_record_stream: plays on from the position, into the next span after a file_end */
	public static synchronized int JniContinueRecordStream(int playerId, String request) {
		Player p = players.get(playerId);
		return move("cmd_continue_record_stream", playerId, p, p == null ? 0 : p.pos + (p.running ? 0 : 1), p == null ? 0 : p.limit);
	}

	/** cmd_skip_record_stream: start_time = where to go (within that day) */
	public static synchronized int JniSkipRecordStream(int playerId, String request) {
		long t = parse(request).optLong("start_time");
		return move("cmd_skip_record_stream", playerId, players.get(playerId), t, limit(t, 0));
	}

	public static synchronized int JniStopRecordStream(int playerId, String request) {
		Player p = players.get(playerId);
		if (p == null) {
			return -1;
		}
		p.running = false;
		reply("cmd_stop_record_stream", 0, p.deviceId, p.channel, playerId, null);
		return 0;
	}

	public static synchronized int JniVideoPlayerStartRecord(int playerId, String path) {
		Player p = players.get(playerId);
		if (p == null || !p.playing) {
			return -1;
		}
		stopRecord(p);
		try {
			p.record = new FileOutputStream(path);
			p.record.write(NAL);
		} catch (IOException e) {
			p.record = null;
			return -1;
		}
		startClock();
		return 0;
	}

	public static synchronized int JniVideoPlayerStopRecord(int playerId) {
		stopRecord(players.get(playerId));
		return 0;
	}

	public static int JniToMp4File(String h264, String mp4) {
		File in = new File(h264);
		if (!in.isFile()) {
			return -1;
		}
		try {
			InputStream is = new FileInputStream(in);
			OutputStream os = new FileOutputStream(mp4);
			os.write(new byte[] { 0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'm', 'p', '4', '1' });
			os.write(new byte[] { (byte) (in.length() + 8 >> 24), (byte) (in.length() + 8 >> 16), (byte) (in.length() + 8 >> 8),
					(byte) (in.length() + 8), 'm', 'd', 'a', 't' });
			byte[] b = new byte[8192];
			for (int n; (n = is.read(b)) > 0;) {
				os.write(b, 0, n);
			}
			is.close();
			os.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** Writes a small JPEG of the player's picture at path. */
	public static synchronized int JniVideoPlayerSnapshot(int playerId, String path) {
		Player p = players.get(playerId);
		Camera c = p != null && p.playing ? camera(p) : null;
		if (c == null) {
			return -1;
		}
		Bitmap b = Bitmap.createBitmap(160, c.fisheye ? 160 : 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 60, 80));
		try {
			OutputStream os = new FileOutputStream(path);
			b.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** LAN search: the online RTSP cameras (not the demo ones). */
	public static List<DeviceList> JniSearchDevice() {
		List<DeviceList> r = new ArrayList<DeviceList>();
		for (Camera c : Cameras.all()) {
			if (c.online && !c.demo) {
				r.add(new DeviceList(c.name, c.rtspHost, c.rtspPort, c.rtspPort, c.channels > 1 ? c.channels : 0,
						c.channels > 1 ? "NVR" : "IPC", c.user, c.password));
			}
		}
		return r;
	}

	public static void drawFrame(View view) {
		if (view != null) {
			view.postInvalidate();
		}
	}

	private static Camera camera(Player p) {
		if (p == null) {
			return null;
		}
		Camera c = p.dataMode == 2 ? Cameras.find(p.deviceId) : Cameras.findByRtsp(p.url);
		if (c == null && p.dataMode != 2) {
			c = Cameras.findByRtsp("rtsp://" + p.privateServer + ":" + p.privatePort);
		}
		return c != null && c.online ? c : null;
	}

	/** RTSP/private players carry the camera's user in the url or in privateName/privatePwd. */
	private static boolean rejects(Player p, Camera c) {
		if (p.dataMode == 2) {
			return false;
		}
		String u = p.privateName, w = p.privatePwd;
		try {
			String ui = URI.create(p.url).getUserInfo();
			if (ui != null) {
				u = ui.contains(":") ? ui.substring(0, ui.indexOf(':')) : ui;
				w = ui.contains(":") ? ui.substring(ui.indexOf(':') + 1) : "";
			}
		} catch (Exception e) {
			// no url
		}
		return u != null && u.length() > 0 && !(u.equals(c.user) && c.password.equals(w));
	}

	private static void decoded(int playerId, Player p, Camera c) {
		if (p.renderType == 1) {
			int[] s = c.fisheye ? new int[] { 1536, 1536 } : SIZES[Math.max(0, Math.min(2, p.stream))];
			post(7826, playerId, new FrameSize(s[0], s[1]));
		} else {
			post(7650, playerId, Integer.valueOf(playerId));
		}
	}

	private static int audio(int playerId, boolean on) {
		Player p = players.get(playerId);
		if (p == null || !p.playing) {
			return -1;
		}
		p.audio = on;
		return 0;
	}

	private static int move(String cmd, int playerId, Player p, long t, long limit) {
		Camera c = camera(p);
		if (c == null || !seek(p, c, t, limit)) {
			if (p != null) {
				reply(cmd, c == null ? 200 : 1, p.deviceId, p.channel, playerId, null);
			}
			return -1;
		}
		reply(cmd, 0, p.deviceId, p.channel, playerId, json("play_time", p.pos));
		return 0;
	}

	/** Places the record stream at the first recorded second in [t, limit] and runs it. */
	private static boolean seek(Player p, Camera c, long t, long limit) {
		List<long[]> s = spans(c, t, limit);
		if (p == null || s.isEmpty()) {
			return false;
		}
		p.pos = s.get(0)[0];
		p.end = s.get(0)[1];
		p.limit = limit;
		p.running = true;
		startClock();
		return true;
	}

	/** end, or the end of the day of from when end is not after from */
	private static long limit(long from, long end) {
		return end > from ? end : dayStart(from) + 86399;
	}

	private static long dayStart(long t) {
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(t * 1000);
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis() / 1000;
	}

	/** The camera's recording spans between from and to (epoch seconds), cut to that time. */
	private static List<long[]> spans(Camera c, long from, long to) {
		List<long[]> r = new ArrayList<long[]>();
		Calendar d = Calendar.getInstance();
		d.setTimeInMillis(dayStart(from) * 1000);
		while (d.getTimeInMillis() / 1000 <= to) {
			long base = d.getTimeInMillis() / 1000;
			for (int[] s : c.spansOn(d)) {
				long a = Math.max(from, base + s[0]), b = Math.min(to, base + s[1]);
				if (a < b) {
					r.add(new long[] { a, b });
				}
			}
			d.add(Calendar.DAY_OF_MONTH, 1);
		}
		return r;
	}

	private static void stopRecord(Player p) {
		if (p != null && p.record != null) {
			try {
				p.record.close();
			} catch (IOException e) {
				// closed
			}
			p.record = null;
		}
	}

	/** Once a second: record streams move on (4615, then file_end at a span's end), recordings grow. */
	private static void startClock() {
		if (clock != null) {
			return;
		}
		clock = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "camera-sdk-clock");
				t.setDaemon(true);
				return t;
			}
		});
		clock.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					tick();
				} catch (RuntimeException e) {
					// a stale Handler must not stop the clock
				}
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	private static synchronized void tick() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map.Entry<Integer, Player> e : players.entrySet()) {
			Player p = e.getValue();
			if (p.record != null) {
				try {
					p.record.write(NAL);
				} catch (IOException x) {
					stopRecord(p);
				}
			}
			if (p.running) {
				p.pos = Math.min(p.pos + 1, p.end);
				PostCurrTime t = new PostCurrTime();
				t.setPlayerId(e.getKey());
				t.setCurrentTime(f.format(p.pos * 1000));
				post(4615, e.getKey(), t);
				if (p.pos >= p.end) {
					p.running = false;
					reply("file_end", 0, p.deviceId, p.channel, e.getKey(), json("play_time", p.pos));
				}
			}
		}
	}

	private static void post(int what, int playerId, Object obj) {
		Handler h = target;
		if (h != null) {
			h.obtainMessage(what, playerId, 0, obj).sendToTarget();
		}
	}

	/** 7827 with a JniResponseBean; its json holds type, code, device_id, channel_id and the extra fields. */
	private static void reply(String type, int code, String deviceId, int channel, int playerId, JSONObject extra) {
		JSONObject o = extra != null ? extra : new JSONObject();
		try {
			o.put("type", type).put("code", code).put("device_id", deviceId).put("channel_id", channel);
		} catch (JSONException e) {
			// keys are plain
		}
		JniResponseBean b = new JniResponseBean();
		b.setType(type);
		b.setResponseCode(code);
		b.setDeviceId(deviceId);
		b.setChannelId(channel);
		b.setJson(o.toString());
		post(7827, playerId, b);
	}

	private static JSONObject parse(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			// keys are plain
		}
		return o;
	}
}
