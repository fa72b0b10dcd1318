/*
 * Sets RecentActivity18 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity17 extends RecentActivityBase {
	
	
	public RecentActivity17() {
		super();
		mNext = RecentActivity18.class;
	}

}
