/*
 * Carries one cloud device as strings. parse fills every field from the server keys with
 * optString, so a missing key becomes "" except device_modle, if_online and cate_id, which default
 * to "0"; toJson writes the same keys back. getEquoModleStr turns the numeric model into the label
 * shown for the device, using the two channel tables.
 */
package com.pellarel.perfect.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cloud device. parse reads the server's device JSON; toJson writes the same keys, so
 * parseLocaleSharedData reads a saved device back with parse.
 */
public class EqupInfo implements Serializable {

	/**
	 * Fixed serialization id, so a serialized instance and this class keep matching as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Channel counts of DVR models, indexed by (model - 1) / 100 - 20; the NVR table is indexed
	 * the same way with - 40.
	 */
	private static final int[] DVR_CHANNELS = { 4, 8, 16, 24, 32 };
	private static final int[] NVR_CHANNELS = { 4, 8, 16, 25, 32, 25, 9, 36, 64 };

	private String equpId;
	private String equoModle;
	private String deviceName;
	private String ifOnLine;
	private String ifBind;
	private String version;
	private String checkStr;
	private String sysVersion;
	private String deviceType;
	private String deviceDetatilType;
	private String deviceConnectServer;
	private String localUser;
	private String localPwd;
	private String cateId;
	private String cateName;

	public static EqupInfo parse(JSONObject o) {
		EqupInfo e = new EqupInfo();
		e.equpId = o.optString("device_id");
		e.deviceName = o.optString("device_name");
		e.equoModle = o.optString("device_modle", "0");
		e.ifOnLine = o.optString("if_online", "0");
		e.ifBind = o.optString("if_bind");
		e.version = o.optString("version");
		e.checkStr = o.optString("check_str");
		e.sysVersion = o.optString("sys_version");
		e.deviceType = o.optString("device_type");
		e.deviceDetatilType = o.optString("device_detail_type");
		e.deviceConnectServer = o.optString("connect_server");
		e.localUser = o.optString("local_user");
		e.localPwd = o.optString("local_pwd");
		e.cateId = o.optString("cate_id", "0");
		e.cateName = o.optString("cate_name");
		return e;
	}

	/**
	 * Null in, null out; otherwise the same read as parse.
	 */
	public static EqupInfo parseLocaleSharedData(JSONObject o) {
		return o == null ? null : parse(o);
	}

	/**
	 * Android's JSONObject.put drops a key whose value is null, so a field never set is left out
	 * and parse later reads it back as "" or its "0" default.
	 */
	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("device_id", equpId);
			o.put("device_name", deviceName);
			o.put("device_modle", equoModle);
			o.put("if_online", ifOnLine);
			o.put("if_bind", ifBind);
			o.put("version", version);
			o.put("check_str", checkStr);
			o.put("sys_version", sysVersion);
			o.put("device_type", deviceType);
			o.put("device_detail_type", deviceDetatilType);
			o.put("connect_server", deviceConnectServer);
			o.put("local_user", localUser);
			o.put("local_pwd", localPwd);
			o.put("cate_id", cateId);
			o.put("cate_name", cateName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * "IPC" below model 2000, else "DVR-n" (below 4000) or "NVR-n" with n channels; a model in no
	 * range counts 4 channels, as GroupManager does.
	 */
	public String getEquoModleStr() {
		// A model that is not a decimal integer, such as "", makes parseInt throw
		// NumberFormatException; parse's "0" default only covers a missing key.
		int m = Integer.parseInt(equoModle);
		if (m < 2000) {
			return "IPC";
		}
		boolean dvr = m < 4000;
		int[] t = dvr ? DVR_CHANNELS : NVR_CHANNELS;
		// Hundreds step: model 2301 gives 2300 / 100 - 20 = 3, DVR_CHANNELS[3] = 24, so "DVR-24";
		// model 4101 gives 41 - 40 = 1, so "NVR-8"; model 2000 gives 19 - 20 = -1, outside the
		// table, so "DVR-4".
		int i = (m - 1) / 100 - (dvr ? 20 : 40);
		return (dvr ? "DVR-" : "NVR-") + (i >= 0 && i < t.length ? t[i] : 4);
	}

	public String getEqupId() {
		return equpId;
	}

	public void setEqupId(String equpId) {
		this.equpId = equpId;
	}

	public String getEquoModle() {
		return equoModle;
	}

	public void setEquoModle(String equoModle) {
		this.equoModle = equoModle;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getIfOnLine() {
		return ifOnLine;
	}

	public void setIfOnLine(String ifOnLine) {
		this.ifOnLine = ifOnLine;
	}

	public void setIfBind(String ifBind) {
		this.ifBind = ifBind;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setCheckStr(String checkStr) {
		this.checkStr = checkStr;
	}

	public void setSysVersion(String sysVersion) {
		this.sysVersion = sysVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceDetatilType() {
		return deviceDetatilType;
	}

	public void setDeviceDetatilType(String deviceDetatilType) {
		this.deviceDetatilType = deviceDetatilType;
	}

	public String getDeviceConnectServer() {
		return deviceConnectServer;
	}

	public void setDeviceConnectServer(String deviceConnectServer) {
		this.deviceConnectServer = deviceConnectServer;
	}

	public String getLocalUser() {
		return localUser;
	}

	public void setLocalUser(String localUser) {
		this.localUser = localUser;
	}

	public String getLocalPwd() {
		return localPwd;
	}

	public void setLocalPwd(String localPwd) {
		this.localPwd = localPwd;
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	@Override
	public String toString() {
		// Prints the JSON form, so it lists every non-null field, local_user and local_pwd
		// included.
		return "EqupInfo" + toJson();
	}
}
