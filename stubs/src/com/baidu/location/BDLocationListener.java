/* Stand-in for the Baidu location SDK's BDLocationListener: told each location fix (and, in the old API, points of interest). */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
