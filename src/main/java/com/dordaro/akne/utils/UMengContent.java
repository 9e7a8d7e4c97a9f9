/*
 * Returns the UMeng social share service for the fixed descriptor "com.umeng.share"; the class
 * cannot be instantiated.
 */
package com.dordaro.akne.utils;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class UMengContent {
	
	private UMengContent(){}
	/**
	 * 获取UMSocialService的实例。
	 * @return
	 */
	public static UMSocialService getInstance(Activity activity, String path){		
		// Every call asks the factory for the service under the same descriptor.
		return UMServiceFactory.getUMSocialService("com.umeng.share");
	}
}
