/*
 * Tracks which station a vehicle is at. Each Calculation call first picks the up or down
 * LineCalculation from AutoReportStation's running direction. It then reads two angles from that
 * line, the distance from the line and the nearest-segment result. From these it decides whether
 * to keep the stored index, adopt the nearest segment's index or step one past it. Any new index
 * is pushed back into the line through setpCurrentIndex, and pStationmedo is recomputed for it.
 * pIndex starts at -1, which means no index yet, and persists across calls.
 */
package com.bralevel.util.auto;

import bralevel.bus.report.auto.AutoReportStation;

public class IndexCalculation {

	/** 定位是否有效的标识 */
	private Boolean pEffective;

	/** 站点的中间点状态，0开始站点，1中间点，2倒数第二个站点，3终点 */
	private int pStationmedo;

	/** 当前运行的线路是上行还是下行 */
	private LineCalculation pCurrentLineCalculation;

	/**
	 * 当前站点索引，小于0表示尚未确定
	 */
	private int pIndex = -1;

	/**
	 * 获取定位信息是否有效
	 * 
	 * @return 有效-true,无效-fales
	 */
	public Boolean getpEffective() {
		return pEffective;
	}

	/**
	 * 设置定位信息是否有效
	 * 
	 * @param pEffective
	 *            有效-true,无效-fales
	 */
	public void setpEffective(Boolean pEffective) {
		this.pEffective = pEffective;
	}

	/**
	 * 获取站点的中间点的状态
	 * 
	 * @return 开始-0，中间点-1，倒数第二个站点-2,终点-3
	 */
	public int getPstationMedo() {
		return pStationmedo;
	}

	/**
	 * 设置站点的中间点的状态
	 * 
	 * @param pStationmedo
	 *            开始-0，中间点-1，倒数第二个站点-2,终点-3
	 */
	public void setpStationmedo(int pStationmedo) {
		this.pStationmedo = pStationmedo;
	}

	/**
	 * 当前运行的线路
	 * 
	 * @return 当前运行线路的计算对象
	 */
	public LineCalculation getpCurrentLineCalculation() {
		return pCurrentLineCalculation;
	}

	/**
	 * 设置当前运行的线路，并同步线路的当前索引
	 * 
	 * @param pCurrentLineCalculation
	 *            当前运行线路的计算对象
	 */
	public void setpCurrentLineCalculation(LineCalculation pCurrentLineCalculation) {
		this.pCurrentLineCalculation = pCurrentLineCalculation;
		if(pIndex>=0){
			// 已有站点索引时沿用该索引
			this.pCurrentLineCalculation.setpCurrentIndex(pIndex);
		}else{
			// Until Calculation has set pIndex, the line's own nearest-segment index is used, so
			// pPointToRouteResult must already be set on the line passed in.
			this.pCurrentLineCalculation.setpCurrentIndex(pCurrentLineCalculation.pPointToRouteResult.pIndex);
		}
	}

	/**
	 * 获取当前站点索引
	 * 
	 * @return 当前站点索引
	 */
	public int getpIndex() {
		return pIndex;
	}

	/**
	 * 设置当前站点索引
	 * 
	 * @param pIndex
	 *            当前站点索引
	 */
	public void setpIndex(int pIndex) {
		this.pIndex = pIndex;
	}

	/**
	 * 判断当前的index，最主要方法
	 * 
	 * @param vAlgorithmClass
	 * @return 定位是否有效
	 */
	public Boolean Calculation(AutoReportStation vAlgorithmClass) {
		// 从上下行取当前车辆运行的方向，然后进行判断
		// 计算车辆所处的状态【0开始，1中间点，2倒数第二个站点，3终点】
		pEffective = false;
		// Any other direction leaves the line chosen by an earlier call in place.
		switch (vAlgorithmClass.pUpDownCalculation.pRunDistantion) {
		case up:
			pCurrentLineCalculation = vAlgorithmClass.pUpLineCalculation;
			break;
		case down:
			pCurrentLineCalculation = vAlgorithmClass.pDownLineCalculation;
			break;
		default:
			break;
		}
		// 如果站点方向和方向相同
		if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() < 90) {

			// When both angles are under 90, the nearest segment's index is taken as is, and the
			// state and the line are only updated if it differs from the stored one.
			if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
				if (pIndex != pCurrentLineCalculation.pPointToRouteResult.pIndex) {
					// 站点号=线路距离点号
					pIndex = pCurrentLineCalculation.pPointToRouteResult.pIndex;
					pStationmedo = MathStationmedo(pCurrentLineCalculation,
							pIndex);
					pCurrentLineCalculation.setpCurrentIndex(pIndex);
				} else {
					// 如果站点号相同则不变
				}
			}

			// 否则，两者的方向不同
		} else {

			// Here the station angle is 90 or more while the two-station angle is under 90.
			if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
				// 可能经过了站点
				if (pCurrentLineCalculation.getpnow_lineDiance() > vAlgorithmClass
						.getpOutdiscen() + 30) {
					// Once the line distance exceeds getpOutdiscen() + 30 (over 80 when that
					// returns 50), a first fix takes the point after the nearest segment: segment
					// 3 gives index 4.
					if (pIndex < 0) {
						pIndex = pCurrentLineCalculation.pPointToRouteResult.pIndex + 1;
						pCurrentLineCalculation.setpCurrentIndex(pIndex);
						pStationmedo = MathStationmedo(pCurrentLineCalculation,
								pIndex);
					} else if (pIndex <= (pCurrentLineCalculation.pPointToRouteResult.pIndex + 1)
							&& pCurrentLineCalculation
									.getpnow_stationAnlge_lineAngle() > 145
							&& pCurrentLineCalculation
									.getpnow_twostationAnlge_lineAngle() < 90) {
						// An index that is already set only advances to segment + 1 when it is not
						// past that point and the station angle exceeds 145.
						pIndex = pCurrentLineCalculation.pPointToRouteResult.pIndex + 1;
						pCurrentLineCalculation.setpCurrentIndex(pIndex);
						pStationmedo = MathStationmedo(pCurrentLineCalculation,
								pIndex);
					} else {
						// 原有站点的定位信息
					}

				} else {
					// 不触发，可能为刚刚开始
					if (pIndex < 0) {
						// Within that distance a first fix takes the nearest segment's own index
						// rather than the next one.
						pIndex = pCurrentLineCalculation.pPointToRouteResult.pIndex;
						pStationmedo = MathStationmedo(pCurrentLineCalculation,
								pIndex);
						pCurrentLineCalculation.setpCurrentIndex(pIndex);
					} else {
						// 原有站点的定位信息
					}

				}

			} else {
				// 可能掉头了
				if (pCurrentLineCalculation.pMinDistance < pCurrentLineCalculation
						.getpbefordistance()) {
					// 可能遇到站点了
					if (pIndex <= (pCurrentLineCalculation.pPointToRouteResult.pIndex + 1)) {
						// Both angles are 90 or more and pMinDistance is below
						// getpbefordistance(). For segment 3, a stored index of 2 or 4 becomes 4,
						// while 5 stays.
						pIndex = pCurrentLineCalculation.pPointToRouteResult.pIndex + 1;
						pCurrentLineCalculation.setpCurrentIndex(pIndex);
						pStationmedo = MathStationmedo(pCurrentLineCalculation,
								pIndex);
					} else {
						// 已经经过了这个站点
					}

				} else {
					// 已经过站,这种情况，pIndex>范围内的点
				}

			}
		}
		// pEffective is reset at the start of every call and is true whenever pIndex is
		// non-negative, so after the first fix every call reports valid unless setpIndex stores a
		// negative value.
		if (pIndex >= 0) {
			pEffective = true;
		}
		return pEffective;
	}

	// 根据站点索引计算中间点状态：0开始，1中间点，2倒数第二个站点，3终点
	int MathStationmedo(LineCalculation vLineCalculation, int vIndex) {
		// The tests run in order, so index 0 always gives 0 even for a one-station list. With 5
		// stations, 4 gives 3, 3 gives 2, and 1, 2 or any out-of-range index gives 1.
		int mReturn = 0;
		if (vIndex == 0) {
			mReturn = 0;
		} else if (vIndex == (vLineCalculation.pJsonLinePoints.getStateDaolist()
				.size() - 1)) {
			mReturn = 3;
		} else if (vIndex == (vLineCalculation.pJsonLinePoints.getStateDaolist()
				.size() - 2)) {
			mReturn = 2;
		} else {
			mReturn = 1;
		}
		return mReturn;
	}

}
