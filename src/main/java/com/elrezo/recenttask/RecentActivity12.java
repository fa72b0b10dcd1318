/*
 * Sets RecentActivity13 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity12 extends RecentActivityBase {
	
	
	public RecentActivity12() {
		super();
		mNext = RecentActivity13.class;
	}

}
