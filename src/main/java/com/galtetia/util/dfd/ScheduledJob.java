/*
 * Holds one job's running timer and its active flag for NumberingController.
 */
package com.galtetia.util.dfd;

import java.util.Timer;

final class ScheduledJob {
	public Timer timer;
	public boolean active;
	
	ScheduledJob(NumberingController ctrl) {
		
	}
	
}
