/*
 * Sets RecentActivity19 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity18 extends RecentActivityBase {
	
	
	public RecentActivity18() {
		super();
		mNext = RecentActivity19.class;
	}

}
