/*
 * Tracks a vehicle against the stations of one line. SetLineData builds a route from the station
 * coordinates in list order and clears the stored points. Each point passed to
 * TrackPointCalculation then updates the nearest route segment, the heading from the previous
 * point and the closest distance reached so far to the current station. The getters compare the
 * newest and previous points with the current station and the route, so they need a line set and
 * at least one point processed; setpCurrentIndex moves the target station and restarts the
 * minimum.
 */
package com.bralevel.util.auto;

import com.bralevel.file.dao.StationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条线路（上行或下行）的计算类：跟踪车辆相对于当前站点的位置
 */
public class LineCalculation {

	/** 线路的站点列表 */
	public JsonLinePoints pJsonLinePoints = new JsonLinePoints();

	/** 最新定位点到线路的最近线段 */
	public PointToRouteResult pPointToRouteResult = new PointToRouteResult();

	/** 到当前站点的最近距离，当前站点改变时重新开始 */
	public double pMinDistance = 1000 * 1000;

	/** 站点坐标依次连成的线路 */
	private List<PointLatLng> pRoute = new ArrayList<PointLatLng>();

	/** 当前站点索引 */
	private int pCurrentIndex = 0;

	/** 最新的定位点和上一个定位点 */
	private TrackPointStruct pNowPoint;
	private TrackPointStruct pBeforePoint;

	/** 车辆行驶方向角，由上一个定位点指向最新的定位点 */
	private double pLineAngle;

	/**
	 * 设置线路数据
	 * 
	 * @param vJsonLinePoints
	 *            站点列表
	 */
	public void SetLineData(JsonLinePoints vJsonLinePoints) {
		pJsonLinePoints = vJsonLinePoints;
		// A new list rather than clearing the old one, so a list already handed out by getpRoute
		// keeps the old coordinates.
		pRoute = new ArrayList<PointLatLng>();
		for (StationDao mStation : vJsonLinePoints.getStateDaolist()) {
			pRoute.add(new PointLatLng(mStation.getLatitude(), mStation
					.getLongitude()));
		}
		// This resets pMinDistance only if the index was not already 0; clearing both points makes
		// the next point start without a heading.
		setpCurrentIndex(0);
		pNowPoint = null;
		pBeforePoint = null;
	}

	public List<PointLatLng> getpRoute() {
		return pRoute;
	}

	public void setpCurrentIndex(int vIndex) {
		if (vIndex != pCurrentIndex) {
			// Keeping the same index keeps the running minimum, so only a change of station
			// restarts it at 1000 * 1000.
			pMinDistance = 1000 * 1000;
		}
		pCurrentIndex = vIndex;
	}

	/**
	 * 处理一个定位点
	 * 
	 * @param vTrackPointStruct
	 *            定位点，调用方会重复使用该对象，所以这里保存副本
	 */
	public void TrackPointCalculation(TrackPointStruct vTrackPointStruct) {
		// 与上一个点距离不足1米的点忽略
		if (pNowPoint != null
				&& CommonGpscount.Distance(pNowPoint.getLatitude(),
						pNowPoint.getLongitude(),
						vTrackPointStruct.getLatitude(),
						vTrackPointStruct.getLongitude()) < 1) {
			return;
		}
		// The old newest point becomes the previous one, so the heading always spans the last two
		// accepted points, which are at least 1 m apart.
		pBeforePoint = pNowPoint;
		pNowPoint = new TrackPointStruct();
		pNowPoint.setLatitude(vTrackPointStruct.getLatitude());
		pNowPoint.setLongitude(vTrackPointStruct.getLongitude());
		pPointToRouteResult = CommonGpscount.PointToRoute(
				pNowPoint.getLatitude(), pNowPoint.getLongitude(), pRoute);
		// On the first point there is no heading yet, so pLineAngle and pMinDistance keep their
		// earlier values.
		if (pBeforePoint != null) {
			pLineAngle = CommonGpscount.GPS2d(pBeforePoint.getLatitude(),
					pBeforePoint.getLongitude(), pNowPoint.getLatitude(),
					pNowPoint.getLongitude());
			// The minimum takes the previous point's distance to the current station, so it trails
			// the newest point by one step.
			pMinDistance = Math.min(pMinDistance, getpbefordistance());
		}
	}

	/** 索引处的站点，索引超出列表时取最近的一端 */
	private StationDao Station(int vIndex) {
		List<StationDao> mList = pJsonLinePoints.getStateDaolist();
		// Clamps the index: with 4 stations, index 5 gives station 3 and -1 gives station 0; an
		// empty list makes get(0) throw.
		return mList.get(Math.max(0, Math.min(vIndex, mList.size() - 1)));
	}

	private double StationDistance(TrackPointStruct vPoint) {
		StationDao mStation = Station(pCurrentIndex);
		return CommonGpscount.Distance(vPoint.getLatitude(),
				vPoint.getLongitude(), mStation.getLatitude(),
				mStation.getLongitude());
	}

	/** 最新定位点到当前站点的距离 */
	public double getNowpdistance() {
		// Needs a processed point, since pNowPoint is null right after SetLineData.
		return StationDistance(pNowPoint);
	}

	public double getpnow_lineDiance() {
		return getNowpdistance();
	}

	/** 上一个定位点到当前站点的距离，没有上一个点时取最新点的距离 */
	public double getpbefordistance() {
		return StationDistance(pBeforePoint != null ? pBeforePoint : pNowPoint);
	}

	/** 距离变化：大于0远离站点，小于0靠近站点 */
	public double getpRunDistanceAdd() {
		// Example: 120 m from the station before and 108 m now gives -12, so the vehicle is
		// closing in.
		return getNowpdistance() - getpbefordistance();
	}

	/** 站点方向与行驶方向的夹角，小于90度时站点在前方 */
	public double getpnow_stationAnlge_lineAngle() {
		StationDao mStation = Station(pCurrentIndex);
		return CommonGpscount.angleCount(CommonGpscount.GPS2d(
				pNowPoint.getLatitude(), pNowPoint.getLongitude(),
				mStation.getLatitude(), mStation.getLongitude()), pLineAngle);
	}

	/** 当前站点到下一站点的方向与行驶方向的夹角，小于90度时沿线路方向行驶 */
	public double getpnow_twostationAnlge_lineAngle() {
		// On the last station the pair falls back to the last two: with 4 stations, index 3 uses
		// stations 2 and 3.
		int mIndex = Math.min(pCurrentIndex, pJsonLinePoints.getStateDaolist()
				.size() - 2);
		StationDao mStation1 = Station(mIndex);
		StationDao mStation2 = Station(mIndex + 1);
		return CommonGpscount.angleCount(CommonGpscount.GPS2d(
				mStation1.getLatitude(), mStation1.getLongitude(),
				mStation2.getLatitude(), mStation2.getLongitude()), pLineAngle);
	}

	/** 行驶方向与最近线段方向的夹角：0为顺线路，180为逆线路 */
	public double getpAngle() {
		return CommonGpscount.angleCount(pLineAngle, pPointToRouteResult.pAngle);
	}

	/** 两定位点间沿线路方向行驶的距离，逆线路时小于0 */
	public double getpRunDistance() {
		if (pBeforePoint == null) {
			// Without a previous point no distance has been run.
			return 0;
		}
		// The straight distance is projected onto the nearest segment: 10 m moved at 60 degrees
		// off it gives 5 m, and at 180 degrees gives -10 m.
		return CommonGpscount.Distance(pBeforePoint.getLatitude(),
				pBeforePoint.getLongitude(), pNowPoint.getLatitude(),
				pNowPoint.getLongitude())
				* Math.cos(getpAngle() * Math.PI / 180);
	}

	/** 当前站点名称 */
	public String getpstateName() {
		return Station(pCurrentIndex).getName();
	}
}
