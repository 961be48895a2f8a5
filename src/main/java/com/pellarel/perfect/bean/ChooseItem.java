/*
 * Describes one playback selection: the chosen device info, play mode, player id and stream, plus
 * connection settings for a device reached directly. toJson writes it to JSON, parse reads part of
 * that back, and getBackUp copies it into a new item.
 */
package com.pellarel.perfect.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放选择项
 */
@SuppressLint("NewApi")
public class ChooseItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;

	public EqupInfo info;

	public int mode;

	// 播放器ID
	public int playerId = -1;

	// 设备码流：0,1,2,3...
	public int deviceStreams;
	/**
	 * 表示当前的选择情况是否是空项
	 */
	private boolean isNULLChoose = false;

	/**
	 * calendar is neither written by toJson nor copied by getBackUp, so a backup or a JSON round
	 * trip loses it.
	 */
	private Calendar calendar;

	// 是否是直连设备
	private boolean isDirect = false;
	//直连设备所需的参数
	private String privateName = "privateName";
	private String privatePwd = "privatePwd";
	/**
	 * port starts at 0, while privateName, privatePwd and privateServer start as fixed placeholder
	 * strings rather than null, so their getters return non-null values until overwritten.
	 */
	private int port;
	private String privateServer = "privateServer";
	
	
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPrivateName() {
		return privateName;
	}

	public void setPrivateName(String privateName) {
		this.privateName = privateName;
	}

	public String getPrivatePwd() {
		return privatePwd;
	}

	public void setPrivatePwd(String privatePwd) {
		this.privatePwd = privatePwd;
	}

	public String getPrivateServer() {
		return privateServer;
	}

	public void setPrivateServer(String privateServer) {
		this.privateServer = privateServer;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public boolean isNULLChoose() {
		return isNULLChoose;
	}

	public void setNULLChoose(boolean isNULLChoose) {
		this.isNULLChoose = isNULLChoose;
	}

	public EqupInfo getInfo() {
		return info;
	}

	public void setInfo(EqupInfo info) {
		this.info = info;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPlayerId() {
		return playerId;
	}

	public void setPlayerId(int playerId) {
		this.playerId = playerId;
	}

	public int getDeviceStreams() {
		return deviceStreams;
	}

	public void setDeviceStreams(int deviceStreams) {
		this.deviceStreams = deviceStreams;
	}

	/**
	 * mode, playerId and deviceStreams are written first; if info is null, the
	 * NullPointerException from getEqupId is caught, so the returned text then holds only those
	 * three keys.
	 */
	public String toJson() {
		JSONObject jsobject = new JSONObject();
		try {
			jsobject.put("mode", this.mode);
			jsobject.put("playerId", this.playerId);
			jsobject.put("deviceStreams", this.deviceStreams);
			jsobject.put("deviceId", this.info.getEqupId());
			jsobject.put("deviceModle", this.info.getEquoModle());
			jsobject.put("deviceName", this.info.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsobject.toString();
	}

	public static ChooseItem parse(String inputString) {
		ChooseItem item = null;
		if (!TextUtils.isEmpty(inputString)) {
			JSONObject json;
			try {
				json = new JSONObject(inputString);
				if (json != null) {
					item = ChooseItem.parse(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return item;

	}

	/**
	 * Only mode, playerId and deviceStreams are read, each defaulting to 0 when absent, so a
	 * missing playerId yields 0 rather than -1; info stays null, and the device keys from toJson
	 * are read by PaserChooseItem instead.
	 */
	public static ChooseItem parse(JSONObject josn) {
		ChooseItem item = null;
		if (josn == null) {
			return item;
		}
		item = new ChooseItem();
		item.mode = josn.optInt("mode");
		item.playerId = josn.optInt("playerId");
		item.deviceStreams = josn.optInt("deviceStreams");
		return item;
	}

	/**
	 * 获得一个备份选择项
	 */
	public ChooseItem getBackUp() {
		// The copy is shallow: the backup shares the same EqupInfo object, and id, calendar and
		// isNULLChoose are left at their defaults of 0, null and false.
		ChooseItem sItem = new ChooseItem();
		sItem.setPlayerId(playerId);
		sItem.setDeviceStreams(deviceStreams);
		sItem.setInfo(info);
		sItem.setMode(mode);
		sItem.setDirect(isDirect);
		sItem.setPort(port);
		sItem.setPrivateServer(privateServer);
		sItem.setPrivateName(privateName);
		sItem.setPrivatePwd(privatePwd);
		return sItem;
	}

	@Override
	public String toString() {
		return "ChooseItem [id=" + id + ", info=" + info + ", mode=" + mode
				+ ", playerId=" + playerId + ", deviceStreams=" + deviceStreams
				+ ", isNULLChoose=" + isNULLChoose + "]";
	}
	
}
