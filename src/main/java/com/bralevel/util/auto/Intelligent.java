/*
 * Builds a thinned GPS track and merges it into a current line. TrackPointHandle appends each
 * incoming point to pIntelligentLineRecord only when it is far enough from the last kept point.
 * The distance required shrinks as the turn angle grows. RunEnd passes the current line as main
 * and the record as slave to lineGood. lineGood orders and joins the two by comparing segment
 * headings from GPS2d. A non-null result replaces the current line, while the record itself is
 * never cleared here.
 */
package com.bralevel.util.auto;

/**
 * 智能化判断
 * 
 */
public class Intelligent {
	/**
	 * Starts empty from the constructor and only grows, through TrackPointHandle.
	 */
	public IntelligentLine pIntelligentLineRecord;

	/**
	 * Set to true on every append; nothing in this class sets it back to false.
	 */
	public boolean pRecordChanged = false;

	public Intelligent() {
		pIntelligentLineRecord = new IntelligentLine();
		pIntelligentLineCurrent = new IntelligentLine();
	}

	private IntelligentLine pUpIntelligentLine;
	private IntelligentLine pDownIntelligentLine;
	IntelligentLine pIntelligentLineCurrent;

	/**
	 * The current line: the one SetCurrentLine sets and RunEnd joins and replaces.
	 */
	public IntelligentLine getIntelligentLineCurrent() {
		return pIntelligentLineCurrent;
	}

	public void setIntelligentLineCurrent(
			IntelligentLine intelligentLineCurrent) {
		pIntelligentLineCurrent = intelligentLineCurrent;
	}

	public void SetCurrentLine(IntelligentLine vIntelligentLine) {
		pIntelligentLineCurrent = vIntelligentLine;
	}

	public void TrackPointHandle(TrackPointStruct vTrackPointStruct) {
		// The number of kept points selects the rule: first point, second point, or a turn-based
		// rule once two points exist.
		int mNumber = pIntelligentLineRecord.getPointList().size();
		IntelligentPointStruct mIntelligentPointStruct = new IntelligentPointStruct();
		mIntelligentPointStruct.setLatitude(vTrackPointStruct.getLatitude());
		mIntelligentPointStruct.setLongitude(vTrackPointStruct.getLongitude());
		// Every recorded point gets index 1.
		mIntelligentPointStruct.setIndex(1);
		switch (mNumber) {
		case 0:
			// 之前没有点，直接加入
			pIntelligentLineRecord.getPointList().add(mIntelligentPointStruct);
			pRecordChanged = true;
			break;
		case 1:
			// 之前有一个点了
			double mDistance = CommonGpscount
					.Distance(vTrackPointStruct.getLatitude(),
							vTrackPointStruct.getLongitude(),
							pIntelligentLineRecord.getPointList().get(0)
									.getLatitude(), pIntelligentLineRecord
									.getPointList().get(0).getLongitude());
			// The second point must be over 10 m from the first, so the first segment has length
			// and GPS2d gets no 0/0 heading for it.
			if (mDistance > 10) {
				pIntelligentLineRecord.getPointList().add(
						mIntelligentPointStruct);
				pRecordChanged = true;
			}

			break;

		default:
			// 正常判断
			// 求与最后一个点的角度
			double mAngle1 = CommonGpscount.GPS2d(pIntelligentLineRecord
					.getPointList().get(mNumber - 1).getLatitude(),
					pIntelligentLineRecord.getPointList().get(mNumber - 1)
							.getLongitude(), vTrackPointStruct.getLatitude(),
					vTrackPointStruct.getLongitude());
			// 最后倒数两个点的角度
			double mAngle2 = CommonGpscount.GPS2d(pIntelligentLineRecord
					.getPointList().get(mNumber - 2).getLatitude(),
					pIntelligentLineRecord.getPointList().get(mNumber - 2)
							.getLongitude(), pIntelligentLineRecord
							.getPointList().get(mNumber - 1).getLatitude(),
					pIntelligentLineRecord.getPointList().get(mNumber - 1)
							.getLongitude());
			// 求与最后一个两个点的夹角
			double mInAngle = CommonGpscount.angleCount(mAngle1, mAngle2);
			// 求与最后一个点的距离
			mDistance = CommonGpscount.Distance(vTrackPointStruct.getLatitude(),
					vTrackPointStruct.getLongitude(), pIntelligentLineRecord
							.getPointList().get(mNumber - 1).getLatitude(),
					pIntelligentLineRecord.getPointList().get(mNumber - 1)
							.getLongitude());
			// angleCount folds headings into 0 to 180, so 350 and 10 give 20. A turn over 15
			// degrees needs over 10 m, over 8 needs over 30 m, and otherwise over 80 m. For
			// headings 90 and 100 the turn is 10, so a point 25 m away is dropped and the next one
			// is measured from the same kept point.
			if (mInAngle > 15) {
				// 有较大的拐点
				if (mDistance > 10) {
					pIntelligentLineRecord.getPointList().add(
							mIntelligentPointStruct);
					pRecordChanged = true;
				}
			} else if (mInAngle > 8) {
				// 有中等的拐点
				if (mDistance > 30) {
					pIntelligentLineRecord.getPointList().add(
							mIntelligentPointStruct);
					pRecordChanged = true;
				}
			} else {
				// 轻微拐点或直线
				if (mDistance > 80) {
					pIntelligentLineRecord.getPointList().add(
							mIntelligentPointStruct);
					pRecordChanged = true;
				}
			}
			break;
		}
	}

	public IntelligentLine RunEnd() {
		return lineGood(pIntelligentLineCurrent, pIntelligentLineRecord);
	}

	/**
	 * 智能线路处理
	 * 
	 * @param vMainline
	 *            主线路
	 * @param vSlaveline
	 *            从线路
	 * @return 从主线路中去除与从线路重复的部分，然后与从线路拼接。
	 */
	private IntelligentLine lineGood(IntelligentLine vMainline,
			IntelligentLine vSlaveline) {
		// Stays null unless the line is built or a fallback below applies; a null result leaves
		// the current line unchanged.
		IntelligentLine mLineOut = null;
		int mStart = 0;
		int mEnd = 0;
		// Both lines need more than two points, because heading checks use the first two and the
		// last two points.
		if (vMainline.getPointList().size() > 2
				&& vSlaveline.getPointList().size() > 2) {
			// 取出开始主
			double mAngle1 = CommonGpscount.GPS2d(vMainline.getPointList()
					.get(0).getLatitude(), vMainline.getPointList().get(0)
					.getLongitude(), vMainline.getPointList().get(1)
					.getLatitude(), vMainline.getPointList().get(1)
					.getLongitude());
			double mAngle2 = CommonGpscount.GPS2d(vSlaveline.getPointList()
					.get(0).getLatitude(), vSlaveline.getPointList().get(0)
					.getLongitude(), vSlaveline.getPointList().get(1)
					.getLatitude(), vSlaveline.getPointList().get(1)
					.getLongitude());
			double mInAngle = CommonGpscount.angleCount(mAngle1, mAngle2);
			// If the starting headings differ by 90 degrees or more, no merge happens and null is
			// returned.
			if (mInAngle < 90) {
				// 方向正确
				mAngle2 = CommonGpscount
						.GPS2d(vMainline.getPointList().get(0).getLatitude(),
								vMainline.getPointList().get(0).getLongitude(),
								vSlaveline.getPointList().get(1).getLatitude(),
								vSlaveline.getPointList().get(1).getLongitude());
				mInAngle = CommonGpscount.angleCount(mAngle1, mAngle2);
				// mStart 1 means the slave's second point lies ahead along the main's first
				// segment, so the main comes first. mStart 2 puts the slave first.
				if (mInAngle < 90) {
					mStart = 1;
				} else {
					mStart = 2;
				}
				// 主后两个
				int mNumber1 = vMainline.getPointList().size();
				// 从后两个
				int mNumber2 = vSlaveline.getPointList().size();
				mAngle1 = CommonGpscount.GPS2d(vMainline.getPointList()
						.get(mNumber1 - 2).getLatitude(), vMainline
						.getPointList().get(mNumber1 - 2).getLongitude(),
						vMainline.getPointList().get(mNumber1 - 1)
								.getLatitude(), vMainline.getPointList()
								.get(mNumber1 - 1).getLongitude());
				mAngle2 = CommonGpscount.GPS2d(vSlaveline.getPointList()
						.get(mNumber2 - 2).getLatitude(), vSlaveline
						.getPointList().get(mNumber2 - 2).getLongitude(),
						vSlaveline.getPointList().get(mNumber2 - 1)
								.getLatitude(), vSlaveline.getPointList()
								.get(mNumber2 - 1).getLongitude());
				mInAngle = CommonGpscount.angleCount(mAngle1, mAngle2);
				// The ending headings must also agree within 90 degrees, or the result stays null.
				if (mInAngle < 90) {
					// 方向正确
					// 再比较倒数最后一点的方向
					mAngle2 = CommonGpscount
							.GPS2d(vMainline.getPointList().get(mNumber1 - 1)
									.getLatitude(),
									vMainline.getPointList().get(mNumber1 - 1)
											.getLongitude(), vSlaveline
											.getPointList().get(mNumber2 - 1)
											.getLatitude(), vSlaveline
											.getPointList().get(mNumber2 - 1)
											.getLongitude());
					mInAngle = CommonGpscount.angleCount(mAngle1, mAngle2);
					if (mInAngle < 90) {
						mEnd = 2;
					} else {
						mEnd = 1;
					}

					// 1.将方向基本正确的两线路上的正确的点都加入到新的线路中
					int i = 0;
					// 开始拼接线路
					mLineOut = new IntelligentLine();
					IntelligentLine mLine1;
					IntelligentLine mLine2;
					// mLine1 is the line judged to start earlier, and mLine2 the one starting
					// later.
					if (mStart == 1) {
						mLine1 = vMainline;
						mLine2 = vSlaveline;
					} else {
						mLine2 = vMainline;
						mLine1 = vSlaveline;
					}
					// Point 0 is always copied. Later points are copied while the heading from
					// each point to mLine2's first point stays within 90 degrees of the segment
					// into it, stopping where mLine1 has passed mLine2's start.
					for (i = 0; i < mLine1.getPointList().size(); i++) {
						if (i == 0) {
							IntelligentPointStruct mIntelligentPointStruct = mLine1.getPointList()
									.get(i);
							mLineOut.getPointList().add(
									mIntelligentPointStruct);
							continue;
						}
						mAngle1 = CommonGpscount.GPS2d(mLine1.getPointList()
								.get(i - 1).getLatitude(), mLine1
								.getPointList().get(i - 1).getLongitude(),
								mLine1.getPointList().get(i).getLatitude(),
								mLine1.getPointList().get(i).getLongitude());
						mAngle2 = CommonGpscount.GPS2d(mLine1.getPointList()
								.get(i).getLatitude(), mLine1.getPointList()
								.get(i).getLongitude(), mLine2.getPointList()
								.get(0).getLatitude(), mLine2.getPointList()
								.get(0).getLongitude());
						mInAngle = CommonGpscount.angleCount(mAngle1, mAngle2);
						if (mInAngle < 90) {
							IntelligentPointStruct mIntelligentPointStruct = mLine1.getPointList()
									.get(i);
							mLineOut.getPointList().add(
									mIntelligentPointStruct);
						} else {
							break;
						}
					}
					// Reaching the end means all of mLine1 lies before mLine2's start, so mLine2
					// is appended whole.
					if (i == mLine1.getPointList().size()) {
						// mLine1线路遍历完毕,
						// 将mLine2中的点都加入到新的线路中去
						for (int j = 0; j < mLine2.getPointList().size(); j++) {
							IntelligentPointStruct mIntelligentPointStruct = mLine2.getPointList().get(
									j);
							mLineOut.getPointList().add(
									mIntelligentPointStruct);
						}
					} else {
						// 都遍历到点了，那么就比较两条线路
						if (mStart == 1) {
							// 从mLine1中选取点添加到新的线路上去，直到mLine1发生了方向上的错误
							for (; i < mLine1.getPointList().size(); i++) {
								// The point that stopped the first loop is tested again, now
								// against mLine2's last point.
								mAngle1 = CommonGpscount.GPS2d(mLine1
										.getPointList().get(i - 1)
										.getLatitude(), mLine1.getPointList()
										.get(i - 1).getLongitude(), mLine1
										.getPointList().get(i).getLatitude(),
										mLine1.getPointList().get(i)
												.getLongitude());
								mAngle2 = CommonGpscount.GPS2d(mLine1
										.getPointList().get(i).getLatitude(),
										mLine1.getPointList().get(i)
												.getLongitude(), mLine2
												.getPointList()
												.get(mLine2.getPointList()
														.size() - 1)
												.getLatitude(),
										mLine2.getPointList()
												.get(mLine2.getPointList()
														.size() - 1)
												.getLongitude());
								mInAngle = CommonGpscount.angleCount(mAngle1,
										mAngle2);
								if (mInAngle < 90) {
									IntelligentPointStruct mIntelligentPointStruct = mLine1
											.getPointList().get(i);
									mLineOut.getPointList().add(
											mIntelligentPointStruct);
								} else {
									break;
								}
							}
						} else {
							// 从line2中选取点添加到新的线路上去，直到line2发生了方向上的错误
							for (i = 1; i < mLine2.getPointList().size(); i++) {
								mAngle1 = CommonGpscount.GPS2d(mLine2
										.getPointList().get(i - 1)
										.getLatitude(), mLine2.getPointList()
										.get(i - 1).getLongitude(), mLine2
										.getPointList().get(i).getLatitude(),
										mLine2.getPointList().get(i)
												.getLongitude());
								mAngle2 = CommonGpscount.GPS2d(mLine2
										.getPointList().get(i).getLatitude(),
										mLine2.getPointList().get(i)
												.getLongitude(), mLine1
										.getPointList()
										.get(mLine1.getPointList().size() - 1)
										.getLatitude(),
										mLine1.getPointList()
												.get(mLine1.getPointList()
														.size() - 1)
												.getLongitude());
								mInAngle = CommonGpscount.angleCount(mAngle1,
										mAngle2);
								if (mInAngle < 90) {
									IntelligentPointStruct mIntelligentPointStruct = mLine2
											.getPointList().get(i);
									mLineOut.getPointList().add(
											mIntelligentPointStruct);
								} else {
									break;
								}
							}

						}
						// 将mLine1剩余的点加入到新的线路中
						if (mStart == 1) {
							// With the two loops above, this branch outputs every point of mLine1
							// in order and none of mLine2.
							if (i < mLine1.getPointList().size()) {
								for (; i < mLine1.getPointList().size(); i++) {
									IntelligentPointStruct mIntelligentPointStruct = mLine1
											.getPointList().get(i);
									mLineOut.getPointList().add(
											mIntelligentPointStruct);
								}
							}
						} else {
							// i counts mLine2's points here, so mLine1's are taken only where they
							// lie ahead of the last point joined so far
							for (i = 1; i < mLine1.getPointList().size(); i++) {
								IntelligentPointStruct mLast = mLineOut.getPointList().get(
										mLineOut.getPointList().size() - 1);
								mAngle1 = CommonGpscount.GPS2d(mLine1.getPointList()
										.get(i - 1).getLatitude(), mLine1
										.getPointList().get(i - 1).getLongitude(),
										mLine1.getPointList().get(i).getLatitude(),
										mLine1.getPointList().get(i).getLongitude());
								mAngle2 = CommonGpscount.GPS2d(mLast.getLatitude(),
										mLast.getLongitude(), mLine1.getPointList()
												.get(i).getLatitude(), mLine1
												.getPointList().get(i).getLongitude());
								// A rejected point does not end this loop, and mLast is re-read
								// each time so later points are compared with what was actually
								// added.
								if (CommonGpscount.angleCount(mAngle1, mAngle2) < 90) {
									mLineOut.getPointList().add(
											mLine1.getPointList().get(i));
								}
							}
						}
					}

				}

			}

		} else {
			// 点数不足时：从线路为空则使用主线路，主线路没有点则使用从线路
			if (vSlaveline == null) {
				if (vMainline != null) {
					mLineOut = vMainline;
				}
			} else {
				// A slave is used alone only when the main is empty. A main of 1 or 2 points, or a
				// slave of 2 points beside a larger main, yields null.
				if (vMainline.getPointList().size() == 0) {
					mLineOut = vSlaveline;
				}
			}

		}
		if (mLineOut != null) {
			pIntelligentLineCurrent = mLineOut;
		}
		return mLineOut;

	}

}
