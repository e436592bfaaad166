/*
 * Holds one station of a line: its name, which starts as an empty string rather than null, and its
 * latitude and longitude in degrees, read and written through plain accessors.
 */
package com.bralevel.file.dao;

/**
 * 功能：线路上的一个站点，经纬度以度为单位
 */
public class StationDao {
	/** 站点名称 */
	private String name = "";
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
