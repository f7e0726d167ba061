package com.galtetia.bw.socket;

import com.vitria.connectors.framework.common.ConnectorException;

/**
 * Raised by the socket connector when the connection to the target fails; the socket error is the
 * linked exception.
 */
public class ISMSocketConnectorException extends ConnectorException {
	private static final long serialVersionUID = 1L;

	public ISMSocketConnectorException(String message, Exception linked) {
		super(message, linked);
	}
}
