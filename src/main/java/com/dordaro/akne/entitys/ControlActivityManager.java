/*
 * Singleton register of activities, separate from the base one. Control screens can be finished as
 * one group without touching the list that the base instance holds.
 */
package com.dordaro.akne.entitys;

/**
 * 设备控制界面的管理，切换界面时全部关闭
 */
public class ControlActivityManager extends MyActivityManager {
	private static ControlActivityManager instance;

	private ControlActivityManager() {
	}

	public static synchronized ControlActivityManager getInstance() {
		if (instance == null) {
			instance = new ControlActivityManager();
		}
		return instance;
	}
}
