/*
 * Sets RecentActivity6 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity5 extends RecentActivityBase {
	
	public RecentActivity5() {
		super();
		mNext = RecentActivity6.class;
	}
	
}
