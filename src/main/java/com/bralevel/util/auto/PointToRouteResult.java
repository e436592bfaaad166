package com.bralevel.util.auto;

/**
 * 点到线路的最近线段
 */
public class PointToRouteResult {
	/** 最近线段的起点索引 */
	public int pIndex;
	/** 最近线段的方向角，单位：度 */
	public double pAngle;
	/** 到最近线段的距离，单位：米 */
	public double pDistance;
}
