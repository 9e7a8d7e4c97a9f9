/*
 * Plain holder for one followed city: its area id, sort order, weather, temperature, wind and
 * air-quality readings. All are kept as strings, so numeric values must be parsed before comparing
 * them.
 */
package com.dordaro.akne.entitys;

/**
 * 关注城市的天气和空气质量
 */
public class City {
	public String area_id;
	public String area_name;
	public String sortseq;
	public String weather;
	public String weather_level;
	public String temp;
	public String temp_info;
	public String wind_info;
	public String aqi;
	public String aqi_us;
	public String pm25;
	public String pm25_cn;
	public String pm10_cn;
	public String o3;
	public String so2;
	public String no2;
	public String co;
}
