/*
 * Three static ints shared across the app. Each one reads 0 until some code assigns it.
 */
package com.dordaro.akne.data;

/**
 * 设备详情页上次的开关、风速和模式
 */
public class DeviceDetailed_BeforeData {
	public static int SWITCH_ON;
	public static int SPEED;
	public static int MODEL_INDEX;
}
