/*
 * Starts a countdown for a dialog on a new CutDownThread; the class cannot be instantiated.
 */
package com.dordaro.akne.utils;

import android.app.Dialog;

public class TimeDownUtils {
	private TimeDownUtils(){}
	
	/**
	 * 开始倒计时
	 * @param dialog
	 */
	public static void startTimeDown(final Dialog dialog){
		// Each call creates and starts a separate thread.
		new CutDownThread(dialog).start();
	}

}
