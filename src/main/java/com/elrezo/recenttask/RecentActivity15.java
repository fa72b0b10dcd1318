/*
 * Sets RecentActivity16 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity15 extends RecentActivityBase {
	
	
	public RecentActivity15() {
		super();
		mNext = RecentActivity16.class;
	}

}
