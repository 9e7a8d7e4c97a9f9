package com.dordaro.akne.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables DBInfoHelper reads and writes: xiaoxindevices (one row per recorded reading
 * of a device) and bookmarkinfo.
 */
public class MyDBHelper extends SQLiteOpenHelper {

	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 小新设备的历史数据
		db.execSQL("CREATE TABLE IF NOT EXISTS xiaoxindevices (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sn TEXT, name TEXT, updatetime TEXT, temp TEXT, humi TEXT, pm TEXT, pa TEXT)");
		// 书签
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarkinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, address TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to upgrade.
	}
}
