/*
 * Keeps process-wide state in static fields, so any screen or service can read what another one
 * stored without it being passed along. The lists that start empty can be added to straight away.
 * The nullable ones (homes, chartList, dailyLogList, dataMonth, partStatus) use null to mean their
 * data must be fetched again, so readers must check for null first. The socket, reader and writer
 * are shared by whichever code opens them, so callers must order their use of them.
 */
package com.dordaro.akne.data;

import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.dordaro.akne.entitys.BaiDuCity;
import com.dordaro.akne.entitys.Device;
import com.dordaro.akne.entitys.Home;

/**
 * 全局数据
 */
public class Global_Data {
	// 家庭列表（小部件用），未加载时为null
	public static List<Home> homes;
	// 首页的设备列表
	public static List<Device> devices = new ArrayList<Device>();
	// 设备的旧数据（old_pm、old_temp）
	public static List<HashMap<String, String>> oldList = new ArrayList<HashMap<String, String>>();
	// 城市排序列表
	public static List<HashMap<String, String>> myCitySortList = new ArrayList<HashMap<String, String>>();
	// 以下为null时需重新获取
	public static List<HashMap<String, String>> chartList;
	public static List<HashMap<String, String>> dailyLogList;
	public static int[][] dataMonth;
	// {工作时间, 剩余时间}
	public static String[] partStatus;
	// 定位城市的天气
	public static BaiDuCity baiDuCity = new BaiDuCity();

	/**
	 * Strings start as null and ints start at 0. Since 0 is also a valid position, a 0 here cannot
	 * mean "none".
	 */
	public static String currentSn;
	public static String currentXiaoxinId;
	public static int currentPosition;
	public static int currentControlDevicePosition;
	public static int addDevicesBeforeDevicesCount;
	// 1手机登录，0没有用户登录
	public static int loginType;
	// 0自己的型号，1 KH型号
	public static int ourOrKH;

	/**
	 * Every flag starts as false until something sets it.
	 */
	public static boolean serviceUseful;
	public static boolean powerSocketflag;
	public static boolean detailSocketflag;
	public static boolean pauseFlag;
	public static boolean socketChange;
	public static boolean ifShowShoppingCar;
	public static boolean isForeground;
	public static boolean mHideFlag;
	public static boolean updateAble;

	// 小部件显示的时间、日期、星期
	public static String currentTimeString;
	public static String currentDateString;
	public static String currentWeekString;

	// 局域网连接
	public static Socket socket;
	public static InputStream reader;
	public static PrintWriter write;
}
