/*
 * Static fields shared across the app. All of them start as null, so readers must check before
 * use.
 */
package com.dordaro.akne.entitys;

import java.util.List;

/**
 * 应用全局信息
 */
public class AppInforBean {
	// 用户的家庭列表，未加载时为null
	public static List<Home> homes;
	// 已安装的版本名
	public static String verName;
	// 服务器上的最新版本名及下载地址
	public static String newVerName;
	public static String updateURL;
}
