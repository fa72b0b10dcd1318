/*
 * Last link in the chain: it never assigns a next activity.
 */
package com.elrezo.recenttask;

public class RecentActivity20 extends RecentActivityBase {
	
}
