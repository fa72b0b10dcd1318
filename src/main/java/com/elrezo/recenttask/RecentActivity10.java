/*
 * Sets RecentActivity11 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity10 extends RecentActivityBase {
	
	
	public RecentActivity10() {
		super();
		mNext = RecentActivity11.class;
	}

}
