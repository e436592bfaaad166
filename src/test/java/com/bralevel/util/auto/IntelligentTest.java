/*
 * Checks how Intelligent records a free line and joins it to the current line. Helpers offer
 * points along latitude 30 at metre offsets converted with JD and WD, either as a run of fixed
 * steps or one at a time at a chosen heading. The tests pin the distance and turn thresholds for
 * keeping a point, and what RunEnd returns when the recorded line lies after, around or against
 * the current one.
 */
package com.bralevel.util.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bralevel.bus.report.auto.AutoReportStation;

import org.junit.Test;

import java.util.List;

public class IntelligentTest {
    private static final double JD = 102834.74258026089786013677476285; // metres per degree east
    private static final double WD = 111712.69150641055729984301412873; // metres per degree north

    private static TrackPointStruct point(double vLat, double vLng) {
        TrackPointStruct mPoint = new TrackPointStruct();
        mPoint.setLatitude(vLat);
        mPoint.setLongitude(vLng);
        return mPoint;
    }

    /** a line of points every vStep metres east along latitude 30, from vFrom to vTo metres */
    private static IntelligentLine eastward(Intelligent vIntelligent, double vFrom, double vTo, double vStep) {
        // Every point is offered, but the returned record holds only those TrackPointHandle kept.
        for (double mEast = vFrom; vStep > 0 ? mEast <= vTo : mEast >= vTo; mEast += vStep) {
            vIntelligent.TrackPointHandle(point(30, 120 + mEast / JD));
        }
        return vIntelligent.pIntelligentLineRecord;
    }

    /**
     * Offers a point vMetres from the last recorded one, at heading vHeading as CommonGpscount.GPS2d
     * measures it, and tells whether it was kept.
     */
    private static boolean offer(Intelligent vIntelligent, double vHeading, double vMetres) {
        List<IntelligentPointStruct> mPoints = vIntelligent.pIntelligentLineRecord.getPointList();
        // Offsets are measured from the last kept point, not from the last offered one.
        IntelligentPointStruct mLast = mPoints.get(mPoints.size() - 1);
        double mNorth = Math.cos(Math.toRadians(vHeading));
        double mEast = Math.sin(Math.toRadians(vHeading));
        // The degree offsets keep the heading's cos to sin ratio, as GPS2d measures headings from
        // degree differences, and the scale makes the length in metres equal vMetres: heading 90
        // moves vMetres / JD degrees east.
        double mScale = vMetres / Math.hypot(mNorth * WD, mEast * JD);
        int mSize = mPoints.size();
        vIntelligent.TrackPointHandle(point(mLast.getLatitude() + mNorth * mScale,
                mLast.getLongitude() + mEast * mScale));
        // This compares against the list fetched before the call, so it relies on the record
        // keeping the same list object.
        return mPoints.size() > mSize;
    }

    @Test
    public void runEndAppendsTheRecordedLineToTheCurrentOne() {
        AutoReportStation mAutoReportStation = new AutoReportStation(null);
        Intelligent mCurrent = new Intelligent();
        // Points are kept at 0, 100, 200 and 300 m, which makes 4.
        IntelligentLine mLine = eastward(mCurrent, 0, 300, 100);
        mAutoReportStation.SetIntelligentLineData(mLine);

        Intelligent mIntelligent = mAutoReportStation.getIntelligent();
        // From 400 to 800 m in 20 m steps, only 400, 500, 600, 700 and 800 are kept, each more
        // than 80 m straight on from the last.
        IntelligentLine mRecord = eastward(mIntelligent, 400, 800, 20);
        assertEquals(5, mRecord.getPointList().size());

        IntelligentLine mJoined = mIntelligent.RunEnd();
        // The 4 current points come first, followed by the 5 recorded ones.
        assertEquals(9, mJoined.getPointList().size());
        assertSame(mLine.getPointList().get(0), mJoined.getPointList().get(0));
        assertSame(mRecord.getPointList().get(4), mJoined.getPointList().get(8));
        // RunEnd also makes the joined line the current one.
        assertSame(mJoined, mIntelligent.getIntelligentLineCurrent());
    }

    @Test
    public void runEndKeepsTheOrderWhenTheRecordedLineStartsFirstAndEndsLast() {
        Intelligent mIntelligent = new Intelligent();
        // The current line runs from 250 to 650 m and the recorded one from 0 to 1000 m, so the
        // recorded line starts before the current one and ends after it.
        mIntelligent.SetCurrentLine(eastward(new Intelligent(), 250, 650, 100));
        IntelligentLine mRecord = eastward(mIntelligent, 0, 1000, 100);

        List<IntelligentPointStruct> mJoined = mIntelligent.RunEnd().getPointList();
        for (int i = 1; i < mJoined.size(); i++) {
            // Strictly rising longitude means no point is out of order or repeated.
            assertTrue(mJoined.get(i).getLongitude() > mJoined.get(i - 1).getLongitude());
        }
        assertSame(mRecord.getPointList().get(10), mJoined.get(mJoined.size() - 1));
    }

    @Test
    public void trackPointHandleKeepsPointsByDistanceAndTurn() {
        Intelligent mIntelligent = new Intelligent();
        mIntelligent.TrackPointHandle(point(30, 120));
        // After a single point, an offer of 9 m is dropped and one of 11 m is kept.
        assertEquals(false, offer(mIntelligent, 90, 9));
        assertEquals(true, offer(mIntelligent, 90, 11));
        // straight on: kept past 80 m
        assertEquals(false, offer(mIntelligent, 90, 79));
        assertEquals(true, offer(mIntelligent, 90, 81));
        // a 10 degree turn: kept past 30 m
        assertEquals(false, offer(mIntelligent, 100, 29));
        assertEquals(true, offer(mIntelligent, 100, 31));
        // a 20 degree turn: kept past 10 m
        assertEquals(false, offer(mIntelligent, 120, 9));
        assertEquals(true, offer(mIntelligent, 120, 11));
    }

    @Test
    public void runEndGivesNullForLinesRunningOppositeWays() {
        Intelligent mIntelligent = new Intelligent();
        mIntelligent.SetCurrentLine(eastward(new Intelligent(), 0, 300, 100));
        // The line is recorded westward from 800 down to 400 m, while the current line runs east.
        eastward(mIntelligent, 800, 400, -20);
        assertNull(mIntelligent.RunEnd());
    }
}
