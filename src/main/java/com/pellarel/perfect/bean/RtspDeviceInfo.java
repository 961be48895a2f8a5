/*
 * Holds one local device as read from or written to the device table and turns it into the
 * ConnctInfo the player takes. toConnetcinfo copies the address, credentials, channel count and
 * playChannel, and derives the stream address.
 */
package com.pellarel.perfect.bean;

/**
 * A local RTSP/IP device, a row of the device table (uuid in _id). playChannel is the channel to
 * play; 0 for a device without channels.
 */
public class RtspDeviceInfo {

	private String uuid;
	private String deviceName;
	private String deviceType;
	private String deviceIp;
	private int devicePort;
	private String userName;
	private String userPwd;
	private int deviceChannels;
	private String url;
	/**
	 * Public and set directly by callers; the device table has no column for it, so it starts at 0
	 * for each new instance.
	 */
	public int playChannel = 0;

	/**
	 * The player address is url when set, else rtsp://ip:port.
	 */
	public ConnctInfo toConnetcinfo() {
		ConnctInfo c = new ConnctInfo();
		String u = url != null ? url : "rtsp://" + deviceIp + ":" + devicePort;
		c.setTypeString(deviceType);
		c.setUrlString(u);
		// The same address goes into both the url and the rtsp url fields of the ConnctInfo.
		c.setRtspUrl(u);
		c.setpIpString(deviceIp);
		c.setPort(devicePort);
		c.setUser(userName);
		c.setPassword(userPwd);
		c.setPlayChann(playChannel);
		c.setDeviceName(deviceName);
		c.setUuidString(uuid);
		c.setDeviceChannels(deviceChannels);
		return c;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public int getDevicePort() {
		return devicePort;
	}

	public void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public int getDeviceChannels() {
		return deviceChannels;
	}

	public void setDeviceChannels(int deviceChannels) {
		this.deviceChannels = deviceChannels;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "RtspDeviceInfo [" + deviceName + " " + deviceType + " " + deviceIp + ":" + devicePort
				+ " channels=" + deviceChannels + " playChannel=" + playChannel + "]";
	}
}
