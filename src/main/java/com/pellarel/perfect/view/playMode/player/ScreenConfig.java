/*
 * Holds the display state of one screen: a title, a recording flag, a player status code and the
 * GLPlayView it renders into. Only plain getters and setters; no logic or checks.
 */
package com.pellarel.perfect.view.playMode.player;

import com.xc.hdscreen.view.GLPlayView;

public class ScreenConfig {
	public static final int	LOADING_STATUS	=  0;		//加载中
	public static final int	PLAYING_STATUS	=  0;		//正在播放
	public static final int	DEFAULT_STATUS	=  0;		// 默认状态

	private boolean						isRecording		= false;
	/**
	 * Status starts at LOADING_STATUS until a setter changes it.
	 */
	private int								playerStatus	= LOADING_STATUS;

	private String							title;
	private GLPlayView						resource;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean isRecording) {
		this.isRecording = isRecording;
	}

	public int getPlayerStatus() {
		return playerStatus;
	}

	public void setPlayerStatus(int playerStatus) {
		this.playerStatus = playerStatus;
	}

	public GLPlayView getResource() {
		return resource;
	}

	public void setResource(GLPlayView resource) {
		this.resource = resource;
	}

}
