/*
 * Runs the library end to end from two CSV files. It builds an AutoReportStation whose listener
 * prints every callback, loads the up and down station lists from the line file, then feeds each
 * track row as a GPS point in file order. The paths come from the line and track system
 * properties, defaulting to files under example. Nothing is asserted; the printed lines are the
 * output.
 */
package bralevel.bus.report.auto;

import com.bralevel.file.dao.StationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's start: does the terminal app's part. Loads the up (0) and down (1) stations of the
 * line file, feeds each fix of the track file, and prints every listener call.
 * mvn -q test -Dtest=AutoReportExample [-Dline=FILE] [-Dtrack=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class AutoReportExample {

    @Test
    public void run() throws IOException {
        AutoReportStation mAutoReportStation = new AutoReportStation(new IAutoReportListener() {
            @Override
            public void inOutStation(int upDownState, int stationType, int inOutState,
                                     StationDao upStation, StationDao downStation) {
                System.out.println("direction " + upDownState + ", type " + stationType
                        + ", state " + inOutState + ": " + upStation.getName()
                        + " -> " + downStation.getName());
            }

            @Override
            public void exceptionInfo(int code, String info) {
                System.out.println("state " + code + ": " + info);
            }

            @Override
            public void switchUpDownNotify(int upDown) {
                System.out.println("switched to " + upDown);
            }
        });

        // 线路文件：每行一个站点 upDown,name,latitude,longitude
        List<StationDao> mUp = new ArrayList<StationDao>();
        List<StationDao> mDown = new ArrayList<StationDao>();
        // The whole file is read at once; a header row would make parseDouble throw, so the file
        // must hold data rows only.
        for (String mLine : Files.readAllLines(Paths.get(System.getProperty("line", "example/line.csv")))) {
            String[] mValues = mLine.split(",");
            // Rows with fewer than four fields, such as blank lines, are skipped.
            if (mValues.length < 4) {
                continue;
            }
            // The first field chooses the list: 0 goes to up, any other value goes to down.
            StationDao mStation = new StationDao();
            mStation.setName(mValues[1].trim());
            mStation.setLatitude(Double.parseDouble(mValues[2].trim()));
            mStation.setLongitude(Double.parseDouble(mValues[3].trim()));
            (mValues[0].trim().equals("0") ? mUp : mDown).add(mStation);
        }
        mAutoReportStation.setStations(true, 0, mUp);
        mAutoReportStation.setStations(true, 1, mDown);

        // 轨迹文件：每行一个定位点 latitude,longitude
        long mTime = 0;
        for (String mLine : Files.readAllLines(Paths.get(System.getProperty("track", "example/track.csv")))) {
            String[] mValues = mLine.split(",");
            if (mValues.length < 2) {
                continue;
            }
            // Each row holds latitude then longitude, while setGpsInfo takes longitude first, as
            // the station test's fix helper also passes them; the time rises by one per row,
            // starting at 1.
            mAutoReportStation.setGpsInfo(1, Double.parseDouble(mValues[1].trim()),
                    Double.parseDouble(mValues[0].trim()), 0, 0, ++mTime);
        }
    }
}
