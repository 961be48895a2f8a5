package com.pellarel.perfect.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A demo camera from testDevice/getDeviceList.
 */
public class DemoInfo {

	private String device_name;
	private String num;
	private String deviceType;
	private boolean vr;

	/**
	 * Reads the whole reply; null when it is not JSON, its code is not 0 or it has no data array.
	 */
	public static List<DemoInfo> parse(String body) {
		try {
			JSONObject reply = new JSONObject(body);
			JSONArray data = reply.optJSONArray("data");
			// A missing code counts as -1 and is rejected. An empty data array gives an empty
			// list, not null.
			if (reply.optInt("code", -1) != 0 || data == null) {
				return null;
			}
			List<DemoInfo> list = new ArrayList<DemoInfo>();
			for (int i = 0; i < data.length(); i++) {
				// A non-object element throws, and the whole reply then yields null.
				JSONObject o = data.getJSONObject(i);
				DemoInfo d = new DemoInfo();
				// Missing keys read as "".
				d.device_name = o.optString("device_name");
				d.num = o.optString("num");
				d.deviceType = o.optString("device_type");
				// Only 1 means VR; a missing key reads 0.
				d.vr = o.optInt("is_vr") == 1;
				list.add(d);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDevice_name() {
		return device_name;
	}

	public String getNum() {
		return num;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public boolean isVr() {
		return vr;
	}
}
