/*
 * Wraps one writable SQLite database and offers inserts, updates, deletes and lookups on four
 * tables: preview (a device assigned to a player slot), sntable (credentials keyed by serial),
 * device (RTSP device entries keyed by _id) and image (capture records). Inserts use positional
 * SQL with bind arrays, so each array's order must match the table's column order. Reads map
 * cursor columns by name back into bean objects. The single db handle is shared by every method
 * until closeDB closes it.
 */
package com.pellarel.perfect.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.bean.ImageInfo;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.bean.SnDevice;

import java.util.ArrayList;
import java.util.List;

public class DAO {
	/**
	 * Used only by the constructor to obtain the db handle.
	 */
	private DBHelper helper;
	/**
	 * Opened once in the constructor and used by every method.
	 */
	private SQLiteDatabase db;

	public DAO(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	public void addDeviceToPre(ChooseItem item) {

		// Values go in column order: sn, playerId, deviceStreams, mode, deviceName, deviceModle. A
		// reordered table or array would store values in the wrong columns.
		String sql = "insert into preview values(?,?,?,?,?,?)";
		Object[] bindArgs = { item.info.getEqupId(), item.playerId,
				item.getDeviceStreams(), item.mode, item.info.getDeviceName(),
				item.info.getEquoModle() };
		db.execSQL(sql, bindArgs);

	}

	/**
	 * Returns true when at least one preview row has this playerId. The cursor is closed on both
	 * return paths.
	 */
	public boolean ifExistPreDevice(int playerId) {
		String sql = "select * from preview where playerId=?";
		// rawQuery binds only strings, so the int is turned into text, for example 3 becomes "3".
		Cursor cursor = db.rawQuery(sql, new String[] { playerId + "" });
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * Always returns a non-null ChooseItem. With no matching row the loop never runs, so playerId,
	 * streams, mode and info keep their defaults. With several rows, each pass overwrites the same
	 * item and info, so the last row wins.
	 */
	public ChooseItem getPreDevice(int playerId) {
		ChooseItem item = new ChooseItem();
		EqupInfo info = new EqupInfo();
		String sql = "select * from preview where playerId=?";
		Cursor cursor = db.rawQuery(sql, new String[] { playerId + "" });

		while (cursor.moveToNext()) {
			item.setPlayerId(playerId);
			item.setDeviceStreams(cursor.getInt(cursor
					.getColumnIndex("deviceStreams")));
			item.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
			info.setDeviceName(cursor.getString(cursor
					.getColumnIndex("deviceName")));
			info.setEqupId(cursor.getString(cursor.getColumnIndex("sn")));
			info.setEquoModle(cursor.getString(cursor
					.getColumnIndex("deviceModle")));
			item.setInfo(info);
		}
		return item;
	}

	/**
	 * Values go in column order sn, deviceUser, devicePwd, the same names that getSnDevice reads
	 * back.
	 */
	public void addSnDevice(SnDevice snDevice) {
		String sql = "insert into sntable values(?,?,?)";
		Object[] bindArgs = { snDevice.getSnString(),
				snDevice.getDeviceOwner(), snDevice.getPassword() };
		db.execSQL(sql, bindArgs);

	}

	/**
	 * Returns whether any sntable row has this serial.
	 */
	public boolean ifExistSnDevice(String deviceId) {
		String sql = "select * from sntable where sn=?";
		Cursor cursor = db.rawQuery(sql, new String[] { deviceId });
		if (cursor.moveToFirst()) {
			return true;
		}
		return false;
	}

	/**
	 * Like getPreDevice, this returns an empty SnDevice when nothing matches, and the last row
	 * wins when several match.
	 */
	public SnDevice getSnDevice(String deviceId) {
		String sql = "select * from sntable where sn=?";
		Cursor cursor = db.rawQuery(sql, new String[] { deviceId });
		SnDevice device = new SnDevice();
		while (cursor.moveToNext()) {
			device.setDeviceOwner(cursor.getString(cursor
					.getColumnIndex("deviceUser")));
			device.setPassword(cursor.getString(cursor
					.getColumnIndex("devicePwd")));
			device.setSnString(cursor.getString(cursor.getColumnIndex("sn")));
		}
		return device;
	}

	/**
	 * Changes only the user and password of rows whose sn matches. If no row matches, nothing is
	 * written, so a new serial must first go through addSnDevice.
	 */
	public void updateSnDevice(String deviceSn, String userName,
			String password) {
		ContentValues cValues = new ContentValues();
		cValues.put("deviceUser", userName);
		cValues.put("devicePwd", password);
		String whereClause = "sn=?";
		String[] whereArgs = { deviceSn };
		db.update("sntable", cValues, whereClause, whereArgs);
	}

	public void addDevice(RtspDeviceInfo info) {

		// Eight values in column order: _id, deviceName, deviceType, deviceIp, devicePort,
		// userName, userPwd, deviceChannels.
		String sql = "insert into device values(?,?,?,?,?,?,?,?)";
		Object[] bindArgs = { info.getUuid(), info.getDeviceName(),
				info.getDeviceType(), info.getDeviceIp(),
				info.getDevicePort(), info.getUserName(), info.getUserPwd(),
				info.getDeviceChannels() };
		db.execSQL(sql, bindArgs);

	}

	/**
	 * Rewrites every column except _id. The row is matched by the info's uuid, so the uuid must
	 * already be stored by addDevice.
	 */
	public void updateDevice(RtspDeviceInfo info) {
		ContentValues cValues = new ContentValues();
		cValues.put("deviceName", info.getDeviceName());
		cValues.put("deviceType", info.getDeviceType());
		cValues.put("deviceIp", info.getDeviceIp());
		cValues.put("devicePort", info.getDevicePort());
		cValues.put("userName", info.getUserName());
		cValues.put("userPwd", info.getUserPwd());
		cValues.put("deviceChannels", info.getDeviceChannels());
		String whereClause = "_id=?";
		String[] whereArgs = { String.valueOf(info.getUuid()) };
		db.update("device", cValues, whereClause, whereArgs);
	}

	public void addImage(ImageInfo info) {
		// Five values in column order tag, currUser, dId, time, dName.
		String sql = "insert into image values(?,?,?,?,?)";
		Object[] bindArgs = { info.getTag(), info.getCurrUser(),
				info.getdId(), info.getTime(), info.getdName() };
		db.execSQL(sql, bindArgs);
	}

	/**
	 * Deletes every image row whose time text equals the argument, so two records with the same
	 * time are removed together.
	 */
	public void deleteImage(String time) {

		String whereClause = " time=? ";
		String[] whereArgs = { time };

		db.delete("image", whereClause, whereArgs);
	}

	/**
	 * Returns an empty list when the table has no rows.
	 */
	public List<ImageInfo> selectAllImage() {
		List<ImageInfo> imags = new ArrayList<ImageInfo>();

		String sql = "select * from image";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ImageInfo info = new ImageInfo();
			info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			info.setCurrUser(cursor.getString(cursor.getColumnIndex("currUser")));
			info.setdId(cursor.getString(cursor.getColumnIndex("dId")));
			info.setTime(cursor.getString(cursor.getColumnIndex("time")));
			info.setdName(cursor.getString(cursor.getColumnIndex("dName")));
			imags.add(info);
		}
		return imags;
	}

	public List<ImageInfo> selectVideoImage(String user, String dId) {
		List<ImageInfo> videos = new ArrayList<ImageInfo>();

		// Only rows tagged "thum" for the given user and device id are returned. The tag is bound
		// as the third argument.
		String sql = "select * from image where currUser=? and dId=? and tag=? ";
		Cursor cursor = db.rawQuery(sql, new String[] { user, dId, "thum" });
		while (cursor.moveToNext()) {
			ImageInfo info = new ImageInfo();
			info.setCurrUser(cursor.getString(cursor.getColumnIndex("currUser")));
			info.setdId(cursor.getString(cursor.getColumnIndex("dId")));
			info.setdName(cursor.getString(cursor.getColumnIndex("dName")));
			info.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			info.setTime(cursor.getString(cursor.getColumnIndex("time")));
			videos.add(info);
		}
		return videos;
	}

	/**
	 * Deletes the device row whose _id equals uuid. No row is deleted when none matches.
	 */
	public void deleteDevice(String uuid) {
		String whereClause = "_id=?";
		String[] whereArgs = { uuid };
		db.delete("device", whereClause, whereArgs);
	}

	/**
	 * Port and channel count are read as ints. All other fields are read as strings, including the
	 * _id used as uuid.
	 */
	public List<RtspDeviceInfo> getRtspDevices() {
		List<RtspDeviceInfo> devices = new ArrayList<RtspDeviceInfo>();
		String sql = "select * from device";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RtspDeviceInfo info = new RtspDeviceInfo();
			info.setUuid(cursor.getString(cursor.getColumnIndex("_id")));
			info.setDeviceChannels(cursor.getInt(cursor
					.getColumnIndex("deviceChannels")));
			info.setDeviceIp(cursor.getString(cursor.getColumnIndex("deviceIp")));
			info.setDeviceName(cursor.getString(cursor
					.getColumnIndex("deviceName")));
			info.setDevicePort(cursor.getInt(cursor.getColumnIndex("devicePort")));
			info.setDeviceType(cursor.getString(cursor
					.getColumnIndex("deviceType")));
			info.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			info.setUserPwd(cursor.getString(cursor.getColumnIndex("userPwd")));
			devices.add(info);
		}
		return devices;
	}

	/**
	 * Finds an existing device by IP and port. The port is bound as text, for example 554 becomes
	 * "554".
	 */
	public boolean ifDeviceExist(String ip, int port) {
		String sql = "select * from device where deviceIp=? and devicePort=?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { ip, port + "" });
		if (cursor.moveToFirst()) {
			return true;
		}
		return false;
	}

	/**
	 * Closes the handle that every method shares, so this DAO cannot run queries afterwards.
	 */
	public void closeDB() {
		db.close();
	}
}
