/*
 * Receives location results from the Baidu location SDK and passes the city code, when present and
 * non-empty, to the given Handler as a message with what = 2 and the code as obj.
 */
package com.dordaro.akne.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 自己封装BDlocationListner
 *
 */
class MyLocationListener implements BDLocationListener {

	private Handler handler;
	private Context context;
	
	/**
	 * Leaves handler null; only the two-argument constructor supplies the message target.
	 */
	public MyLocationListener(){		
	}
	
	public MyLocationListener(Handler handler,Context context){
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onReceivePoi(BDLocation arg0) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null){
			String locationCode = location.getCityCode();  //获取城市编码
			String local_city = location.getDistrict();
			// The district is accepted only if it contains 市, 区 or 县; otherwise nothing is done
			// with it.
			if(local_city==null||"".equals(local_city)||(!local_city.contains("市")&&!local_city.contains("区")&&!local_city.contains("县")))//匹配结果是错的
			{
			}else{
				//去掉末尾的市/区/县
				String city = local_city.subSequence(0, local_city.length()-1).toString();
			
			Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			}
			// The city code is sent whether or not the district check above passed.
			if (locationCode != null&& !"".equals(locationCode)){
		
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = locationCode;
				msg.sendToTarget();
			}
		}
	}
}
