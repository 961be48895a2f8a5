/*
 * Base for a device-bound task that records, through one-way flags, whether a session and stream
 * info have been set and whether a player was created; subclasses supply workContent, which
 * runWork invokes, while the response hooks default to declining everything.
 */
package com.pellarel.perfect.view.playMode.player;

import com.pellarel.perfect.bean.JniResponseBean;
import com.pellarel.perfect.utils.LogUtil;

public abstract class WaitRunnable{

    private boolean isRunnSession = false;

    private boolean isRunnStreamInfo = false;

    private String deviceId = "";

    //标记本任务是否执行过creatplayer
    private  boolean isCreatePlayer = false;

    public WaitRunnable(){
    }

    public boolean isCreatePlayer() {
        return isCreatePlayer;
    }

    public void setCreatePlayer(boolean createPlayer) {
        isCreatePlayer = createPlayer;
    }

    public WaitRunnable(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSession(){
        isRunnSession = true;
    }

    public boolean isCreateSession(){
        return isRunnSession;
    }

    public void setStreamInfo(){
        isRunnStreamInfo = true;
    }

    public boolean isHasStreamInfo(){
        return isRunnStreamInfo;
    }

    /**
     * True only once both setSession and setStreamInfo have been called; no method here clears
     * either flag, so readiness stays true afterwards.
     */
    public boolean isRunn(){
        return isRunnSession && isRunnStreamInfo;
    }

    public void runError(){}

    public String getDeviceId(){
        return deviceId;
    }

    /**
     * Wraps workContent in two debug logs that report winId as the step, and always returns false.
     */
    public boolean runWork(int winId) {
        LogUtil.debugLog("PlayerQueueWaitThread##runWork start workContent step = %d", winId);
        workContent();
        LogUtil.debugLog("PlayerQueueWaitThread##runWork stop workContent step = %d", winId);
        return false;
    }

    public abstract void workContent();

    public boolean isShouldMsg(JniResponseBean responseBean) {
        return false;
    }

    public boolean runMsgCallback(JniResponseBean responseBean, int winId) {
        return false;
    }
    public void  error(){

    }
}
