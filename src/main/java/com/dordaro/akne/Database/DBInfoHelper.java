/*
 * Stores and removes rows of device readings (sn, name, updatetime, temp, humi, pm, pa) in the
 * xiaoxindevices table of the "devices" database that MyDBHelper manages. Each method fetches the
 * writable database itself, so constructing the helper is the only setup callers need. Values are
 * written and read back as strings. selectBySn and selectBySn15 only print matching rows and
 * return 0. selectByAddress and selectAll read a bookmarkinfo table instead, returning a match
 * flag and a row array respectively.
 */
package com.dordaro.akne.Database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBInfoHelper {

	public MyDBHelper myDBHelper;

	public DBInfoHelper(Context context) {

		// Opens the database named "devices" with no cursor factory at schema version 1;
		// MyDBHelper decides the table layout.
		myDBHelper = new MyDBHelper(context, "devices", null, 1);
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, and this method does not pass that value on.
	 */
	public void insert(String sn, String name, String updatetime, String temp, String humi, String pm, String pa) {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("sn", sn);
		cv.put("name", name);
		cv.put("updatetime", updatetime);
		cv.put("temp", temp);
		cv.put("humi", humi);
		cv.put("pm", pm);
		cv.put("pa", pa);
		sqLiteDatabase.insert("xiaoxindevices", null, cv);
	}

	public void delete(String sn) {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		
		// Removes every row with this sn, so all stored readings for a device go at once; an
		// unknown sn deletes nothing.
		sqLiteDatabase.delete("xiaoxindevices", "sn = ?" ,new String[]{sn});
	}

	@SuppressLint("NewApi")
	public int selectBySn(String sn) {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		// The three-argument rawQuery overload takes a CancellationSignal, passed here as null; it
		// needs API 16, hence the NewApi suppression.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * from xiaoxindevices WHERE sn = ?", new String[]{sn}, null);
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String temp = cursor.getString(cursor.getColumnIndex("temp"));
			String humi = cursor.getString(cursor.getColumnIndex("humi"));
			String pm = cursor.getString(cursor.getColumnIndex("pm"));
			String pa = cursor.getString(cursor.getColumnIndex("pa"));
			System.out.println("_id: " + _id + "temp: " + temp + "humi: " + humi + "pm:" + pm+"pa:"+pa);
		}
		// Returns 0 whether or not rows matched; results only reach stdout.
		return 0;
	}
	
	@SuppressLint("NewApi")
	public int selectBySn15(String sn) {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		// ORDER BY _id DESC with LIMIT 15 yields the 15 highest ids for this sn, newest first.
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * from xiaoxindevices WHERE sn = ? ORDER BY _id DESC LIMIT 15", new String[]{sn}, null);
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String temp = cursor.getString(cursor.getColumnIndex("temp"));
			String humi = cursor.getString(cursor.getColumnIndex("humi"));
			String pm = cursor.getString(cursor.getColumnIndex("pm"));
			String pa = cursor.getString(cursor.getColumnIndex("pa"));
			System.out.println("==========_id: " + _id + "temp: " + temp + "humi: " + humi + "pm:" + pm+"pa:"+pa);
		}
		return 0;
	}

	@SuppressLint("NewApi")
	public int selectByAddress(String address) {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.rawQuery(
				"SELECT * from bookmarkinfo WHERE address = ?", new String[]{address}, null);
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String _name = cursor.getString(cursor.getColumnIndex("name"));
			String _address = cursor.getString(cursor.getColumnIndex("address"));
			System.out.println("_id: " + _id + "name: " + _name + "address: "
					+ _address);
			// Returns 1 at the first row whose address equals the argument; with no matching row,
			// or an empty table, the loop ends and 0 is returned.
			if (_address.equals(address)) {
				return 1;
			}
		}
		return 0;
	}

	public String[][] selectAll() {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase
				.rawQuery("SELECT * from bookmarkinfo", null);
		// Counting starts at 1, so the array gets one more row than the table. For example, 4 rows
		// give a 5x3 array whose last row stays null.
		int totalNumber = 1;
		while (cursor.moveToNext()) {
			totalNumber++;
		}
		String[][] browseBookmark = new String[totalNumber][3];
		// The table is queried again because the first cursor was already walked to its end.
		cursor = sqLiteDatabase.rawQuery("SELECT * from bookmarkinfo", null);
		int i = 0;
		while (cursor.moveToNext()) {
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String _name = cursor.getString(cursor.getColumnIndex("name"));
			String _address = cursor.getString(cursor.getColumnIndex("address"));

			System.out.println("_id: " + _id + "name: " + _name + "address: "
					+ _address);
			// Each row holds the id as text, then name, then address.
			browseBookmark[i][0] = "" + _id;
			browseBookmark[i][1] = _name;
			browseBookmark[i][2] = _address;
			i++;
		}
		return browseBookmark;

	}
	
	public String[][] select15() {
		SQLiteDatabase sqLiteDatabase = myDBHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase
				.rawQuery("SELECT * from xiaoxindevices ORDER BY _id DESC LIMIT 30", null);
		int totalNumber = 1;
		while (cursor.moveToNext()) {
			totalNumber++;
		}
		String[][] browseBookmark = new String[totalNumber][3];
		cursor = sqLiteDatabase.rawQuery("SELECT * from xiaoxindevices", null);
		while (cursor.moveToNext()) {
		}
		return browseBookmark;

	}
}
