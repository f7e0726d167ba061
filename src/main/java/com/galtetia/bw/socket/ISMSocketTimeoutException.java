package com.galtetia.bw.socket;

import com.vitria.connectors.framework.common.ConnectorException;

/**
 * Raised by the socket connector when the target does not answer in time.
 */
public class ISMSocketTimeoutException extends ConnectorException {
	private static final long serialVersionUID = 1L;

	public ISMSocketTimeoutException(String message) {
		super(message);
	}
}
