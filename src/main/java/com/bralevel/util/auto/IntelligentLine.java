package com.bralevel.util.auto;

import java.util.ArrayList;
import java.util.List;

public class IntelligentLine {

	/**
	 * @return the PointList
	 */
	public List<IntelligentPointStruct> getPointList() {
		// The list starts empty and is returned as is, so callers append to it directly.
		return PointList;
	}

	/**
	 * @param PointList
	 *            the PointList to set
	 */
	public void setPointList(List<IntelligentPointStruct> PointList) {
		this.PointList = PointList;
	}

	private List<IntelligentPointStruct> PointList = new ArrayList<IntelligentPointStruct>();

}
