/*
 * Sends requests to the server's form-POST API and parses its replies. Each public request method
 * turns its arguments into a method name plus alternating parameter names and values and passes
 * them to post. post runs request on one shared single-thread executor, so calls go out one at a
 * time in the order they were made. request builds a URL-encoded body, posts it to SERVER plus the
 * method name, and parses a 200 reply as a JSON object. post then hands that JSON to the callback
 * on the main looper. The parsing helpers turn reply arrays into Home, Device, City and BaiDuCity
 * objects, string maps or a day-by-hour grid, and some of them write into the first home in
 * AppInforBean.homes.
 */
package com.dordaro.akne.adapter;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;

import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;
import com.dordaro.akne.entitys.BaiDuCity;
import com.dordaro.akne.entitys.City;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;
import com.dordaro.akne.utils.CheckUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器的通信：请求在后台线程发出，成功返回的JSON在主线程交给回调；
 * 网络异常、非200或无法解析时不回调
 */
public class XinSerManager {
	/**
	 * Every request URL is this base followed directly by the method name, which relies on the
	 * trailing slash.
	 */
	private static final String SERVER = "http://server.example/android/";
	/**
	 * One worker thread runs every request, including the version check, so a slow call delays
	 * everything queued behind it.
	 */
	private static final Executor executor = Executors.newSingleThreadExecutor();

	/**
	 * Receives a parsed reply on the main thread; if it throws a JSONException, post only logs it.
	 */
	public interface onSuccess {
		void run(JSONObject json) throws JSONException;
	}

	// ---------------- 设备 ----------------

	public static void checkxiaoxin_exist(Activity activity, String userid, String sn, onSuccess r) {
		// Arguments are passed as name, value pairs; a null value such as a null sn drops that
		// pair from the body.
		post("checkxiaoxin_exist", r, "userid", userid, "sn", sn);
	}

	public static void checksn_exist(Activity activity, String userid, String sn, onSuccess r) {
		post("checksn_exist", r, "userid", userid, "sn", sn);
	}

	public static void checkxiaoxin_settings(Activity activity, String userid, String sn, onSuccess r) {
		post("checkxiaoxin_settings", r, "userid", userid, "sn", sn);
	}

	public static void bindHomeXiaoXin(Activity activity, String userid, String homeid, String xiaoxinid,
			onSuccess r) {
		// The server method name is bindhome_xiaoxin, which differs from this Java method's name.
		post("bindhome_xiaoxin", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid);
	}

	public static void unbindhome_xiaoxin(Activity activity, String userid, String homeid, String xiaoxinid,
			onSuccess r) {
		post("unbindhome_xiaoxin", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid);
	}

	public static void setxiaoxin_nickname(Activity activity, String userid, String homeid, String xiaoxinid,
			String nickname, onSuccess r) {
		post("setxiaoxin_nickname", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid,
				"nickname", nickname);
	}

	public static void setxiaoxin_sortseq(Activity activity, String userid, String homeid, String xiaoxinid,
			String sortseq, onSuccess r) {
		post("setxiaoxin_sortseq", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid,
				"sortseq", sortseq);
	}

	public static void setxiaoxin_update(Activity activity, String userid, String homeid, String xiaoxinid,
			String ver, onSuccess r) {
		post("setxiaoxin_update", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid, "ver", ver);
	}

	// 净化器控制，值为"9"表示不改变
	public static void setxiaoxin_switch(Activity activity, String userid, String sn, String value, onSuccess r) {
		// value is sent under the key switch. The speed, zn, virus, sleep, ds and ctrl1 setters
		// below follow the same single-value pattern, each with its own key.
		post("setxiaoxin_switch", r, "userid", userid, "sn", sn, "switch", value);
	}

	public static void setxiaoxin_speed(Activity activity, String userid, String sn, String value, onSuccess r) {
		post("setxiaoxin_speed", r, "userid", userid, "sn", sn, "speed", value);
	}

	public static void setxiaoxin_zn(Activity activity, String userid, String sn, String value, onSuccess r) {
		post("setxiaoxin_zn", r, "userid", userid, "sn", sn, "zn", value);
	}

	public static void setxiaoxin_virus(Activity activity, String userid, String sn, String value, onSuccess r) {
		post("setxiaoxin_virus", r, "userid", userid, "sn", sn, "virus", value);
	}

	public static void setxiaoxin_sleep(Activity activity, String userid, String sn, String value, onSuccess r) {
		post("setxiaoxin_sleep", r, "userid", userid, "sn", sn, "sleep", value);
	}

	public static void setxiaoxin_ds(Activity activity, String userid, String sn, String value, onSuccess r) {
		post("setxiaoxin_ds", r, "userid", userid, "sn", sn, "ds", value);
	}

	public static void setxiaoxin_ctrl1(Activity activity, String userid, String sn, String value, onSuccess r) {
		post("setxiaoxin_ctrl1", r, "userid", userid, "sn", sn, "ctrl1", value);
	}

	// 小新的灯
	public static void setlight_switch(Activity activity, String userid, String xiaoxinid, String value,
			onSuccess r) {
		post("setlight_switch", r, "userid", userid, "xiaoxinid", xiaoxinid, "switch", value);
	}

	public static void setlight_timeswitch(Activity activity, String userid, String xiaoxinid, String value,
			onSuccess r) {
		post("setlight_timeswitch", r, "userid", userid, "xiaoxinid", xiaoxinid, "timeswitch", value);
	}

	public static void setlight_timeonoff(Activity activity, String userid, String xiaoxinid, String timeon,
			String timeoff, onSuccess r) {
		// Both times go in one request as the separate fields timeon and timeoff.
		post("setlight_timeonoff", r, "userid", userid, "xiaoxinid", xiaoxinid, "timeon", timeon,
				"timeoff", timeoff);
	}

	public static void setlight_color(Activity activity, String userid, String xiaoxinid, String red,
			String green, String blue, onSuccess r) {
		// The three colour components are sent under the short keys r, g and b.
		post("setlight_color", r, "userid", userid, "xiaoxinid", xiaoxinid, "r", red, "g", green, "b", blue);
	}

	// ---------------- 家庭和设备数据 ----------------

	public static void gethome_structdata(Activity activity, String userid, onSuccess r) {
		post("gethome_structdata", r, "userid", userid);
	}

	public static void gethome_detailweather(Activity activity, String userid, String homeid, onSuccess r) {
		post("gethome_detailweather", r, "userid", userid, "homeid", homeid);
	}

	public static void getxiaoxin_detailweather(Activity activity, String userid, String sn, String homeid,
			onSuccess r) {
		post("getxiaoxin_detailweather", r, "userid", userid, "sn", sn, "homeid", homeid);
	}

	public static void getoportlog(Activity activity, String userid, String homeid, String xiaoxinid,
			String pagesize, String pageindex, onSuccess r) {
		// The server method is getxiaoxin_oprtlog, not the Java name getoportlog.
		post("getxiaoxin_oprtlog", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid,
				"pagesize", pagesize, "pageindex", pageindex);
	}

	public static void getxiaoxin_histdata(Activity activity, String userid, String homeid, String xiaoxinid,
			String type, String timetype, String count, onSuccess r) {
		// type, timetype and count are passed through as strings; the reply is read by
		// getxiaoxin_histdataFromJson.
		post("getxiaoxin_histdata", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid,
				"type", type, "timetype", timetype, "count", count);
	}

	public static void getxiaoxin_histdaydata(Activity activity, String userid, String homeid, String xiaoxinid,
			String type, onSuccess r) {
		post("getxiaoxin_histdaydata", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid,
				"type", type);
	}

	public static void getxiaoxin_partstatus(Activity activity, String userid, String homeid, String xiaoxinid,
			onSuccess r) {
		post("getxiaoxin_partstatus", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid);
	}

	public static void initxiaoxin_partstatus(Activity activity, String userid, String homeid, String xiaoxinid,
			onSuccess r) {
		post("initxiaoxin_partstatus", r, "userid", userid, "homeid", homeid, "xiaoxinid", xiaoxinid);
	}

	// ---------------- 城市 ----------------

	public static void getarealist_briefweather(Activity activity, String userid, onSuccess r) {
		post("getarealist_briefweather", r, "userid", userid);
	}

	public static void getarea_briefweather(Activity activity, String userid, String areaid, onSuccess r) {
		post("getarea_briefweather", r, "userid", userid, "areaid", areaid);
	}

	public static void getarea_structlist(Activity activity, onSuccess r) {
		// With no parameters the body is empty, and the request is still a POST.
		post("getarea_structlist", r);
	}

	public static void binduser_area(Activity activity, String userid, String areaid, onSuccess r) {
		post("binduser_area", r, "userid", userid, "areaid", areaid);
	}

	public static void unbinduser_area(Activity activity, String userid, String areaid, onSuccess r) {
		post("unbinduser_area", r, "userid", userid, "areaid", areaid);
	}

	public static void getarealist_pm25order(Activity activity, String userid, String order, onSuccess r) {
		post("getarealist_pm25order", r, "userid", userid, "order", order);
	}

	// ---------------- 用户 ----------------

	public static void login(Activity activity, String mobile, String pwd, onSuccess r) {
		// Login2Activity reads the reply's ret, userid, usernickname, portrait and usertype.
		post("login", r, "mobile", mobile, "pwd", pwd);
	}

	public static void mobileReg(Activity activity, String mobile, String pwd, onSuccess r) {
		post("mobilereg", r, "mobile", mobile, "pwd", pwd);
	}

	public static void resetPwd(Activity activity, String mobile, String pwd, onSuccess r) {
		post("resetpwd", r, "mobile", mobile, "pwd", pwd);
	}

	public static void modifypwd(Activity activity, String mobile, String oldpwd, String newpwd, onSuccess r) {
		post("modifypwd", r, "mobile", mobile, "oldpwd", oldpwd, "newpwd", newpwd);
	}

	public static void setuser_nickname(Activity activity, String userid, String nickname, onSuccess r) {
		post("setuser_nickname", r, "userid", userid, "nickname", nickname);
	}

	public static void setuserportrait(Activity activity, String userid, String portrait, onSuccess r) {
		post("setuserportrait", r, "userid", userid, "portrait", portrait);
	}

	/**
	 * 检查软件新版本：有新版本发1（obj为"下载地址&版本名"），不需要更新发90，网络异常发-1
	 */
	public static void requesUpDateTCL(Activity activity, final Handler handler) {
		// If the package lookup fails, verName stays empty and is still stored and compared.
		String verName = "";
		try {
			verName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		AppInforBean.verName = verName;
		final String oldVer = verName;
		// This uses the shared executor, so the check waits behind any queued post calls; the
		// messages go to the thread that owns handler.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject json = request("getapp_version");
				// A failed request and a reply whose ret is not Ok both report -1.
				if (json == null || !getJsonString(json, "ret").equals("Ok")) {
					handler.sendEmptyMessage(-1);
					return;
				}
				String newVer = getJsonString(json, "vername");
				AppInforBean.newVerName = newVer;
				// CheckUtils.isUpdate compares the server's version name with the installed one;
				// the outcome is also kept in Global_Data.updateAble.
				Global_Data.updateAble = CheckUtils.isUpdate(newVer, oldVer);
				if (Global_Data.updateAble) {
					// The obj string joins the url value and the new version name with an
					// ampersand, so for vername 2.1 it ends with &2.1.
					handler.obtainMessage(1, getJsonString(json, "url") + "&" + newVer).sendToTarget();
				} else {
					handler.sendEmptyMessage(90);
				}
			}
		});
	}

	// ---------------- 请求 ----------------

	/**
	 * 在后台线程发出请求，回调不为空时在主线程回调
	 * @param params 参数名和值交替排列，值为null的参数不发送
	 */
	private static void post(final String method, final onSuccess r, final String... params) {
		// The request and the null check on r both run on the worker thread; only the callback is
		// posted to the main looper.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final JSONObject json = request(method, params);
				// A failed request or a null callback ends here, so the caller receives no call at
				// all.
				if (json == null || r == null)
					return;
				// The callback runs on the main looper, so it may update views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							r.run(json);
						} catch (JSONException e) {
							// Only JSONException is caught; any other exception thrown by the
							// callback is not handled here.
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * 表单POST，返回200时的JSON，失败返回null
	 */
	private static JSONObject request(String method, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// params[i] is a name and params[i + 1] its value, so the array is read two entries at
			// a time.
			for (int i = 0; i < params.length; i += 2) {
				// A null value skips its name as well, so the pairs userid, 7, sn, null give the
				// body userid=7.
				if (params[i + 1] == null)
					continue;
				// The separator is written only between kept pairs, so a skipped pair leaves no
				// extra ampersand.
				if (body.length() > 0)
					body.append('&');
				// Only values are URL-encoded and names are written as given; a nickname a b
				// becomes a+b.
				body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(SERVER + method).openConnection();
			// Both connecting and each read are limited to 10 s; a timeout surfaces as an
			// IOException and the method returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// The whole body is written and its stream closed before the response code is read.
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// Trimming removes whitespace or line breaks around the reply; a body that is not a
			// JSON object throws and ends in null.
			return new JSONObject(bytes.toString("UTF-8").trim());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The connection is disconnected whether the call succeeded, returned early or threw.
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	/**
	 * 取字符串，json为null或没有这个键时返回""
	 */
	public static String getJsonString(JSONObject json, String key) {
		if (json == null)
			return "";
		// A missing key gives the empty string, so callers can compare with equals without a null
		// check.
		return json.optString(key, "");
	}

	// ---------------- 解析 ----------------

	/** gethome_structdata的"home"数组 */
	public static List<Home> getHomeFromJson(Activity activity, JSONArray homes) throws JSONException {
		List<Home> list = new ArrayList<Home>();
		for (int i = 0; i < homes.length(); i++) {
			JSONObject obj = homes.getJSONObject(i);
			Home home = new Home();
			// homeid and xiaoxin are read with strict getters, so if either is missing the whole
			// list fails with a JSONException.
			home.homeid = obj.getString("homeid");
			home.xiaoxins = getXiaoxinFromJson(obj.getJSONArray("xiaoxin"));
			// Every home starts with no cities; getMyCityFromJson fills the cities of the first
			// home.
			home.citys = new ArrayList<City>();
			list.add(home);
		}
		return list;
	}

	/** gethome_detailweather的返回，替换第一个家庭的设备列表 */
	public static void getHomeFromJson(Activity activity, JSONObject json) throws JSONException {
		// AppInforBean.homes must hold at least one home; only the home at index 0 gets the new
		// device list.
		AppInforBean.homes.get(0).xiaoxins = getXiaoxinFromJson(json.getJSONArray("xiaoxin"));
	}

	public static List<Home> getHomeFromJsonForWidget(JSONArray homes) throws JSONException {
		return getHomeFromJson(null, homes);
	}

	public static void getHomeFromJsonForWidget(List<Home> homes, JSONObject json) throws JSONException {
		// Does the same as the AppInforBean version but writes into the list the caller passes in.
		homes.get(0).xiaoxins = getXiaoxinFromJson(json.getJSONArray("xiaoxin"));
	}

	public static List<Device> getXiaoxinFromJson(JSONArray xiaoxins) throws JSONException {
		List<Device> list = new ArrayList<Device>();
		for (int i = 0; i < xiaoxins.length(); i++) {
			Device device = new Device();
			getDevice(device, xiaoxins.getJSONObject(i));
			list.add(device);
		}
		return list;
	}

	/** getxiaoxin_detailweather的返回："xiaoxin"数组的第一个 */
	public static void getSingleDeviceFromJson(Device device, JSONObject json) throws JSONException {
		// Fills the given Device in place from the first array element; an empty array throws.
		getDevice(device, json.getJSONArray("xiaoxin").getJSONObject(0));
	}

	/**
	 * Every field uses opt getters, so a missing key gives an empty string or 0 instead of an
	 * exception; a reply without d_speed leaves speed at 0.
	 */
	private static void getDevice(Device device, JSONObject obj) {
		device.id = obj.optString("xiaoxinid");
		device.sn = obj.optString("sn");
		device.name = obj.optString("name");
		device.status = obj.optString("status");
		device.pm25 = obj.optString("pm25");
		device.temp = obj.optString("temp");
		device.humi = obj.optString("humi");
		device.pa = obj.optString("pa");
		device.speed = obj.optInt("d_speed");
		device.switchOn = obj.optInt("d_switch");
		device.isOwn = obj.optInt("isOwn");
		device.bind_user_id = obj.optString("bind_user_id");
		device.bind_user_name = obj.optString("bind_user_name");
		device.sortseq = obj.optInt("sortseq");
		device.update = obj.optString("update");
		device.versionNow = obj.optString("d_ver");
		device.versionNew = obj.optString("ver");
	}

	/** getarea_structlist的返回：area_id、area_name */
	public static List<HashMap<String, String>> getCityFromJson(Activity activity, JSONObject json)
			throws JSONException {
		// Each map holds just area_id and area_name, in the server's order.
		return getMaps(json.getJSONArray("area"), "area_id", "area_name");
	}

	/**
	 * Every field is optional, and a missing one becomes an empty string.
	 */
	public static List<City> getCityFromJson(JSONArray area) throws JSONException {
		List<City> list = new ArrayList<City>();
		for (int i = 0; i < area.length(); i++) {
			JSONObject obj = area.getJSONObject(i);
			City city = new City();
			city.area_id = obj.optString("area_id");
			city.area_name = obj.optString("area_name");
			city.sortseq = obj.optString("sortseq");
			city.weather = obj.optString("weather");
			city.weather_level = obj.optString("weather_level");
			city.temp = obj.optString("temp");
			city.temp_info = obj.optString("temp_info");
			city.wind_info = obj.optString("wind_info");
			city.aqi = obj.optString("aqi");
			city.aqi_us = obj.optString("aqi_us");
			city.pm25 = obj.optString("pm25");
			city.pm25_cn = obj.optString("pm25_cn");
			city.pm10_cn = obj.optString("pm10_cn");
			city.o3 = obj.optString("o3");
			city.so2 = obj.optString("so2");
			city.no2 = obj.optString("no2");
			city.co = obj.optString("co");
			list.add(city);
		}
		return list;
	}

	/** getarealist_briefweather的"area"数组，替换第一个家庭的城市列表 */
	public static void getMyCityFromJson(JSONArray area) throws JSONException {
		// This needs at least one home in AppInforBean.homes and replaces only that home's cities.
		AppInforBean.homes.get(0).citys = getCityFromJson(area);
	}

	public static List<BaiDuCity> getBaiDuCityFromJson(JSONArray area) throws JSONException {
		List<BaiDuCity> list = new ArrayList<BaiDuCity>();
		for (int i = 0; i < area.length(); i++) {
			JSONObject obj = area.getJSONObject(i);
			BaiDuCity city = new BaiDuCity();
			city.area_name = obj.optString("area_name");
			city.weather = obj.optString("weather");
			city.temp = obj.optString("temp");
			city.temp_info = obj.optString("temp_info");
			city.pm25 = obj.optString("pm25");
			city.publish_time = obj.optString("publish_time");
			list.add(city);
		}
		return list;
	}

	/** getarealist_pm25order的返回：area_name、pm25_cn */
	public static List<HashMap<String, String>> getCityChartFromJson(Activity activity, JSONObject json)
			throws JSONException {
		return getCityChartFromJson(json);
	}

	public static List<HashMap<String, String>> getCityChartFromJson(JSONObject json) throws JSONException {
		// Each row keeps only area_name and pm25_cn, in the order the server sorted them.
		return getMaps(json.getJSONArray("area"), "area_name", "pm25_cn");
	}

	/** getxiaoxin_oprtlog的返回：time（秒）、memo、user_name、pm25 */
	public static List<HashMap<String, String>> getOprtLogFromJson(Activity activity, JSONObject json)
			throws JSONException {
		return getOprtLogFromJson(json);
	}

	public static List<HashMap<String, String>> getOprtLogFromJson(JSONObject json) throws JSONException {
		// Each entry keeps time, memo, user_name and pm25 as strings, even when the server sends
		// numbers.
		return getMaps(json.getJSONArray("oprtlog"), "time", "memo", "user_name", "pm25");
	}

	/**
	 * Builds one map per array element holding exactly the given keys, with a missing key mapped
	 * to an empty string. For example, the keys area_name and pm25_cn applied to an element with
	 * only area_name X give area_name=X and pm25_cn empty.
	 */
	private static List<HashMap<String, String>> getMaps(JSONArray array, String... keys) throws JSONException {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : keys) {
				map.put(key, obj.optString(key));
			}
			list.add(map);
		}
		return list;
	}

	/** getxiaoxin_histdaydata的返回：31天（第0行为1天前）每天24小时的PM2.5 */
	public static int[][] getHistoryDayFromJson(Activity activity, JSONObject json) throws JSONException {
		return getHistoryDayFromJson(json);
	}

	public static int[][] getHistoryDayFromJson(JSONObject json) throws JSONException {
		// The grid is fixed at 31 by 24: days or hours beyond that are ignored, and missing ones
		// stay 0.
		int[][] data = new int[31][24];
		JSONArray days = json.getJSONArray("histdaydata");
		for (int i = 0; i < days.length() && i < 31; i++) {
			JSONArray hours = days.getJSONArray(i);
			for (int j = 0; j < hours.length() && j < 24; j++) {
				// Fractions are truncated toward zero, so 35.9 becomes 35.
				data[i][j] = (int) hours.getDouble(j);
			}
		}
		return data;
	}

	/** getxiaoxin_histdata的返回：最新的在前 */
	public static List<String> getxiaoxin_histdataFromJson(Activity activity, JSONObject json)
			throws JSONException {
		// The server's order is kept, newest first, and each entry is converted to its string
		// form.
		List<String> list = new ArrayList<String>();
		JSONArray array = json.getJSONArray("histdata");
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}
}
