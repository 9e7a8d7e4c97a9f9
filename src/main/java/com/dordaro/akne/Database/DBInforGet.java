/*
 * Returns the code stored for a value in the second_level table of the database DBManager opens,
 * or an empty string when nothing matches.
 */
package com.dordaro.akne.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBInforGet {
	private Context context;


	public DBInforGet(){

	}
	public DBInforGet(Context context){
		this.context = context;
	}
		public String selectByName(String name) {
		String code="";
		SQLiteDatabase sqLiteDatabase = DBManager.openDateBase(context);
		Cursor cursor = sqLiteDatabase
				.query("second_level", new String[]{"code"},"value = ?",new String[]{name}, null, null, null);
		// When several rows match, each one overwrites code, so the last row read wins.
		while (cursor.moveToNext()) {
			code =cursor.getString(cursor.getColumnIndex("code"));
		}
		cursor.close();
		return code;

	}
}
