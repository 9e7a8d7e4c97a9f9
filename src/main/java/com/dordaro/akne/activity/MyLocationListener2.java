/*
 * Forwards the city code of each received Baidu location to a Handler as a message with what set
 * to 1.
 */
package com.dordaro.akne.activity;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

class MyLocationListener2 implements BDLocationListener {
	private Handler handler;

	public MyLocationListener2() {

	}

	/**
	 * Supplies the Handler that receives those messages; locations without a city code send
	 * nothing.
	 */
	public MyLocationListener2(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		String cityCode = location.getCityCode();
		if (cityCode != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = cityCode;
			msg.sendToTarget();
		}
	}
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
	}
}
