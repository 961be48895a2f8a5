package com.pellarel.perfect.view.playMode.player;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 播放处理类
 */
public class PlayerQueueThread extends Thread{
	
	/**
	 * Single worker thread shared by the whole app that runs queued tasks in FIFO order.
	 */
	private static PlayerQueueThread instance;
	private Queue<Runnable> mWorkerQueue = new ConcurrentLinkedQueue<Runnable>();
	private Runnable workRunnable;
	
	public static PlayerQueueThread getInstance(){
		synchronized (PlayerQueueThread.class) {
			if(instance == null)
				instance = new PlayerQueueThread();
		}
		
		return instance;
	}
	
	/**
	 * 往队列中添加一个任务
	 * @param r
	 */
	public void offerRunnable(Runnable r){
		if(r != null){
			mWorkerQueue.offer(r);
			if(!this.isAlive())
				start();
		}
	}

	@Override
	public void run() {
		super.run();
		// Busy-polls without sleeping until interrupted. The queue is a concurrent one, as it is
		// accessed from both the caller and this thread.
		for (;;) {
			if (mWorkerQueue.size() > 0) {
				try {
					workRunnable = null;
					workRunnable = mWorkerQueue.poll();
					if(workRunnable != null)
						workRunnable.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (this.isInterrupted()) {
				break;
			}
		}
		
	}

}
