/*
 * Tracks a bus's stop state (UNKNOWN, INTO_STATION, RECEIVE_STATION, OUT_STATION) over repeated
 * calls to Calculation, each given one AutoReportStation snapshot. Calculation picks the up or
 * down LineCalculation from the snapshot's direction. Then, by the current pRunState, it compares
 * two angles against 90 and 145 degrees and the current distance against the arrival radius
 * (getpIndiscen), the departure radius (getpOutdiscen) and the previous distance. Apart from
 * UNKNOWN and two noted branches, a move must pass CheckSetState, which checks the index and state
 * stored in pCurrentState at the last recorded move. State persists in this object, so each call
 * continues from where the previous one left off.
 */
package bralevel.bus.report.auto;

import android.util.Log;

import com.bralevel.util.auto.LineCalculation;
import com.bralevel.util.auto.State_enum.Running_Distance;
import com.bralevel.util.auto.State_enum.State_Bus;

/**
 * 小车状态计算
 */
public class CarRunStateCalculation {
	/**
	 * Result of the latest Calculation call: reset to false at its start and set true only by
	 * branches that record the new name, direction, index and state together.
	 */
	private Boolean pEffective;
	/**
	 * Line chosen from the direction on each call; every angle and distance test in Calculation
	 * reads from it.
	 */
	private LineCalculation pCurrentLineCalculation;

	public Boolean getPEffective() {
		return pEffective;
	}

	public void setPEffective(Boolean pEffective) {
		this.pEffective = pEffective;
	}

	public LineCalculation getpCurrentLineCalculation() {
		return pCurrentLineCalculation;
	}

	public void setpCurrentLineCalculation(
			LineCalculation pCurrentLineCalculation) {
		this.pCurrentLineCalculation = pCurrentLineCalculation;
	}

	// 在线状态
	private State_Bus pRunState = State_Bus.UNKNOWN;

	/**
	 * Current state of the machine; it starts as UNKNOWN and selects which case of Calculation
	 * runs on the next call.
	 */
	public State_Bus getpRunState() {
		return pRunState;
	}

	/**
	 * Calculation changes state through this setter, which leaves pCurrentState untouched; callers
	 * setting a state here bypass the CheckSetState rules.
	 */
	public void setpRunState(State_Bus pRunState) {
		this.pRunState = pRunState;
	}

	// 当前的状态与线路
	private CurrentState pCurrentState = new CurrentState();
	/**
	 * Stop name read from the current line at the last recorded move; it is public, so callers may
	 * read or overwrite it directly.
	 */
	public String pCurrentName;

	/**
	 * Returns the live snapshot object, so a caller changing its fields changes what later
	 * CheckSetState calls compare against.
	 */
	public CurrentState getpCurrentState() {
		return pCurrentState;
	}

	/**
	 * Replacing the snapshot replaces the stored index and state used by CheckSetState; the object
	 * must be non-null, because Calculation writes its fields directly.
	 */
	public void setpCurrentState(CurrentState pCurrentState) {
		this.pCurrentState = pCurrentState;
	}

	public String getpCurrentName() {
		return pCurrentName;
	}

	public void setpCurrentName(String pCurrentName) {
		this.pCurrentName = pCurrentName;
	}

	/**
	 * 参数类
	 * 
	 */
	class CurrentState {
		/**
		 * 运行方向
		 */
		private Running_Distance pRunDirection;

		/**
		 * Direction at the last recorded move; the RECEIVE_STATION pass-through shortcut fires
		 * only while this still equals the current direction.
		 */
		public Running_Distance getpRunDirection() {
			return pRunDirection;
		}

		public void setpRunDirection(Running_Distance pRunDirection) {
			this.pRunDirection = pRunDirection;
		}

		/**
		 * 当前的站点位置
		 */
		private int pIndex;

		/**
		 * Stop index from the index calculation at the last recorded move, 0 until the first one;
		 * CheckSetState requires the live index to equal it or to exceed it.
		 */
		public int getpIndex() {
			return pIndex;
		}

		public void setpIndex(int pIndex) {
			this.pIndex = pIndex;
		}

		/**
		 * State copied right after each recorded move. It starts null, so a CheckSetState test for
		 * INTO_STATION fails until some move has been recorded.
		 */
		private State_Bus pRunState;

		public State_Bus getpRunState() {
			return pRunState;
		}

		public void setpRunState(State_Bus pRunState) {
			this.pRunState = pRunState;
		}

	}

	/**
	 * 公交车运行
	 * 
	 * @param autoReportStation
	 *            自动报站数据
	 */
	public Boolean Calculation(AutoReportStation autoReportStation) {
		// 根据运行方向选择当前线路
		pEffective = false;
		// Only up and down select a line. Any other direction leaves the previously selected line
		// in place, so one must already exist, from an earlier call or setpCurrentLineCalculation.
		switch (autoReportStation.pUpDownCalculation.pRunDistantion) {
		 case up:
	        pCurrentLineCalculation=autoReportStation.pUpLineCalculation;
	       break;
		 case down:
		       pCurrentLineCalculation=autoReportStation.pDownLineCalculation;
		       break;
		}
		// Logs the state this call starts from, before any move.
		Log.i("My_Run", "p在线状态:" + pRunState);
		// Each case tests the station angle in bands, then within a band whether the second angle
		// is below 90. The first matching condition wins. A move refused by CheckSetState leaves
		// the state unchanged for this call.
		switch (pRunState) {
		case UNKNOWN:
			// From UNKNOWN no CheckSetState gate applies. The first matching condition sets the
			// state outright, which seeds pCurrentState for the gated cases on later calls.
			if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() < 90) {//判定外界站点是否小于90度
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {//判定当前站点线路是否小于90度
					// Example: with arrival radius 30, a distance of 20 records RECEIVE_STATION.
					// At 50 the next test runs instead and records INTO_STATION only if the
					// distance dropped since the previous reading, for example from 60 to 50.
					if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {//判定位置与到下一站点距离是否小于到站距离
						setpRunState(State_Bus.RECEIVE_STATION);//小车到站点
						setpCurrentName(pCurrentLineCalculation.getpstateName());
						pEffective = true;
						// Snapshot that CheckSetState compares against on later calls; each branch
						// that sets pEffective repeats these three assignments.
						pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
						pCurrentState.pIndex = autoReportStation.pIndexCalculation
								.getpIndex();
						// The state is read through autoReportStation.pCarRunStateCalculation
						// after setpRunState above, so it is the new state only when that
						// reference is this same object.
						pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
					} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
							.getpbefordistance()) {//判定后去下一站点距离是否小于前去下一站点距离
						setpRunState(State_Bus.INTO_STATION);//小车正在前进
						pEffective = true;
						pCurrentName = pCurrentLineCalculation.getpstateName();
						pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
						pCurrentState.pIndex = autoReportStation.pIndexCalculation
								.getpIndex();
						pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
					}
				}
			} else if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() >= 90) {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					// On the stop the route projection points at, only a departure beyond the
					// departure radius is recognised here.
					if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() > autoReportStation
								.getpOutdiscen()) {//判定当前站点到当前位置是否大于离站距离
							setpRunState(State_Bus.OUT_STATION);//小车离开当前站点
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					} else// 到下一站点（前提：小于当前下一站点的接收距离）
					if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {
						// On another stop inside its arrival radius, this records an arrival;
						// failing that, a shrinking distance records an approach.
						setpRunState(State_Bus.RECEIVE_STATION);//小车到站点
						pCurrentName = pCurrentLineCalculation.getpstateName();
						pEffective = true;
						pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
						pCurrentState.pIndex = autoReportStation.pIndexCalculation
								.getpIndex();
						pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
					} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
							.getpbefordistance()) {//判定后去下一站点距离是否小于前去下一站点距离
						setpRunState(State_Bus.INTO_STATION);//小车正在前进
						pCurrentName = pCurrentLineCalculation.getpstateName();
						pEffective = true;
						pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
						pCurrentState.pIndex = autoReportStation.pIndexCalculation
								.getpIndex();
						pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
					}
				} else {
					// With both angles at 90 or more, only leaving beyond the departure radius is
					// recognised, whatever the index.
					if (pCurrentLineCalculation.getNowpdistance() > autoReportStation
							.getpOutdiscen()) {
						setpRunState(State_Bus.OUT_STATION);//小车离开当前站点
						pCurrentName = pCurrentLineCalculation.getpstateName();
						pEffective = true;
						pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
						pCurrentState.pIndex = autoReportStation.pIndexCalculation
								.getpIndex();
						pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
					}
				}
			}
			break;
		// From INTO_STATION the moves go to OUT_STATION or RECEIVE_STATION. All but one are gated
		// by CheckSetState, which requires the live index to equal the stored one, or the stored
		// state to be OUT_STATION.
		case INTO_STATION:// 正在进站(点到站)
			if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() < 90) {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					// The distance grew since the previous reading, so the bus is taken as moving
					// away; departure is tried before the arrival radius is checked.
					if (pCurrentLineCalculation.getNowpdistance() > pCurrentLineCalculation
							.getpbefordistance()) {
						if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
							setpRunState(State_Bus.OUT_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					} else if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
							setpRunState(State_Bus.RECEIVE_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}
				}
			} else if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() > 145) {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() > autoReportStation
								.getpOutdiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {

								setpRunState(State_Bus.OUT_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}
					} else if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
							setpRunState(State_Bus.RECEIVE_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}
				} else {
					// Departure here requires both the departure radius and the projected stop
					// index; the order of the two tests does not change the result.
					if (pCurrentLineCalculation.getNowpdistance() > autoReportStation
							.getpOutdiscen()) {
						if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
							if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
								setpRunState(State_Bus.OUT_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}
					}
				}
			} else {
				// Station angle from 90 to 145 inclusive: on the projected stop, the sign of
				// getpRunDistanceAdd also decides between departing and arriving.
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						// Example: with departure radius 50, a distance of 60 and
						// getpRunDistanceAdd 3 try OUT_STATION. A distance of 20 with
						// getpRunDistanceAdd -3 and arrival radius 30 goes to the arrival test
						// below.
						if (pCurrentLineCalculation.getNowpdistance() > autoReportStation
								.getpOutdiscen()
								&& pCurrentLineCalculation.getpRunDistanceAdd() > 0) {
							if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
								setpRunState(State_Bus.OUT_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						} else {
							if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
									.getpIndiscen()
									&& pCurrentLineCalculation
											.getpRunDistanceAdd() < 0) {
								// This arrival is set without a CheckSetState gate, unlike the
								// other arrivals in this case.
								setpRunState(State_Bus.RECEIVE_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}
					} else if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
							setpRunState(State_Bus.RECEIVE_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}
				} else {
					// With the second angle at 90 or more, only a departure from the projected
					// stop beyond the departure radius is tried.
					if (pCurrentLineCalculation.getNowpdistance() > autoReportStation
							.getpOutdiscen()) {
						if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
							if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
								setpRunState(State_Bus.OUT_STATION);
								pEffective = true;
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;

							}
						}
					}
				}
			}
			// Fallback when no angle branch recorded a move: being inside the arrival radius is
			// enough to try RECEIVE_STATION, whatever the angles.
			if (!pEffective) {
				if (pRunState == State_Bus.INTO_STATION) {
					// 判断是否到点离开点距离
					if (pCurrentLineCalculation.getNowpdistance() < autoReportStation.getpIndiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
							setpRunState(State_Bus.RECEIVE_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}
				}

			}
			break;
		// From RECEIVE_STATION the bus normally departs. An approach is tried only when
		// CheckSetState allows it, which needs a stored OUT_STATION.
		case RECEIVE_STATION:
			// Example of the pass-through shortcut: stored index 5, live index 6, departure radius
			// 50, projection distance 80 and unchanged direction give OUT_STATION without a
			// CheckSetState gate.
			if (autoReportStation.pIndexCalculation.getpIndex() == (pCurrentState.pIndex + 1)// 过站（直接点到点）
					&& pCurrentLineCalculation.pPointToRouteResult.pDistance > autoReportStation.getpOutdiscen()
					&& pCurrentState.pRunDirection == autoReportStation.pUpDownCalculation.pRunDistantion) {
				
				// Only the two states change here. pEffective stays false, so this call returns
				// false, and pCurrentName and the stored index keep the stop arrived at. The
				// fallback below is skipped because the state is no longer RECEIVE_STATION.
				setpRunState(State_Bus.OUT_STATION);
				pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
			// 进站、出战由当前角度判定
			} else if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() < 90) {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					// A growing distance with both angles below 90 means moving away, so departure
					// is tried first.
					if (pCurrentLineCalculation.getNowpdistance() > pCurrentLineCalculation.getpbefordistance()) {
						// 确认是否满足离开站点
						if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {

							setpRunState(State_Bus.OUT_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}

					} else if (pCurrentLineCalculation.getNowpdistance() < autoReportStation.getpIndiscen()) {

						// Inside the arrival radius of a stop other than the projected one, an
						// approach is tried; CheckSetState allows it only when the live index is
						// past the stored one and the stored state is OUT_STATION.
						if (autoReportStation.pIndexCalculation.getpIndex() != pCurrentLineCalculation.pPointToRouteResult.pIndex) {
							if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
								setpRunState(State_Bus.INTO_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;

							}

						}
					}

				}
			} else {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					// Station angle of 90 or more: on the projected stop only leaving beyond the
					// departure radius is tried.
					if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() > autoReportStation.getpOutdiscen()) {
							// 判断站点是否在大离开距离外
							if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
								setpRunState(State_Bus.OUT_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}

					} else {
						// On another stop, departure is tried first. Otherwise a distance that is
						// shrinking but still outside the arrival radius tries INTO_STATION.
						// Example: arrival radius 30, previous 70, now 60.
						if (pCurrentLineCalculation.getNowpdistance() > autoReportStation.getpOutdiscen()) {
							// 判断站点是否在大离开距离外
							if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
								setpRunState(State_Bus.OUT_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
								.getpbefordistance()
								&& pCurrentLineCalculation.getNowpdistance() > autoReportStation.getpIndiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
								setpRunState(State_Bus.INTO_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}
					}
				} else {
					// With both angles at 90 or more, only leaving beyond the departure radius is
					// tried.
					if (pCurrentLineCalculation.getNowpdistance() > autoReportStation.getpOutdiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
							setpRunState(State_Bus.OUT_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}

				}
			}
			// Fallback: beyond the departure radius, departure is tried whatever the angles.
			if (!pEffective) {
				if (pRunState == State_Bus.RECEIVE_STATION) {
					if (pCurrentLineCalculation.getNowpdistance() > autoReportStation.getpOutdiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.OUT_STATION)) {
							setpRunState(State_Bus.OUT_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}
				}
			}
			break;
		// From OUT_STATION the bus may reach a stop directly or begin approaching it. Both are
		// gated, and after a departure CheckSetState lets either through once the live index is at
		// least one past the stored index.
		case OUT_STATION:// 正在出站

			if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() < 90) {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					// Example: stored index 4 after departing, live index 5 and distance 20 under
					// arrival radius 30 give RECEIVE_STATION.
					if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
							setpRunState(State_Bus.RECEIVE_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}

					} else if (autoReportStation.pIndexCalculation.getpIndex() != pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						// An approach toward a stop other than the projected one needs the
						// distance to have shrunk since the previous reading.
						if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
								.getpbefordistance()) {
							if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
								pCurrentName = pCurrentLineCalculation.getpstateName();
								setpRunState(State_Bus.INTO_STATION);
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}
					}
				}
			} else if (pCurrentLineCalculation.getpnow_stationAnlge_lineAngle() > 145) {
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					// Live index one below the projected index: arrival is accepted within the
					// departure radius, not the arrival radius. With departure radius 50 and
					// arrival radius 30, a distance of 40 passes here but would fail in the else
					// branch.
					if (autoReportStation.pIndexCalculation.getpIndex() + 1 == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
								.getpOutdiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
								setpRunState(State_Bus.RECEIVE_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}

						}
					} else {
						if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
								.getpIndiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
								setpRunState(State_Bus.RECEIVE_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						} else if (autoReportStation.pIndexCalculation.getpIndex() != pCurrentLineCalculation.pPointToRouteResult.pIndex) {
							if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
									.getpbefordistance()) {
								if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
									pCurrentName = pCurrentLineCalculation
											.getpstateName();
									setpRunState(State_Bus.INTO_STATION);
									pEffective = true;
									pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
									pCurrentState.pIndex = autoReportStation.pIndexCalculation
											.getpIndex();
									pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
								}
							}
						}
					}

				} else {
					// When the second angle is 90 or more, only the projected stop may be reached
					// or approached.
					if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() < autoReportStation.getpIndiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
								setpRunState(State_Bus.RECEIVE_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
								.getpbefordistance()) {
							if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
								pCurrentName = pCurrentLineCalculation
										.getpstateName();
								setpRunState(State_Bus.INTO_STATION);
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;

							}
						}
					}
				}
			} else {
				// Station angle from 90 to 145 inclusive: same tests as the band above 145, except
				// that the approach below does not require the live index to differ from the
				// projected one.
				if (pCurrentLineCalculation.getpnow_twostationAnlge_lineAngle() < 90) {
					if (autoReportStation.pIndexCalculation.getpIndex() + 1 == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
								.getpOutdiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
								setpRunState(State_Bus.RECEIVE_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						}
					} else {
						if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
								.getpIndiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
								setpRunState(State_Bus.RECEIVE_STATION);
								pEffective = true;
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
								.getpbefordistance()) {
							if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
								pCurrentName = pCurrentLineCalculation
										.getpstateName();
								setpRunState(State_Bus.INTO_STATION);
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;

							}

						}
					}
				} else {
					if (autoReportStation.pIndexCalculation.getpIndex() == pCurrentLineCalculation.pPointToRouteResult.pIndex) {
						if (pCurrentLineCalculation.getNowpdistance() < autoReportStation.getpIndiscen()) {
							if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
								setpRunState(State_Bus.RECEIVE_STATION);
								pCurrentName = pCurrentLineCalculation.getpstateName();
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
							}
						} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
								.getpbefordistance()) {
							if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
								pCurrentName = pCurrentLineCalculation
										.getpstateName();
								setpRunState(State_Bus.INTO_STATION);
								pEffective = true;
								pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
								pCurrentState.pIndex = autoReportStation.pIndexCalculation
										.getpIndex();
								pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;

							}
						}
					}
				}
			}
			// Fallback: skipped when the live index equals the projected index or
			// getPstationMedo() returns 3. Otherwise the arrival radius is tried first, then a
			// shrinking distance.
			if (!pEffective) {
				if (pRunState == State_Bus.OUT_STATION) {
					if ((autoReportStation.pIndexCalculation.getpIndex()!= pCurrentLineCalculation.pPointToRouteResult.pIndex)&&(autoReportStation.pIndexCalculation.getPstationMedo()!=3)){
					if (pCurrentLineCalculation.getNowpdistance() < autoReportStation
							.getpIndiscen()) {
						if (CheckSetState(autoReportStation, State_Bus.RECEIVE_STATION)) {
							setpRunState(State_Bus.RECEIVE_STATION);
							pCurrentName = pCurrentLineCalculation.getpstateName();
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					} else if (pCurrentLineCalculation.getNowpdistance() < pCurrentLineCalculation
							.getpbefordistance()) {
						if (CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
							pCurrentName = pCurrentLineCalculation.getpstateName();
							setpRunState(State_Bus.INTO_STATION);
							pEffective = true;
							pCurrentState.pRunDirection = autoReportStation.pUpDownCalculation.pRunDistantion;
							pCurrentState.pIndex = autoReportStation.pIndexCalculation
									.getpIndex();
							pCurrentState.pRunState = autoReportStation.pCarRunStateCalculation.pRunState;
						}
					}
				}
				}
			}
			break;
		}
		// True only when a branch recorded a move through pEffective; a state left unchanged, or
		// changed by the RECEIVE_STATION pass-through, gives false.
		return pEffective;

	}

	/**
	 * 公交车是否可以变为下一个状态
	 * 
	 * @param vSetState
	 *            要设置的状态
	 * @return 可以变为那个状态
	 */
	private boolean CheckSetState(AutoReportStation autoReportStation,State_Bus vSetState) {
		// Decides whether a move is allowed by comparing the live index with the index and state
		// stored at the last recorded move; a target with no case here is allowed.
		switch (vSetState) {
		case INTO_STATION:
			// An approach needs a recorded departure and a live index past the stored one.
			// Example: stored index 4 with OUT_STATION lets live index 5 pass and refuses 4; a
			// stored RECEIVE_STATION refuses every index.
			if (autoReportStation.pIndexCalculation.getpIndex() < (pCurrentState.pIndex + 1)
					|| pCurrentState.pRunState != State_Bus.OUT_STATION) {
				return false;
			}
			break;
		// The recursive call only evaluates the INTO_STATION rule, which does not recurse, so the
		// check ends there.
		case RECEIVE_STATION:
			// Arrival needs the same stop index that was stored when entering. With a stored index
			// of 5, only index 5 passes. After a departure, a later stop whose arrival radius the bus
			// is already inside is reached directly, where INTO_STATION would be allowed.
			if ((autoReportStation.pIndexCalculation.getpIndex() != pCurrentState.pIndex
					|| pCurrentState.pRunState != State_Bus.INTO_STATION)
					&& !CheckSetState(autoReportStation, State_Bus.INTO_STATION)) {
				return false;
			}
			break;
		case OUT_STATION:
			// A departure needs the stored stop index and a stored arrival or approach. Example:
			// stored 5 with RECEIVE_STATION lets live 5 pass and refuses 6; a stored OUT_STATION
			// refuses any index.
			if (autoReportStation.pIndexCalculation.getpIndex() != pCurrentState.pIndex
					|| (pCurrentState.pRunState != State_Bus.RECEIVE_STATION && pCurrentState.pRunState != State_Bus.INTO_STATION)) {
				return false;
			}
			break;
		}
		return true;
	}
}
