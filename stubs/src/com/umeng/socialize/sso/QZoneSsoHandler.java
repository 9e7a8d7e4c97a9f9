/* Stand-in for the Umeng social SDK's QZoneSsoHandler: the QZone share platform (signs in nowhere). */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
	}
}
