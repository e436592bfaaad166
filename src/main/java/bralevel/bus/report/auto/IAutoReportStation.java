package bralevel.bus.report.auto;

import com.bralevel.file.dao.StationDao;

import java.util.List;

/**
 * 功   能：后台自动报站，归一化接口类
 *
 *
 */
public interface IAutoReportStation {
	/**
	 * 功能：设置GPS信息
	 * @param postionState 定位状态
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param direction 车头方向角
	 * @param time GPS时间
	 */
	void setGpsInfo(final int postionState,final double longitude,final double latitude,final float speed,final int direction,final long time);
	/**
	 * 功   能：自动报站开关接口
	 * @param  state  0:代表关闭，1:代表开启
	 */
	void onOffAutoReport(final int state);

	/**
	 * 功   能：查询开关状态
	 */
	void queryState();

	/**
	 * 功能：切换上下行接口
	 * @param upDown 0代表上行，1代表下行
	 */
	void switchUpDown(final int upDown);
    /**
     * 功  能：载入线路的站点信息
     * @param isCurrent  要设置的站点线路是否为当前的线路 True：是 False：不是
     * @param upDown 上行下行 0.上 1.下
     * @param stations 站点列表
     */
	void setStations(boolean isCurrent,int upDown,List<StationDao> stations);
	
}
