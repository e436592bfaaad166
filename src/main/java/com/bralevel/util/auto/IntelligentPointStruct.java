/*
 * Holds one point recorded on a free line as latitude and longitude with an index; the index can
 * be set, but this class has no getter for it.
 */
package com.bralevel.util.auto;

/**
 * 自由线路上记录的一个点
 */
public class IntelligentPointStruct {
	private double latitude;
	private double longitude;
	private int index;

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

	public void setIndex(int index) {
		this.index = index;
	}
}
