/*
 * Scores how closely the queued track points of an AutoReportStation follow its up and down
 * routes. Each point's distance to the nearest segment is averaged and mapped onto the 50 m range,
 * and both results stay in fields until the next call.
 */
package com.bralevel.util.auto;

import java.util.List;

import bralevel.bus.report.auto.AutoReportStation;

/**
 * 在线比例计算：最近的轨迹点离上行、下行线路有多近
 */
public class OnLineCalculation {

	/** 平均距离达到该值时在线比例为0，单位：米 */
	private static final double pOnlineRange = 50;

	/** 上行在线比例，1为在线路上 */
	private double pUpOnlinePercentage;

	/** 下行在线比例，1为在线路上 */
	private double pDownLinePercentage;

	public double getpUpOnlinePercentage() {
		return pUpOnlinePercentage;
	}

	public double getpDownLinePercentage() {
		return pDownLinePercentage;
	}

	/**
	 * 计算上下行的在线比例
	 * 
	 * @param vAlgorithmClass
	 * @return 轨迹队列为空时为false
	 */
	public Boolean CalculationPercentage(AutoReportStation vAlgorithmClass) {
		List<TrackPointStruct> mTrackPointList = vAlgorithmClass.getpQuee();
		if (mTrackPointList.isEmpty()) {
			return false;
		}
		pUpOnlinePercentage = Percentage(mTrackPointList,
				vAlgorithmClass.pUpLineCalculation.getpRoute());
		pDownLinePercentage = Percentage(mTrackPointList,
				vAlgorithmClass.pDownLineCalculation.getpRoute());
		return true;
	}

	// 1 - 轨迹点到线路的平均距离 / 50米
	private double Percentage(List<TrackPointStruct> vTrackPointList,
			List<PointLatLng> vRoute) {
		double mSum = 0;
		for (TrackPointStruct mPoint : vTrackPointList) {
			mSum += CommonGpscount.PointToRoute(mPoint.getLatitude(),
					mPoint.getLongitude(), vRoute).pDistance;
		}
		// Example: an average of 10 m gives 0.8; the value is not clamped, so 75 m gives -0.5.
		return 1 - mSum / vTrackPointList.size() / pOnlineRange;
	}
}
