/*
 * Describes one node of a device tree: its id, parent id and label, node type, play mode, device
 * counts, online flag and optional device info. Most fields carry runtime annotations so that
 * reflective code can locate them. toJson and parseLocaleSharedData write and read the same keys,
 * so a node can be saved and restored.
 */
package com.pellarel.perfect.bean;

import com.pellarel.perfect.annotation.TreeNodeDeviceInfo;
import com.pellarel.perfect.annotation.TreeNodeDeviceNum;
import com.pellarel.perfect.annotation.TreeNodeId;
import com.pellarel.perfect.annotation.TreeNodeLabel;
import com.pellarel.perfect.annotation.TreeNodeMode;
import com.pellarel.perfect.annotation.TreeNodeOnlineNum;
import com.pellarel.perfect.annotation.TreeNodePId;
import com.pellarel.perfect.annotation.TreeNodeType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceNode implements Serializable {

	private static final long serialVersionUID = 1883875150239478274L;

	//设备信息
	@TreeNodeDeviceInfo
	private EqupInfo deviceInfo;
	//设备/节点 类型 
	@TreeNodeType
	private int type;
	// 播放模式
	@TreeNodeMode
	private int mode = 0;
	// 在线设备数
	@TreeNodeOnlineNum
	private int onlineDeviceNum = 0;
	// 设备数量
	@TreeNodeDeviceNum
	private int deviceNum = 0;
	/**
	 * ifOnLine carries no annotation, unlike the other tree fields, and starts as "0".
	 */
	private String ifOnLine = "0";
	// 当前的id
	@TreeNodeId
	private int id;
	// 父节点的id
	@TreeNodePId
	private int pId;
	// 显示的名字
	@TreeNodeLabel
	private String label;

	public DeviceNode() {

	}

	public DeviceNode(int id, int pId, String label) {
		this.id = id;
		this.pId = pId;
		this.label = label;
	}

	/**
	 * When deviceInfo is null the "device" key holds an empty string, which optJSONObject in
	 * parseLocaleSharedData reads back as null, so EqupInfo.parseLocaleSharedData then decides
	 * what the restored device info is.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", this.id);
			json.put("pid", this.pId);
			json.put("label", this.label);
			json.put("device", this.deviceInfo == null? "" : this.deviceInfo.toJson() );
			json.put("mode", this.mode);
			json.put("type", this.type);
			json.put("onlinenum", this.onlineDeviceNum);
			json.put("devicenum", this.deviceNum);
			json.put("ifonline", this.ifOnLine);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * A node is returned even for null input, which leaves the defaults (mode 0, ifOnLine "0").
	 * For a JSON object, each missing key becomes 0 or "", so ifOnLine becomes "" rather than "0".
	 * For example, {"id":3,"pid":1} gives id 3, pId 1 and label "".
	 */
	public static DeviceNode parseLocaleSharedData(JSONObject json) {
		DeviceNode node = new DeviceNode();
		if(json != null)
		{
			node.setId(json.optInt("id"));
			node.setpId(json.optInt("pid"));
			node.setLabel(json.optString("label"));
			node.setDeviceInfo(EqupInfo.parseLocaleSharedData(json.optJSONObject("device")));
			node.setMode(json.optInt("mode"));
			node.setType(json.optInt("type"));
			node.setOnlineDeviceNum(json.optInt("onlinenum"));
			node.setDeviceNum(json.optInt("devicenum"));
			node.setIfOnLine(json.optString("ifonline"));
		}
		return node;
	}

	public int getOnlineDeviceNum() {
		return onlineDeviceNum;
	}

	public void setOnlineDeviceNum(int onlineDeviceNum) {
		this.onlineDeviceNum = onlineDeviceNum;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(int deviceNum) {
		this.deviceNum = deviceNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getIfOnLine() {
		return ifOnLine;
	}

	public void setIfOnLine(String ifOnLine) {
		this.ifOnLine = ifOnLine;
	}

	public EqupInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(EqupInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Only id, pId and label are reported, under the prefix "City".
		return "City{" + "id=" + id + ", pId=" + pId + ", label='" + label
				+ '\'' + '}';
	}

}
