/*
 * Holds one piece of a message split into parts: the raw bytes, a sequence number, a type
 * identifier, the system id and the integration service id. All of these are fixed by the
 * constructor. The only mutable state is the sent flag, which callers set through setAlreadySent
 * and read back through alreadySent.
 */
package com.galtetia.online.source.longmsg;

import java.io.Serializable;

public class LongMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final transient int START_MESSAGE = 2;
	public static final transient int MIDDLE_MESSAGE = 3;
	public static final transient int END_MESSAGE = 4;
	/**
	 * Starts false for every new part and changes only through setAlreadySent.
	 */
	private boolean isSent = false;

	public LongMessage(int seq, int messageIndex, byte[] aData, String aSystemId, String aIsvcId) {
		this.sequence = seq;
		this.messageIndex = messageIndex;
		this.data = aData;
		this.systemId = aSystemId;
		this.iSvcId = aIsvcId;
	}

	public boolean alreadySent() {
		return isSent;
	}

	public int getSequence() {
		return sequence;
	}

	public void setAlreadySent(boolean b) {
		isSent = b;
	}

	public int getTypeIdentifier() {
		return this.messageIndex;
	}

	/**
	 * Returns the stored array itself, so any change a caller makes to it shows up in this part.
	 */
	public byte[] getData() {
		return this.data;
	}

	public String getIntegrationServiceId() {
		return this.iSvcId;
	}

	public String getSystemID() {
		return this.systemId;
	}

	private int sequence = 0;
	/**
	 * getTypeIdentifier returns this value; the constructor always overwrites the default of 1.
	 */
	private int messageIndex = 1;
	private byte[] data;
	private String systemId;
	private String iSvcId;

}
