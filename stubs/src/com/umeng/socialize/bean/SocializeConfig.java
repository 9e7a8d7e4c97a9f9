/*
 * Stand-in for the Umeng social SDK's configuration object (UMSocialService.getConfig()): it takes
 * sign-in handlers and hands back the one waiting for an activity result.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	/** Takes the sign-in handler for the next share. The stand-in signs in nowhere, so nothing is kept. */
	public void setSsoHandler(UMSsoHandler handler) {
	}

	/**
	 * The handler whose sign-in screen answers requestCode. The stand-in never opens a sign-in
	 * screen, so no handler is waiting for any result.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
