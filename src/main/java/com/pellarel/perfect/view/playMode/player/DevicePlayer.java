/*
 * Keeps one Slot per grid ID, holding the GL view, the created, playing, sound and recording
 * flags, and the playback records and position. requestPlayer builds a slot and queues a StartWork
 * on the pool, plus a SearchWork for non-direct playback, under a key made of the URL or device id
 * plus the channel. The SDK's replies arrive on the main-thread Handler, which offers them to the
 * pool and handles them in onNative to mark playing, failure, stream changes and playback time.
 * closePlayer removes a slot from the map before marking it dead under its lock, so workers and
 * late replies that find another slot, or none, do nothing. Results go to the grid as Intents
 * through the status listener.
 */
package com.pellarel.perfect.view.playMode.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.bean.PostCurrTime;
import com.pellarel.perfect.bean.TVideoFile;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.utils.FileUtil;
import com.pellarel.perfect.utils.JniRequestUtils;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.xc.hdscreen.view.GLPlayView;
import com.xc.hdscreen.view.GLRenderer;
import com.xc.p2pVideo.NativeMediaPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The player engine of the video grid: one native player per slot (ID = slot tag 1 << slot). Starts
 * run through one serial queue per device and channel; the SDK's replies come to the Handler and
 * are handed to that queue. Status goes back to the grid as Intents.
 */
public class DevicePlayer implements IPlayer {
	/**
	 * Broadcasts with this action are passed unchanged to the status listener (see init).
	 */
	static final String DEL_ACTION = "com.pellarel.perfect.deldevice";
	static final String STATUS_ACTION = "pellarel.action.muiltplayerfragment";
	static final String ACCOUNT_ACTION = "changeddeviceaccountinfodialogfilter";
	/** MuiltPlayerFragment compares the name + its recvCheck ("" or "recvCheck"), the others the bare name. */
	private static final String[] ACCOUNT_SUFFIXES = { "", "recvCheck" };
	/**
	 * Sent as player_action in the wrong-account Intents.
	 */
	static final int WRONG_ACCOUNT = 10022;
	private static final String RECORD_PLAY = "cmd_play_record_stream";
	/** zoom in, zoom out, up, down, left, right: the START code, STOP is the next one */
	private static final int[] PTZ = { PTZCONTROLTYPE_ZOOMTELE_START, PTZCONTROLTYPE_ZOOMWIDE_START, PTZCONTROLTYPE_UP_START,
			PTZCONTROLTYPE_DOWN_START, PTZCONTROLTYPE_LEFT_START, PTZCONTROLTYPE_RIGHT_START };

	/**
	 * Receives every Intent the player produces: its own status Intents and the forwarded delete
	 * broadcasts.
	 */
	public interface PlayStatusListener {
		void action(Intent in);
	}

	/**
	 * Both methods are called on the main thread: record lists from a post in SearchWork, and
	 * playback time from onNative.
	 */
	public interface PlaybackListener {
		void queryRecordTimeResult(List<TVideoFile> tVideoFiles, int ID);

		void nowPlayTime(int ID, Calendar time);
	}

	/** One slot's player: its view and recording flag (ScreenConfig) and the rest of its state. */
	private static class Slot extends ScreenConfig {
		final PlayerConfig config;
		/**
		 * Set under the slot's lock by closePlayer and without it by fail. It is volatile because
		 * worker threads read it without the lock.
		 */
		volatile boolean dead;
		/**
		 * created: the native player exists and must be torn down on close; playing: the first
		 * frame has decoded; voice: audio is open.
		 */
		boolean created, playing, voice;
		/**
		 * The cell size last requested, which resetScroll restores after zooming.
		 */
		int w, h;
		/**
		 * Base name of the recording under way, which stopRecord uses to find its files.
		 */
		String record;
		/**
		 * Records found by SearchWork, and the current playback position.
		 */
		List<TVideoFile> files;
		Calendar now;

		Slot(PlayerConfig config, GLPlayView view, int w, int h) {
			this.config = config;
			this.w = w;
			this.h = h;
			setResource(view);
		}
	}

	private Context ctx;
	Handler handler;
	/**
	 * setNativeHandler replaces this; it is volatile because create reads it on worker threads.
	 */
	private volatile NativeMediaPlayer nativePlayer;
	final PlayerThreadSingPool pool = new PlayerThreadSingPool();
	private final Map<Integer, PlayerConfig> configs = new HashMap<Integer, PlayerConfig>();
	/**
	 * A LinkedHashMap, so getViews returns views in the order the slots were made.
	 */
	private final Map<Integer, Slot> slots = new LinkedHashMap<Integer, Slot>();
	private PlayStatusListener statusListener;
	private PlaybackListener playbackListener;
	private boolean showNoSupportToast;
	private BroadcastReceiver delReceiver;

	public DevicePlayer() {
	}

	public void init(Context context) {
		ctx = context;
		// Bound to the main looper, so onNative and every posted failure run on the UI thread,
		// where the maps are changed.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onNative(msg);
			}
		};
		setNativeHandler();
		delReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent in) {
				send(in);
			}
		};
		// Registered here and unregistered only in clear, so clear must be called to release the
		// receiver.
		ctx.registerReceiver(delReceiver, new IntentFilter(DEL_ACTION));
	}

	public void setPlayStatusListener(PlayStatusListener l) {
		statusListener = l;
	}

	public void setPlaybackListener(PlaybackListener l) {
		playbackListener = l;
	}

	/** Makes this player's Handler the target of the SDK's callbacks again. */
	public void setNativeHandler() {
		nativePlayer = new NativeMediaPlayer(handler);
	}

	/** The grid shown takes the SDK's callbacks. */
	public void setPreView(boolean isPre) {
		if (isPre) {
			setNativeHandler();
		}
	}

	/** Hosts clear it on a tab switch; a PTZ or stream request sets it, so only its answer toasts. */
	public void setShowNoSupportToast(boolean show) {
		showNoSupportToast = show;
	}

	public void setConfigs(Map<Integer, PlayerConfig> map) {
		// The entries are copied, so later changes to the caller's map have no effect here.
		configs.clear();
		if (map != null) {
			configs.putAll(map);
		}
	}

	@Override
	public PlayerConfig getConfig(int ID) {
		return configs.get(ID);
	}

	public void rmConfig(int ID) {
		configs.remove(ID);
	}

	public void delResourse(int ID) {
		closePlayer(ID, true);
	}

	public int getStream(int ID) {
		PlayerConfig c = configs.get(ID);
		// -1 when the ID has no config.
		return c == null ? -1 : c.getStream();
	}

	/** Starts the slot's player, or resizes it; true while it is still connecting. */
	public boolean requestPlayer(int ID, int width, int height) {
		PlayerConfig c = configs.get(ID);
		Slot s = slots.get(ID);
		// A slot built from a different config object, compared by identity, is stale: it is
		// closed and then rebuilt for the current config.
		if (s != null && s.config != c) {
			closePlayer(ID);
			s = null;
		}
		// With no config, any old slot was already closed above and nothing starts.
		if (c == null) {
			return false;
		}
		c.setWidth(width);
		c.setHeight(height);
		if (s == null) {
			s = new Slot(c, new GLPlayView(ctx, ID, width, height, handler, c.getDeviceId()), width, height);
			slots.put(ID, s);
			// Starts for the same device channel share one queue key; device id A with channel 2
			// gives key A2.
			String key = (c.isDirect() ? c.getUrl() : c.getDeviceId()) + c.getChannel();
			LogUtil.debugLog("DevicePlayer##requestPlayer ID = %d key = %s", ID, key);
			pool.offerRunnable(key, new StartWork(ID, s));
			// SearchWork is queued on the same key after StartWork; its runWork does nothing while
			// the native player is not yet created.
			if (c.isPlayback() && !c.isDirect()) {
				pool.offerRunnable(key, new SearchWork(ID, s));
			}
			return true;
		}
		// An existing slot is only resized and redrawn, and the result says whether it is still
		// waiting for its first decoded frame.
		s.w = width;
		s.h = height;
		render(ID, s, 0, 0, width, height);
		return !s.playing;
	}

	@Override
	public void createPlayer(PlayerConfig config, int ID) {
		configs.put(ID, config);
		// Passes the size stored in the config, which requestPlayer writes back unchanged.
		requestPlayer(ID, config.getWidth(), config.getHeight());
	}

	@Override
	public GLPlayView getPlayerView(int ID) {
		Slot s = slots.get(ID);
		return s == null ? null : s.getResource();
	}

	@Override
	public Map<Integer, GLPlayView> getViews() {
		Map<Integer, GLPlayView> m = new LinkedHashMap<Integer, GLPlayView>();
		for (Map.Entry<Integer, Slot> e : slots.entrySet()) {
			m.put(e.getKey(), e.getValue().getResource());
		}
		return m;
	}

	/** Keeps the players of the tags in the mask; the others are closed. */
	public void savePlayer(int mask) {
		// The keys are copied because closePlayer removes entries from slots.
		for (Integer ID : new ArrayList<Integer>(slots.keySet())) {
			// IDs are single-bit tags, so mask 6 keeps IDs 2 and 4 and closes ID 1.
			if ((ID & mask) == 0) {
				closePlayer(ID);
			}
		}
	}

	public boolean isplaying(int ID) {
		Slot s = slots.get(ID);
		return s != null && s.playing;
	}

	public boolean isPlaying() {
		for (Slot s : slots.values()) {
			if (s.playing) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void closePlayer(int ID) {
		Slot s = slots.get(ID);
		if (s == null) {
			return;
		}
		// Any recording is stopped first, while the slot is still in the map where stopRecord
		// looks it up.
		stopRecord(ID);
		// Removing before locking means handlers that look this ID up from now on find no slot.
		slots.remove(ID);
		// This lock pairs with the one in create: either create ran first and created is true
		// here, or create sees dead and makes no native player.
		synchronized (s) {
			s.dead = true;
			if (s.created) {
				PlayerConfig c = s.config;
				if (s.voice) {
					NativeMediaPlayer.JniCloseAudio(ID, request(c, PfContext.JNIRequestStopAliveAudioCmd));
				}
				// Playback closes the record stream before the video, and the video close then
				// carries the stop-record command too.
				if (c.isPlayback()) {
					NativeMediaPlayer.JniStopRecordStream(ID, request(c, PfContext.JNIRequestStopRecordStreamCmd));
				}
				NativeMediaPlayer.JniCloseVideoPlay(ID, request(c, c.isPlayback() ? PfContext.JNIRequestStopRecordStreamCmd
						: PfContext.JNIRequestStopAliveCmd));
			}
		}
	}

	/** remove: the slot is taken away, so its config goes too. */
	public void closePlayer(int ID, boolean remove) {
		closePlayer(ID);
		if (remove) {
			configs.remove(ID);
		}
	}

	@Override
	public void closeAll() {
		for (Integer ID : new ArrayList<Integer>(slots.keySet())) {
			closePlayer(ID);
		}
	}

	@Override
	public void clear() {
		closeAll();
		// The worker queue is cleared after the slots are closed and marked dead.
		pool.clear();
		configs.clear();
		// The null check lets clear run more than once, because Android throws when a receiver is
		// unregistered twice.
		if (delReceiver != null) {
			ctx.unregisterReceiver(delReceiver);
			delReceiver = null;
		}
	}

	@Override
	public void reConnection(int ID) {
		// Asks the grid to reconnect the cell, with the ID sent as responseDatakey.
		send(new Intent(FrameLayoutScreenView.RECONNECT_ACTION).putExtra("responseDatakey", ID));
	}

	@Override
	public void changScreenParams(int ID, PlayerConfig config) {
		// The stored config is replaced, but the slot keeps its old object, so the next
		// requestPlayer sees a different config and rebuilds the slot.
		configs.put(ID, config);
		Slot s = slots.get(ID);
		if (s != null) {
			render(ID, s, 0, 0, config.getWidth(), config.getHeight());
		}
	}

	public void resetScroll() {
		// Undoes zoom: each config gets back its slot's cell size and is drawn from the origin.
		for (Map.Entry<Integer, Slot> e : slots.entrySet()) {
			Slot s = e.getValue();
			s.config.setWidth(s.w);
			s.config.setHeight(s.h);
			render(e.getKey(), s, 0, 0, s.w, s.h);
		}
	}

	/** Pans the zoomed picture. */
	public void changedScreenXY(int ID, int x, int y) {
		Slot s = slots.get(ID);
		if (s != null) {
			// Uses the zoomed size that the five-argument overload stored in the config.
			render(ID, s, x, y, s.config.getWidth(), s.config.getHeight());
		}
	}

	/** Zoom: the picture drawn at x, y with the enlarged size. */
	public void changedScreenXY(int ID, int x, int y, int width, int height) {
		Slot s = slots.get(ID);
		if (s != null) {
			s.config.setWidth(width);
			s.config.setHeight(height);
			render(ID, s, x, y, width, height);
		}
	}

	private void render(int ID, Slot s, int x, int y, int w, int h) {
		// Passes position and size to the renderer for this ID, then redraws the slot's view.
		GLRenderer.renderVideo(ID, x, y, w, h);
		NativeMediaPlayer.drawFrame(s.getResource());
	}

	/** 0 = recording started */
	public int actionRecord(int ID) {
		// A running recording is stopped and gives 1; otherwise -1 means the start failed.
		if (isRecording(ID)) {
			stopRecord(ID);
			return 1;
		}
		return startRecord(ID) ? 0 : -1;
	}

	@Override
	public boolean isRecording(int ID) {
		Slot s = slots.get(ID);
		return s != null && s.isRecording();
	}

	/** Records to /p2p/h264/thum_<time>.h264; its thumbnail is the gallery's entry for the video. */
	@Override
	public boolean startRecord(int ID) {
		Slot s = slots.get(ID);
		// Only a slot that has decoded a frame can record.
		if (s == null || !s.playing) {
			return false;
		}
		String name = "thum_" + fileTime();
		// A negative SDK result means nothing was started, so no thumbnail or database row is
		// written.
		if (NativeMediaPlayer.JniVideoPlayerStartRecord(ID, FileUtil.getDir(root() + PfContext.VIDEOSTREAM) + "/" + name + ".h264") < 0) {
			return false;
		}
		// The thumbnail uses the recording's name with tag thum, so stopRecord can remove both by
		// that name.
		snapshot(ID, s, "thum", name);
		s.record = name;
		s.setRecording(true);
		return true;
	}

	/** Stops and makes /p2p/video/<name>.mp4; when that fails the recording's files and row go. */
	@Override
	public boolean stopRecord(int ID) {
		Slot s = slots.get(ID);
		if (s == null || !s.isRecording()) {
			return false;
		}
		// The flag is cleared before the SDK call, so a second stop returns false at once.
		s.setRecording(false);
		NativeMediaPlayer.JniVideoPlayerStopRecord(ID);
		final String name = s.record;
		// The MP4 conversion runs on its own thread; name is copied to a final local because
		// s.record changes with the next recording.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String h264 = root() + PfContext.VIDEOSTREAM + name + ".h264";
				if (NativeMediaPlayer.JniToMp4File(h264, FileUtil.getDir(root() + PfContext.VIDEOPATH) + "/" + name + ".mp4") < 0) {
					// When conversion fails, the thumbnail, the raw stream and the database row
					// are removed together, so the gallery keeps no entry without a video.
					new File(root() + PfContext.FILEPATH + name + ".jpeg").delete();
					new File(h264).delete();
					DAO dao = new DAO(ctx);
					dao.deleteImage(name);
					dao.closeDB();
				}
			}
		}).start();
		return true;
	}

	/** A JPEG /p2p/image/img_<time>.jpeg and its row, as the screenshots gallery reads them. */
	@Override
	public boolean takePhoto(int ID) {
		Slot s = slots.get(ID);
		// Short-circuit order makes snapshot run only for a slot that is playing.
		if (s == null || !s.playing || !snapshot(ID, s, "img", "img_" + fileTime())) {
			return false;
		}
		ToastUtils.showToast(ctx, ctx.getString(R.string.cutSucc), Toast.LENGTH_SHORT);
		return true;
	}

	private boolean snapshot(int ID, Slot s, String tag, String name) {
		// The JPEG is written first, and the database row is added only when the SDK reports
		// success.
		if (NativeMediaPlayer.JniVideoPlayerSnapshot(ID, FileUtil.getDir(root() + PfContext.FILEPATH) + "/" + name + ".jpeg") < 0) {
			return false;
		}
		ImageInfo info = new ImageInfo();
		info.setTag(tag);
		info.setCurrUser(PfContext.application.getPreference(PfContext.USERNAME));
		info.setdId(s.config.getDeviceId());
		// The row's time is the file's base name, which is how deleteImage(name) in stopRecord
		// finds it again.
		info.setTime(name);
		info.setdName(s.config.getDeviceName());
		DAO dao = new DAO(ctx);
		dao.addImage(info);
		dao.closeDB();
		return true;
	}

	/** 0 = sound on */
	public int voiceAction(int ID) {
		// 1 means sound is now off; -1 means opening or closing failed.
		if (isOpeningVoice(ID)) {
			return closeVoice(ID) ? 1 : -1;
		}
		return openVoice(ID) ? 0 : -1;
	}

	public boolean isOpeningVoice(int ID) {
		Slot s = slots.get(ID);
		return s != null && s.voice;
	}

	@Override
	public boolean openVoice(int ID) {
		Slot s = slots.get(ID);
		// Fails for a slot that is not yet playing or when the SDK returns a negative code; voice
		// is set only on success.
		if (s == null || !s.playing || NativeMediaPlayer.JniOpenAudio(ID, request(s.config, PfContext.JNIRequestPlayAliveAudioCmd)) < 0) {
			return false;
		}
		s.voice = true;
		return true;
	}

	@Override
	public boolean closeVoice(int ID) {
		Slot s = slots.get(ID);
		if (s == null || !s.voice) {
			return false;
		}
		NativeMediaPlayer.JniCloseAudio(ID, request(s.config, PfContext.JNIRequestStopAliveAudioCmd));
		s.voice = false;
		return true;
	}

	/** PTZ: direction 0 zoom in .. 5 right (EN_*_SCALE, TURN_*_SCALE), status SCALE_START / SCALE_STOP. */
	@Override
	public void scale(int ID, int direction, int status) {
		Slot s = slots.get(ID);
		// Directions outside 0..5 and slots that are not playing are ignored.
		if (s == null || !s.playing || direction < 0 || direction >= PTZ.length) {
			return;
		}
		// Set before the request, so a not-supported reply raises a single toast.
		showNoSupportToast = true;
		// STOP adds 1 to the START code: direction 2 with SCALE_STOP sends PTZCONTROLTYPE_UP_START
		// + 1.
		NativeMediaPlayer.JniPtzControl(ID, request(s.config, PfContext.JNIRequestPTZControlCmd, "ptz_type",
				PTZ[direction] + (status == SCALE_STOP ? 1 : 0)));
	}

	/** The answer comes back as a status Intent with deviceplayeraction 4. */
	public void changedStream(int ID, int stream) {
		Slot s = slots.get(ID);
		if (s != null && s.playing) {
			showNoSupportToast = true;
			// The extra stream_id pair overrides the config's own stream, because request puts
			// extra pairs after the base keys.
			NativeMediaPlayer.JniChangeStream(ID, request(s.config, PfContext.JNIRequestPlayAliveCmd, "stream_id", stream));
		}
	}

	public Calendar getBackPlayNowTime(int ID) {
		Slot s = slots.get(ID);
		return s == null ? null : s.now;
	}

	public List<TVideoFile> getbackplayTime(int ID) {
		Slot s = slots.get(ID);
		return s == null ? null : s.files;
	}

	public void skipBackplay(Calendar time, int ID) {
		Slot s = slots.get(ID);
		if (s != null && s.created && s.config.isPlayback()) {
			// A clone is stored, so later changes to the caller's Calendar do not move the kept
			// position.
			s.now = (Calendar) time.clone();
			// start_time goes in whole seconds: 1500000123 ms becomes 1500000.
			NativeMediaPlayer.JniSkipRecordStream(ID, request(s.config, PfContext.JNIRequestSkipRecordStreamCmd, "start_time",
					time.getTimeInMillis() / 1000));
		}
	}

	private void onNative(Message msg) {
		// arg1 carries the slot ID; s is null for a closed slot, and most cases then do nothing.
		int ID = msg.arg1;
		Slot s = slots.get(ID);
		switch (msg.what) {
		case PfContext.JNIRESPONSECODE:
			JniResponseBean b = (JniResponseBean) msg.obj;
			// Every reply, for any slot, is offered to the pool's waiting workers before it is
			// handled here.
			pool.sendMessage(b);
			// When a record file ends, the record stream is told to continue.
			if (s != null && PfContext.JNITypeFileEnd.equals(b.getType())) {
				NativeMediaPlayer.JniContinueRecordStream(ID, request(s.config, PfContext.JNIRequestContinueplayStreamCmd));
			} else if (s != null && s.config.isDirect() && b.getResponseCode() == 6) {
				wrongAccount(ID, s);
			}
			break;
		case PfContext.DECODESUCC:
			// Only the first decoded frame reports DECODE_OK, and later ones change nothing.
			if (s != null && !s.playing) {
				s.playing = true;
				status(ID, FrameLayoutScreenView.VIDEO_DECODE_MODE, FrameLayoutScreenView.DECODE_OK, s.config.getStream());
			}
			break;
		case PfContext.CONNFILURE:
			failed(ID, s);
			break;
		case PfContext.CHANGESTREAMSUCC:
		case PfContext.CHANGESTREAMFAILED:
			if (s != null) {
				boolean ok = msg.what == PfContext.CHANGESTREAMSUCC;
				// obj must hold an Integer stream number for both change-stream results.
				int stream = (Integer) msg.obj;
				if (ok) {
					s.config.setStream(stream);
				} else {
					noSupport();
				}
				status(ID, FrameLayoutScreenView.CHANGED_STREAM_MODE, ok ? 0 : 1, stream);
			}
			break;
		case PfContext.NOTSUPPORT:
			noSupport();
			break;
		case PfContext.GETCURRTIME:
			if (s != null) {
				try {
					s.now = Calendar.getInstance();
					// The time text is parsed in the default time zone; if parsing fails, the
					// error is printed and s.now stays at the current time.
					s.now.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(((PostCurrTime) msg.obj).getCurrentTime()));
					if (playbackListener != null) {
						playbackListener.nowPlayTime(ID, s.now);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Code 4040 for a live slot becomes a reconnect request to the grid.
		case 4040:
			if (s != null) {
				reConnection(ID);
			}
			break;
		}
	}

	private void noSupport() {
		// The flag is cleared on the first toast, so later not-supported replies stay silent until
		// a new request sets it again.
		if (showNoSupportToast) {
			showNoSupportToast = false;
			ToastUtils.showToast(ctx, ctx.getString(R.string.not_support), Toast.LENGTH_SHORT);
		}
	}

	private void status(int ID, int type, int result, int stream) {
		Intent in = new Intent(STATUS_ACTION);
		in.putExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentScreenPositionKey, ID);
		in.putExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentResultKey, result);
		in.putExtra(FrameLayoutScreenView.playerStatusBroadcastReceiverIntentActionKey, type);
		// type goes under both the action key and the params-type key.
		in.putExtra(FrameLayoutScreenView.PARAMS_TYPE_KEY, type);
		in.putExtra(FrameLayoutScreenView.streamIDKey, stream);
		send(in);
	}

	private void send(Intent in) {
		if (statusListener != null) {
			statusListener.action(in);
		}
	}

	/** A failed start: the slot is released first, so the grid gets no view back and shows the cell empty. */
	private void failed(int ID, Slot s) {
		// The identity check ignores failures of a slot that was already replaced or closed.
		if (s != null && slots.get(ID) == s) {
			closePlayer(ID);
			// s is still held here, so its config can be read after closePlayer has removed it.
			status(ID, FrameLayoutScreenView.VIDEO_DECODE_MODE, FrameLayoutScreenView.DECODE_NO, s.config.getStream());
		}
	}

	private void wrongAccount(int ID, Slot s) {
		if (slots.get(ID) != s) {
			return;
		}
		failed(ID, s);
		// One Intent is sent per suffix, the bare action and the action with recvCheck appended,
		// each with the same extras.
		for (String suffix : ACCOUNT_SUFFIXES) {
			Intent in = new Intent(ACCOUNT_ACTION + suffix);
			in.putExtra("player_id", ID);
			in.putExtra("player_deviceid", s.config.getDeviceId());
			in.putExtra("player_devicename", s.config.getDeviceName());
			in.putExtra("player_action", WRONG_ACCOUNT);
			send(in);
		}
	}

	/** From a worker: the slot stops at once, the grid hears of it on the UI thread. */
	private void fail(final int ID, final Slot s, final boolean account) {
		// Setting dead at once stops this slot's workers at their next check, before the posted
		// close runs.
		s.dead = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (account) {
					wrongAccount(ID, s);
				} else {
					failed(ID, s);
				}
			}
		});
	}

	/**
	 * Builds the JSON command shared by all SDK calls from the config's device, login, channel and
	 * stream.
	 */
	private static String request(PlayerConfig c, String cmd, Object... more) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cmd", cmd);
		m.put("device_id", c.getDeviceId());
		m.put("dev_username", c.getLocalName());
		m.put("dev_passwd", c.getLocalPwd());
		m.put("channel_id", c.getChannel());
		m.put("stream_id", c.getStream());
		// more must hold key, value pairs with String keys; they are put last, so "stream_id", 2
		// replaces the config's stream.
		for (int i = 0; i < more.length; i += 2) {
			m.put((String) more[i], more[i + 1]);
		}
		return JniRequestUtils.getRequestToJni(m);
	}

	private static String root() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	private static String fileTime() {
		// The pattern puts ! and commas where a space and colons would be, so the names contain
		// neither.
		return new SimpleDateFormat("yyyy-MM-dd!HH,mm,ss").format(new Date());
	}

	private static Calendar calendar(long seconds) {
		// Converts SDK seconds to a Calendar; 86400 gives one day after the epoch.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c;
	}

	/** Makes the native player of the slot unless it was closed meanwhile. */
	private boolean create(int ID, Slot s, int dataMode, String url) {
		// The lock makes the dead check and setting created atomic with respect to closePlayer.
		synchronized (s) {
			if (s.dead) {
				return false;
			}
			PlayerConfig c = s.config;
			// Direct players log in with the local name and password, others with the private
			// ones.
			nativePlayer.NativeCreateMediaPlayer(s.getResource(), dataMode, url, c.getDeviceId(), c.getChannel(), c.getMaxChannel(), ID,
					c.getStream(), c.getUserName(), c.isDirect() ? c.getLocalName() : c.getPrivateName(),
					c.isDirect() ? c.getLocalPwd() : c.getPrivatePWD(), c.getPrivateServer(), c.getPrivatePort(), 0);
			s.created = true;
			// Direct players start their stream here and live players send the play request;
			// playback waits for SearchWork.
			if (c.isDirect()) {
				NativeMediaPlayer.JniStartDirectVideo(ID);
			} else if (!c.isPlayback()) {
				NativeMediaPlayer.JniVideoPlay(ID, request(c, PfContext.JNIRequestPlayAliveCmd));
			}
			return true;
		}
	}

	/** Stream info (after a session reply it is asked again), then the player and the live stream. */
	private class StartWork extends WaitRunnable {
		final int ID;
		final Slot s;

		StartWork(int ID, Slot s) {
			super(s.config.getDeviceId());
			this.ID = ID;
			this.s = s;
		}

		@Override
		public void workContent() {
		}

		@Override
		public boolean runWork(int step) {
			// A slot closed before its turn in the queue does nothing.
			if (s.dead) {
				return false;
			}
			// A direct (URL) player has no session or stream-info step, so it is made here at
			// once.
			if (s.config.isDirect()) {
				create(ID, s, PfContext.RTSP_DATA_MODE, s.config.getUrl());
				return false;
			}
			s.config.setDefaultStream(ID);
			return true;
		}

		@Override
		public boolean isShouldMsg(JniResponseBean b) {
			// Only session and stream-info replies for this device concern this work.
			return s.config.getDeviceId().equals(b.getDeviceId())
					&& (PfContext.JNITypeSession.equals(b.getType()) || PfContext.JNITypeStreamInfo.equals(b.getType()));
		}

		@Override
		public boolean runMsgCallback(JniResponseBean b, int step) {
			boolean session = PfContext.JNITypeSession.equals(b.getType());
			if (s.dead) {
				return false;
			}
			// Response code 6 or 200, or a session reply at step 1, fails the start; only code 6
			// is reported as a wrong account.
			if (b.getResponseCode() == 6 || b.getResponseCode() == 200 || (session && step == 1)) {
				fail(ID, s, b.getResponseCode() == 6);
				return false;
			}
			if (session) {
				setSession();
				return true;
			}
			setStreamInfo();
			try {
				JSONObject o = new JSONObject(b.getJson());
				int[] f = { o.optInt("HD"), o.optInt("BD"), o.optInt("Fluent") };
				// The stream flags are stored only when at least one is set and the configured
				// stream, clamped to 0..2, is not marked 1; for example, HD 1, BD 0 and Fluent 1
				// with stream 1 are stored.
				if (f[0] + f[1] + f[2] > 0 && f[Math.max(0, Math.min(2, s.config.getStream()))] != 1) {
					s.config.setStreamNum(f[0], f[1], f[2]);
				}
			} catch (Exception e) {
				LogUtil.debugLog("DevicePlayer##stream_info without streams: " + b);
			}
			// Records whether the native player was made, which error() checks.
			setCreatePlayer(create(ID, s, PfContext.P2P_DATA_MODE, ""));
			return false;
		}

		@Override
		public void error() {
			// Once the native player exists, an error here does not close the slot.
			if (!isCreatePlayer()) {
				fail(ID, s, false);
			}
		}
	}

	/** Playback: the records of the chosen day (today when none), then the record stream from the chosen time. */
	private class SearchWork extends WaitRunnable {
		final int ID;
		final Slot s;
		/**
		 * The reply type the current step waits for: record info at step 0, the record-play
		 * command at step 1.
		 */
		volatile String waitFor = "";
		/**
		 * Midnight of the searched day, in seconds.
		 */
		long dayStart;
		/**
		 * The day's records, set on this worker by the step-0 reply and read by step 1.
		 */
		List<TVideoFile> found;

		SearchWork(int ID, Slot s) {
			super(s.config.getDeviceId());
			this.ID = ID;
			this.s = s;
		}

		@Override
		public void workContent() {
		}

		@Override
		public boolean runWork(int step) {
			// Does nothing unless StartWork has already made the native player.
			if (s.dead || !s.created) {
				return false;
			}
			PlayerConfig c = s.config;
			if (step == 0) {
				Calendar d = Calendar.getInstance();
				// The configured start time in ms picks the day, and 0 or less means today.
				if (c.getStartTime() > 0) {
					d.setTimeInMillis(c.getStartTime());
				}
				d.set(Calendar.HOUR_OF_DAY, 0);
				d.set(Calendar.MINUTE, 0);
				d.set(Calendar.SECOND, 0);
				d.set(Calendar.MILLISECOND, 0);
				// The search ends at dayStart + 86399, the last second of that day.
				dayStart = d.getTimeInMillis() / 1000;
				waitFor = PfContext.JNITypeRecordInfo;
				NativeMediaPlayer.JniStartRecordSearch(ID, request(c, PfContext.JNIRequestRearchRecordCmd, "start_time", dayStart,
						"end_time", dayStart + 86399));
			} else {
				long from = c.getStartTime() / 1000;
				// A start before the day or at or after the last record's end falls back to the
				// first record's start; found is never empty here because an empty search fails
				// the slot.
				if (from < dayStart || from >= found.get(found.size() - 1).endTime.getTimeInMillis() / 1000) {
					from = found.get(0).startTime.getTimeInMillis() / 1000;
				}
				waitFor = RECORD_PLAY;
				NativeMediaPlayer.JniPlayRecordStream(ID, request(c, RECORD_PLAY, "start_time", from, "end_time", dayStart + 86399));
			}
			return true;
		}

		@Override
		public boolean isShouldMsg(JniResponseBean b) {
			return waitFor.equals(b.getType()) && s.config.getDeviceId().equals(b.getDeviceId());
		}

		@Override
		public boolean runMsgCallback(JniResponseBean b, int step) {
			if (s.dead) {
				return false;
			}
			// Any nonzero code fails the slot, and code 6 is reported as a wrong account.
			if (b.getResponseCode() != 0) {
				fail(ID, s, b.getResponseCode() == 6);
				return false;
			}
			try {
				JSONObject o = new JSONObject(b.getJson());
				// At step 1 the reply's play_time in seconds becomes the config's start time and
				// the slot's position, both set on the UI thread.
				if (step == 1) {
					final long t = o.optLong("play_time");
					handler.post(new Runnable() {
						@Override
						public void run() {
							s.config.setStartTime(t * 1000);
							s.now = calendar(t);
						}
					});
					return false;
				}
				JSONArray a = o.optJSONArray("records");
				final List<TVideoFile> files = new ArrayList<TVideoFile>();
				for (int i = 0; a != null && i < a.length(); i++) {
					TVideoFile f = new TVideoFile();
					f.startTime = calendar(a.getJSONObject(i).optLong("start_time"));
					f.endTime = calendar(a.getJSONObject(i).optLong("end_time"));
					files.add(f);
				}
				// found serves step 1 on this worker thread, while s.files is set on the UI
				// thread.
				found = files;
				handler.post(new Runnable() {
					@Override
					public void run() {
						s.files = files;
						if (files.isEmpty()) {
							ToastUtils.showToast(ctx, ctx.getString(R.string.norecord), Toast.LENGTH_SHORT);
						}
						// The listener hears only if the slot is still current when the post runs.
						if (playbackListener != null && slots.get(ID) == s) {
							playbackListener.queryRecordTimeResult(files, ID);
						}
					}
				});
				// An empty day fails the slot after the no-record toast has been queued.
				if (files.isEmpty()) {
					fail(ID, s, false);
					return false;
				}
				return true;
			} catch (Exception e) {
				// JSON that cannot be read fails the slot as well.
				fail(ID, s, false);
				return false;
			}
		}

		@Override
		public void error() {
			// Any error in the search or record play closes the slot as a failed start.
			fail(ID, s, false);
		}
	}
}
