/*
 * Sets RecentActivity4 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity3 extends RecentActivityBase {
	
	public RecentActivity3() {
		super();
		mNext = RecentActivity4.class;
	}
	
}
