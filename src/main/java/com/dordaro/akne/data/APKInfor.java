/*
 * Holds compile-time constants for the whole app: a switch for debug output, and the app id and
 * keys that the sharing platforms use.
 */
package com.dordaro.akne.data;

/**
 * 应用的常量
 */
public class APKInfor {
	// 调试输出开关
	public static final boolean mControlSystemOut = false;
	// 分享平台的应用id和密钥（占位值）
	public static final String mUMWXAPPKey = "wx0000000000000000";
	public static final String mUMQQAPPId = "100000000";
	public static final String mUMQQAPPSecret = "00000000000000000000000000000000";
}
