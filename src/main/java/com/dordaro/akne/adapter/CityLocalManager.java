package com.dordaro.akne.adapter;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dordaro.akne.utils.ShareUtils;

/**
 * 百度定位管理：给LocationClient设置定位参数、注册MyLocationListener并开始定位。
 * 定位到城市编码后，MyLocationListener向handler发送msg.what = 2（obj为城市编码），
 * 同时把城市编码存为当前城市（ShareUtils.setCurrentCity），桌面小部件按它取天气。
 */
public class CityLocalManager {
	private static CityLocalManager instance;

	private LocationClient mLocationClient;
	private Handler handler;
	private Context context;

	private CityLocalManager(LocationClient mLocationClient, Handler handler, Context context) {
		this.mLocationClient = mLocationClient;
		this.handler = handler;
		this.context = context;
		initLocation();
	}

	/**
	 * One manager per LocationClient: a new client (a service created again) gets its own
	 * listener and options, and is started.
	 */
	public static CityLocalManager getInstance(LocationClient mLocationClient, Handler handler, Context context) {
		if (instance == null || instance.mLocationClient != mLocationClient) {
			instance = new CityLocalManager(mLocationClient, handler, context);
		}
		return instance;
	}

	private void initLocation() {
		mLocationClient.registerLocationListener(new MyLocationListener(handler, context));
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null && location.getCityCode() != null && !"".equals(location.getCityCode())) {
					ShareUtils.setCurrentCity(context, location.getCityCode());
				}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);// 需要地址信息（城市编码、区县）
		option.setCoorType("bd09ll");
		// Locates every 5 s until the handler stops the client on receiving a city code.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
}
