/*
 * EqupInfo.parse is checked on a full cloud object and on one holding only device_id, along with
 * the model-to-label mapping. DeviceNode is round-tripped twice: through toJson and
 * parseLocaleSharedData under a localshareddata key, and through Java serialization. fields()
 * flattens every read-back value into one pipe-joined string, so a single assertion compares all
 * of them.
 */
package com.pellarel.perfect.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Cloud device parsing and the saved device list (DeviceSelectActivity's cache). */
public class EqupInfoTest {

	/**
	 * device_modle is a JSON number here while the other values are strings; fields() shows it
	 * back as 2150 and its label as DVR-8.
	 */
	static EqupInfo cloudDevice() throws Exception {
		return EqupInfo.parse(new JSONObject("{\"device_id\":\"1234567890123\",\"device_name\":\"Gate\","
				+ "\"device_modle\":2150,\"if_online\":\"1\",\"cate_id\":\"7\",\"cate_name\":\"Home\","
				+ "\"device_detail_type\":\"IPC_5\",\"local_user\":\"admin\",\"local_pwd\":\"pw\","
				+ "\"device_type\":\"DVR\",\"connect_server\":\"rtsp://127.0.0.1:8554/a\"}"));
	}

	static String fields(EqupInfo e) {
		// The model appears twice, raw and as its label.
		return e.getEqupId() + "|" + e.getDeviceName() + "|" + e.getEquoModle() + "|" + e.getEquoModleStr() + "|"
				+ e.getIfOnLine() + "|" + e.getCateId() + "|" + e.getDeviceDetatilType() + "|" + e.getLocalUser()
				+ "|" + e.getLocalPwd() + "|" + e.getDeviceType() + "|" + e.getDeviceConnectServer();
	}

	@Test
	public void parsesCloudJsonWithSafeDefaults() throws Exception {
		assertEquals("1234567890123|Gate|2150|DVR-8|1|7|IPC_5|admin|pw|DVR|rtsp://127.0.0.1:8554/a",
				fields(cloudDevice()));
		// With only device_id given, the defaults are if_online "0", label IPC, an empty detail
		// type and cate id "0".
		EqupInfo bare = EqupInfo.parse(new JSONObject("{\"device_id\":\"1\"}"));
		assertEquals("0", bare.getIfOnLine());
		assertEquals("IPC", bare.getEquoModleStr());
		assertEquals("", bare.getDeviceDetatilType());
		assertEquals("0", bare.getCateId());
	}

	@Test
	public void modelLabelsFollowTheChannelTable() throws Exception {
		// Each pair is a raw model and its expected label; for example 2100 still gives DVR-4
		// while 2101 gives DVR-8.
		String[][] cases = { { "1999", "IPC" }, { "2001", "DVR-4" }, { "2100", "DVR-4" }, { "2101", "DVR-8" },
				{ "2350", "DVR-24" }, { "2500", "DVR-32" }, { "4001", "NVR-4" }, { "4350", "NVR-25" },
				{ "4450", "NVR-32" }, { "4650", "NVR-9" }, { "4750", "NVR-36" }, { "4900", "NVR-64" } };
		// One instance is reused, so each label must depend only on the model just set; the raw
		// model doubles as the failure message.
		EqupInfo e = new EqupInfo();
		for (String[] c : cases) {
			e.setEquoModle(c[0]);
			assertEquals(c[0], c[1], e.getEquoModleStr());
		}
	}

	@Test
	public void savedDeviceListReloadsEveryField() throws Exception {
		DeviceNode group = new DeviceNode(1, 0, "Home");
		group.setDeviceNum(1);
		group.setOnlineDeviceNum(1);
		DeviceNode dev = new DeviceNode(2, 1, "Gate");
		dev.setType(1);
		dev.setDeviceInfo(cloudDevice());
		dev.setIfOnLine("1");
		// The group has no device info and the device does, so both branches of the saved form are
		// covered.
		JSONArray saved = new JSONArray().put(group.toJson()).put(dev.toJson());
		// The array goes through toString and is parsed again, so the check covers the saved text
		// and not the in-memory objects.
		String text = new JSONObject().put("localshareddata", saved).toString();

		JSONArray back = new JSONObject(text).optJSONArray("localshareddata");
		DeviceNode g = DeviceNode.parseLocaleSharedData(back.optJSONObject(0));
		DeviceNode d = DeviceNode.parseLocaleSharedData(back.optJSONObject(1));
		assertNull(g.getDeviceInfo());
		assertEquals(1, g.getDeviceNum());
		assertEquals(fields(dev.getDeviceInfo()), fields(d.getDeviceInfo()));
		assertEquals(1, d.getpId());
		// Null input gives null rather than an exception.
		assertNull(EqupInfo.parseLocaleSharedData(null));
	}

	@Test
	public void deviceTreeSurvivesJavaSerialization() throws Exception {
		ArrayList<DeviceNode> list = new ArrayList<DeviceNode>();
		DeviceNode dev = new DeviceNode(2, 1, "Gate");
		dev.setDeviceInfo(cloudDevice());
		list.add(dev);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeObject would throw NotSerializableException unless DeviceNode and the EqupInfo it
		// holds are both serializable.
		new ObjectOutputStream(bytes).writeObject(list);
		@SuppressWarnings("unchecked")
		List<DeviceNode> back = (List<DeviceNode>) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(fields(dev.getDeviceInfo()), fields(back.get(0).getDeviceInfo()));
	}
}
