/*
 * Plain holder of strings. Every field is public and the class has no logic, so fields are set and
 * read directly.
 */
package com.dordaro.akne.entitys;

/**
 * 定位城市的天气，缺失的值为字符串"null"
 */
public class BaiDuCity {
	public String area_name;
	public String weather;
	public String temp;
	public String temp_info;
	public String pm25;
	public String publish_time;
}
