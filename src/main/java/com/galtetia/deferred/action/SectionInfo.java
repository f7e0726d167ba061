/*
 * Serializable holder of one sequence range with its row and job success, failure and skip counts.
 */
package com.galtetia.deferred.action;

import java.io.Serializable;

public class SectionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String	startSequence;
	public String	endSequence;
	public int		successCount;
	public int		failCount;
	public int		jobSuccessCount;
	public int		jobFailCount;
	public int		jobSkipCount;
	
}
