package com.pellarel.perfect.bean;

/**
 * A reply of the camera SDK (Message.obj of what 7827): type such as "session_status" or
 * "stream_info", its response code, device and channel, and json, the whole reply text.
 */
public class JniResponseBean {

	/**
	 * Set field by field, so until then a field is null or 0.
	 */
	private String type;
	private int responseCode;
	private String deviceId;
	private int channelId;
	/**
	 * Holds the full reply text, so it repeats what type, code, device and channel carry.
	 */
	private String json;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return "JniResponseBean [type=" + type + ", responseCode=" + responseCode + ", deviceId="
				+ deviceId + ", channelId=" + channelId + ", json=" + json + "]";
	}
}
