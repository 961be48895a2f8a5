/*
 * Runs per-player work on one background thread per device-and-channel key. Each public method
 * only hands a task to a single-thread executor, so every lookup, purge and insert on the
 * key-to-thread map and the play-id record map runs one at a time, in the order the tasks were
 * submitted, off the caller's thread. The offer methods find or create a live
 * PlayerQueueWaitThread for the key and queue the WaitRunnable on it. sendMessage routes native
 * replies either to the thread for one key or, for status types, to every thread of the device.
 */
package com.pellarel.perfect.view.playMode.player;

import android.text.TextUtils;

import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadSingPool {
	/**
	 * This is only the starting capacity of the map; nothing here stops it from holding more
	 * entries.
	 */
	private static final int MAX_THREAD = 16;
	/**
	 * Keys are device id plus channel, built the same way as in sendMessage; values are the worker
	 * threads that run queued runnables for that key.
	 */
	private Map<String,PlayerQueueWaitThread>				list = Collections.synchronizedMap(new WeakHashMap<String,PlayerQueueWaitThread>(MAX_THREAD));
	/**
	 * Maps a play id to the key it was last queued under by the switching overload, so a later
	 * call for the same play id can move that thread to a new key; it is only touched on the
	 * executor thread.
	 */
	private Map<Integer, String>								switchRecords = new HashMap<Integer, String>();
	/**
	 * The single executor thread is what orders all map changes; the synchronized methods only
	 * guard the submit itself.
	 */
	private ExecutorService									service = Executors.newSingleThreadExecutor();

	/** 清理一下map池 */
	public synchronized void clear() {
		// Because it runs on the executor, the clear happens after every task already submitted
		// and before any submitted later.
		service.execute(new Runnable() {

			@Override
			public void run() {
				for (Map.Entry<String, PlayerQueueWaitThread> m : list.entrySet()) {
					if (m.getValue() != null) {
						m.getValue().clear();
					}
				}
				list.clear();
			}
		});
	}

	// 播放对象关闭
	public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable, final boolean closePlayer) {
		// A null runnable is ignored. Entries whose thread is null or no longer alive are purged
		// first, so work is never queued on a finished thread.
		if (runnable != null) {
			service.execute(new Runnable() {

				@Override
				public void run() {
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , list size = %d", deviceIdAndChannel, list.size());
					List<String> deadKey = new ArrayList<String>();
					for (Map.Entry<String, PlayerQueueWaitThread> m : list.entrySet()) {
						if (m.getValue() == null || !(m.getValue().isAlive())) {
							deadKey.add(m.getKey());
						}
					}
					for (String k : deadKey) {
						list.remove(k);
					}
					PlayerQueueWaitThread thread = null;
					thread = list.get(deviceIdAndChannel);
					if (thread != null) {
						// 将缓存没发送的结束掉。
						if (closePlayer) {
							thread.clear();
						}
						// Only a thread in RUNNABLE state is reused; one in any other state, such
						// as WAITING or TIMED_WAITING, is removed and a new thread is made for the
						// key, unlike the two-argument overload, which reuses any live thread.
						if (thread.getState() == Thread.State.RUNNABLE) {
							thread.offerRunnable(runnable);
							return;
						} else {
							// 挂起的线程
							list.remove(deviceIdAndChannel);
							thread = null;
						}
					}

					if (thread == null) {// 如果为空新建线程
						LogUtil.debugLog("PlayerThreadSingPool##offerRunnable create thread playerid = %s", deviceIdAndChannel);
						thread = new PlayerQueueWaitThread(deviceIdAndChannel);
						list.put(deviceIdAndChannel, thread);
					}
					thread.offerRunnable(runnable);
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , offer list size = %d", deviceIdAndChannel, list.size());
				}
			});
		}
	}

	public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable) {
		if (runnable != null) {
	service.execute(new Runnable() {

			@Override
			public void run() {
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , list size = %d", deviceIdAndChannel, list.size());
				List<String> deadKey = new ArrayList<String>();
				for (Map.Entry<String, PlayerQueueWaitThread> m : list.entrySet()) {
					if (m.getValue() == null || !(m.getValue().isAlive())) {
						deadKey.add(m.getKey());
					}
				}
				for (String k : deadKey) {
					list.remove(k);
				}
				PlayerQueueWaitThread thread = null;
				thread = list.get(deviceIdAndChannel);
				if (thread != null&&!thread.isAlive()){
					thread = null;
					list.remove(deviceIdAndChannel);
				}
				if (thread == null) {// 如果为空新建线程
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable create thread playerid = %s", deviceIdAndChannel);
					thread = new PlayerQueueWaitThread(deviceIdAndChannel);
					list.put(deviceIdAndChannel, thread);
				}
				thread.offerRunnable(runnable);
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , offer list size = %d", deviceIdAndChannel, list.size());

			}
		});
	  }
	}



	// 切换线程操作
	public synchronized void offerRunnable(final String deviceIdAndChannel, final WaitRunnable runnable, final int playid) {
		// Example: play id 3 is recorded as "A1" and a call comes with "B2"; if the "A1" thread is
		// RUNNABLE, it gets the runnable, is re-keyed to "B2", and 3 now points to "B2".
		if (runnable != null) {
		service.execute(new Runnable() {

			@Override
			public void run() {
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , list size = %d", deviceIdAndChannel, list.size());
				String key = switchRecords.get(playid);
				if (!TextUtils.isEmpty(key)) {
					PlayerQueueWaitThread thr = list.get(key);
					if (thr != null && thr.getState() == Thread.State.RUNNABLE) {
						LogUtil.debugLog("PlayerThreadSingPool##offerRunnable switchrevord dev = %s,playid = %d", deviceIdAndChannel, playid);
						thr.offerRunnable(runnable);
						list.remove(key);
						list.put(deviceIdAndChannel, thr);
						switchRecords.put(playid, deviceIdAndChannel);
						return;
					}
					// The recorded thread is gone or not RUNNABLE, so the record is dropped and
					// the normal find-or-create path below runs instead.
					switchRecords.remove(playid);
				}
				List<String> deadKey = new ArrayList<String>();
				for (Map.Entry<String, PlayerQueueWaitThread> m : list.entrySet()) {
					if (m.getValue() == null || !(m.getValue().isAlive())) {
						deadKey.add(m.getKey());
					}
				}
				for (String k : deadKey) {
					list.remove(k);
				}
				PlayerQueueWaitThread thread = null;
				thread = list.get(deviceIdAndChannel);
				if (thread != null&&!thread.isAlive()){
					thread = null;
					list.remove(deviceIdAndChannel);
				}
				if (thread == null) {// 如果为空新建线程
					LogUtil.debugLog("PlayerThreadSingPool##offerRunnable create thread playerid = %s", deviceIdAndChannel);
					thread = new PlayerQueueWaitThread(deviceIdAndChannel);
					list.put(deviceIdAndChannel, thread);
				}
				// 为了把设备加入进去
				switchRecords.put(playid, deviceIdAndChannel);

				thread.offerRunnable(runnable);
				LogUtil.debugLog("PlayerThreadSingPool##offerRunnable playerid = %s , offer list size = %d", deviceIdAndChannel,  list.size());

		   }
		});
	 }
   }

	public synchronized void sendMessage(final JniResponseBean msg) {
		if (msg != null) {
			service.execute(new Runnable() {

				@Override
				public void run() {

					// The key is the plain string join of device id and channel id, e.g. "D" and
					// "2" give "D2", matching the keys used by the offer methods.
					String deviceidchannel = msg.getDeviceId()+(msg.getChannelId());
					if (!TextUtils.isEmpty(deviceidchannel)) {
						LogUtil.debugLog("PlayerThreadSingPool##sendMessage playerid = %s , msg = %s", deviceidchannel, msg);
						// These two types go to every thread whose key starts with the device id,
						// i.e. every channel of that device, and dead entries found on the way are
						// purged.
						if ("session_status".equals(msg.getType())||  "stream_info".equals(msg.getType())) {
							List<String> deadKey = new ArrayList<String>();
							for (Map.Entry<String, PlayerQueueWaitThread> m : list.entrySet()) {
								if (m.getKey().startsWith(msg.getDeviceId())) {
                                    LogUtil.debugLog("PlayerThreadSingPool##sendMessage for playerid = %s",m.getKey());
									if (m.getValue() == null || !(m.getValue().isAlive())) {
										deadKey.add(m.getKey());
									} else {
                                        m.getValue().sendMessage(msg);
									}
								}
							}
							for (String k : deadKey) {
								list.remove(k);
							}
						} else {
							// Any other type goes only to the exact device-and-channel key; if no
							// thread exists, the message is dropped.
							PlayerQueueWaitThread soft = list.get(deviceidchannel);
							if (soft != null) {
								soft.sendMessage(msg);
							}
						}
						LogUtil.debugLog("PlayerThreadSingPool##sendMessage list size = %d",list.size());
					}
				}
			});
		}
	}

}
