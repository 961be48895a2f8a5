/*
 * Creates the four tables of freeip.db at schema version 1.
 */
package com.pellarel.perfect.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app database. Column order matters: DAO inserts rows positionally.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "freeip.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when freeip.db does not yet exist, so a change to these statements
		// reaches only a fresh database; version 1 with an empty onUpgrade leaves existing files
		// as they are.
		db.execSQL("create table preview(sn TEXT, playerId INTEGER, deviceStreams INTEGER, mode INTEGER, deviceName TEXT, deviceModle TEXT)");
		db.execSQL("create table sntable(sn TEXT, deviceUser TEXT, devicePwd TEXT)");
		db.execSQL("create table device(_id TEXT, deviceName TEXT, deviceType TEXT, deviceIp TEXT, devicePort INTEGER, userName TEXT, userPwd TEXT, deviceChannels INTEGER)");
		db.execSQL("create table image(tag TEXT, currUser TEXT, dId TEXT, time TEXT, dName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
