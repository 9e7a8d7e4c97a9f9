/*
 * Opens the weather_city SQLite database at a fixed path under external storage, copying it from
 * the app's assets the first time the file is missing. Each call opens a new handle, and the
 * static db field keeps the latest one.
 */
package com.dordaro.akne.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
	private final static String dbFilePath=Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/xiaoxinair/database";
	private final static String dbFile="/weather_city";
	private static SQLiteDatabase db;
	private static final int BUFFER_SIZE=400000;
/**
 * 打开weather_city数据库
 */
	public static SQLiteDatabase openDateBase(Context context){
		File jhPath=new File(dbFilePath);
		File dbf=new File(dbFilePath+dbFile);
		// The directory must exist before FileOutputStream can create the file inside it.
		if(!jhPath.exists()){
			jhPath.mkdirs();}
		if(!dbf.exists()){
			try{
				InputStream is=context.getResources().getAssets().open("weather_city");
				FileOutputStream fos=new FileOutputStream(dbFilePath+dbFile);
				byte[] buffer=new byte[BUFFER_SIZE];
				int count=0;
				// Copies in 400000-byte chunks until read returns -1. If an IOException occurs,
				// the trace is printed and the open below still runs.
				while((count=is.read(buffer))!=-1){
					fos.write(buffer,0,count);
				}
				fos.close();
				is.close();}
			catch(IOException e){
				e.printStackTrace();}
		}
		db=SQLiteDatabase.openOrCreateDatabase(dbFilePath+dbFile,null);
		return db;
	}


}
