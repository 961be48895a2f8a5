package com.pellarel.perfect.bean;

/**
 * The size of a decoded video frame (Message.obj of what 7826).
 */
public class FrameSize {

	/**
	 * There are no setters, so a new size means a new object.
	 */
	private int frameWidth;
	private int frameHeight;

	public FrameSize(int width, int height) {
		this.frameWidth = width;
		this.frameHeight = height;
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}
}
