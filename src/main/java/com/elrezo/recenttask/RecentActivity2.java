/*
 * Starts the numbered chain by setting RecentActivity3 as its next activity.
 */
package com.elrezo.recenttask;

public class RecentActivity2 extends RecentActivityBase {
	
	public RecentActivity2() {
		super();
		mNext = RecentActivity3.class;
	}
	
}
