/*
 * Sets RecentActivity7 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity6 extends RecentActivityBase {
	
	public RecentActivity6() {
		super();
		mNext = RecentActivity7.class;
	}
	
}
