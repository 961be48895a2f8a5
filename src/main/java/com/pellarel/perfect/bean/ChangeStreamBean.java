/*
 * Carries what a stream switch needs: the stream index, the screen view showing it, the device
 * model and the player id. All four are set and read through plain accessors with no checks.
 */
package com.pellarel.perfect.bean;

import com.pellarel.perfect.view.Screen;

import java.io.Serializable;

public class ChangeStreamBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 码流 0:主码流 1:子码流 2:第三码流
	 */
	private int streamId;

	private Screen screenView;

	private String deviceModle;

	/**
	 * playerId defaults to 0 here, whereas ChooseItem starts its playerId at -1.
	 */
	private int playerId;

	public Screen getScreenView() {
		return screenView;
	}

	public void setScreenView(Screen screenView) {
		this.screenView = screenView;
	}

	public String getDeviceModle() {
		return deviceModle;
	}

	public void setDeviceModle(String deviceModle) {
		this.deviceModle = deviceModle;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public int getStreamId() {
		return streamId;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

}
