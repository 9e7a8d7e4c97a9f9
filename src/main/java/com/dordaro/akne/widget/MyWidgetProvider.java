/*
 * Keeps a home-screen widget showing city weather, the worst home device reading and the date and
 * time. Widget ids are tracked in a static set and saved as "&"-joined text in a file on external
 * storage. onReceive reloads the set from that file when it is empty, starts the service, and
 * redraws every tracked widget for the two custom update actions. It then passes the broadcast to
 * super, which dispatches onUpdate, onDeleted and the rest, so a reload always happens before
 * those callbacks touch the set. Redrawing only reads Global_Data, which other code must fill
 * first.
 */
package com.dordaro.akne.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dordaro.akne.R;
import com.dordaro.akne.activity.SplashActivity;
import com.dordaro.akne.data.Global_Data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyWidgetProvider extends AppWidgetProvider {
	/**
	 * Static because the platform may use a new provider instance for each broadcast, so instance
	 * fields do not carry over. It holds boxed Integer ids, and adding an id already present has
	 * no effect.
	 */
	private static Set idsSet = new HashSet();
	private boolean DEBUG = false;
	/**
	 * setPackage limits the service action to this app's package; onEnabled, onDisabled and every
	 * onReceive use this same intent.
	 */
	private final Intent EXAMPLE_SERVICE_INTENT = new Intent("android.appwidget.action.IAIRBETA_WIDGET_SERVICE").setPackage("com.dordaro.akne");
	private final String ACTION_UPDATE_ALL = "com.dordaro.iAirBeta.widget.UPDATE_ALL";
	private final String ACTION_UPDATE_TIME = "com.dordaro.iAirBeta.widget.UPDATE_TIME";
	/**
	 * onReceive sets this to 1 for ACTION_UPDATE_ALL and 2 for ACTION_UPDATE_TIME. It is an
	 * instance field, so its value does not survive to the next broadcast.
	 */
	int flag = 1;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Ids already known, including ones onReceive just restored from the file, are kept, and
		// repeats collapse in the set.
		for (int i : appWidgetIds) {
			idsSet.add(i);
		}
		// The file gets every known id, not only this batch (a new widget's update names only it).
		String []idString = new String [idsSet.size()];
		int count = 0;
		// HashSet order is unspecified, so the ids may be saved in any order. onReceive only adds
		// them back to a set, so the order does not matter.
		for (Object i : idsSet) {
			idString[count] = i + "";
			count = count + 1;
		}
		// An empty set skips the write, because writing deletes the stored file first and would
		// wipe the saved ids.
		if (idString.length > 0) {
			writeWidgetIDToSDCard(idString);
		}
		prtSet();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		/* 当 Widget 大小改变时被调用 */
		prtSet();
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}
	public void onDeleted(Context context, int[] appWidgetIds){
		/* 每删除一个 Widget 都会调用一次此函数 */
		for (int i : appWidgetIds) {
			// Only the in-memory set changes; the file keeps the removed ids until the next
			// onUpdate rewrites it, and a reload into an empty set would bring them back.
			idsSet.remove(i);
		}
		
		prtSet();
		super.onDeleted(context, appWidgetIds);
	}
	
	public void onEnabled(Context context){
		/* Widget 第一次被添加到桌面时执行 */
		context.startService(EXAMPLE_SERVICE_INTENT);
		super.onEnabled(context);
	}
	
	public void onDisabled(Context context){
		/* 当最后一个该 Widget 删除时调用该函数 */
		context.stopService(EXAMPLE_SERVICE_INTENT);
		super.onDisabled(context);
	}
	
	public void onReceive(Context context, Intent intent){
		/* 广播拦截函数，处理更新广播和自定义的点击事件 */
		if (idsSet.size() == 0) {
			String []preIdString = readWidgetIDFromSDCard();
			if (null != preIdString && preIdString.length != 0) {
				for (int i = 0; i < preIdString.length; i++) {
					idsSet.add(Integer.parseInt(preIdString[i]));
				}
			}
		}
		// Runs for every broadcast the provider receives, not only the enable action.
		context.startService(EXAMPLE_SERVICE_INTENT);
		
		String action = intent.getAction();
		if (ACTION_UPDATE_ALL.equals(action)) {
			flag = 1;
			updateAllAppWidgets(context, AppWidgetManager.getInstance(context), idsSet);
        } else if (ACTION_UPDATE_TIME.equals(action)){
        	flag = 2;
        	updateAllAppWidgets(context, AppWidgetManager.getInstance(context), idsSet);
        }
        else {
            // Click broadcasts carry data of the form "custom:<id>", as built by getPendingIntent.
            // For "custom:1" the scheme-specific part is "1", which parses to 1 and shows the
            // toast.
            if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
                Uri data = intent.getData();
                int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
                if (buttonId == 1) {
                    Toast.makeText(context, "Button Clicked", Toast.LENGTH_SHORT).show();
                }
            }
        }
		// Must come after the reload above so that onUpdate and onDeleted, reached through super,
		// work on the restored set.
		super.onReceive(context, intent);
	}

	private void updateAllAppWidgets(Context context, AppWidgetManager appWidgetManager,
            Set set) {
        // Each id gets its own fresh RemoteViews, so any view not set below shows the layout's
        // default.
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            int appID = iterator.next();
            // Get the layout for the App Widget and attach an on-click listener
            // to the background layout
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget); 
            Intent toSplashActivityIntent = new Intent(context, SplashActivity.class);
            // Tapping anywhere on the background opens SplashActivity; request code 0 and flags 0
            // mean every widget shares the same PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, toSplashActivityIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.widgetBackgroundLayout, pendingIntent);
            // The home views start hidden and are shown only when an owned online device is found
            // further down.
            remoteView.setViewVisibility(R.id.widget_home_title, View.GONE);
			remoteView.setViewVisibility(R.id.widget_home_temp, View.GONE);
			remoteView.setViewVisibility(R.id.widget_home_pm25, View.GONE);
            // With weather null the whole city block is skipped. The literal text "null" counts as
            // no data. An empty temp shows the weather alone, and temp "25" gives the weather, a
            // space, then "25℃".
            if (null != Global_Data.baiDuCity.weather) {
            	if (Global_Data.baiDuCity.weather.equals("null")) {
            		remoteView.setTextViewText(R.id.widget_city_weather_info, "NA");
				}
				else if (Global_Data.baiDuCity.temp.equals("")) {
					remoteView.setTextViewText(R.id.widget_city_weather_info, Global_Data.baiDuCity.weather);
				}
				else {
					remoteView.setTextViewText(R.id.widget_city_weather_info, Global_Data.baiDuCity.weather + " " + Global_Data.baiDuCity.temp + "℃");
				}
				// When the name is the text "null", a fixed city name is shown in its place.
				if (Global_Data.baiDuCity.area_name.equals("null")) {
					remoteView.setTextViewText(R.id.widget_city_name, "北京");
				}
				else {
					remoteView.setTextViewText(R.id.widget_city_name, Global_Data.baiDuCity.area_name);
				}
				if (Global_Data.baiDuCity.pm25.equals("null")) {
            		remoteView.setTextViewText(R.id.widget_city_weather_pm25, "PM2.5 : NA");
				}
				else if (!Global_Data.baiDuCity.pm25.equals("")){
					// Decimal readings are cut, not rounded: "57.8" shows as "PM2.5 : 57".
					remoteView.setTextViewText(R.id.widget_city_weather_pm25, "PM2.5 : " + (int) Float.parseFloat(Global_Data.baiDuCity.pm25));
				}
				else {
					remoteView.setTextViewText(R.id.widget_city_weather_pm25, "PM2.5 : " + "NA");
				}
				// The hour is taken in the Asia/Hong_Kong zone whatever the device zone is. Hours
				// 6 to 17 use the day icons, so 18:00 already picks the night set.
				Time hkTime = new Time("Asia/Hong_Kong");
				hkTime.setToNow();
				int hkTimeHour = Integer.parseInt(hkTime.format("%H"));
				if (hkTimeHour < 18 && hkTimeHour >= 6) {
					// These are substring tests checked in order. The first text also contains
					// "多云" and "晴", which later branches test, so it must stay first. Any text
					// matching none of them gets the sunny icon.
					if (Global_Data.baiDuCity.weather.contains("晴间多云")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_cloudy);
					}
					else if (Global_Data.baiDuCity.weather.contains("霾")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_dust);
					}
					else if (Global_Data.baiDuCity.weather.contains("小雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_rain);
					}
					else if (Global_Data.baiDuCity.weather.contains("中雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_rain);
					}
					else if (Global_Data.baiDuCity.weather.contains("大雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_heavy_rain);
					}
					else if (Global_Data.baiDuCity.weather.contains("雷阵雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_thunderstorm);
					}
					else if (Global_Data.baiDuCity.weather.contains("多云")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_overcast);
					}
					else if (Global_Data.baiDuCity.weather.contains("阴")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_cloudy);
					}
					else if (Global_Data.baiDuCity.weather.contains("晴")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_sunny);
					}
					else {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_sunny);
					}
				}
				else {
					// Same order as the day branch. Here the cloudy, dust and sunny cases use the
					// "_n" drawables, while the rain and thunder cases reuse the day ones.
					if (Global_Data.baiDuCity.weather.contains("晴间多云")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_cloudy_n);
					}
					else if (Global_Data.baiDuCity.weather.contains("霾")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_dust_n);
					}
					else if (Global_Data.baiDuCity.weather.contains("小雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_rain);
					}
					else if (Global_Data.baiDuCity.weather.contains("中雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_rain);
					}
					else if (Global_Data.baiDuCity.weather.contains("大雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_heavy_rain);
					}
					else if (Global_Data.baiDuCity.weather.contains("雷阵雨")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_thunderstorm);
					}
					else if (Global_Data.baiDuCity.weather.contains("多云")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_overcast);
					}
					else if (Global_Data.baiDuCity.weather.contains("阴")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_cloudy_n);
					}
					else if (Global_Data.baiDuCity.weather.contains("晴")) {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_sunny_n);
					}
					else {
						remoteView.setImageViewResource(R.id.widget_city_weather_imageview, R.drawable.wip_sunny_n);
					}
				}
			}
            // Only the first home is read. If it or its device list is missing, the home views
            // stay hidden from the earlier reset.
            if ( null != Global_Data.homes && Global_Data.homes.size() != 0) {
            	if (null != Global_Data.homes.get(0).xiaoxins && Global_Data.homes.get(0).xiaoxins.size() != 0) {
            		int onlineNumber = 0;
            		for (int i = 0; i < Global_Data.homes.get(0).xiaoxins.size(); i++) {
						// A device counts only when isOwn is 1 and status is the string "1".
						if (Global_Data.homes.get(0).xiaoxins.get(i).isOwn == 1 && Global_Data.homes.get(0).xiaoxins.get(i).status.equals("1")) {
							onlineNumber = onlineNumber + 1;
						}
					}
					if (onlineNumber > 0) {
						int []pmArrays = new int[onlineNumber];
						int indexNumber = 0;
						int []pmIndexArrays = new int[onlineNumber];
						for (int i = 0; i < Global_Data.homes.get(0).xiaoxins.size(); i++) {
							// The second pass repeats the same test and records each counted
							// device's reading and list position. The indexNumber check keeps
							// writes inside arrays sized by the first pass.
							if (Global_Data.homes.get(0).xiaoxins.get(i).isOwn == 1 && Global_Data.homes.get(0).xiaoxins.get(i).status.equals("1") && indexNumber < onlineNumber) {
								pmArrays[indexNumber] = (int) Float.parseFloat(Global_Data.homes.get(0).xiaoxins.get(i).pm25);
								pmIndexArrays[indexNumber] = i;
								indexNumber = indexNumber + 1;
							}
						}
						// Starts from the first counted device, so readings of 0 or less still show one of them.
						int indexArray = pmIndexArrays[0];
						int change = pmArrays[0];
						// Picks the highest PM2.5. Because the test is strict, ties keep the
						// earlier device: readings [40, 85, 85] at positions [0, 2, 3] select
						// position 2.
						for (int i = 0; i < pmArrays.length; i++) {
							if (change < pmArrays[i]) {
								change = pmArrays[i];
								indexArray = pmIndexArrays[i];
							}
						}
						remoteView.setViewVisibility(R.id.widget_home_title, View.VISIBLE);
						remoteView.setViewVisibility(R.id.widget_home_temp, View.VISIBLE);
						remoteView.setViewVisibility(R.id.widget_home_pm25, View.VISIBLE);
						// Temperature and PM2.5 both come from the selected device, cut to whole
						// numbers the same way as the city value.
						remoteView.setTextViewText(R.id.widget_home_temp, (int)Float.parseFloat(Global_Data.homes.get(0).xiaoxins.get(indexArray).temp) + "℃");
						remoteView.setTextViewText(R.id.widget_home_pm25, "PM2.5 : " + (int)Float.parseFloat(Global_Data.homes.get(0).xiaoxins.get(indexArray).pm25));
					}
					else {
						remoteView.setViewVisibility(R.id.widget_home_title, View.GONE);
						remoteView.setViewVisibility(R.id.widget_home_temp, View.GONE);
						remoteView.setViewVisibility(R.id.widget_home_pm25, View.GONE);
					}
            	}
            }
            // Date, week and time strings are copied as stored, and both update actions refresh
            // them.
            remoteView.setTextViewText(R.id.widget_date_textview, Global_Data.currentDateString);
            remoteView.setTextViewText(R.id.widget_week_textview, Global_Data.currentWeekString);
            remoteView.setTextViewText(R.id.widget_time_textview, Global_Data.currentTimeString);
            // Tell the AppWidgetManager to perform an update on the current app
            // widget
            appWidgetManager.updateAppWidget(appID, remoteView);
        }
    }
	
	/**
	 * Builds a broadcast back to this provider in the form onReceive parses. Request code and
	 * flags are 0, but the data "custom:<buttonId>" differs per button, so each button id gets a
	 * distinct PendingIntent.
	 */
	private PendingIntent getPendingIntent(Context context, int buttonId) {
		Intent intent = new Intent();
        intent.setClass(context, MyWidgetProvider.class);
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        Uri data = Uri.parse("custom:" + buttonId);
        intent.setData(data);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
	}
	
	private void prtSet() {
		if (DEBUG) {
			Iterator it = idsSet.iterator();
			while (it.hasNext()) {
				it.next();
			}
		}
	}
		
		/**
		 * Returns null when storage is not mounted, the file is absent or empty, or reading fails.
		 * Lines are joined with no separator, and the path is <external
		 * storage>/xiaoxinair/data/xiaoxinwidget.lsc.
		 */
		public String[] readWidgetIDFromSDCard() {
			String []widgetStringIDs = null;
			if (Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {
				// The parent path plus the name gives back the external storage directory's own
				// path.
				String rootString  =  Environment.getExternalStorageDirectory().getParent().toString() + "/" + Environment.getExternalStorageDirectory().getName();
				String homePath = rootString + "/" + "xiaoxinair";
				String uid = homePath + "/" + "data";
				String widgetPath = uid  + "/" + "xiaoxinwidget.lsc"; 
				File file = new File(widgetPath);
				if (file.exists()) {
					try {
						BufferedReader reader = new BufferedReader(new FileReader(file));
						String tempString;
						StringBuffer sbuffer = new StringBuffer();
						while (null != (tempString = reader.readLine())) {
							sbuffer.append(tempString);
						}
						String result = sbuffer.toString();
						// Skipping empty content matters because "".split("&") returns [""], which
						// would make parseInt fail in onReceive.
						if (!result.equals("")) {
							widgetStringIDs = result.split("&");
						}
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return widgetStringIDs;
		}

		/**
		 * The file is deleted and rewritten, so it holds only the ids given (onUpdate gives all of
		 * idsSet). For ids ["12","37"] the content is "12&37".
		 */
		public void writeWidgetIDToSDCard(String []ids) {
			// Nothing is saved when external storage is not mounted, so the ids then live only in
			// memory.
			if (Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {
				String rootString  =  Environment.getExternalStorageDirectory().getParent().toString() + "/" + Environment.getExternalStorageDirectory().getName();
				String homePath = rootString + "/" + "xiaoxinair";
				String uid = homePath + "/" + "data";
				File uidFolder = new File(uid);
				if (!uidFolder.exists()) {
					// Creates both the xiaoxinair and data folders if either is missing.
					uidFolder.mkdirs();
				}
				String widgetPath = uid  + "/" + "xiaoxinwidget.lsc"; 
				File file = new File(widgetPath);
				FileOutputStream outputStream;
				OutputStreamWriter writer;
				if (file.exists()) {
					file.delete();
				}
				try {
					String savedContent = "";
					// Joins with "&" and no trailing separator, matching the split in
					// readWidgetIDFromSDCard.
					for (int i = 0; i < ids.length; i++) {
						if (i == 0) {
							savedContent = savedContent + ids[i];
						}
						else {
							savedContent = savedContent + "&" + ids[i];
						}
					}
					file.createNewFile();
					outputStream = new FileOutputStream(file);
					// Written as UTF-8, while FileReader on the read side uses the platform
					// default charset; this makes no difference for digits and "&".
					writer = new OutputStreamWriter(outputStream, "UTF-8");
					try {
						writer.write(savedContent);
						writer.flush();
					} finally {
						// Closing in finally releases the stream even if the write throws, before
						// the outer catch logs it.
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
}
