/*
 * Works out which way an empty bus is running on its route (up line or down line), using the
 * on-line percentages and angles held in an AutoReportStation, and decides when that direction may
 * change. Calculation is the entry point: it gets a fresh reading from DirectionMath, adopts it at
 * once when no direction is held yet, and otherwise hands any disagreement to
 * IntelligentCalculation. That method switches at once inside a turning area found by
 * Steeringcondition from the track-point queue; elsewhere it switches only after repeated readings
 * add up enough distance. The direction, the reading count and the summed distance persist between
 * calls. Each switch also resets the station's stop index and run state.
 */
package com.bralevel.util.auto;

import java.util.List;

import com.bralevel.util.auto.State_enum.Running_Distance;

import bralevel.bus.report.auto.AutoReportStation;

/**空车运行方向计算
 */
public class UpDownCalculation {
    
    /**
     * Starting at UNKNOWN makes the first Calculation take the first known reading as the
     * direction without any counting.
     */
    public UpDownCalculation(){
        pRunDistantion   =   State_enum.Running_Distance.UNKNOWN;
    }
    
    /**
     * Held direction, written by Calculation and IntelligentCalculation; DirectionMath also reads
     * it, so its adjustment branches depend on the previous result.
     */
    public  State_enum.Running_Distance pRunDistantion;//运行方向

    public Boolean       getpEffective() {
		return pEffective;
	}

	public void setpEffective(Boolean pEffective) {
		this.pEffective = pEffective;
	}

	/**
	 * Set at the start of every Calculation call; IntelligentCalculation reads this stored value,
	 * so when called on its own it uses the reading from the last Calculation.
	 */
	private  State_enum.Running_Distance pDirectionReading;//开机上去走向判断
    
    /**
     * Counts disagreeing known readings outside a turning area; it returns to 0 when a reading
     * agrees or the direction switches.
     */
    private  int     pNumber = 0;//记录运行距离的次数
    private Boolean   pEffective = false;//是否有效调整
    /**
     * Sum of run distances from the line named by each of those disagreeing readings.
     */
    private double  padddistance;//多点运行距离累加结果
    private State_enum.Running_Distance p_oldDir    =   State_enum.Running_Distance.UNKNOWN;
    
    
    /**
     * @description 方向计算接口
     */
    public   Boolean   Calculation(AutoReportStation vAlgorithmClass){
                
        // The result is false only when no direction is held and the reading is UNKNOWN; once a
        // direction exists every call returns true.
        pEffective       =      false;
        
        
        pDirectionReading      =     DirectionMath(vAlgorithmClass);
        
        
        if(pRunDistantion    ==   Running_Distance.UNKNOWN){
            if(pDirectionReading   !=   Running_Distance.UNKNOWN){
                pRunDistantion   =   pDirectionReading;
                pEffective       =   true;
            }
        }else{
            //判断行驶方向是否正常
            if(pRunDistantion!=pDirectionReading){
                //智能方向判断
                IntelligentCalculation(vAlgorithmClass);
                // Set to true even when IntelligentCalculation changed nothing, because its return
                // value is ignored here.
                pEffective       =   true;
            }else{
                //方向持续为正
                pEffective       =   true;
                // An agreeing reading discards the evidence collected so far, so a switch outside
                // a turning area needs a run of disagreeing readings with no agreeing reading in
                // between.
                pNumber          =   0;
                padddistance     =   0;
            }
        }
        
        return  pEffective;
    }
    
    /**
     * 根据上下行线路的在线比例及角度判断当前运行方向
     * @param vAlgorithmClass
     * @return 判断出的运行方向，无法判断时为UNKNOWN
     */
    private   Running_Distance   DirectionMath(AutoReportStation vAlgorithmClass){
        Running_Distance   mRunningdirection = Running_Distance.UNKNOWN;
        // Both lines are near the fix, so two angle tests must exceed 90. Then the line with the
        // smaller angle wins. Example: up angle 20 and down angle 160 differ by 140, so if the
        // route-angle test also passes the reading is up.
        if( (vAlgorithmClass.pOnLineCalculation.getpUpOnlinePercentage()>0) &&
                (vAlgorithmClass.pOnLineCalculation.getpDownLinePercentage()>0)   ){   //两线路都出现在定位点的合理范围内
            if(
                    (CommonGpscount.angleCount(vAlgorithmClass.pUpLineCalculation.pPointToRouteResult.pAngle,
                            vAlgorithmClass.pDownLineCalculation.pPointToRouteResult.pAngle)>90) &&
                            (Math.abs(vAlgorithmClass.pUpLineCalculation.getpAngle()-
                                    vAlgorithmClass.pDownLineCalculation.getpAngle())>90)
                    ){
                if(vAlgorithmClass.pUpLineCalculation.getpAngle()<vAlgorithmClass.pDownLineCalculation.getpAngle()){
                    mRunningdirection = Running_Distance.up;
                }else{
                    mRunningdirection = Running_Distance.down;
                    
                }
                
            }
            
            
        }else if(vAlgorithmClass.pOnLineCalculation.getpUpOnlinePercentage()>0.5){  //计算上行在合理范围内
            // A down percentage below -1 settles on up directly. Otherwise up is returned only
            // when the held direction is down, both angle tests pass and the up angle is under 90.
            if(vAlgorithmClass.pOnLineCalculation.getpDownLinePercentage()<-1){
                mRunningdirection   =   Running_Distance.up;
            }else if(    pRunDistantion  ==  Running_Distance.down    &&
                    Math.abs(vAlgorithmClass.pUpLineCalculation.getpAngle() -
                            vAlgorithmClass.pDownLineCalculation.getpAngle())> 90   &&
                    (CommonGpscount.angleCount(vAlgorithmClass.pUpLineCalculation.pPointToRouteResult.pAngle,
                            vAlgorithmClass.pDownLineCalculation.pPointToRouteResult.pAngle)>90) &&
                    vAlgorithmClass.pUpLineCalculation.getpAngle()<90
                    ){
                //上次为下行，并且到达某些条件时，会调整为上行
                mRunningdirection   =   Running_Distance.up;
            }
            
        }else if(vAlgorithmClass.pOnLineCalculation.getpDownLinePercentage()>0.5){  //计算下行在合理范围内
            // Mirror of the up branch, with the up and down roles swapped.
            if(vAlgorithmClass.pOnLineCalculation.getpUpOnlinePercentage()<-1){
                mRunningdirection   =   Running_Distance.down;
            }else if(   pRunDistantion  ==  Running_Distance.up    &&
                    Math.abs(vAlgorithmClass.pUpLineCalculation.getpAngle() -
                            vAlgorithmClass.pDownLineCalculation.getpAngle())>90   &&
                    (CommonGpscount.angleCount(vAlgorithmClass.pUpLineCalculation.pPointToRouteResult.pAngle,
                            vAlgorithmClass.pDownLineCalculation.pPointToRouteResult.pAngle)> 90) &&
                    vAlgorithmClass.pDownLineCalculation.getpAngle()<90
                    ){
                //上次为上行，并且到达某些条件时，会调整为下行
                mRunningdirection   =   Running_Distance.down;
            }
        }
        // UNKNOWN when no branch matched, which Calculation treats as a disagreement once a
        // direction is held.
        return  mRunningdirection;
    }
    
    
    /**
     * 方向与上次不一致时的智能方向判断
     * @param vAlgorithmClass
     * @return 是否进行了方向处理
     */
    public   Boolean  IntelligentCalculation(AutoReportStation vAlgorithmClass){
        // Reports whether a known reading or a turn condition was handled, not only whether the
        // direction actually changed.
        Boolean    mReturn       =    false;
        
        //是否在转向区域
        if(Steeringcondition(vAlgorithmClass)){
            //在转向区域判断一次方向即可判断
            if (pDirectionReading != Running_Distance.UNKNOWN) {
                // Inside a turning area one known reading is enough. The direction, counters,
                // track queue, stop index and run state are all reset together.
                pRunDistantion   =   pDirectionReading;
                mReturn          =   true;
                pNumber          =   0;
                padddistance  =  0;
                // Emptying the queue also keeps Steeringcondition false until more than 10 points
                // have built up again.
                vAlgorithmClass.getpQuee().clear();                  //清除运行轨迹点缓存
                vAlgorithmClass.pIndexCalculation.setpIndex(-1);     //站点索引复位
                vAlgorithmClass.pCarRunStateCalculation.setpRunState(State_enum.State_Bus.UNKNOWN); //车辆行驶状态复位                                    
            }else{
                //在转向区域，但是没有正在的方向
                // 当前为上行，到达下行转向判断
                switch(pRunDistantion){
                case up:
                    // With no usable reading, a held up direction flips to down once the down line
                    // shows more than 0.1 on-line, its angle is under 90 and the route angles
                    // differ by over 90.
                    if ((vAlgorithmClass.pOnLineCalculation.getpDownLinePercentage()>0.1) &&
                            (vAlgorithmClass.pDownLineCalculation.getpAngle()<90) &&
                            (CommonGpscount.angleCount(vAlgorithmClass.pUpLineCalculation.pPointToRouteResult.pAngle,
                                    vAlgorithmClass.pDownLineCalculation.pPointToRouteResult.pAngle)> 90) ) {
                        pRunDistantion = Running_Distance.down;
                        mReturn = true;
                        pNumber = 0;
                        padddistance = 0;
                        vAlgorithmClass.getpQuee().clear(); //清除运行轨迹点缓存
                        vAlgorithmClass.pIndexCalculation.setpIndex(-1); //站点索引复位
                        vAlgorithmClass.pCarRunStateCalculation.setpRunState(State_enum.State_Bus.UNKNOWN); //车辆行驶状态复位
                    }
                    break;
                    
                // Same test with the roles swapped, flipping a held down direction to up.
                case down:
                    // 当前为下行，到达上行转向判断
                    if ((vAlgorithmClass.pOnLineCalculation.getpUpOnlinePercentage()>0.1) &&
                            (vAlgorithmClass.pUpLineCalculation.getpAngle()<90) &&
                            (CommonGpscount.angleCount(vAlgorithmClass.pUpLineCalculation.pPointToRouteResult.pAngle,
                                    vAlgorithmClass.pDownLineCalculation.pPointToRouteResult.pAngle)> 90) ) {
                        pRunDistantion = Running_Distance.up;
                        mReturn = true;
                        pNumber = 0;
                        padddistance = 0;
                        vAlgorithmClass.getpQuee().clear(); //清除运行轨迹点缓存
                        vAlgorithmClass.pIndexCalculation.setpIndex(-1); //站点索引复位
                        vAlgorithmClass.pCarRunStateCalculation.setpRunState(State_enum.State_Bus.UNKNOWN); //车辆行驶状态复位
                    }
                    break;
                    
                default:
                    break;
                }
            }
            
        }else{
            //不在转向区域，判断运行依据方向判断距离判断方向改变
            if (pDirectionReading != Running_Distance.UNKNOWN) {
                // Distance is taken from the line the reading points to, not from the held
                // direction.
                switch(pDirectionReading){
                case up:
                    padddistance = padddistance + vAlgorithmClass.pUpLineCalculation.getpRunDistance();
                    break;
                    
                case down:
                    padddistance = padddistance + vAlgorithmClass.pDownLineCalculation.getpRunDistance();
                    break;
                    
                default:
                    break;
                }
                pNumber = pNumber + 1;
                // Needs at least six readings and more than 20 of summed distance. Example: six
                // readings of 4 give pNumber 6 and 24, so the direction switches; five readings of
                // 5 give 25 but pNumber is only 5, so it waits.
                if(pNumber>5 && padddistance > 20 )//满足5次 且距离大于20，方向改变写入
                {
                    // Unlike a switch in a turning area, this path leaves the track queue intact.
                    pRunDistantion = pDirectionReading;
                    pNumber = 0;
                    padddistance = 0;
                    vAlgorithmClass.pIndexCalculation.setpIndex(-1); //站点索引复位
                    vAlgorithmClass.pCarRunStateCalculation.setpRunState(State_enum.State_Bus.UNKNOWN); //车辆行驶状态复位
                    
                }
                // True for any known reading, whether or not the threshold was reached.
                mReturn = true;
            }
        }
        
        return  mReturn;
    }
    
    
    /**
     * 根据轨迹点缓存判断是否处于转向（掉头）区域
     * @param vAlgorithmClass
     * @return 是否在转向区域
     */
    private   boolean  Steeringcondition(AutoReportStation vAlgorithmClass){
        // Largest change in degrees allowed between consecutive segment bearings for a stretch to
        // count as straight.
        double mLimit   =   10;
        boolean mReturn =   false;
        List<TrackPointStruct> mTrackPointList = vAlgorithmClass.getpQuee();
        double[] mTemp = new double[4];
        // More than 10 points are needed so that the last four segments and at least one earlier
        // window both exist.
        if(mTrackPointList.size()>10){
            // mTemp holds the bearings of the newest four segments, newest first, which angleMean
            // treats as degrees.
            mTemp[0] = CommonGpscount.GPS2d(mTrackPointList.get(mTrackPointList.size()-2).getLatitude(), mTrackPointList.get(mTrackPointList.size()-2).getLongitude(), mTrackPointList.get(mTrackPointList.size()-1).getLatitude(), mTrackPointList.get(mTrackPointList.size()-1).getLongitude());
            mTemp[1] = CommonGpscount.GPS2d(mTrackPointList.get(mTrackPointList.size()-3).getLatitude(), mTrackPointList.get(mTrackPointList.size()-3).getLongitude(), mTrackPointList.get(mTrackPointList.size()-2).getLatitude(), mTrackPointList.get(mTrackPointList.size()-2).getLongitude());
            mTemp[2] = CommonGpscount.GPS2d(mTrackPointList.get(mTrackPointList.size()-4).getLatitude(), mTrackPointList.get(mTrackPointList.size()-4).getLongitude(), mTrackPointList.get(mTrackPointList.size()-3).getLatitude(), mTrackPointList.get(mTrackPointList.size()-3).getLongitude());
            mTemp[3] = CommonGpscount.GPS2d(mTrackPointList.get(mTrackPointList.size()-5).getLatitude(), mTrackPointList.get(mTrackPointList.size()-5).getLongitude(), mTrackPointList.get(mTrackPointList.size()-4).getLatitude(), mTrackPointList.get(mTrackPointList.size()-4).getLongitude());
            
            //转向开始条件
            if(    (CommonGpscount.angleCount(mTemp[0], mTemp[1])<mLimit) &&
                    (CommonGpscount.angleCount(mTemp[1], mTemp[2])<mLimit) &&
                    (CommonGpscount.angleCount(mTemp[2], mTemp[3])<mLimit)        ){
                // Mean heading of the current straight stretch.
                double mTempA = angleMean(mTemp);
                // Slides a four-segment window from the oldest point. i stops at size-6, so the
                // last window ends one point short of the newest and can overlap the current
                // stretch.
                for(int i=0;i<mTrackPointList.size() -5;i++){
                    mTemp[0]    =    CommonGpscount.GPS2d(mTrackPointList.get(i).getLatitude(), mTrackPointList.get(i).getLongitude(), mTrackPointList.get(i+1).getLatitude(), mTrackPointList.get(i+1).getLongitude());
                    mTemp[1]    =    CommonGpscount.GPS2d(mTrackPointList.get(i+1).getLatitude(), mTrackPointList.get(i+1).getLongitude(), mTrackPointList.get(i+2).getLatitude(), mTrackPointList.get(i+2).getLongitude());
                    mTemp[2]    =    CommonGpscount.GPS2d(mTrackPointList.get(i+2).getLatitude(), mTrackPointList.get(i+2).getLongitude(), mTrackPointList.get(i+3).getLatitude(), mTrackPointList.get(i+3).getLongitude());
                    mTemp[3]    =    CommonGpscount.GPS2d(mTrackPointList.get(i+3).getLatitude(), mTrackPointList.get(i+3).getLongitude(), mTrackPointList.get(i+4).getLatitude(), mTrackPointList.get(i+4).getLongitude());
                    
                    //转向开始条件
                    if((CommonGpscount.angleCount(mTemp[0], mTemp[1])<mLimit) &&
                            (CommonGpscount.angleCount(mTemp[1], mTemp[2])<mLimit) &&
                            (CommonGpscount.angleCount(mTemp[2], mTemp[3])<mLimit)      ){
                        double mTempB = angleMean(mTemp);
                        // An earlier straight stretch heading more than 145 degrees away from the
                        // current one means the bus has turned back within the buffered track. The
                        // first match ends the search.
                        if (CommonGpscount.angleCount(mTempA, mTempB) > 145) {
                            mReturn = true;
                            break;
                        }
                    }
                }
            }
        }
        return     mReturn;
    }
    
    
    /**
     * 求一组角度（度）的平均方向，结果范围0~360
     * @param vList
     * @return
     */
    private  double   angleMean(double[] vList){
        // Circular mean computed from sines and cosines, so 350 and 10 average to 0 instead of
        // 180: the sines cancel and the cosine sum is positive.
        double  mTemp = 0;
        double  sinSum = 0;
        double  cosSum = 0;
        for(int i=0;i<vList.length;i++){
            sinSum+=Math.sin(vList[i]*Math.PI/180);
            cosSum+=Math.cos(vList[i]*Math.PI/180);
        }
        sinSum  =   sinSum/vList.length;
        cosSum  =   cosSum/vList.length;
        mTemp   =   Math.atan2(sinSum, cosSum);
        mTemp   =   mTemp*180/Math.PI;
        // atan2 returns -180 to 180, so negative results are shifted into 0 to 360.
        if(mTemp<0){
            mTemp =  360+mTemp;
        }
        return  mTemp;
    }
}
