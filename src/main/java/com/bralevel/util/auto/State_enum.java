/*
 * Groups the enums that automatic station reporting uses for running direction and a vehicle's
 * station state.
 */
package com.bralevel.util.auto;

/**
 * 自动报站用到的状态
 */
public class State_enum {
	/** 运行方向：上行、下行、未知；AutoReportStation 按 toString() 的 up、down 区分 */
	public enum Running_Distance {
		up, down, UNKNOWN
	}

	/** 车辆进出站状态：未知、进站、到站、出站 */
	public enum State_Bus {
		UNKNOWN, INTO_STATION, RECEIVE_STATION, OUT_STATION
	}
}
