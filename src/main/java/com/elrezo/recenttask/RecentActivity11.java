/*
 * Sets RecentActivity12 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity11 extends RecentActivityBase {
	
	
	public RecentActivity11() {
		super();
		mNext = RecentActivity12.class;
	}

}
