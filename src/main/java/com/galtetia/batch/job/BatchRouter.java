/*
 * Abstracts how batch requests reach a system by ID: a Request object sent with a retry count and
 * domain index, or raw message bytes. Failures come back as BatchJobException.
 */
package com.galtetia.batch.job;

import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.rule.repository.Request;

public interface BatchRouter {
	public int getActiveIndex();
	public byte[] request(String systemId, Request request, int maxmalRetry, int domainIndex) throws BatchJobException;
	public void send(String systemId, byte[] req) throws BatchJobException;
	public byte[] requestToOnlineSource(String systemId, byte[] req) throws BatchJobException;
}
