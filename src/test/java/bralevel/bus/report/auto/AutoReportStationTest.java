/*
 * Checks the announcements AutoReportStation makes by recording every listener call as a string
 * and comparing the list with an expected sequence. Helpers build four-station lines from metre
 * offsets and feed GPS points every 12 m along a chosen latitude. Each test loads lines first and
 * then drives.
 */
package bralevel.bus.report.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralevel.file.dao.StationDao;
import com.bralevel.util.auto.State_enum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Drives AutoReportStation as the terminal's app does, on a straight east-west street: the up line
 * runs east along latitude 30, the down line runs back west some metres to the north. Stations are
 * mSpacing metres apart and fixes come every 12 m.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReportStationTest {
    /**
     * Converts metre offsets to degrees: 400 m east is 400 / JD, about 0.00389 degrees of
     * longitude.
     */
    private static final double JD = 102834.74258026089786013677476285; // metres per degree east
    private static final double WD = 111712.69150641055729984301412873; // metres per degree north

    /** direction,type,state,station,next for each announcement; other listener calls in words */
    private final List<String> mCalls = new ArrayList<String>();

    /**
     * This is a field so that a test can change it before loadLines; JUnit makes a new instance
     * for each test, so the change stays within that test.
     */
    private double mSpacing = 400;

    private final AutoReportStation mStation = new AutoReportStation(new IAutoReportListener() {
        @Override
        public void inOutStation(int upDownState, int stationType, int inOutState,
                                 StationDao upStation, StationDao downStation) {
            mCalls.add(upDownState + "," + stationType + "," + inOutState + ","
                    + upStation.getName() + "," + downStation.getName());
        }

        @Override
        public void exceptionInfo(int code, String info) {
            mCalls.add("state " + code);
        }

        @Override
        public void switchUpDownNotify(int upDown) {
            mCalls.add("switched " + upDown);
        }
    });

    /**
     * In the expected up run the first station is announced only with states 1 and 2, each later
     * station with 0, 1 and 2, and the last station has an empty next name.
     */
    private static final List<String> UP_DRIVE = Arrays.asList(
            "0,0,1,up0,up1", "0,0,2,up0,up1",
            "0,1,0,up1,up2", "0,1,1,up1,up2", "0,1,2,up1,up2",
            "0,2,0,up2,up3", "0,2,1,up2,up3", "0,2,2,up2,up3",
            "0,3,0,up3,", "0,3,1,up3,", "0,3,2,up3,");

    /** four stations named prefix0..prefix3 in running order, vNorth metres north of latitude 30 */
    private List<StationDao> line(String vPrefix, double vNorth, boolean vEastward) {
        List<StationDao> mLine = new ArrayList<StationDao>();
        for (int i = 0; i < 4; i++) {
            StationDao mStationDao = new StationDao();
            mStationDao.setName(vPrefix + i);
            mStationDao.setLatitude(30 + vNorth / WD);
            // Eastward lines put station i at i spacings east and westward lines reverse that, so
            // with 400 m spacing down0 sits 1200 m east and down3 sits at 0.
            mStationDao.setLongitude(120 + (vEastward ? i : 3 - i) * mSpacing / JD);
            mLine.add(mStationDao);
        }
        return mLine;
    }

    private void loadLines(double vDownNorth) {
        mStation.setStations(true, 0, line("up", 0, true));
        mStation.setStations(true, 1, line("down", vDownNorth, false));
    }

    /** fixes every 12 m at vNorth metres north, from vFrom to vTo metres east of the first up station */
    private void drive(double vNorth, double vFrom, double vTo) {
        double mStep = vTo > vFrom ? 12 : -12;
        // The end is reached only when it falls on a step: from -36 to 1300 the last point lands
        // at 1296 m.
        for (double mEast = vFrom; mStep > 0 ? mEast <= vTo : mEast >= vTo; mEast += mStep) {
            fix(vNorth, mEast);
        }
    }

    private void fix(double vNorth, double vEast) {
        // setGpsInfo takes longitude before latitude here, and every point carries time 0.
        mStation.setGpsInfo(1, 120 + vEast / JD, 30 + vNorth / WD, 0, 0, 0);
    }

    @Test
    public void driveAlongUpLineAnnouncesEveryStationInOrder() {
        loadLines(20);
        // The down line lies 20 m north, so both lines stay close to the points.
        drive(0, -36, 1300);
        assertEquals(UP_DRIVE, mCalls);
    }

    @Test
    public void stationsCloserThanTheTurnOfTheIndexAreEachReached() {
        // the index moves to the next station 65 m past the last, already inside its 25 m radius
        mSpacing = 90;
        loadLines(20);
        // 370 m takes the vehicle 100 m past the last station, which sits at 270 m.
        drive(0, -36, 370);
        assertEquals(Arrays.asList(
                "0,0,1,up0,up1", "0,0,2,up0,up1", "0,1,1,up1,up2", "0,1,2,up1,up2",
                "0,2,1,up2,up3", "0,2,2,up2,up3", "0,3,1,up3,", "0,3,2,up3,"), mCalls);
    }

    @Test
    public void driveAlongDownLineFarFromUpLineAnnouncesDownStations() {
        // The down line lies 500 m north, ten times the 50 m range OnLineCalculation scores
        // against.
        loadLines(500);
        // Runs west from 36 m past down0 at 1200 m; the last point lands at -96 m.
        drive(500, 1236, -100);
        assertEquals(Arrays.asList(
                "1,0,1,down0,down1", "1,0,2,down0,down1",
                "1,1,0,down1,down2", "1,1,1,down1,down2", "1,1,2,down1,down2",
                "1,2,0,down2,down3", "1,2,1,down2,down3", "1,2,2,down2,down3",
                "1,3,0,down3,", "1,3,1,down3,", "1,3,2,down3,"), mCalls);
    }

    @Test
    public void uTurnAtTheEndSwitchesToDown() {
        loadLines(20);
        drive(0, -36, 1300);
        // Five points on a half circle of radius 10 m centred 10 m north of 1300 m east, turning
        // from the up line's latitude to the down line's; for example, k = 3 gives 10 m north and
        // 1310 m east.
        for (int k = 1; k < 6; k++) {
            fix(10 - 10 * Math.cos(Math.PI * k / 6), 1300 + 10 * Math.sin(Math.PI * k / 6));
        }
        // Then west along the down line past its end; the last point lands at -92 m.
        drive(20, 1300, -100);
        assertEquals(UP_DRIVE, mCalls.subList(0, UP_DRIVE.size()));
        // The first call after the up run is the down1 arrival, so no switch notice is recorded in
        // between and down0 is not announced.
        assertEquals("1,1,0,down1,down2", mCalls.get(UP_DRIVE.size()));
        assertEquals("1,3,2,down3,", mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void fixesWaitForBothLinesAndEmptyListsKeepTheLoadedLine() {
        mStation.setStations(true, 0, line("up", 0, true));
        // Neither null nor an empty down list lets the points produce any call.
        mStation.setStations(true, 1, null);
        mStation.setStations(true, 1, Collections.<StationDao>emptyList());
        drive(0, -36, 1300);
        assertTrue(mCalls.isEmpty());

        // Once down is loaded, null and an empty list for up keep the up line loaded earlier, and
        // a second drive from -36 m gives the full up run.
        mStation.setStations(true, 1, line("down", 20, false));
        mStation.setStations(true, 0, null);
        mStation.setStations(true, 0, new ArrayList<StationDao>());
        drive(0, -36, 1300);
        assertEquals(UP_DRIVE, mCalls);
    }

    @Test
    public void switchedOffReportsNothingUntilSwitchedOn() {
        loadLines(20);
        mStation.onOffAutoReport(0);
        // A code of 5 does not switch reporting on.
        mStation.onOffAutoReport(5);
        drive(0, -36, 500);
        assertTrue(mCalls.isEmpty());

        mStation.onOffAutoReport(1);
        // Resumes at 512 m, 20 m past the last point of the first drive at 492 m.
        drive(0, 512, 1300);
        assertEquals("0,3,2,up3,", mCalls.get(mCalls.size() - 1));
    }

    @Test
    public void queryStateTellsTheSwitchState() {
        mStation.onOffAutoReport(0);
        mStation.queryState();
        mStation.onOffAutoReport(1);
        mStation.queryState();
        // queryState reports the switch through exceptionInfo, with code 0 for off and 1 for on.
        assertEquals(Arrays.asList("state 0", "state 1"), mCalls);
    }

    @Test
    public void switchUpDownSetsTheDirectionAndNotifies() {
        mStation.switchUpDown(5);
        // An unknown code leaves the direction UNKNOWN and calls no listener.
        assertEquals(State_enum.Running_Distance.UNKNOWN, mStation.pUpDownCalculation.pRunDistantion);
        assertTrue(mCalls.isEmpty());

        mStation.switchUpDown(1);
        assertEquals(State_enum.Running_Distance.down, mStation.pUpDownCalculation.pRunDistantion);
        // A code of 1 sets down and notifies with that same code.
        assertEquals(Arrays.asList("switched 1"), mCalls);
    }
}
