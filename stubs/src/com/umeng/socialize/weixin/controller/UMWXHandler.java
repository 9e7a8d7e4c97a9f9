/*
 * Stand-in for the Umeng social SDK's UMWXHandler: the WeChat share platform, to a friend or,
 * with setToCircle(true), to Moments (signs in nowhere).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId) {
	}

	/** Sends to Moments instead of to a friend; the stand-in sends to neither. */
	public void setToCircle(boolean toCircle) {
	}
}
