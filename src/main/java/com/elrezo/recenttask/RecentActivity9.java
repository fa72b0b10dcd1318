/*
 * Sets RecentActivity10 as the next activity after this one.
 */
package com.elrezo.recenttask;

public class RecentActivity9 extends RecentActivityBase {
	
	
	public RecentActivity9() {
		super();
		mNext = RecentActivity10.class;
	}

}
