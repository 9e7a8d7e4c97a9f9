/*
 * Plain holder for one device's identity, owner, readings and state. Readings and flags arrive as
 * strings, while ownership, speed, switch and sort order are ints. A new Device counts as offline
 * with no update until status and update are set.
 */
package com.dordaro.akne.entitys;

/**
 * 一台设备（净化器或小新）
 */
public class Device {
	public String sn;
	// 服务器的xiaoxinid
	public String id;
	// 主人的用户id和用户名
	public String bind_user_id;
	public String bind_user_name;
	public String name;
	public String pm25;
	public String humi;
	public String temp;
	// 气压
	public String pa;
	// "0"离线，"1"在线
	public String status = "0";
	// "1"有固件更新
	public String update = "0";
	public String versionNow;
	public String versionNew;
	// 1自己的设备，0别人分享的
	public int isOwn;
	public int speed;
	// 0关，1开
	public int switchOn;
	public int sortseq;
}
