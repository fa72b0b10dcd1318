/*
 * Sets RecentActivity20 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity19 extends RecentActivityBase {
	
	
	public RecentActivity19() {
		super();
		mNext = RecentActivity20.class;
	}

}
