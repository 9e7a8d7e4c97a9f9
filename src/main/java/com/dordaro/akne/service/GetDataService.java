/*
 * Every 10 s, after a 1 s delay, asks the server about each device in the first home and stores
 * the readings as a timestamped row in the local database. onStartCommand rereads the user id and
 * replaces any running Timer, so repeated starts keep a single schedule; onDestroy cancels it.
 * getAllDevicesData runs on the Timer's thread and sends one request per device; each reply is
 * parsed into its own Device, and that device's fields are then inserted.
 */
package com.dordaro.akne.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dordaro.akne.Database.DBInfoHelper;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.utils.ShareUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常驻后台服务
 *	主要用于 实时读取每台设备数据，并存入到sqlite数据库中
 *	供用户查询历史数据时使用
 *	每10s获取一次
 */
public class GetDataService extends Service {
	Timer timer;
	String userId;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	public boolean goOnGet = true;
	Activity activity;
	DBInfoHelper dbInfoHelper;
	@Override
	public void onCreate() {
		super.onCreate();
		activity = new Activity();
		userId = ShareUtils.getUserId(this);
		dbInfoHelper = new DBInfoHelper(this);
		
	}
	@Override
	public void onStart(Intent intent, int startId) { 
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The user may have changed since the first start; a new start replaces the running timer.
		userId = ShareUtils.getUserId(this);
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
					getAllDevicesData();
			}
		}, 1000, 10*1000);
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}
	
	/** 获取所有设备的数据
	 */
	public void getAllDevicesData(){
		// No home loaded yet (a restart before the device list has loaded): nothing to ask for.
		if (AppInforBean.homes == null || AppInforBean.homes.size() == 0)
			return;
		for (int i = 0; i < AppInforBean.homes.get(0).xiaoxins.size(); i++) {
			// 获取设备信息 (the answer is stored for the device asked about)
			final Device device = AppInforBean.homes.get(0).xiaoxins.get(i);
			XinSerManager.getxiaoxin_detailweather(
					activity, userId,
					AppInforBean.homes.get(0).xiaoxins
							.get(i).sn,
					AppInforBean.homes.get(0).homeid,
					new XinSerManager.onSuccess() {

						@Override
						public void run(JSONObject json)
								throws JSONException {
							// The Device is filled before the insert reads its fields, so the row
							// carries the values just parsed.
							XinSerManager.getSingleDeviceFromJson(
									device, json);
							// 设备信息解析完毕，存入数据库
							SimpleDateFormat formatter = new SimpleDateFormat(
									"MM月dd日 HH:mm");
							// The time is taken when the reply is handled, not when it was
							// requested; the pattern has no year and only minute resolution, so
							// 14:05 on 7 March gives "03月07日 14:05", and replies within the same
							// minute share that label.
							Date curDate = new Date(System
									.currentTimeMillis());
							String str = formatter
									.format(curDate);	
							dbInfoHelper.insert(device.sn,
									device.name,
									str,
									device.temp,
									device.humi,
									device.pm25,
									device.pa);
						}
					});
		}
		
	}
}
