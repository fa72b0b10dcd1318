/*
 * Sets RecentActivity5 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity4 extends RecentActivityBase {
	
	public RecentActivity4() {
		super();
		mNext = RecentActivity5.class;
	}
	
}
