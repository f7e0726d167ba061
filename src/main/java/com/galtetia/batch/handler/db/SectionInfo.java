/*
 * Serializable holder of four public int counters: fail and success counts, plain and job-level.
 */
package com.galtetia.batch.handler.db;

import java.io.Serializable;

public class SectionInfo implements Serializable {
	private static final long serialVersionUID = 201304120001L;

	public int _failCount;

	public int _successCount;

	public int _jobFailCount;

	public int _jobSuccessCount;

}
