// Stand-in for the EasyLink Wi-Fi provisioning SDK (not served by any registry): the listener the app implements.
package com.easylink.android;

public interface FirstTimeConfigListener {

	enum FtcEvent {
		FTC_SUCCESS, FTC_ERROR
	}

	void onFirstTimeConfigEvent(FtcEvent event, Exception exception);
}
