/*
 * Stand-in for the Umeng social SDK's UMSsoHandler: a platform's sign-in handler. The stand-in
 * signs in nowhere: adding it to the SDK and passing it a sign-in result do nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	/** Makes the platform available for sharing; the stand-in has no platforms to add to. */
	public void addToSocialSDK() {
	}

	/** Takes the result of the platform's sign-in screen, which the stand-in never opens. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
