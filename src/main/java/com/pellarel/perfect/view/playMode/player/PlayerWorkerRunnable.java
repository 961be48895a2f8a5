/*
 * A base task that does its work in up to two steps and, after a step, may block until a matching
 * native reply arrives or 15 seconds pass. Subclasses supply workContent and override runWork,
 * isShouldMsg and runMsgCallback to choose whether to wait and what to do with the reply. Another
 * thread delivers replies through sendMessage, which stores the message and wakes run.
 */
package com.pellarel.perfect.view.playMode.player;

import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.utils.LogUtil;

public abstract class PlayerWorkerRunnable implements Runnable {

    private static final String               TAG           = "PlayerWorkerRunnable";

    private String                            playerId;
    private String                            deviceId;
    /**
     * One per instance, so a reply wakes only the runnable it was sent to.
     */
    public final Object                       lock          = new Object();
    /**
     * Milliseconds each step may wait for a reply, i.e. 15 seconds.
     */
    private static final int                  LOCK_TIME_OUT = 15 * 1000;
    /**
     * Volatile so a reply stored by the sender's thread is seen by run after it wakes; it is
     * cleared after each callback.
     */
    private volatile JniResponseBean          nativeMsg;

    /**
     * A message is kept only if its device id equals this runnable's and isShouldMsg accepts it;
     * anything else is ignored. With the default isShouldMsg, no message is ever kept.
     */
    public void sendMessage(JniResponseBean msg) {
	if (msg != null) {
	    LogUtil.debugLog("PlayerWorkerRunnable##sendMessage msg = %s", msg.toString());
	    if (msg.getDeviceId().equals(deviceId) && isShouldMsg(msg)) {
		nativeMsg = msg;
		/** 如果收到了想要的消息,那么唤醒 原线程 */
		workRunOver();
	    }
	}
    }

    /**
     * notify wakes the one thread waiting on this instance's lock, which is the thread executing
     * run.
     */
    private void workRunOver() {
	synchronized (lock) {
	    LogUtil.debugLog("PlayerWorkerRunnable##workRunOver thread name = %s,thread id = %d", Thread.currentThread().getName(), Thread.currentThread().getId());
	    lock.notify();
	}
    }

    /**
     * Trace: step 0 calls runWork; false ends the loop. Otherwise it waits up to the timeout. If a
     * reply is held, runMsgCallback decides whether step 1 runs. If the wait timed out with no
     * reply, step 1 still runs, with no callback. Exceptions, including an interrupted wait, are
     * printed and end run.
     */
    @Override
    public void run() {
	try {
	    for (int step = 0; step < 2; step++) {

		LogUtil.debugLog("PlayerWorkerRunnable##run start for step = %d", step);
		if (!runWork(step)) {
		    break;
		}

		LogUtil.debugLog("PlayerWorkerRunnable##run wait thread name = %s,thread id = %d", Thread.currentThread().getName(), Thread.currentThread().getId());
		LogUtil.debugLog("PlayerWorkerRunnable##run wait step = %d", step);
		// Skip waiting if a matching message already arrived before the wait began, otherwise that
		// wake-up would have been lost; the check is made under the lock that the notify takes.
		synchronized (lock) {
		    if (nativeMsg == null || !isShouldMsg(nativeMsg)) {
			lock.wait(LOCK_TIME_OUT);
			LogUtil.debugLog("PlayerWorkerRunnable##run wait");
		    }
		}
		LogUtil.debugLog("PlayerWorkerRunnable##run wait outside");

		if (nativeMsg != null) {
		    LogUtil.debugLog("PlayerWorkerRunnable##run msg step = %d,msg = %s", step, nativeMsg.toString());
		    if (!runMsgCallback(nativeMsg, step)) {
			// The message is cleared on both branches so the next step waits for a fresh reply and
			// does not reuse this one.
			nativeMsg = null;
			break;
		    }
		    else {
			nativeMsg = null;
		    }
		}
	    }
	    LogUtil.debugLog("PlayerWorkerRunnable##run over");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public PlayerWorkerRunnable(String playerId, String deviceId) {
	super();
	this.playerId = playerId;
	this.deviceId = deviceId;
    }

    public PlayerWorkerRunnable(String playerId) {
	super();
	this.playerId = playerId;
	this.deviceId = "";
    }

    public String getDeviceId() {
	return deviceId;
    }

    public String getPlayerId() {
	return playerId;
    }

    /**
     * The default does the work once and returns false, so run stops after step 0 and never waits.
     */
    public boolean runWork(int step) {
	LogUtil.debugLog("PlayerQueueWaitThread##runWork start workContent step = %d", step);
	workContent();
	LogUtil.debugLog("PlayerQueueWaitThread##runWork stop workContent step = %d", step);
	return false;
    }

    public abstract void workContent();

    /**
     * Decides which replies count both in sendMessage and in the pre-wait check; the default
     * returns false.
     */
    public boolean isShouldMsg(JniResponseBean msg) {
	return false;
    }

    /**
     * Returning true moves on to the next step; the default returns false, which ends run.
     */
    public boolean runMsgCallback(JniResponseBean msg, int step) {
	return false;
    }

    public void error() {
    }

}
