/*
 * Holds a latitude and longitude pair in degrees, set only through the constructor.
 */
package com.bralevel.util.auto;

/**
 * 线路上的一个坐标点，单位：度
 */
public class PointLatLng {
	private double lat;
	private double lng;

	public PointLatLng(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
