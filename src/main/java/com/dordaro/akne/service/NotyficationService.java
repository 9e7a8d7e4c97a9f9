/*
 * Keeps an ongoing status-bar notification that shows local weather and PM2.5 levels for the
 * home's devices and for the outdoor area. A broadcast receiver supplies the user and home ids,
 * and the Handler given to CityLocalManager receives a city code. One background thread polls
 * until all three are known. It then posts for device data and, inside that response's callback,
 * posts for area weather, whose callback builds and posts the notification. The thread, receiver
 * and handler exchange data only through the instance fields. onCreate must run before
 * onStartCommand, because account only becomes 0 there and that value is what lets the first start
 * launch the thread.
 */
package com.dordaro.akne.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.location.LocationClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordaro.akne.R;
import com.dordaro.akne.activity.SplashActivity;
import com.dordaro.akne.adapter.CityLocalManager;
import com.dordaro.akne.adapter.XinSerManager;
import com.dordaro.akne.data.Global_ScreenData;
import com.dordaro.akne.entitys.BaiDuCity;
import com.dordaro.akne.entitys.Device;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started, unbound service: onBind returns null, so it lives from startService until it is
 * stopped.
 */
public class NotyficationService extends Service {

	public static final String TAG = "MyService";
	private Context context;
	private CommandReceiver comReceiver;
	/**
	 * Polling loop condition; volatile so the write in onDestroy is seen by the background thread,
	 * which still exits only after its current sleep ends.
	 */
	private volatile boolean isRun = true;
	// 注册BaiDULocation
	private LocationClient mLocationClient;
	/**
	 * Holds the location client and this service's handler; the handler's message 2 is the only
	 * shown path that fills cityCode.
	 */
	private CityLocalManager manager;

	/**
	 * All three ids start empty, and an empty value keeps the loop in its one-second wait, so none
	 * of them may be null when the loop reads them.
	 */
	private String userId = "";
	private String homeId = "";
	private String cityCode = "";

	private RemoteViews remoteView;
	/**
	 * Counts onStartCommand calls since onCreate: -1 before onCreate, 0 until the first start.
	 * Only the call that sees 0 starts the thread, so repeated starts do not spawn extra loops.
	 */
	private int account = -1;
	/**
	 * Highest integer PM2.5 among owned, active devices, or -1 when there are none; written in the
	 * device callback and read later in the weather callback.
	 */
	private int inDoorPm25 = 0;
	/**
	 * True when cityCode, homeId and userId are all non-empty; recomputed at the top of every loop
	 * pass and also chooses the sleep length.
	 */
	private boolean flag = false;

	/**
	 * Callback runs on the thread whose Looper this Handler was built on; here that is the
	 * service's creating thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Message 2 carries the city code as a String; storing it can unblock the polling
				// loop on its next one-second check.
				cityCode = (String) msg.obj;
				// Location is only needed until a code arrives; the loop restarts the client
				// before each long sleep to refresh the code.
				mLocationClient.stop();
				break;
			}

			// Returning false lets the Handler's own handleMessage also run, which does nothing
			// for a plain Handler.
			return false;
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 初始化广播和初始化LocationMap
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "onCreate() executed");

		// The application context outlives the service, and the receiver is registered and
		// unregistered on this same object.
		context = getApplicationContext();

		comReceiver = new CommandReceiver();

		// 获取网络位置
		mLocationClient = new LocationClient(context);
		// Arms onStartCommand to launch the polling thread on the first start only.
		account = 0;
		manager = CityLocalManager.getInstance(mLocationClient, handler,
				context);

		// Only broadcasts with this exact action reach CommandReceiver, which supplies the ids the
		// loop waits for.
		IntentFilter filter = new IntentFilter(
				"com.justel.serviceNotyfication");
		context.registerReceiver(comReceiver, filter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// Only the first start after onCreate launches the thread, because account is incremented
		// unconditionally below.
		if (account == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass either issues one pair of requests and waits 30 minutes, or waits
					// one second for missing ids.
					while (isRun) {
						flag = !cityCode.equals("") && !homeId.equals("")
								&& !userId.equals("");

						// 获取天气
						if (flag) {
							// The request is asynchronous, so the loop reaches its sleep at once;
							// the nested callbacks run later and share remoteView and inDoorPm25.
							getDoorInfor(userId, homeId,
									new onGetInforSuccess() {

										@Override
										public void run(String j)
												throws JSONException {
											JSONObject jsonObject;

											jsonObject = new JSONObject(j);

											// xiaoxin
											JSONArray jArray = jsonObject
													.getJSONArray("xiaoxin");
											// A null list skips the whole update, including the
											// weather request, so no notification is posted for
											// that pass.
											List<Device> xiaoxins = XinSerManager
													.getXiaoxinFromJson(jArray);
											if (xiaoxins != null) {
												int num = 0;
												// Resets the running maximum so a value from an
												// earlier poll cannot linger.
												inDoorPm25 = 0;

												for (int i = 0; i < xiaoxins
														.size(); i++) {
													Device device = xiaoxins
															.get(i);
													// Only devices with isOwn 1 and status "1" count
													// toward the indoor value and num.
													if (device.isOwn == 1
															&& device.status
																	.equals("1")) {
														// Keeps the integer part of the reading, e.g. "82.7"
														// gives 82; the split argument is a regex, so the
														// dot is escaped.
														String[] strs = device.pm25
																.split("\\.");
														int pm25 = Integer
																.valueOf(strs[0]);
														// Running maximum: readings 40, 82 and 60 leave
														// inDoorPm25 at 82.
														inDoorPm25 = pm25 <= inDoorPm25 ? inDoorPm25
																: pm25;
														num++;
													}
												}
												// With no counted device, -1 marks indoor data as
												// absent, and the simple layout is chosen; the
												// weather callback then uses only the outdoor
												// branch.
												if (num == 0) {
													inDoorPm25 = -1;
													remoteView = new RemoteViews(
															getPackageName(),
															R.layout.notification_layout_simple);// 获取自定义视图

												} else {
													// A fresh RemoteViews on each poll, so no visibility
													// or text set on an earlier poll carries over.
													remoteView = new RemoteViews(
															getPackageName(),
															R.layout.notification_layout);// 获取自定义视图

												}

												// 获取网络天气
												getBaiDuArea_DetailWeather(
														userId, cityCode,
														new onGetInforSuccess() {

															@Override
															public void run(
																	String result)
																	throws JSONException {
																// The "area" array is turned into city objects, and
																// only the first one drives the notification.
																JSONObject jsonObject = new JSONObject(
																		result);
																JSONArray jArr = jsonObject
																		.getJSONArray("area");
																List<BaiDuCity> citys = XinSerManager
																		.getBaiDuCityFromJson(jArr);
																BaiDuCity baiduCity = citys
																		.get(0);
																NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

																// 重载快捷的天气图标显示
																String[] weatherSimple = baiduCity.weather
																		.split("\\，");
																// The first matching test wins, so order matters.
																// The text before the first full-width comma is
																// checked, specific phrases before the general 雨 and
																// 雪 tests. For example, 雷阵雨 fails the 雨 test because
																// it also contains 阵雨, skips 雪, and reaches its own
																// branch. Any text that matches nothing gets the
																// clear-weather icon.
																if (weatherSimple[0]
																		.contains("霾"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_hazy);
																else if (weatherSimple[0]
																		.contains("雾"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_fog);
																else if (weatherSimple[0]
																		.contains("雹"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_hail);
																else if (weatherSimple[0]
																		.contains("小雨"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_lightrain);
																else if (weatherSimple[0]
																		.contains("小雪"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_lightsnow);
																else if (weatherSimple[0]
																		.contains("中雨"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_chancerain);
																else if (weatherSimple[0]
																		.contains("中雪"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_chancesnow);
																else if (weatherSimple[0]
																		.contains("大雨")
																		|| weatherSimple[0]
																				.contains("暴雨"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_heavyrain);
																else if (weatherSimple[0]
																		.contains("大雪")
																		|| weatherSimple[0]
																				.contains("暴雪"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_heavysnow);
																else if (weatherSimple[0]
																		.contains("雨")
																		&& weatherSimple[0]
																				.contains("雪"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_chancesleet);
																else if (weatherSimple[0]
																		.contains("雨") && !weatherSimple[0].contains("阵雨"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_chancerain);
																else if (weatherSimple[0]
																		.contains("雪"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_chancesnow);
																else if (weatherSimple[0]
																		.contains("雷阵雨"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_chancetstorms);
																else if (weatherSimple[0]
																		.contains("多云")
																		&& (weatherSimple[0]
																				.contains("傍晚") || weatherSimple[0]
																				.contains("夜间")))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_nt_mostlycloudy);
																else if (weatherSimple[0]
																		.contains("晴")
																		&& weatherSimple[0]
																				.contains("多云")
																		&& (weatherSimple[0]
																				.contains("傍晚") || weatherSimple[0]
																				.contains("夜间")))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_nt_partlysunny);
																else if ((weatherSimple[0]
																		.contains("局部多云") || weatherSimple[0]
																		.contains("少云"))
																		&& (weatherSimple[0]
																				.contains("傍晚") || weatherSimple[0]
																				.contains("夜间")))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_nt_mostlysunny);
																else if (weatherSimple[0]
																		.contains("阵雨")
																		&& (weatherSimple[0]
																				.contains("傍晚") || weatherSimple[0]
																				.contains("夜间")))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_nt_rainshowers);
																else if (weatherSimple[0]
																		.contains("晴")
																		&& (weatherSimple[0]
																				.contains("傍晚") || weatherSimple[0]
																				.contains("夜间")))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_nt_clear);
																else if (weatherSimple[0]
																		.contains("阴"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_cloudy);
																else if (weatherSimple[0]
																		.contains("阵雨"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_rainshowers);
																else if (weatherSimple[0]
																		.contains("多云"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_mostlycloudy);
																else if (weatherSimple[0]
																		.contains("局部多云")
																		|| weatherSimple[0]
																				.contains("少云"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_partlycloudy);
																else if (weatherSimple[0]
																		.contains("晴转多云"))
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_partlysunny);
																else
																	remoteView
																			.setImageViewResource(
																					R.id.NotificationImage,
																					R.drawable.weather_clear);

																// These text views are set in both layouts; the two
																// layouts share these ids.
																remoteView
																		.setTextViewText(
																				R.id.NotificationImageT1,
																				baiduCity.area_name);
																remoteView
																		.setTextViewText(
																				R.id.NotificationImageT2,
																				baiduCity.temp
																						+ "℃");
																remoteView
																		.setTextViewText(
																				R.id.NotificationImageT3,
																				baiduCity.temp_info);
																remoteView
																		.setTextViewText(
																				R.id.NotificationImageT6,
																				weatherSimple[0]);
																// Outdoor PM2.5, truncated the same way as device
																// readings; "36.2" gives 36.
																Integer pm = Integer
																		.valueOf(baiduCity.pm25
																				.split("\\.")[0]);
																// outAndin
																if (inDoorPm25 != -1) {
																	// Both bands use the same upper limits, 35, 75, 115,
																	// 150 and 250, and map to indexes 0 to 5. For
																	// example, 80 falls past 75 and up to 115, so index
																	// 2. Here the T41–T46 set shows the indoor level.
																	if (inDoorPm25 <= 35) {
																		setViewOutGone(
																				remoteView,
																				0);
																	} else if (inDoorPm25 <= 75) {
																		setViewOutGone(
																				remoteView,
																				1);
																	} else if (inDoorPm25 <= 115) {
																		setViewOutGone(
																				remoteView,
																				2);
																	} else if (inDoorPm25 <= 150) {
																		setViewOutGone(
																				remoteView,
																				3);
																	} else if (inDoorPm25 <= 250) {
																		setViewOutGone(
																				remoteView,
																				4);
																	} else {
																		setViewOutGone(
																				remoteView,
																				5);
																	}
																	// The T71–T76 set shows the outdoor level, using the
																	// same limits as the indoor set.
																	if (pm <= 35) {
																		setViewInGone(
																				remoteView,
																				0);
																	} else if (pm <= 75) {
																		setViewInGone(
																				remoteView,
																				1);
																	} else if (pm <= 115) {
																		setViewInGone(
																				remoteView,
																				2);
																	} else if (pm <= 150) {
																		setViewInGone(
																				remoteView,
																				3);
																	} else if (pm <= 250) {
																		setViewInGone(
																				remoteView,
																				4);
																	} else {
																		setViewInGone(
																				remoteView,
																				5);
																	}
																} else {
																	// Without devices, the outdoor level uses the
																	// T41–T46 set instead, and the publish time fills
																	// T7.
																	if (pm <= 35) {
																		setViewOutGone(
																				remoteView,
																				0);
																	} else if (pm <= 75) {
																		setViewOutGone(
																				remoteView,
																				1);
																	} else if (pm <= 115) {
																		setViewOutGone(
																				remoteView,
																				2);
																	} else if (pm <= 150) {
																		setViewOutGone(
																				remoteView,
																				3);
																	} else if (pm <= 250) {
																		setViewOutGone(
																				remoteView,
																				4);
																	} else {
																		setViewOutGone(
																				remoteView,
																				5);
																	}
																	// Publish time is shown only in the no-device case.
																	remoteView
																			.setTextViewText(
																					R.id.NotificationImageT7,
																					baiduCity.publish_time
																							+ " 发布");
																}

																// Tapping the notification opens SplashActivity.
																Intent notificationIntent = new Intent(
																		context,
																		SplashActivity.class);
																// Request code 0 and flags 0 mean a matching
																// PendingIntent that already exists is reused rather
																// than replaced.
																PendingIntent contentIntent = PendingIntent
																		.getActivity(
																				context,
																				0,
																				notificationIntent,
																				0);

																// The custom layout notification; the two flags keep
																// it from being cleared and mark it as ongoing.
																Notification notification = new Notification();
																notification.contentView = remoteView;
																notification.contentIntent = contentIntent;
																notification.icon = R.drawable.akne50;
																notification.flags = Notification.FLAG_NO_CLEAR
																		| Notification.FLAG_ONGOING_EVENT;

																// A plain-text notification built from the same city
																// data, used only on a 640×960 screen.
																Notification notification1 = new Notification(
																		R.drawable.akne50,
																		null,
																		System.currentTimeMillis());
																notification1
																		.setLatestEventInfo(
																				context,
																				baiduCity.area_name
																						+ " "
																						+ baiduCity.temp
																						+ "℃",
																				baiduCity.weather
																						+ " "
																						+ baiduCity.temp_info,
																				contentIntent);

																// Exactly one of the two notifications is posted.
																// The id is the same in both branches, so each poll
																// cancels and replaces the previous one instead of
																// stacking new entries.
																if (Global_ScreenData.screen_width == 640
																		&& Global_ScreenData.screen_height == 960) {
																	mNotificationManager
																			.cancel(R.drawable.akne50);
																	mNotificationManager
																			.notify(R.drawable.akne50,
																					notification1);
																} else {
																	mNotificationManager
																			.cancel(R.drawable.akne50);
																	mNotificationManager
																			.notify(R.drawable.akne50,
																					notification);
																}

															}

														});
											}
										}
									});
						}

						// 线程睡眠
						try {
							// The client is restarted only on a full-data pass, so cityCode can
							// change before the next request after the 30-minute wait.
							if (flag) {
								mLocationClient.start();
								// 1,800,000 ms is 30 minutes between data passes.
								Thread.sleep(1800000);

							} else {
								// Short wait while any id is still missing.
								Thread.sleep(1000);
							}
						} catch (InterruptedException e) {
							// An interrupt is only logged; the loop goes on while isRun stays
							// true.
							e.printStackTrace();
						}

					}
				}
			}).start();
		}
		// Increments even when no thread was started, so later starts always see account above 0.
		account = account + 1;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy() executed");
		// Stops the loop only after its current sleep ends, so a pending 30-minute wait can keep
		// the thread alive that long.
		this.isRun = false;
		// Pairs with the registration in onCreate on the same context.
		context.unregisterReceiver(comReceiver);
		super.onDestroy();
	}

	// 通知广播
	class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// A missing extra leaves the value unknown (""), as before any broadcast
			String home = intent.getStringExtra("homeid");
			String user = intent.getStringExtra("userid");
			// Both values are overwritten on every broadcast, so a broadcast missing an id stalls
			// polling until a later one supplies it.
			homeId = home == null ? "" : home;
			userId = user == null ? "" : user;
		}

	}

	// 只显示第showID个PM2.5等级图标
	public void setViewInGone(RemoteViews remo, int showID) {
		// Index order matches the severity bands 0–5; INVISIBLE hides an icon but keeps its layout
		// space. An index outside 0–5 hides all six.
		int id[] = { R.id.NotificationImageT71, R.id.NotificationImageT72,
				R.id.NotificationImageT73, R.id.NotificationImageT74,
				R.id.NotificationImageT75, R.id.NotificationImageT76 };
		for (int i = 0; i < id.length; i++) {
			if (i == showID)
				remo.setViewVisibility(id[i], View.VISIBLE);
			else
				remo.setViewVisibility(id[i], View.INVISIBLE);
		}
	}

	// 只显示第showID个PM2.5等级图标
	public void setViewOutGone(RemoteViews remo, int showID) {
		// Same scheme as setViewInGone, for the T41–T46 icon set.
		int id[] = { R.id.NotificationImageT41, R.id.NotificationImageT42,
				R.id.NotificationImageT43, R.id.NotificationImageT44,
				R.id.NotificationImageT45, R.id.NotificationImageT46 };
		for (int i = 0; i < id.length; i++) {
			if (i == showID)
				remo.setViewVisibility(id[i], View.VISIBLE);
			else
				remo.setViewVisibility(id[i], View.INVISIBLE);
		}
	}

	// 获取设备信息获取未登录
	public void getDoorInfor(String userId, String homeId,
			final onGetInforSuccess r) {
		// The ids go as POST form parameters.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userId);
		post_params.put("homeid", homeId);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		// 10-second timeout for the request.
		httpClient.setTimeout(10 * 1000);
		// Only onSuccess is overridden, so a failed or timed-out request never reaches r.
		httpClient.post("http://weather-api.example/android/gethome_detailweather",
				post_params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String j) {
						try {
							// A null callback simply drops the response.
							if (r != null) {
								r.run(j);
							}
						} catch (JSONException e) {
							// A JSON error in the callback is logged and swallowed, so that poll's
							// notification update is skipped.
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Receives the raw response body; it may throw JSONException, which both request methods catch
	 * and log.
	 */
	public interface onGetInforSuccess {
		public void run(String j) throws JSONException;
	}

	// 获取BaiDu获取未登录
	public void getBaiDuArea_DetailWeather(String userId, String baiducode,
			final onGetInforSuccess r) {
		// Same request pattern as getDoorInfor, keyed by the city code instead of the home id.
		RequestParams post_params = new RequestParams();
		post_params.put("userid", userId);
		post_params.put("baiducode", baiducode);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10 * 1000);
		// Success-only handling again, so a failure leaves the previous notification in place
		// until the next poll.
		httpClient.post("http://weather-api.example/android/getbaiduarea_detailweather",
				post_params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String j) {
						try {
							if (r != null) {
								r.run(j);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

}
