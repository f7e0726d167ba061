/*
 * Serializable holder that pairs a correlation header string with an opaque byte array so both
 * travel together when serialized; the setter stores the given array reference as it is.
 */
package com.galtetia.bw.appdynamics;

import java.io.Serializable;

public class AppdynamicsObject implements Serializable {
	private static final long serialVersionUID = 1L;
	private String correlationHeader;
	private byte[] serializedObject;

	public String getCorrelationHeader() {
		return correlationHeader;
	}

	public byte[] getSerializedObject() {
		return serializedObject;
	}

	public void setCorrelationHeader(String correlationHeader) {
		this.correlationHeader = correlationHeader;
	}

	public void setSerializedObject(byte[] serializedObject) {
		this.serializedObject = serializedObject;
	}

}
