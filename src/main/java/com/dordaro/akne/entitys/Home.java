/*
 * One home's id with its devices and cities. Both lists stay null until they are assigned.
 */
package com.dordaro.akne.entitys;

import java.util.List;

/**
 * 家庭：设备（小新）和关注的城市
 */
public class Home {
	public String homeid;
	public List<Device> xiaoxins;
	public List<City> citys;
}
