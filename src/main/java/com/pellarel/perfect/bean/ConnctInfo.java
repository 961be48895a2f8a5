/*
 * Holds login details for a directly connected device: type, server URL, LAN address and port,
 * credentials, play channel, name and channel count. toChooseItem turns them into a ChooseItem
 * flagged as direct for playback.
 */
package com.pellarel.perfect.bean;

import java.io.Serializable;

public class ConnctInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 设备登录"TYPE"
    private String typeString;

    // 设备登录"URL"（服务器地址）
    private String urlString;

    // 设备登录"PIP"（设备内网地址）
    private String pIpString;

    // 设备登录"PORT"（设备内网端口）
    private int port;

    // 设备登录"USER"
    private String user;

    // 设备登录"PASSWOED"
    private String password;

    // 流媒体协议"PLAYCHANN"
    private int playChann;

    private String deviceName;

    /**
     * uuidString and rtspUrl are stored and printed by toString but are not used by toChooseItem.
     */
    private String uuidString;
    private String rtspUrl;
    
    /**
     * deviceChannels decides which model string toChooseItem assigns; more than one channel
     * selects "4001", otherwise "2000", including the default 0 when never set.
     */
    private int deviceChannels;

    public int getDeviceChannels() {
		return deviceChannels;
	}

	public void setDeviceChannels(int deviceChannels) {
		this.deviceChannels = deviceChannels;
	}

	public String getRtspUrl() {
		return rtspUrl;
	}

	public void setRtspUrl(String rtspUrl) {
		this.rtspUrl = rtspUrl;
	}

	public String getUuidString() {
		return uuidString;
	}

	public void setUuidString(String uuidString) {
		this.uuidString = uuidString;
	}

	public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getpIpString() {
        return pIpString;
    }

    public void setpIpString(String pIpString) {
        this.pIpString = pIpString;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPlayChann() {
        return playChann;
    }

    public void setPlayChann(int playChann) {
        this.playChann = playChann;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * A fresh EqupInfo is built, marked online and bound, with the fixed id "deviceId" and empty
     * version fields. It takes the name, type, server URL and credentials from this object. The
     * ChooseItem gets the play channel as its mode, stream 0 and the port.
     */
    public ChooseItem toChooseItem() {
        EqupInfo eq = new EqupInfo();
        eq.setEqupId("deviceId");
        eq.setIfOnLine("1");
        eq.setIfBind("1");
        eq.setVersion("");
        eq.setCheckStr("");
        eq.setDeviceName(deviceName);
        eq.setDeviceType(typeString);
        eq.setSysVersion("");
        eq.setDeviceDetatilType("");
        eq.setDeviceConnectServer(urlString);
        eq.setLocalUser(user);
        eq.setLocalPwd(password);
        // 多通道设备与单通道设备使用不同的设备型号
        if(this.getDeviceChannels()>1){
        	eq.setEquoModle("4001");
        }else{
        	eq.setEquoModle("2000");
        }
        ChooseItem item = new ChooseItem();
        // The LAN address, not urlString, becomes the private server; urlString goes to EqupInfo
        // as the connect server, and user and password stay on EqupInfo, leaving the item's
        // privateName and privatePwd at their placeholders.
        item.setPrivateServer(pIpString);
        item.setDirect(true);
        item.setInfo(eq);
        item.setMode(playChann);
        item.setDeviceStreams(0);
        item.setPort(port);
        System.out.println("direct 111 playchannel is "+playChann);
        return item;
    }

    @Override
    public String toString() {
        // Lists every field except deviceChannels.
        final StringBuilder sb = new StringBuilder("ConnctInfo{");
        sb.append("typeString='").append(typeString).append('\'');
        sb.append(", urlString='").append(urlString).append('\'');
        sb.append(", pIpString='").append(pIpString).append('\'');
        sb.append(", port=").append(port);
        sb.append(", user='").append(user).append('\'');
        sb.append(", password='").append(password).append('\'');
        sb.append(", playChann=").append(playChann);
        sb.append(", deviceName='").append(deviceName).append('\'');
        sb.append(", uuidString='").append(uuidString).append('\'');
        sb.append(", rtspUrl='").append(rtspUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
