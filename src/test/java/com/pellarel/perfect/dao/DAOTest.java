/*
 * DAO runs on a plain Robolectric Application, with a new DAO before each test. Four kinds of
 * records are written through DAO and read back: RTSP devices keyed by uuid, saved images keyed by
 * their time string, SN devices keyed by serial, and preview entries keyed by player id. Each
 * read-back joins several fields into one string, so a column written into the wrong position
 * shows up in a single assertion.
 */
package com.pellarel.perfect.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.bean.SnDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.UUID;

/** DAO's positional inserts against DBHelper's tables, read back by column name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DAOTest {

	private DAO dao;

	@Before
	public void setUp() {
		// Robolectric gives each test a fresh application and storage, and the asserted row counts
		// rely on starting from empty tables.
		dao = new DAO(RuntimeEnvironment.getApplication());
	}

	/**
	 * Each device gets a random uuid, since deleteDevice takes the uuid to pick the row.
	 */
	static RtspDeviceInfo device(String name, String ip, int port) {
		RtspDeviceInfo d = new RtspDeviceInfo();
		d.setUuid(UUID.randomUUID().toString());
		d.setDeviceName(name);
		d.setDeviceType("NVR");
		d.setDeviceIp(ip);
		d.setDevicePort(port);
		d.setUserName("admin");
		d.setUserPwd("pw");
		d.setDeviceChannels(8);
		return d;
	}

	/**
	 * The device name comes from the device id, so one joined string checks both.
	 */
	static ImageInfo image(String tag, String user, String dId, String time) {
		ImageInfo i = new ImageInfo();
		i.setTag(tag);
		i.setCurrUser(user);
		i.setdId(dId);
		i.setTime(time);
		i.setdName("cam " + dId);
		return i;
	}

	@Test
	public void rtspDevicesAddUpdateDelete() {
		RtspDeviceInfo a = device("door", "127.0.0.1", 8554);
		dao.addDevice(a);
		dao.addDevice(device("yard", "127.0.0.1", 8555));
		List<RtspDeviceInfo> all = dao.getRtspDevices();
		assertEquals(2, all.size());
		// The first row read back is the first one added.
		RtspDeviceInfo r = all.get(0);
		assertEquals(a.getUuid() + " door NVR 127.0.0.1 8554 admin pw 8", r.getUuid() + " " + r.getDeviceName() + " "
				+ r.getDeviceType() + " " + r.getDeviceIp() + " " + r.getDevicePort() + " " + r.getUserName() + " "
				+ r.getUserPwd() + " " + r.getDeviceChannels());
		// Existence is checked on the pair of IP and port, so the same IP with another port is
		// absent.
		assertTrue(dao.ifDeviceExist("127.0.0.1", 8555));
		assertFalse(dao.ifDeviceExist("127.0.0.1", 9000));

		a.setDeviceName("front door");
		a.setDevicePort(9000);
		// The update changes both name and port; port 9000, absent before, now matches.
		dao.updateDevice(a);
		assertEquals("front door", dao.getRtspDevices().get(0).getDeviceName());
		assertTrue(dao.ifDeviceExist("127.0.0.1", 9000));

		// Deleting door by its uuid leaves only yard.
		dao.deleteDevice(a.getUuid());
		all = dao.getRtspDevices();
		assertEquals(1, all.size());
		assertEquals("yard", all.get(0).getDeviceName());
	}

	@Test
	public void imagesSelectAndDeleteByTime() {
		dao.addImage(image("img", "u1", "d1", "img_201801!10,00,00"));
		dao.addImage(image("thum", "u1", "d1", "thum_201801!10,00,01"));
		dao.addImage(image("thum", "u2", "d1", "thum_201801!10,00,02"));
		List<ImageInfo> all = dao.selectAllImage();
		assertEquals(3, all.size());
		ImageInfo i = all.get(1);
		assertEquals("thum u1 d1 thum_201801!10,00,01 cam d1", i.getTag() + " " + i.getCurrUser() + " " + i.getdId()
				+ " " + i.getTime() + " " + i.getdName());
		// Only the thum row for u1 and d1 comes back; the img row with the same user and device
		// does not, nor the row for u2.
		List<ImageInfo> videos = dao.selectVideoImage("u1", "d1");
		assertEquals(1, videos.size());
		assertEquals("thum_201801!10,00,01", videos.get(0).getTime());
		// deleteImage is given the time string, which here removes the img row.
		dao.deleteImage("img_201801!10,00,00");
		assertEquals(2, dao.selectAllImage().size());
	}

	@Test
	public void snDevicesAndPreview() {
		SnDevice sn = new SnDevice();
		sn.setSnString("1234567890123");
		sn.setDeviceOwner("admin");
		sn.setPassword("pw");
		dao.addSnDevice(sn);
		assertTrue(dao.ifExistSnDevice("1234567890123"));
		assertFalse(dao.ifExistSnDevice("999"));
		// Owner and password are replaced for the row with that serial.
		dao.updateSnDevice("1234567890123", "guest", "pw2");
		SnDevice back = dao.getSnDevice("1234567890123");
		assertEquals("1234567890123 guest pw2", back.getSnString() + " " + back.getDeviceOwner() + " " + back.getPassword());

		EqupInfo info = new EqupInfo();
		info.setEqupId("1234567890123");
		info.setDeviceName("Gate");
		info.setEquoModle("4001");
		ChooseItem item = new ChooseItem();
		item.setInfo(info);
		item.setPlayerId(3);
		item.setMode(2);
		item.setDeviceStreams(1);
		// The preview entry is keyed by player id 3; getPreDevice rebuilds its device info, mode
		// and stream count.
		dao.addDeviceToPre(item);
		assertTrue(dao.ifExistPreDevice(3));
		ChooseItem pre = dao.getPreDevice(3);
		assertEquals("1234567890123 Gate 4001 2 1", pre.info.getEqupId() + " " + pre.info.getDeviceName() + " "
				+ pre.info.getEquoModle() + " " + pre.mode + " " + pre.getDeviceStreams());
	}
}
