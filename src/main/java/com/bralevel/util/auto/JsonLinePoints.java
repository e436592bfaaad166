/*
 * Holds a line's station list; IndexCalculation uses its size to find the last and second-to-last
 * station indexes.
 */
package com.bralevel.util.auto;

import com.bralevel.file.dao.StationDao;

import java.util.ArrayList;
import java.util.List;

public class JsonLinePoints {
    private List<StationDao> stateDaolist = new ArrayList<StationDao>();

    public List<StationDao> getStateDaolist() {
        return stateDaolist;
    }

    public void setStateDaolist(List<StationDao> stateDaolist) {
        this.stateDaolist = stateDaolist;
    }
}
