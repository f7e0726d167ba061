/*
 * Serializable progress snapshot of a job step, with counts and times rendered by toString.
 */
package com.galtetia.common;

import java.io.Serializable;

public class PStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values for the step field.
	 */
	public static final int STEP_GET = 1;
	public static final int STEP_PUT = 2;
	public String jobID;
	public int 	  step;
	public long	  startTime;
	public long   currentTime;
	public long	  totalCount;
	public long	  currentCount;
	public int	  step_index;
	
	/**
	 * Percentage uses integer division, e.g. 250 of 1000 prints 25%. A totalCount of zero or less
	 * prints 100%, which avoids dividing by zero. The last field is currentTime minus startTime.
	 */
	public String toString() {
		StringBuffer bf = new StringBuffer();
		bf.append("[" + jobID + "]");
		bf.append("[" + step + "]");
		bf.append("[" + totalCount + "]");
		bf.append("[" + currentCount + "]");
		if(totalCount > 0) {
			bf.append("[" + ((currentCount * 100) / totalCount) + "% processed]");
		} else {
			bf.append("[100% processed]");
		}
		bf.append("[" + startTime + "]");
		bf.append("[" + currentTime + "]");
		bf.append("[" + (currentTime - startTime) + "misc]");
		return bf.toString();
	}
}
