/*
 * A thread started in onCreate asks the server every 6 s, blocking, about the current device and
 * rebroadcasts each answer within the app. Each start re-requests any of four pieces of home-page
 * data still null in Global_Data: chart list, log list, month data and part status. Those requests
 * are asynchronous and fill Global_Data only when the reply's ret is "Ok". The blocking path
 * retries non-200 answers through a static counter shared by all calls, and returns a fixed
 * failure JSON when the counter runs out. onDestroy clears isRun to end the loop.
 */
package com.dordaro.akne.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.APKInfor;
import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台服务，用以实时更新当前小新实时数据
 */
public class MyService extends Service {
	public static final String TAG = "MyService";
	/** 是否运行 */
	private volatile boolean isRun = true;
	private Context context;
	Thread thread;
	Runnable getThread;
	/** 当前所控制设备的用户id */
	private String userId;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate() executed");
		context = this.getApplicationContext();
		
		/** 当前所控制设备的用户id */
		if(AppInforBean.homes != null && AppInforBean.homes.size()!=0 && AppInforBean.homes.get(0).xiaoxins.size()!=0){
			// currentControlDevicePosition must be a valid index into the first home's device
			// list; userId is assigned only here, so a change of user or device takes effect only
			// after the service is created again.
			userId = AppInforBean.homes.get(0).xiaoxins.get(Global_Data.currentControlDevicePosition).bind_user_id;
		}else{
			userId = "";
		}
		
		
		/** 此线程会实时执行更新当前小新信息 */
		getThread = new Runnable() {
			@Override
			public void run() {
				// isRun is volatile because onDestroy writes it on the main thread; the loop sees
				// false only after its current request and sleep finish.
				while(isRun){
					// Rechecked on every pass, so clearing Global_Data.serviceUseful pauses the
					// requests while the thread keeps sleeping 6 s between checks.
					if(Global_Data.serviceUseful  && !"".equals(userId)){
					getDeviceInfor(userId,Global_Data.currentSn, new onGetSuccess() {
						@Override
						public void run(String jsonString) throws JSONException {
							// The blocking path here returns either the body or the fixed failure
							// JSON, so receivers of the broadcast need to check ret rather than
							// rely on a null extra.
							if(jsonString!=null&&APKInfor.mControlSystemOut){
								System.out.println(jsonString);
							}
								
							Intent intent = new Intent();
							intent.setAction("com.justel.serviceDetail"); // 接受onReceive()广播事件
							// Setting the package limits delivery to receivers inside this app.
							intent.setPackage(context.getPackageName());
							intent.putExtra("infor", jsonString);
							context.sendBroadcast(intent); // 发送广播
						}
					});
					}
					try {
						// An interrupt is only printed and the loop carries on; clearing isRun is
						// what ends it.
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread = new Thread(getThread);
		thread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// 如果首页的空气指数排行数据获取失败，则重新获取
		if(Global_Data.chartList == null && !"".equals(userId)){
    		getCharsInfor(userId, "2", new onGetSuccess() {
				
				@Override
				public void run(String jsonString) throws JSONException {
					JSONObject json = new JSONObject(jsonString);
	    			if (XinSerManager.getJsonString(json, "ret").equals("Ok")) {
	    				// chartList stays null on any other ret, so the next start asks again;
	    				// order "2" is sent as given.
	    				Global_Data.chartList = XinSerManager.getCityChartFromJson(json);
					}
				}
			});
    	}
		// 如果首页的的当前小新的log日志没获取到，则重新获取
		if(Global_Data.dailyLogList == null && !"".equals(userId)){
			// Asks for page "1" with page size "40"; until the reply arrives, dailyLogList stays
			// null and another start sends a second request.
			this.getOportLog(userId, AppInforBean.homes.get(0).homeid, Global_Data.currentXiaoxinId, "40", "1", new onGetSuccess() {
				
				@Override
				public void run(String jsonString) throws JSONException {

						JSONObject json = new JSONObject(jsonString);
						if (json.getString("ret").equals("Ok")) {
							Global_Data.dailyLogList = XinSerManager.getOprtLogFromJson(json);
						}
				}
			});
		}

		// 如果首页的本月日历数据没获取到，则重新获取
		if(Global_Data.dataMonth == null && !"".equals(userId)){
			
			this.getHistdayData(userId, AppInforBean.homes.get(0).homeid, Global_Data.currentXiaoxinId, "1", new onGetSuccess() {
				
				@Override
				public void run(String jsonString) throws JSONException {

						JSONObject json = new JSONObject(jsonString);
						if (json.getString("ret").equals("Ok")) {
							Global_Data.dataMonth = XinSerManager.getHistoryDayFromJson(json);
						}
					
				}
			});
		}
		
		// 如果首页的部件状态（工作时间、剩余时间）没获取到，则重新获取
		if(Global_Data.partStatus == null && !"".equals(userId)){
			this.getPartStatus(userId, AppInforBean.homes.get(0).homeid, Global_Data.currentXiaoxinId, new onGetSuccess() {
				
				@Override
				public void run(String jsonString) throws JSONException {

						JSONObject json = new JSONObject(jsonString);
						if (json.getString("ret").equals("Ok")) {
							// Either key missing makes getString throw before the assignment,
							// leaving partStatus null; when both are present they are stored with
							// work time at index 0 and left time at index 1.
							String worktime = json.getString("worktime");
							String lefttime = json.getString("lefttime");
							String[] strs = {worktime,lefttime};
							Global_Data.partStatus = strs;
						}
				}
			});
		}
		
		
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Only the flag is cleared; the thread can still finish one more request and broadcast
		// before it stops.
		isRun = false;
		getThread = null;
		thread = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Blocks the caller's thread; r is not null-checked. On a protocol, IO or JSON error the trace
	 * is printed and r is not called for that pass.
	 */
	public void getDeviceInfor(String userId, String sn, final onGetSuccess r) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", userId));
		nameValuePairs.add(new BasicNameValuePair("sn", sn));
		try {
			r.run(GetStringForHttpPost(nameValuePairs,
					"http://server.example/android/checkxiaoxin_exist"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asynchronous POST with a 10 s timeout; only onSuccess is overridden, so after a failure r is
	 * never called.
	 */
	public void getCharsInfor(final String userId, final String order,
			final onGetSuccess r) {

		RequestParams post_params = new RequestParams();
		post_params.put("userid", userId);
		post_params.put("order", order);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post("http://server.example/android/getarealist_pm25order", post_params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String jsonString) {

						try {
							if (r != null)
								r.run(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	// 得到日历图信息
	public void getHistdayData(String userid, String homeid,
			final String xiaoxinid, final String type, final onGetSuccess r) {
		// Four form fields; r runs on success only, and a JSONException thrown inside r is
		// printed.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userid);
		post_params.put("homeid", homeid);
		post_params.put("xiaoxinid", xiaoxinid);
		post_params.put("type", type);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post("http://server.example/android/getxiaoxin_histdaydata", post_params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String jsonString) {
						try {
							if (r != null)
								r.run(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	public void getPartStatus(String userid, String homeid,
			final String xiaoxinid, final onGetSuccess r) {
		// Three form fields; r runs on success only.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userid);
		post_params.put("homeid", homeid);
		post_params.put("xiaoxinid", xiaoxinid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post("http://server.example/android/getxiaoxin_partstatus", post_params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String jsonString) {
						try {
							if (r != null)
								r.run(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	public void getOportLog(String userid, final String homeid,
			final String xiaoxinid, final String pagesize,
			final String pageindex, final onGetSuccess r) {
		// Five form fields, with paging passed as strings; r runs on success only.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userid);
		post_params.put("homeid", homeid);
		post_params.put("xiaoxinid", xiaoxinid);
		post_params.put("pagesize", pagesize);
		post_params.put("pageindex", pageindex);

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		client.post("http://server.example/android/getxiaoxin_oprtlog", post_params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String jsonString) {
						try {
							if (r != null)
								r.run(jsonString);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	public static String GetStringForHttpPost(List<NameValuePair> nameValuePairs,
			String url) throws ClientProtocolException, IOException {
		// A new client is built for each call, including each retry; the 7 s limit covers
		// connecting only.
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 7000);// 设置连接时间
		HttpPost request = new HttpPost(url);
		if (nameValuePairs != null) {
			HttpEntity httpentity = new UrlEncodedFormEntity(nameValuePairs,
					"utf-8");
			request.setEntity(httpentity);
		}
		HttpResponse response = client.execute(request);
		// A non-200 status spends one count and calls this method again; starting from 3, the
		// third failure in a row brings the count to 0, resets it to 3 and returns the failure
		// JSON, whose single-quoted form org.json's JSONObject still parses, so ret reads "Fail".
		if (response.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(response.getEntity()).trim();
		}else{
			connectNum --;
			if(connectNum == 0){
				//获取信息失败
				connectNum = 3;
				return  "{'ret':'Fail','errmsg':'获取信息失败，请检查网络'}";
			}else{
				return GetStringForHttpPost(nameValuePairs,
						url);
			}
		}
	}

	/**
	 * Static, so every call in the process shares it, across threads too; it returns to 3 only
	 * after reaching 0, not after a 200. For example, two failures followed by a success leave it
	 * at 1, and the next call then returns the failure JSON on its first non-200 without retrying.
	 */
	private static int connectNum = 3;
	/**
	 * Receives the raw response text; it may throw JSONException, which each request method
	 * catches and prints.
	 */
	public interface onGetSuccess {
		public abstract void run(String jsonString) throws JSONException;
	}
}
