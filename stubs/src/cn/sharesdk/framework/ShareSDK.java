/* Stand-in for ShareSDK's ShareSDK entry point: nothing to start or stop, the app shares through its other SDK. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
