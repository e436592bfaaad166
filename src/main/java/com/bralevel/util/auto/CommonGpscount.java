package com.bralevel.util.auto;

import java.util.List;

/**
 * Flat-plane helpers on raw latitude and longitude degrees, used to follow a route and to thin
 * recorded tracks.
 */
public class CommonGpscount {

	/**
	 * 计算两个角的角之差，取最小的那个
	 * 
	 * @param A
	 * @param B
	 * @return 角之差，单位：度
	 */
	public static double angleCount(double A, double B) {
		double mTemp;
		// Folds the gap into 0..180 when both inputs lie in 0..360, e.g. A=350, B=10 gives 340,
		// reported as 20.
		mTemp = Math.abs(A - B);
		if (mTemp > 180) {
			mTemp = 360 - mTemp;
		}
		return mTemp;
	}

	/**
	 * 计算两个GPS坐标信息的角度
	 * 
	 * @param lat_a
	 *            纬度A
	 * @param lng_a
	 *            经度A
	 * @param lat_b
	 *            纬度B
	 * @param lng_b
	 *            经度B
	 * @return GPS间的角度信息：从正北方向算起，正东方向为90度,正南方向为180度，正西方向为270度
	 */
	public static double GPS2d(double lat_a, double lng_a, double lat_b,
			double lng_b) {
		double d = (lng_b - lng_a) * (lng_b - lng_a) + (lat_b - lat_a)
				* (lat_b - lat_a);
		d = Math.sqrt(d);
		// The arc cosine yields 0..180 from north, so it alone cannot tell east from west.
		d = Math.acos((lat_b - lat_a) / d);
		d = d * 180 / Math.PI;
		// Points to the west are mirrored onto 180..360, e.g. due west gives 90 here and 270 after
		// mirroring. Identical points make the length 0 and the result NaN.
		if (lng_a > lng_b) {
			d = 360 - d;
		}
		return d;
	}

	/**
	 * 计算两个GPS坐标点的距离
	 * 
	 * @param n1
	 *            纬度A
	 * @param e1
	 *            经度A
	 * @param n2
	 *            纬度B
	 * @param e2
	 *            经度B
	 * @return 米
	 */
	public static double Distance(double n1, double e1, double n2, double e2) {
		double a, b, mdistance; // 两点之间的经纬度差
		final double jl_jd = 102834.74258026089786013677476285; // 经度1度换算大概距离米
		final double jl_wd = 111712.69150641055729984301412873; // 纬度1度换算大概距离米
		// Each axis is scaled by a fixed metres-per-degree factor, so this holds only over short
		// spans.
		b = Math.abs((e1 - e2) * jl_jd);
		a = Math.abs((n1 - n2) * jl_wd);
		mdistance = Math.sqrt((a * a + b * b)); // 结果
		return mdistance;
	}

	/**
	 * 计算一个GPS点到一条线路的最近距离
	 * 
	 * @param vLat
	 *            当前的纬度
	 * @param vLng
	 *            当前的经度
	 * @param vRoute
	 *            线路的点集
	 * @return 最近的距离
	 */
	public static PointToRouteResult PointToRoute(double vLat, double vLng,
			List<PointLatLng> vRoute) {
		PointToRouteResult mPointToRouteResult = new PointToRouteResult();
		double mTemp = 0;
		// Starts at 1,000,000 m. A route of fewer than two points skips the loop and returns that
		// value with the default index and angle.
		double mMin = 1000 * 1000;

		for (int i = 0; i < vRoute.size() - 1; i++) {
			mTemp = PointToLine(vRoute.get(i).getLat(), vRoute.get(i).getLng(),
					vRoute.get(i + 1).getLat(), vRoute.get(i + 1).getLng(),
					vLat, vLng);
			if (mMin > mTemp) {
				mMin = mTemp;
				mPointToRouteResult.pIndex = i;
				mPointToRouteResult.pAngle = GPS2d(vRoute.get(i).getLat(),
						vRoute.get(i).getLng(), vRoute.get(i + 1).getLat(),
						vRoute.get(i + 1).getLng());
			}
		}
		mPointToRouteResult.pDistance = mMin;

		return mPointToRouteResult;
	}

	/**
	 * 判断点P到线段P1P2的最短距离
	 * 
	 * @param x1
	 *            线段P1点的纬度
	 * @param y1
	 *            线段P1点的经度
	 * @param x2
	 *            线段P2点的纬度
	 * @param y2
	 *            线段P2点的经度
	 * @param x0
	 *            目标点P的纬度
	 * @param y0
	 *            目标点p的经度
	 * @return 最短的距离
	 */
	public static double PointToLine(double x1, double y1, double x2, double y2,
			double x0, double y0) {
		double a, b, c;
		a = Distance(x1, y1, x2, y2);// 线段的长度
		b = Distance(x1, y1, x0, y0);// P1与目标点的长度
		c = Distance(x2, y2, x0, y0);// P2与目标点的长度
		// A target on either endpoint counts as on the line.
		if (c <= 0.000001 || b <= 0.000001) {
			return 0;
		}
		if (a <= 0.000001) {
			return b;
		}
		// An obtuse angle at P1 means the closest point is P1 itself; the next check does the same
		// for P2.
		if (c * c >= a * a + b * b) {
			return b;
		}
		if (b * b >= a * a + c * c) {
			return c;
		}
		// Height from Heron's area, e.g. a=6, b=5, c=5 gives p=8, area 12 and distance 4. A target
		// on the segment can round the product below 0, which is an area of 0, not NaN.
		double p = (a + b + c) / 2;// 半周长
		double s = Math.sqrt(Math.max(0, p * (p - a) * (p - b) * (p - c)));// 海伦公式求面积
		return 2 * s / a;// 返回点到线的距离（利用三角形面积公式求高）
	}
}
