/*
 * Sets RecentActivity15 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity14 extends RecentActivityBase {
	
	
	public RecentActivity14() {
		super();
		mNext = RecentActivity15.class;
	}

}
