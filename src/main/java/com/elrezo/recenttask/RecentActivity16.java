/*
 * Sets RecentActivity17 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity16 extends RecentActivityBase {
	
	
	public RecentActivity16() {
		super();
		mNext = RecentActivity17.class;
	}

}
