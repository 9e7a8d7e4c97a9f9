/*
 * Keeps the widget data in Global_Data current and tells widgets to redraw through broadcasts.
 * Clock strings are rebuilt at creation and on every system time tick or time change, followed by
 * an UPDATE_TIME broadcast. A thread refreshes every half hour: it requests area weather for the
 * stored city and the user's home structure. If the home structure lists any homes, a detail
 * request for the first home follows, and each completed step sends UPDATE_ALL. On destroy, the
 * service unregisters its receiver, interrupts the thread and starts itself again.
 */
package com.dordaro.akne.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.BaiDuCity;
import com.dordaro.akne.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetService extends Service{

	private final String ACTION_UPDATE_ALL = "com.dordaro.iAirBeta.widget.UPDATE_ALL";
	private final String ACTION_UPDATE_TIME = "com.dordaro.iAirBeta.widget.UPDATE_TIME";
	/**
	 * 1800000 ms is 30 minutes between refresh rounds.
	 */
	private static final int UPDATE_TIME = 1800000;
	private UpdateThread mUpdateThread;
	private Context mContext;
	private SimpleDateFormat df;
	private Date date;
	/**
	 * Reset when the update thread starts and incremented once per refresh round.
	 */
	private int count = 0;
	
	BaiDuCity baiDuCity;

	@Override
	public void onCreate() {
		// The thread can start before mContext is set, so its loop fetches the application context
		// itself when mContext is null.
		mUpdateThread = new UpdateThread();
		mUpdateThread.start();
		mContext = getApplicationContext();
		updateWidgetTime();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		// ACTION_TIME_TICK arrives once a minute and is only delivered to receivers registered in
		// code, as here.
		registerReceiver(updatetime_boroadcastReceiver, intentFilter);
		
		super.onCreate();
	}

	public void updateWidgetTime() {
		date = new Date();
		df = new SimpleDateFormat("HHmm");
		// "HHmm" with ':' inserted at index 2, e.g. "0930" becomes "09:30".
		Global_Data.currentTimeString = new StringBuilder(df.format(date)).insert(2, ":").toString();
		df = new SimpleDateFormat("MMdd");		
		// From "MMdd", e.g. "0315", inserting 月 at 2 gives "03月15", then 日 at 5 gives "03月15日".
		StringBuilder sb = new StringBuilder(df.format(date));
		sb.insert(2, "月");
		sb.insert(5, "日");
		Global_Data.currentDateString = sb.toString();
		// "EEEE" gives the full weekday name in the default locale.
		df = new SimpleDateFormat("EEEE");
		Global_Data.currentWeekString = df.format(date);
		// Sent only after all three strings are updated, so receivers read a consistent set.
		Intent updateIntent = new Intent(ACTION_UPDATE_TIME);
		mContext.sendBroadcast(updateIntent);

	}

	private class UpdateThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				count = 0;
				// Ends only when the sleep is interrupted, which onDestroy triggers; the exception
				// is caught outside the loop and finishes the thread.
				while (true) {

				    if (mContext==null) {
				    	mContext = getApplicationContext();
				    }
					// Falls back to an empty user id when none is stored.
					String userid = "";
					if (ShareUtils.getUserId(mContext)!=null) {
						userid = ShareUtils.getUserId(mContext);
					} 

					// The requests are asynchronous; the loop does not wait for them before
					// sleeping.
					getbaiduarea_detailweatherforwidget(
							userid,
							ShareUtils.getCurrentCity(mContext),
							new XinSerManager.onSuccess() {

								@Override
								public void run(JSONObject result)
										throws JSONException {
									// Only an "Ok" reply replaces baiduCity with the first area
									// entry, but UPDATE_ALL is sent either way, so widgets redraw
									// with whatever data is held.
									if (result.getString("ret").equals("Ok")) {
										
										JSONArray jArr = result
												.getJSONArray("area");					
										Global_Data.baiDuCity = XinSerManager.getBaiDuCityFromJson(jArr).get(0);
									}
									Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
							        mContext.sendBroadcast(updateIntent);
								}
							});
					gethome_structdataforwidget(ShareUtils.getUserId(mContext),
							
							new XinSerManager.onSuccess() {

								@Override
								public void run(JSONObject result)
										throws JSONException {
									if (result.getString("ret").equals("Ok")) {																		
										// Replaces the whole home list before the detail request
										// for its first home.
										Global_Data.homes = XinSerManager
												.getHomeFromJsonForWidget(result
														.getJSONArray("home"));
										// A user without a home has no home data to fetch
										if (Global_Data.homes.size() != 0)
										gethome_detailweatherforwidget(
												ShareUtils.getUserId(mContext),
												Global_Data.homes.get(0).homeid,
												new XinSerManager.onSuccess() {

													@Override
													public void run(
															JSONObject result)
															throws JSONException {
														// Fills the detail response into the existing
														// Global_Data.homes without checking "ret".
														XinSerManager
														.getHomeFromJsonForWidget(Global_Data.homes,result);
														Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
												        mContext.sendBroadcast(updateIntent);
													}
												});
									}
								}
							});
					count++;
					Thread.sleep(UPDATE_TIME);
				}		

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// The restart below creates a new thread and receiver, so this one's are let go.
		unregisterReceiver(updatetime_boroadcastReceiver);
		mUpdateThread.interrupt();
		super.onDestroy();
		Intent localIntent = new Intent();
		localIntent.setClass(this,WidgetService.class);
		startService(localIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private BroadcastReceiver updatetime_boroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateWidgetTime();
		}
	};
	
	/**
	 * 小信 公共信息接口 
	 */
	public void getbaiduarea_detailweatherforwidget(final String userid,
			final String baiducode, final XinSerManager.onSuccess r) {
		
		// Posts userid and the city code with a 10 s timeout, parses the body as JSON and passes
		// it to r. There is no onFailure override, so a failed request never reaches r, and parse
		// or callback errors are printed.
		RequestParams post_params = new RequestParams();
		post_params.put("userid",userid);
		post_params.put("baiducode", baiducode);
		AsyncHttpClient post_client = new AsyncHttpClient();
		post_client.setTimeout(10000);
		post_client.post("http://api.example/android/getbaiduarea_detailweather",
				post_params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							if (r != null)
								r.run(json);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 工作台信息结构列表
	 */
	public void gethome_structdataforwidget(final String userid,
			final XinSerManager.onSuccess r) {

		// Same request pattern as above, keyed by user id alone.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userid);
		AsyncHttpClient post_client = new AsyncHttpClient();
		post_client.setTimeout(10000);
		post_client.post("http://api.example/android/gethome_structdata", post_params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						JSONObject json;
						try {
							json = new JSONObject(content);
							if (r != null)
								r.run(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/*
	 * 获取 住家数据
	 */
	
	public void gethome_detailweatherforwidget(final String userid,
			final String homeid, final XinSerManager.onSuccess r) {
		// Same request pattern, keyed by user id and the home id chosen by the caller.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userid);
		post_params.put("homeid", homeid);
		AsyncHttpClient post_client = new AsyncHttpClient();
		post_client.setTimeout(10000);
		post_client.post("http://api.example/android/gethome_detailweather", post_params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							if (r != null)
								r.run(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
