/*
 * Lazily created singleton that lists registered activities so they can all be finished together.
 * The constructor is protected so that a subclass can hold a list of its own.
 */
package com.dordaro.akne.entitys;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * 主界面的管理，注销时全部关闭
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	/**
	 * Holds strong references until finishAllActivity clears it. An activity pushed twice is
	 * finished twice.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	protected MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushOneActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭登记过的所有界面，然后清空
	 */
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// The list is cleared only after the loop, because removing items inside the for-each
		// would throw ConcurrentModificationException.
		activityList.clear();
	}
}
