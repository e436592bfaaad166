/*
 * Callbacks that receive station events as integer codes with current and next station records,
 * on/off status replies and direction-switch confirmations.
 */
package bralevel.bus.report.auto;

import com.bralevel.file.dao.StationDao;

/**
 * 功	能：后台自动报站，监听类
 *
 *
 */
public interface IAutoReportListener {
	void inOutStation(final int upDownState,final int stationType, final int inOutState,final StationDao upStation,final StationDao downStation);
	void exceptionInfo(final int code,final String info);
	void switchUpDownNotify(int upDown);
}
