/*
 * Sets RecentActivity14 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity13 extends RecentActivityBase {
	
	
	public RecentActivity13() {
		super();
		mNext = RecentActivity14.class;
	}

}
