/*
 * Rebuilds a ChooseItem, including device id, model and name, from the JSON that ChooseItem.toJson
 * writes.
 */
package com.pellarel.perfect.bean;

import org.json.JSONObject;

public class PaserChooseItem {

	public static ChooseItem PaserSelectDevice(String result)
	{
		ChooseItem item = new ChooseItem();
		EqupInfo info = new EqupInfo();
		JSONObject jsObject;
		// Any missing key or malformed text throws into the catch, yet a non-null item is still
		// returned with the fields set before the failure; info is attached only after all six
		// keys are read.
		try {
			jsObject = new JSONObject(result);
			item.setPlayerId(jsObject.getInt("playerId"));
			item.setDeviceStreams(jsObject.getInt("deviceStreams"));
			item.setMode(jsObject.getInt("mode"));
			info.setEqupId(jsObject.getString("deviceId"));
			info.setEquoModle(jsObject.getString("deviceModle"));
			info.setDeviceName(jsObject.getString("deviceName"));
			item.setInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
}
