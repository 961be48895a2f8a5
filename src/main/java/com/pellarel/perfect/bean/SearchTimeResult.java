/*
 * Bundles a native response bean with the selection item and player id it belongs to; the three
 * fields are independent, and nothing checks that playerId matches the item's own player id.
 */
package com.pellarel.perfect.bean;

public class SearchTimeResult {

	private JniResponseBean response;
	
	private ChooseItem item;
	
	private int playerId;

	public ChooseItem getItem() {
		return item;
	}

	public void setItem(ChooseItem item) {
		this.item = item;
	}

	public JniResponseBean getResponse() {
		return response;
	}

	public void setResponse(JniResponseBean response) {
		this.response = response;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

}
