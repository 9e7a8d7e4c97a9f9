/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates. The
 * stand-in uses the scan span (a fix every scanSpan ms when it is 1000 or more, else one fix per
 * start); its fixes always come with the address, whatever the other options say.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;
	boolean needAddress;
	String coorType;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
}
