/*
 * Sets RecentActivity8 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity7 extends RecentActivityBase {
	
	public RecentActivity7() {
		super();
		mNext = RecentActivity8.class;
	}
	
}
