/*
 * Sets RecentActivity9 as the next activity in the sequence.
 */
package com.elrezo.recenttask;

public class RecentActivity8 extends RecentActivityBase {
	
	public RecentActivity8() {
		super();
		mNext = RecentActivity9.class;
	}
	
}
