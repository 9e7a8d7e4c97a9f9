/* Stand-in for the Baidu location SDK's BDLocation: one location fix, here only its place names and city code. */
package com.baidu.location;

public class BDLocation {

	private String city;
	private String cityCode;
	private String district;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
