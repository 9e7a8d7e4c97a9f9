/*
 * Keeps the screen width and height in static fields that are set once and read from anywhere.
 * Both read 0 until their setter has run.
 */
package com.dordaro.akne.data;

/**
 * 屏幕尺寸
 */
public class Global_ScreenData {
	public static int screen_width;
	public static int screen_height;

	public static int getScreen_width() {
		return screen_width;
	}

	public static void setScreen_width(int width) {
		screen_width = width;
	}

	public static int getScreen_height() {
		return screen_height;
	}

	public static void setScreen_height(int height) {
		screen_height = height;
	}
}
