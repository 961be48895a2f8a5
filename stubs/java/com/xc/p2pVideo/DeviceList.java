// Stand-in for the camera SDK's LAN search result record (com.xc.p2pVideo.DeviceList).
package com.xc.p2pVideo;

public class DeviceList {

	private final String devName, devIPAddr, deviceType, userName, password;
	private final int rtspPort, privatePort, channelNum;

	public DeviceList(String devName, String devIPAddr, int rtspPort, int privatePort, int channelNum,
			String deviceType, String userName, String password) {
		this.devName = devName;
		this.devIPAddr = devIPAddr;
		this.rtspPort = rtspPort;
		this.privatePort = privatePort;
		this.channelNum = channelNum;
		this.deviceType = deviceType;
		this.userName = userName;
		this.password = password;
	}

	public String getDevName() {
		return devName;
	}

	public String getDevIPAddr() {
		return devIPAddr;
	}

	public int getRtspPort() {
		return rtspPort;
	}

	public int getPrivatePort() {
		return privatePort;
	}

	/** 0 for a single camera (IPC) */
	public int getChannelNum() {
		return channelNum;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
