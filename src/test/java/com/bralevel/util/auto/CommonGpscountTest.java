/*
 * Checks the geometry helpers of CommonGpscount on small fixed cases: headings, angle gaps,
 * distances from a point to a segment, and the nearest segment of a route.
 */
package com.bralevel.util.auto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class CommonGpscountTest {
    private static final double WD = 111712.69150641055729984301412873; // metres per degree north

    @Test
    public void headingIsMeasuredClockwiseFromNorthInEachQuadrant() {
        // Headings come from raw degree differences: 0.001 north and 0.001 east give exactly 45,
        // even though at latitude 30 these are different lengths in metres.
        assertEquals(45, CommonGpscount.GPS2d(30, 120, 30.001, 120.001), 1e-6);
        assertEquals(135, CommonGpscount.GPS2d(30, 120, 29.999, 120.001), 1e-6);
        assertEquals(225, CommonGpscount.GPS2d(30, 120, 29.999, 119.999), 1e-6);
        assertEquals(315, CommonGpscount.GPS2d(30, 120, 30.001, 119.999), 1e-6);
    }

    @Test
    public void angleCountFoldsTheGapIntoZeroTo180() {
        // The gap wraps through north: 350 and 10 are 20 apart, not 340.
        assertEquals(20, CommonGpscount.angleCount(350, 10), 1e-9);
        assertEquals(170, CommonGpscount.angleCount(10, 180), 1e-9);
    }

    @Test
    public void pointToLineTakesEndpointOrHeight() {
        // segment running east from (0, 0) to (0, 0.01)
        assertEquals(0, CommonGpscount.PointToLine(0, 0, 0, 0.01, 0, 0.01), 1e-9);
        // beyond either end the nearer endpoint is the closest point
        assertEquals(CommonGpscount.Distance(0, 0, 0.001, -0.001),
                CommonGpscount.PointToLine(0, 0, 0, 0.01, 0.001, -0.001), 1e-6);
        assertEquals(CommonGpscount.Distance(0, 0.01, -0.001, 0.012),
                CommonGpscount.PointToLine(0, 0, 0, 0.01, -0.001, 0.012), 1e-6);
        // on the segment, where rounding takes Heron's product just below 0
        assertEquals(0, CommonGpscount.PointToLine(0, 0, 0, 0.004, 0, 0.00252), 1e-9);
        // beside the segment: the height, 0.001 degree north
        assertEquals(0.001 * WD, CommonGpscount.PointToLine(0, 0, 0, 0.01, 0.001, 0.004), 1e-3);
    }

    @Test
    public void pointToRoutePicksTheNearestSegment() {
        // east, then north, then east again
        PointToRouteResult mResult = CommonGpscount.PointToRoute(0.005, 0.0102, Arrays.asList(
                new PointLatLng(0, 0), new PointLatLng(0, 0.01),
                new PointLatLng(0.01, 0.01), new PointLatLng(0.01, 0.02)));
        // The point lies 0.0002 degrees east of the north-running middle segment, so index 1 with
        // heading 0 wins over both eastward segments.
        assertEquals(1, mResult.pIndex);
        assertEquals(0, mResult.pAngle, 1e-9);
        assertEquals(CommonGpscount.Distance(0, 0.01, 0, 0.0102), mResult.pDistance, 1e-6);
    }
}
