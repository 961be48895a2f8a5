/*
 * Pairs a player id with its current time, kept as a plain string with no format checks.
 */
package com.pellarel.perfect.bean;

public class PostCurrTime {

	private int playerId;
	
	private String currentTime;

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}
	
}
