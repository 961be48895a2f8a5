/*
 * A singleton that runs PlayerWorkerRunnable items on one single-thread executor per player id, so
 * items for one player never overlap. It can also remember the latest item per id through a
 * SoftReference so that sendMessage can route JNI replies to it. Only getInstance is synchronized;
 * both maps are plain HashMaps.
 */
package com.pellarel.perfect.view.playMode.player;

import com.pellarel.perfect.bean.JniResponseBean;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerThreadPool {

    private static PlayerThreadPool instance;
    /**
     * Used only as the initial map capacity; it does not limit the number of executors.
     */
    private final static int MAX_THREAD=16;
    private Map<String, ExecutorService> threads = new HashMap<String, ExecutorService>(MAX_THREAD);
    private Map<String, SoftReference<PlayerWorkerRunnable>> list=new HashMap<String, SoftReference<PlayerWorkerRunnable>>();

    public static final PlayerThreadPool getInstance() {
        synchronized (PlayerThreadPool.class) {
            if (instance == null) {
                instance = new PlayerThreadPool();
            }
            return instance;
        }
    }

    public void offerRunnable(boolean save, PlayerWorkerRunnable runnable) {
        if (runnable != null) {
        	String playerId = runnable.getPlayerId();
        	// The executor is kept per player id, so items for one player run in the order offered.
        	ExecutorService pool = threads.get(playerId);
        	if (pool == null) {
        		pool = Executors.newSingleThreadExecutor();
        		threads.put(playerId, pool);
            }
            // Saving replaces the previous item for this id, and the garbage collector may clear
            // the reference.
            if (save) {
                list.put(runnable.getPlayerId(), new SoftReference<PlayerWorkerRunnable>(runnable));
            }
        	pool.execute(runnable);
        }
    }

    public void offerRunnable(PlayerWorkerRunnable runnable) {
        offerRunnable(false, runnable);
    }
    
    /**
     * The int id is turned into text and must equal getPlayerId exactly; messages for unsaved or
     * collected items are dropped.
     */
    public void sendMessage(JniResponseBean msg, int playerid) {
        if (msg != null) {
        	String playerId = String.valueOf(playerid);
        	SoftReference<PlayerWorkerRunnable> soft = list.get(playerId);
            if (soft != null) {
            	PlayerWorkerRunnable pr = soft.get();
            	if (pr != null) {
            		pr.sendMessage(msg);
            	}
            }
        }
    }
}
