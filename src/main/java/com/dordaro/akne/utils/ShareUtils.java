/*
 * Keeps small app settings and session values in Android SharedPreferences: login flags, user ID,
 * token and its update time, profile fields, update flags, city choices, Wi-Fi passwords and the
 * current day and course count. Nearly every value lives in a private preferences file whose name
 * equals its key. The day/course pair shares one file, and the recent-city list lives in another.
 * Each call reopens its file by name through the static field sp, so methods may be called in any
 * order. Setters write with commit, getters return a fixed default when nothing is stored, and
 * cleanAllInfor removes session values and resets in-memory app data at logout.
 */
package com.dordaro.akne.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordaro.akne.data.Global_Data;
import com.dordaro.akne.entitys.AppInforBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 存储简单信息的工具类
 * 
 */
public class ShareUtils {
	/**
	 * Shared by every method and reassigned on each call; each value lives in its own preferences
	 * file named after its key, opened with MODE_PRIVATE.
	 */
	private static SharedPreferences sp;

	/**
	 * 第一次进入
	 * 
	 * @param context
	 * @param boo
	 */
	public static void setFirstIn(Context context, boolean boo) {
		sp = context.getSharedPreferences("FirstIn", Context.MODE_PRIVATE);
		// commit writes synchronously before returning; its boolean result is ignored, so a failed
		// write goes unnoticed here.
		sp.edit().putBoolean("FirstIn", boo).commit();
	}

	public static boolean getFirstIn(Context context) {
		sp = context.getSharedPreferences("FirstIn", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install reads as a first entry until setFirstIn stores
		// false.
		return sp.getBoolean("FirstIn", true);
	}

	/**
	 * 设置中枢设备状态
	 * 
	 * @param context
	 * @param isSuper
	 */
	public static void setIsSuper(Context context, boolean isSuper) {
		sp = context.getSharedPreferences("IsSuper", Context.MODE_PRIVATE);
		sp.edit().putBoolean("IsSuper", isSuper).commit();
	}

	/**
	 * 获取是否为中枢设备状态
	 * 
	 * @param context
	 *            默认：false
	 * @return
	 */
	public static boolean getIsSuper(Context context) {
		sp = context.getSharedPreferences("IsSuper", Context.MODE_PRIVATE);
		// Returns false until setIsSuper has stored a value.
		return sp.getBoolean("IsSuper", false);
	}

	/**
	 * 设置用户ID
	 * 
	 * @param context
	 * @param id
	 */
	public static void setUserId(Context context, String id) {
		sp = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
		sp.edit().putString("userId", id).commit();
	}

	/**
	 * 获取用户ID
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		sp = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
		// Returns an empty string, never null, when no ID is saved.
		return sp.getString("userId", "");
	}

	/**
	 * 设置token
	 * 
	 * @param context
	 * @param token
	 */
	public static void setToken(Context context, String token) {
		sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
		sp.edit().putString("token", token).commit();
	}

	/**
	 * 获取token
	 * 
	 * @param context
	 * @return
	 */
	public static String getToken(Context context) {
		sp = context.getSharedPreferences("token", Context.MODE_PRIVATE);
		// Returns an empty string when no token has been stored or after cleanAllInfor removed it.
		return sp.getString("token", "");
	}
	/**
	 * 设置token最后一次更新的时间
	 * @param context
	 * @param updatetime
	 */
	public static void setUpdateTime(Context context,String updatetime){
		sp = context.getSharedPreferences("updatetime", Context.MODE_PRIVATE);
		// Kept as a plain string; its format is whatever the caller passes in.
		sp.edit().putString("updatetime", updatetime).commit();
	}
	/**
	 * 获取token的最后一次更新时间
	 * @param context
	 * @return
	 */
	public static String getUpdateTime(Context context){
		sp= context.getSharedPreferences("updatetime", Context.MODE_PRIVATE);
		return sp.getString("updatetime", "");
	}
	/**
	 * ifRefresh
	 * @param context
	 * @param ifrefresh
	 */
	public static void setIfRefresh(Context context,boolean ifrefresh){
		sp = context.getSharedPreferences("ifrefresh", Context.MODE_PRIVATE);
		sp.edit().putBoolean("ifrefresh", ifrefresh).commit();
	}
	public static boolean getIfRefresh(Context context){
		sp = context.getSharedPreferences("ifrefresh", Context.MODE_PRIVATE);
		// Defaults to true when nothing is stored, unlike most boolean flags here.
		return sp.getBoolean("ifrefresh", true);
	}

	/**
	 * 设置用户头像
	 * 
	 * @param context
	 * @param name
	 */
	public static void setPortrait(Context context, String name) {
		sp = context.getSharedPreferences("portrait", Context.MODE_PRIVATE);
		sp.edit().putString("portrait", name).commit();
	}

	/**
	 * 获取用户头像
	 * 
	 * @param context
	 * @return
	 */
	public static String getPortrait(Context context) {
		sp = context.getSharedPreferences("portrait", Context.MODE_PRIVATE);
		// The default is "1", not an empty string, so a caller always gets a non-empty value when
		// nothing was saved.
		return sp.getString("portrait", "1");
	}

	/**
	 * 设置昵称
	 * 
	 * @param context
	 * @param name
	 */
	public static void setNickName(Context context, String name) {
		sp = context.getSharedPreferences("nickName", Context.MODE_PRIVATE);
		sp.edit().putString("nickName", name).commit();
	}

	/**
	 * 获取昵称
	 * 
	 * @param context
	 * @return
	 */
	public static String getNickName(Context context) {
		sp = context.getSharedPreferences("nickName", Context.MODE_PRIVATE);
		return sp.getString("nickName", "");
	}
	/**
	 * 设置新用户状态，true为新用户。
	 * @param context
	 * @param isNew
	 */
	public static void setIsNew(Context context,boolean isNew){
		sp=context.getSharedPreferences("isNew", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isNew", isNew).commit();
	}
	/**
	 * 获取是否为新用户的标记，true、为新用户。
	 * @param context
	 * @return
	 */
	public static boolean getIsNew(Context context){
		sp=context.getSharedPreferences("isNew", Context.MODE_PRIVATE);
		// Defaults to false, so a user counts as new only after setIsNew(true) has been stored.
		return sp.getBoolean("isNew", false);
	}
	/**
	 * Stored in its own isNewTwo file, independent of the isNew flag; both default to false.
	 */
	public static void setIsNewTwo(Context context,boolean isNew){
		sp=context.getSharedPreferences("isNewTwo", Context.MODE_PRIVATE);
		sp.edit().putBoolean("isNewTwo", isNew).commit();
	}
	
	public static boolean getIsNewTwo(Context context){
		sp=context.getSharedPreferences("isNewTwo", Context.MODE_PRIVATE);
		return sp.getBoolean("isNewTwo", false);
	}
	/**
	 * 设置用户城市代码
	 * @param context
	 * @param cityCode
	 */
	public static void setUserCityCode(Context context, String cityCode) {
		sp = context.getSharedPreferences("UserCityCode", Context.MODE_PRIVATE);
		sp.edit().putString("UserCityCode", cityCode).commit();
	}

	/**
	 * 获取用户城市代码
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserCityCode(Context context) {
		sp = context.getSharedPreferences("UserCityCode", Context.MODE_PRIVATE);
		return sp.getString("UserCityCode", "");
	}
	
	public static void cleanUserCityCod(Context context){
		sp=context.getSharedPreferences("UserCityCode", Context.MODE_PRIVATE);
		// Removing the key makes getUserCityCode fall back to the empty string.
		sp.edit().remove("UserCityCode").commit();
	}
	
	/**
	 * 设置是否有更新
	 * 
	 * @param context
	 * @param flag
	 *            默认为false
	 */
	public static void setUpdateAble(Context context, Boolean flag) {
		sp = context.getSharedPreferences("UpdateAble", Context.MODE_PRIVATE);
		// flag is a boxed Boolean; passing null makes unboxing throw a NullPointerException.
		sp.edit().putBoolean("UpdateAble", flag).commit();
	}

	/**
	 * 获取是否有软件更新
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getUpdateAble(Context context) {
		sp = context.getSharedPreferences("UpdateAble", Context.MODE_PRIVATE);
		return sp.getBoolean("UpdateAble", false);
	}
	/**
	 * 设置是否有硬件更新
	 * 
	 * @param context
	 * @param flag
	 *            默认为false
	 */
	public static void setUpdateAbleHardware(Context context, Boolean flag) {
		sp = context.getSharedPreferences("UpdateAbleHardware", Context.MODE_PRIVATE);
		// Same rule as setUpdateAble: flag must not be null, or unboxing throws.
		sp.edit().putBoolean("UpdateAbleHardware", flag).commit();
	}

	/**
	 * 获取是否硬件更新
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getUpdateAbleHardware(Context context) {
		sp = context.getSharedPreferences("UpdateAbleHardware", Context.MODE_PRIVATE);
		return sp.getBoolean("UpdateAbleHardware", false);
	}
	
	// 记住Wifi密码
	public static void setRemeberWifiPassword(Context context,
			String ssid, String password) {
		// The SSID names both the file and the key, so each saved network gets its own file.
		sp = context.getSharedPreferences(ssid, Context.MODE_PRIVATE);
		// Saving again for the same SSID overwrites the earlier password.
		sp.edit().putString(ssid, password).commit();
	}

	// 获取Wifi密码
	public static String getRemeberWifiPassword(Context context,
			String ssid) {
		sp = context.getSharedPreferences(ssid, Context.MODE_PRIVATE);
		// Unlike the other getters, this returns null when nothing was saved for the SSID.
		return sp.getString(ssid, null);
	}

	//设置城市
	public static void setCurrentCity(Context context,String cityCode){
		sp=context.getSharedPreferences("city_code", Context.MODE_PRIVATE);
		sp.edit().putString("city_code", cityCode).commit();
	}
	
	//获取城市
	public static String getCurrentCity(Context context){
		sp=context.getSharedPreferences("city_code",Context.MODE_PRIVATE);
		// Falls back to "131" when no city code has been stored.
		return sp.getString("city_code", "131");
	}
	/**
	 * 设置当前天及疗程
	 * @param context
	 * @param currentDay
	 * @param visitQuantity
	 */
	public static void setCurrentDayAndVisitQuantity(Context context,String currentDay,String visitQuantity){
		sp=context.getSharedPreferences("current_dayandvisit", Context.MODE_PRIVATE);
		// Both values go through one editor and one commit, so they are saved together.
		sp.edit().putString("current_day", currentDay).putString("visit_quantity", visitQuantity).commit();
	}
	
	
	/**
	 * 获取当前天和疗程
	 * @param context
	 * @return
	 */
	public static String[] getCurrentDayAndVisitQuantity(Context context){
		sp=context.getSharedPreferences("current_dayandvisit", Context.MODE_PRIVATE);
		// Index 0 holds the current day (default "1.1") and index 1 the course count (default
		// "1").
		String[] result={sp.getString("current_day", "1.1"),sp.getString("visit_quantity", "1")};
		return result;
	}
	
	/**
	 * 记住最近使用的一些城市。
	 * @param context
	 * @param cityList
	 */
	public static void setRememberMyCityList(Context context,List<HashMap<String,String>> cityList){
		// Uses a local editor instead of sp, because every key below belongs to the same file.
		SharedPreferences.Editor editor=context.getSharedPreferences("mycitylist", Context.MODE_PRIVATE).edit();
		
		// The count is stored so readers know how many p_ keys to read; three cities store size 3
		// and keys p_0, p_1, p_2.
		editor.putInt("size", cityList.size());
		for(int i=0;i<cityList.size();i++){
			// Only each map's area_name value is kept; other map entries are dropped.
			editor.putString("p_"+i, cityList.get(i).get("area_name"));//因为存的是list。所以需要特殊处理。
		}
		editor.commit();
	}
	
	/**
	 * 获取记住的城市list的size值。
	 * @param context
	 * @return
	 */
	public static int getRememberMyCityListSize(Context context){
		sp=context.getSharedPreferences("mycitylist", Context.MODE_PRIVATE);
		// Returns 0 when no list has been saved or after cleanAllInfor cleared the file.
		return sp.getInt("size", 0);
	}
	
	
	/**
	 * 获取城市最近使用的城市list
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getRememberMyCityList(Context context){
		sp=context.getSharedPreferences("mycitylist", Context.MODE_PRIVATE);
		// Reads p_0 through p_(size-1); a missing entry becomes an empty string, so the list
		// length always equals size.
		int size=sp.getInt("size", 0);
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0;i<size;i++){
			String s=sp.getString("p_"+i, "");
			list.add(s);
		}
		return list;
	}
	
	
	/**
	 * 退出时清除所有的用户数据（nickName、token、userId、IsSuper、FirstIn、userAccount、UpdateAble、current_dayandvisit、mycitylist）。
	 * @param context
	 */
	public static void cleanAllInfor(Context context){
		// Each value lives in its own file, so each file is opened and its key removed one at a
		// time.
		sp=context.getSharedPreferences("nickName", Context.MODE_PRIVATE);
		sp.edit().remove("nickName").commit();
		sp=context.getSharedPreferences("token", Context.MODE_PRIVATE);
		sp.edit().remove("token").commit();
		sp=context.getSharedPreferences("userId", Context.MODE_PRIVATE);
		sp.edit().remove("userId").commit();
		sp=context.getSharedPreferences("IsSuper", Context.MODE_PRIVATE);
		sp.edit().remove("IsSuper").commit();
		sp=context.getSharedPreferences("FirstIn", Context.MODE_PRIVATE);
		sp.edit().remove("FirstIn").commit();
		
		sp=context.getSharedPreferences("userAccount",Context.MODE_PRIVATE);
		sp.edit().remove("userAccount").commit();
		sp=context.getSharedPreferences("nickName", Context.MODE_PRIVATE);
		sp.edit().remove("nickName").commit();
		sp=context.getSharedPreferences("UpdateAble", Context.MODE_PRIVATE);
		sp.edit().remove("UpdateAble").commit();
		sp=context.getSharedPreferences("current_dayandvisit", Context.MODE_PRIVATE);
		// The day and course keys are reset to the same defaults the getter uses, rather than
		// removed.
		sp.edit().putString("current_day", "1.1").putString("visit_quantity", "1").commit();
		SharedPreferences.Editor editor=context.getSharedPreferences("mycitylist",Context.MODE_PRIVATE).edit();
		// clear empties the whole mycitylist file, including size, so the getters then report an
		// empty list.
		editor.clear().commit();
		
		// Requires AppInforBean.homes to hold at least one element, or get(0) throws
		// IndexOutOfBoundsException.
		AppInforBean.homes.get(0).xiaoxins=null; //消息
		// Replaces the shared device list with a new empty list.
		Global_Data.devices=new ArrayList<>();//首页清空
	}
	
	
	/**
	 * 获取登陆的账号密码
	 * @param context
	 * @return
	 */
	public static String getUserPwd(Context context) {
		sp = context.getSharedPreferences("userPwd", Context.MODE_PRIVATE);
		// Returns an empty string when no password has been stored.
		return sp.getString("userPwd", "");
	}

	/**
	 * 设置密码
	 * 
	 * @param context
	 * @param pwd
	 */
	public static void setUserPwd(Context context, String pwd) {
		sp = context.getSharedPreferences("userPwd", Context.MODE_PRIVATE);
		sp.edit().putString("userPwd", pwd).commit();
	}
	
	/**
	 * 获取用户名
	 * @param context
	 * @return
	 */
	public static String getUserName(Context context) {
		sp = context.getSharedPreferences("userName", Context.MODE_PRIVATE);
		// Returns an empty string when no user name has been stored.
		return sp.getString("userName", "");
	}

	/**
	 * 设置用户名
	 * 
	 * @param context
	 * @param name
	 */
	public static void setUserName(Context context, String name) {
		sp = context.getSharedPreferences("userName", Context.MODE_PRIVATE);
		sp.edit().putString("userName", name).commit();
	}
	
	
}
