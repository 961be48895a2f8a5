package com.pellarel.perfect.bean;

/**
 * A row of the image table: tag "img" for a snapshot or "thum" for a recording's thumbnail; time
 * is also the jpeg's base name.
 */
public class ImageInfo {

	/**
	 * The fields match the image table's columns in the same order, which matters for DAO's
	 * positional inserts.
	 */
	private String tag;
	private String currUser;
	private String dId;
	/**
	 * GridItem's path is built from this base name plus the jpeg extension.
	 */
	private String time;
	private String dName;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCurrUser() {
		return currUser;
	}

	public void setCurrUser(String currUser) {
		this.currUser = currUser;
	}

	public String getdId() {
		return dId;
	}

	public void setdId(String dId) {
		this.dId = dId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getdName() {
		return dName;
	}

	public void setdName(String dName) {
		this.dName = dName;
	}
}
