/*
 * Runs queued WaitRunnable work items one at a time on this thread for a single device/channel
 * key. Each item gets up to two steps: runWork(step) starts a step, then the thread waits on the
 * shared static lock, for at most 15 seconds, until sendMessage stores a JniResponseBean the item
 * accepts, and hands that message to runMsgCallback. offerRunnable enqueues items and starts the
 * thread on first use, and the thread ends once the queue is empty. delSameDeviceIdRunnable and
 * clear fail pending items through error(). The queue, workRunnable and nativeMsg are written
 * under this object's monitor and read by the worker loop.
 */
package com.pellarel.perfect.view.playMode.player;

import android.text.TextUtils;

import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.utils.LogUtil;

import java.util.LinkedList;
import java.util.Queue;

public class PlayerQueueWaitThread extends Thread {
    private static final String TAG = "PlayerQueueWaitThread##";
    /**
     * Total wait budget in milliseconds for one step's reply, shared across repeated wakeups.
     */
    private static final int LOCK_TIME_OUT = 15 * 1000;
    /**
     * Static, so notifyAll from any instance wakes waiters in every instance; each waiter
     * re-checks its own item's isShouldMsg and waits again if the message is not for it.
     */
    public static Object lock = new Object();
    private String deviceIdAndChannel = "";

    public PlayerQueueWaitThread(String id) {
        deviceIdAndChannel = id;
    }

    /**
     * Items are polled in insertion order; run stops looping as soon as it reads a size of zero.
     */
    private Queue<WaitRunnable> mWorkerQueue = new LinkedList<WaitRunnable>();
    /**
     * Latest accepted reply, set by sendMessage and cleared by run after each step's callback so
     * the next step waits for a fresh one.
     */
    private JniResponseBean nativeMsg;
    /**
     * Item currently being processed; sendMessage only accepts messages this item reports as
     * wanted.
     */
    private WaitRunnable workRunnable;

    public String getDeviceId() {
        return deviceIdAndChannel;
    }

    /**
     * Iterates a copy so removing from mWorkerQueue inside the loop cannot throw
     * ConcurrentModificationException; matches get error() before removal. A null or empty id does
     * nothing, and the item already polled into workRunnable is not touched.
     */
    public synchronized void delSameDeviceIdRunnable(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            LogUtil.debugLog(TAG + deviceIdAndChannel
                    + "##delSameDeviceIdRunnable deviceId = %s", deviceId);
            Queue<WaitRunnable> mWorkerQueueBackup = new LinkedList<WaitRunnable>();
            mWorkerQueueBackup.addAll(mWorkerQueue);
            LogUtil.debugLog(TAG + deviceIdAndChannel
                    + "##delSameDeviceIdRunnable del before size = %d",
                    mWorkerQueue.size());
            for (WaitRunnable r : mWorkerQueueBackup) {
                if ((r != null) && (deviceId.equals(r.getDeviceId()))) {
                    r.error();
                    LogUtil.debugLog(TAG + deviceIdAndChannel
                            + "##delSameDeviceIdRunnable del deviceId = %s",
                            r.getDeviceId());
                    mWorkerQueue.remove(r);
                }
            }
            LogUtil.debugLog(TAG + deviceIdAndChannel
                    + "##delSameDeviceIdRunnable del result size = %d",
                    mWorkerQueue.size());
        }
    }

    /**
     * After enqueueing, the thread state decides the path: NEW starts the thread; TERMINATED
     * cannot be restarted, so step 0 runs on the caller's thread and the whole queue, including
     * this item, is discarded; any other state leaves the item for the running loop.
     */
    public synchronized void offerRunnable(WaitRunnable runnable) {
        if (runnable != null) {
            mWorkerQueue.offer(runnable);
            LogUtil.debugLog(TAG + deviceIdAndChannel
                    + "##offerRunnable thread thread state = %s", getState()
                    .toString());
            try {
                if (getState() == State.NEW) {
                    start();
                    LogUtil.debugLog(TAG + deviceIdAndChannel
                                    + "##offerRunnable start thread thread name = %s,thread id = %d",
                            Thread.currentThread().getName(), Thread.currentThread().getId());

                } else if (getState() == State.TERMINATED) {
                    runnable.runWork(0);
                    mWorkerQueue.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Messages the current item does not accept, or that arrive while no item is active, are
     * ignored rather than stored.
     */
    public synchronized void sendMessage(JniResponseBean msg) {
        if (msg != null) {
            LogUtil.debugLog(TAG + deviceIdAndChannel + "##sendMessage msg = %s",
                    msg.toString());
            if ((workRunnable != null) && (workRunnable.isShouldMsg(msg))) {
                nativeMsg = msg;
                workRunOver();
            }
        }
    }

    /**
     * Callers already hold this object's monitor and then take lock; run takes the two monitors
     * separately and never nested, so the order cannot deadlock.
     */
    private void workRunOver() {
        synchronized (lock) {
            LogUtil.debugLog(TAG + deviceIdAndChannel
                            + "##workRunOver thread name = %s,thread id = %d",
                    Thread.currentThread().getName(), Thread.currentThread().getId());
            lock.notifyAll();
        }
    }

    /**
     * Wakes the worker, then empties the queue before calling error() on a snapshot. nativeMsg is
     * not set here, so the woken worker finds no match and goes back to waiting for the rest of
     * its 15 seconds.
     */
    public synchronized void clear() {
        workRunOver();
        try {
            Queue<WaitRunnable> mWorkerQueueBackup = new LinkedList<WaitRunnable>();
            mWorkerQueueBackup.addAll(mWorkerQueue);
            mWorkerQueue.clear();
            for (WaitRunnable w : mWorkerQueueBackup) {
                LogUtil.debugLog(TAG + deviceIdAndChannel + "##run clear error");
                w.error();
            }
            mWorkerQueueBackup.clear();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debugLog(TAG + deviceIdAndChannel + "##run clear exception");
        }
    }

    @Override
    public void run() {
        // The thread has no Runnable target, so Thread.run does nothing here.
        super.run();
        while (mWorkerQueue.size() > 0) {
            try {
                synchronized (this) {
                    workRunnable = mWorkerQueue.poll();
                }
                WaitRunnable r = workRunnable;
                if (r != null) {
                    // Labelled so a timeout can abandon both steps at once; a false runWork ends
                    // the item early.
                    stepLoop:
                    for (int step = 0; step < 2; step++) {
                        LogUtil.debugLog(TAG + deviceIdAndChannel
                                + "##run start for step = %d", step);
                        if (!r.runWork(step)) {
                            break;
                        }
                        LogUtil.debugLog(TAG + deviceIdAndChannel
                                        + "##run wait thread name = %s,thread id = %d",
                                Thread.currentThread().getName(), Thread.currentThread().getId());
                        LogUtil.debugLog(TAG + deviceIdAndChannel
                                + "##run wait step = %d", step);
                        // Skips waiting when a matching reply already arrived between runWork and
                        // this check.
                        if ((nativeMsg == null)
                                || (!r.isShouldMsg(nativeMsg))) {
                            long waitTime = LOCK_TIME_OUT;
                            long start = System.currentTimeMillis();
                            while (true) {
                                synchronized (lock) {
                                    LogUtil.debugLog(TAG + deviceIdAndChannel + "##run wait");
                                    // Checked again while holding lock: sendMessage notifies under
                                    // the same lock, so its notify either comes before this check,
                                    // when the match is visible, or after wait has started.
                                    if ((nativeMsg == null) || (!r.isShouldMsg(nativeMsg))) {
                                        lock.wait(waitTime);
                                    }
                                }
                                if ((nativeMsg != null)
                                        && (r.isShouldMsg(nativeMsg))) {
                                    LogUtil.debugLog(TAG + deviceIdAndChannel
                                            + "##run wait outside");
                                    break;
                                }
                                long now = System.currentTimeMillis();
                                long timeSoFar = now - start;
                                // Each wakeup without a match waits only the remaining budget; for
                                // example, waking at 6000 ms sets waitTime to 15000 - 6000 = 9000.
                                if (timeSoFar >= LOCK_TIME_OUT) {
                                    r.error();
                                    LogUtil.debugLog(TAG + deviceIdAndChannel
                                            + "##run wait outside timeout");
                                    // timed out: abandon the remaining steps of this work item
                                    break stepLoop;
                                }
                                waitTime = LOCK_TIME_OUT - timeSoFar;
                            }
                        }
                        if (nativeMsg != null) {
                            LogUtil.debugLog(TAG + deviceIdAndChannel
                                            + "##run msg step = %d,msg = %s", step,
                                    nativeMsg.toString());
                            // A false callback clears the message and skips the remaining step;
                            // otherwise the message is cleared and step 1 starts.
                            if (!r.runMsgCallback(nativeMsg, step)) {
                                nativeMsg = null;
                                break;
                            }
                            nativeMsg = null;
                        }
                    }
                    LogUtil.debugLog(TAG + deviceIdAndChannel + "##run over");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An interrupt during lock.wait arrives as InterruptedException, which clears this
            // flag, so it ends the current item rather than the loop.
            if (isInterrupted()) {
                break;
            }
        }
    }
}
