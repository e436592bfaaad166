/*
 * Turns GPS fixes into station arrival and departure reports for a route with an up list and a
 * down list. setGpsInfo does nothing until both station lists are non-empty; it then resets state
 * once and, while reporting is on, passes each fix to AlgorithmHandle. That method filters the fix
 * into a bounded queue and runs loop, direction, index and run-state stages in order, each gated
 * on the previous one returning true. The calculators receive this object itself, and a fix that
 * passes every stage reaches the listener as integer codes plus station records.
 */
package bralevel.bus.report.auto;

import android.util.Log;

import com.bralevel.file.dao.StationDao;
import com.bralevel.util.auto.CommonGpscount;
import com.bralevel.util.auto.IndexCalculation;
import com.bralevel.util.auto.Intelligent;
import com.bralevel.util.auto.IntelligentLine;
import com.bralevel.util.auto.JsonLinePoints;
import com.bralevel.util.auto.LineCalculation;
import com.bralevel.util.auto.OnLineCalculation;
import com.bralevel.util.auto.State_enum;
import com.bralevel.util.auto.TrackPointStruct;
import com.bralevel.util.auto.UpDownCalculation;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能：后台自动报站填报
 *
 */
public class AutoReportStation implements IAutoReportStation {
    private static String TAG = "AutoReportStation";

    private static boolean logo = false;

    /**
     * Returns a fixed 25 on every call, with no backing field, so it cannot be changed at runtime;
     * getpOutdiscen works the same way with 35.
     */
    public int getpIndiscen() {
        return 25;
    }

    public int getpOutdiscen() {
        return 35;
    }

    /** * 保存所有接受到得数据 */
    private LinkedList<TrackPointStruct> pQuee;

    public String getpCurrenName() {
        return pCurrenName;
    }

    public void setpCurrenName(String pCurrenName) {
        this.pCurrenName = pCurrenName;
    }

    /**
     * 向后台发送数据，包括上行，下行，环行 和 单次是否循环 发送开关 当前站点名称 站点位置 车辆状态
     */
    private IAutoReportListener mStateInterfaceListener = null;
    // 当前站点名称
    private String pCurrenName;

    public LinkedList<TrackPointStruct> getpQuee() {
        return pQuee;
    }

    public void setpQuee(LinkedList<TrackPointStruct> pQuee) {
        this.pQuee = pQuee;

    }

    // 循环线路的误差范围到起点的距离，以m为单位
    public int plineRange = 100;

    /**
     * 上行线路计算类
     */
    public LineCalculation pUpLineCalculation;

    /**
     * 下行线路计算类
     */
    public LineCalculation pDownLineCalculation;

    /**
     * 自由线路参数
     */
    private Intelligent pIntelligent;

    /**
     * 环行线路计算类
     */
    public OnLineCalculation pOnLineCalculation;

    /**
     * 上下行计算类
     */
    public UpDownCalculation pUpDownCalculation;

    /**
     * 站点计算类
     */
    public IndexCalculation pIndexCalculation;

    /**
     * 站点状态计算类
     */
    public CarRunStateCalculation pCarRunStateCalculation;
    /**
     * 算法是否已初始化
     */
    private Boolean pAlready = false;
    /**
     * Set by onOffAutoReport and true from construction; when false, setGpsInfo still stores the
     * fix but skips AlgorithmHandle.
     */
    private Boolean offON = true;
    /**
     * 相邻两点 最小的距离
     */
    private float pRunDistanceValue = 1;
    /**
     * 当前点是否有效
     */
    private Boolean pEffective = false;
    /**
     * Reference point for the distance filter, starting at 0,0; a fix 100000 or more from it only
     * moves the reference and is not queued.
     */
    private double pPreviousLat = 0;
    private double pPreviousLng = 0;
    /**
     * One instance reused for every fix, so LocalAlgorithm queues a fresh copy; queuing this
     * object would let the next fix overwrite entries already stored.
     */
    private TrackPointStruct pTrackPointStruct;

    /**
     * The listener may be null; SendOnInOutStation and queryState check for it before each
     * callback.
     */
    public AutoReportStation(IAutoReportListener vStateInterfaceListener) {
        mStateInterfaceListener = vStateInterfaceListener;

        pUpLineCalculation = new LineCalculation();
        pDownLineCalculation = new LineCalculation();
        pIntelligent = new Intelligent();
        pQuee = new LinkedList<TrackPointStruct>();
        pOnLineCalculation = new OnLineCalculation();
        pUpDownCalculation = new UpDownCalculation();
        pIndexCalculation = new IndexCalculation();
        pCarRunStateCalculation = new CarRunStateCalculation();
        pTrackPointStruct = new TrackPointStruct();

        pAlready = false;
        offON = true;
    }

    /**
     * 相对于上一点的 本地数据处理
     * @param vTrackPointStruct
     */
    private Boolean LocalAlgorithm(TrackPointStruct vTrackPointStruct) {
        // Cleared first so a rejected fix returns false even if the previous fix was accepted.
        pEffective = false;

        double mDistance = CommonGpscount.Distance(pPreviousLat, pPreviousLng,
                vTrackPointStruct.getLatitude(),
                vTrackPointStruct.getLongitude());

        // A rejected short step leaves the reference unchanged, so slow movement adds up: with
        // fixes 0.6 apart, the second is 0.6 away and dropped, and the third is 1.2 from the same
        // reference and accepted.
        if (mDistance > pRunDistanceValue && mDistance < 100000) {
            pPreviousLat = vTrackPointStruct.getLatitude();
            pPreviousLng = vTrackPointStruct.getLongitude();
            /** 队列最多保留约30个点 **/
            if (pQuee.size() > 30) {
                pQuee.removeFirst();
            }
            TrackPointStruct mTrackPointStruct = new TrackPointStruct();
            mTrackPointStruct.setLongitude(vTrackPointStruct.getLongitude());
            mTrackPointStruct.setLatitude(vTrackPointStruct.getLatitude());
            mTrackPointStruct.setTime(vTrackPointStruct.getTime());

            /** 将数据放在最后，先进先出 **/
            pQuee.addLast(mTrackPointStruct);
            pEffective = true;

        } else if (mDistance >= 100000) {
            pPreviousLat = vTrackPointStruct.getLatitude();
            pPreviousLng = vTrackPointStruct.getLongitude();
        }
        return pEffective;

    }

    /**
     * 设置自由线路。
     * @param vIntelligentLine
     */
    public void SetIntelligentLineData(IntelligentLine vIntelligentLine) {
        // A null line keeps the current one, but the recorded points are still cleared and the
        // change flag is still set.
        if (vIntelligentLine != null) {
            pIntelligent.SetCurrentLine(vIntelligentLine);
        }
        /** 清空记录的点 **/
        pIntelligent.pIntelligentLineRecord.getPointList().clear();
        pIntelligent.pRecordChanged = true;

    }


    @Override
    public void setGpsInfo(int postionState, double longitude, double latitude,
                           float speed, int direction, long time) {
        // Both directions must have stations loaded through setStations; until then every fix is
        // dropped. postionState, speed and direction are not used.
        if (pUpLineCalculation.pJsonLinePoints.getStateDaolist().size() > 0
                && pDownLineCalculation.pJsonLinePoints.getStateDaolist()
                .size() > 0) {
            pTrackPointStruct.setLongitude(longitude);
            pTrackPointStruct.setLatitude(latitude);
            pTrackPointStruct.setTime(time);
            // pAlready is set false only in the constructor, so this reset runs on the first
            // usable fix only.
            if (!pAlready) {
                pQuee.clear();
                pCurrenName = "";
                pAlready = true;
                StartAlgorithm(null);
            }
            if (offON) {

                AlgorithmHandle(pTrackPointStruct);
            }
        }

    }

    /**
     *
     *
     * 启动算法
     *
     * @param vTrackPointStruct
     */
    private void StartAlgorithm(TrackPointStruct vTrackPointStruct) {
        pCurrenName = "";
        pQuee.clear();
        // -1 means no station matched yet, so the index and run-state stages start from scratch.
        pIndexCalculation.setpIndex(-1);// [开机以后初始为-1]
        pCarRunStateCalculation.getpCurrentState().setpIndex(-1);// [开机以后初始为-1]
        pCarRunStateCalculation
                .setpRunState(State_enum.State_Bus.UNKNOWN);
    }

    /**
     *
     *
     * 算法
     *
     * @param vTrackPointStruct
     */
    private void AlgorithmHandle(TrackPointStruct vTrackPointStruct) {
        /**
         * 上行处理 该动作要用来获取数据
         */
        pUpLineCalculation.TrackPointCalculation(vTrackPointStruct);
        /**
         * 下行算法
         */
        pDownLineCalculation.TrackPointCalculation(vTrackPointStruct);
        /**
         * 采集去掉起点死点之后两个站点坐标和确定环行最大范围
         */

        if (LocalAlgorithm(vTrackPointStruct)) {

            // Each stage runs only if the one before it returned true, and the calculators read
            // the shared queue and fields through this.
            if (pOnLineCalculation.CalculationPercentage(this)) {

                /**
                 * 判断上下行
                 */
                if (pUpDownCalculation.Calculation(this)) {
                    /**
                     * 计算索引index
                     */
                    if (pIndexCalculation.Calculation(this)) {
                        /**
                         * 车辆进出站状态计算类对象
                         */
                        if (pCarRunStateCalculation.Calculation(this)) {

                            // The next station is the current index plus one; at the last station,
                            // e.g. index 9 of 10, index 10 is out of range and SendOnInOutStation
                            // keeps an empty record for it.
                            SendOnInOutStation(
                                    pUpDownCalculation.pRunDistantion
                                            .toString(),
                                    pIndexCalculation.getPstationMedo(),
                                    pCarRunStateCalculation.getpRunState(),
                                    pIndexCalculation.getpIndex(),
                                    pIndexCalculation.getpIndex() + 1);

                            Log.i(
                                    "Test",
                                    "发送信息："
                                            + pUpDownCalculation.pRunDistantion
                                            .toString()
                                            + ","
                                            + pIndexCalculation
                                            .getPstationMedo()
                                            + ","
                                            + pCarRunStateCalculation
                                            .getpRunState() + ","
                                            + pIndexCalculation.getpIndex()
                                            + ","
                                            + (pIndexCalculation.getpIndex() + 1));
                        }

                    }

                }

            }

        }

    }

    /**
     *
     *
     * 发送数据
     *
     * @param upDownState
     *            上下行状态
     * @param stationType
     *            站点类型
     * @param inOutState
     *            进出站状态
     * @param station
     *            当前站点索引
     * @param nextstation
     *            下一站点索引
     */
    private void SendOnInOutStation(String upDownState, int stationType,
                                    State_enum.State_Bus inOutState, int station,
                                    int nextstation) {

        // Empty defaults mean the listener always receives non-null records, even for a loop
        // direction or an index past the list end.
        StationDao mStation = new StationDao();
        StationDao mNextStation = new StationDao();

        int mupDownState = 0;

        // Maps the direction text to a code: "up" to 0, "down" to 1 and "环行" to 2. For a loop, and
        // for any other text, both records stay empty; other text also keeps code 0, the same code
        // as up.
        switch (upDownState) {
            case "up": {

                mupDownState = 0;

                if (station < pUpLineCalculation.pJsonLinePoints.getStateDaolist().size()) {
                    mStation = pUpLineCalculation.pJsonLinePoints.getStateDaolist().get(
                            station);
                }

                if (nextstation < pUpLineCalculation.pJsonLinePoints
                        .getStateDaolist().size()) {
                    mNextStation = pUpLineCalculation.pJsonLinePoints
                            .getStateDaolist().get(nextstation);
                }

            }
            break;
            case "down": {

                mupDownState = 1;

                if (station < pDownLineCalculation.pJsonLinePoints
                        .getStateDaolist().size()) {
                    mStation = pDownLineCalculation.pJsonLinePoints
                            .getStateDaolist().get(station);
                }

                if (nextstation < pDownLineCalculation.pJsonLinePoints
                        .getStateDaolist().size()) {
                    mNextStation = pDownLineCalculation.pJsonLinePoints
                            .getStateDaolist().get(nextstation);
                }

            }
            break;
            case "环行": {
                mupDownState = 2;
            }
            break;
            default: {

            }
            break;
        }
        int minOutState = 0;

        // Codes are 0 for entering, 1 for at the station and 2 for leaving; any other state also
        // gives 0, the same code as entering.
        switch (inOutState) {
            case INTO_STATION: {
                minOutState = 0;
            }
            break;
            case RECEIVE_STATION: {
                minOutState = 1;
            }
            break;
            case OUT_STATION: {
                minOutState = 2;
            }
            break;
            default: {

            }
            break;
        }

        if (mStateInterfaceListener != null) {
            mStateInterfaceListener.inOutStation(mupDownState, stationType,
                    minOutState, mStation, mNextStation);
        }

    }

    public Intelligent getIntelligent() {
        return pIntelligent;
    }

    public void setIntelligent(Intelligent intelligent) {
        pIntelligent = intelligent;
    }

    /**
     *
     *
     * 打开关闭自动报站
     *
     */
    @Override
    public void onOffAutoReport(int state) {

        // Values other than 0 and 1 leave the flag unchanged.
        if (state == 0) {
            offON = false;
        } else if (state == 1) {
            offON = true;
        }

    }

    @Override
    public void queryState() {
        // 1:开启 0:关闭，与 onOffAutoReport 的取值相同
        if (mStateInterfaceListener != null) {
            // The reply goes through exceptionInfo with code 1 or 0, matching the flag.
            mStateInterfaceListener.exceptionInfo(offON ? 1 : 0,
                    offON ? "自动报站已开启" : "自动报站已关闭");
        }
    }

    @Override
    public void switchUpDown(int upDown) {
        // 0:上行 1：下行，其他值不改变
        if (upDown == 0) {
            // A manual override of the detected direction; other values return before anything is
            // reset or sent.
            pUpDownCalculation.pRunDistantion = State_enum.Running_Distance.up;
        } else if (upDown == 1) {
            pUpDownCalculation.pRunDistantion = State_enum.Running_Distance.down;
        } else {
            return;
        }
        // Resetting the index and run state makes the next accepted fix match a station on the new
        // direction's list and not on the old one.
        pIndexCalculation.setpIndex(-1); //站点索引复位
        pCarRunStateCalculation.setpRunState(State_enum.State_Bus.UNKNOWN); //车辆行驶状态复位
        if (mStateInterfaceListener != null) {
            mStateInterfaceListener.switchUpDownNotify(upDown);
        }
    }

    @Override
    public void setStations(boolean isCurrent, int upDown,
                            List<StationDao> stations) {
        // A null or empty list is ignored entirely; otherwise the queue is emptied whichever
        // direction is loaded.
        if (stations != null && stations.size() > 0) {
            // 清空队列
            pQuee.clear();
            // 设置上下行站点列表
            JsonLinePoints line = new JsonLinePoints();
            line.setStateDaolist(stations);

            // For an upDown other than 0 or 1 the queue has already been cleared but no line is
            // loaded.
            switch (upDown) {
                case 0: {
                    // 上行
                    pUpLineCalculation.SetLineData(line);
                }
                break;
                case 1: {
                    // 下行
                    pDownLineCalculation.SetLineData(line);
                }
                break;
                default: {

                }
                break;
            }
        }

    }

}
