/*
 * Stand-in for the Baidu location SDK's LocationClient: no positioning. start() gives the
 * registered listeners, on the main looper, a fix built from the system properties
 * akne.location.city, akne.location.citycode and akne.location.district; with none of them set
 * it gives nothing. stop() ends the fixes.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (option.scanSpan >= 1000) {
				// Scheduled first, so a listener that stops the client cancels it.
				mainHandler.postDelayed(this, option.scanSpan);
			}
			BDLocation location = readSetting();
			if (location != null) {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** May be called from any thread; the fix arrives on the main looper. */
	public void start() {
		mainHandler.removeCallbacks(locate);
		mainHandler.post(locate);
	}

	public void stop() {
		mainHandler.removeCallbacks(locate);
	}

	/** The place the setting names, or null when nothing is set. */
	private static BDLocation readSetting() {
		String city = System.getProperty("akne.location.city");
		String cityCode = System.getProperty("akne.location.citycode");
		String district = System.getProperty("akne.location.district");
		if (city == null && cityCode == null && district == null) {
			return null;
		}
		BDLocation location = new BDLocation();
		location.setCity(city);
		location.setCityCode(cityCode);
		location.setDistrict(district);
		return location;
	}
}
