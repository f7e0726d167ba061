/*
 * Plain holder for a job id, service id and record id with a creation time in a long; it has no
 * behaviour.
 */
package com.galtetia.common.exception.handler.db;

public class ExceptionJob {
	public String jobid;
	public String serviceid;
	public String recordid;
	public long created; // insert시간
}
