package com.galtetia.agent.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * For keep the message structure
 */
public class OnlineMessageVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private List message = null;
	private int messageSize = 0;

	private String fullMessage = null;
	private byte[] fullMessageBytes = null;
	private int fullMessageLength = 0;

	/**
	 * Set only by setFullMessage(byte[]); it is never cleared, so it stays true once any binary
	 * full message has been stored.
	 */
	boolean isBinary = false;

	private String step;
	private String stime;
	private String etime;

	public boolean isBinary() {
		return this.isBinary;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * get full message length
	 */
	public int getFuleMessageLength() {
		return this.fullMessageLength;
	}

	/**
	 * get full message
	 */
	public String getFullMessage() {
		return fullMessage;
	}

	/**
	 * Get full message for binary data
	 * @return full message bytes
	 */
	public byte[] getFullMessageBytes() {
		return this.fullMessageBytes;
	}

	/**
	 * set full message length
	 */
	public void setFuleMessageLength(int length) {
		this.fullMessageLength = length;
	}

	/**
	 * set full message
	 */
	public void setFullMessage(String msg) {
		this.fullMessage = msg;
	}

	/**
	 * set full message for binary data
	 * @param msg raw message
	 */
	public void setFullMessage(byte[] msg) {
		this.fullMessageBytes = msg;
		this.isBinary = true;
	}

	/**
	 * OnlineMessageVo Empty constructor.
	 * 
	 */
	public OnlineMessageVo() {
		message = new ArrayList();
	}

	/**
	 * Add an entry to the list
	 * @param fieldId	field id
	 * @param group		group
	 * @param name		field name
	 * @param data		data
	 * @param type		type
	 * @param length	field length
	 * @param offset	offset
	 */
	public void addEntry(String fieldId, String group, String name, String data, String type, int length,
			int offset) {
		// messageSize is the sum of the data lengths: characters for text entries and bytes for
		// binary ones. A null String here throws NullPointerException.
		messageSize += data.length();

		message.add(new Entry(this, fieldId, group, name, data, type, length, offset, ""));

	}

	/**
	 * For Binary data
	 * @param fieldId	field id
	 * @param group		group
	 * @param name		field name
	 * @param data		data
	 * @param type		type
	 * @param length	field length
	 * @param offset	offset
	 */
	public void addEntry(String fieldId, String group, String name, byte[] data, String type, int length,
			int offset) {
		// A null byte array is stored as an empty array and adds nothing to messageSize.
		if (data == null) {
			message.add(new Entry(this, fieldId, group, name, new byte[0], type, length, offset, ""));
		} else {
			messageSize += data.length;
			message.add(new Entry(this, fieldId, group, name, data, type, length, offset, ""));
		}
	}

	/**
	 * 
	 * @return the entry count.
	 */
	public int getSize() {
		// Number of entries. Index-based getters throw IndexOutOfBoundsException outside the range
		// 0 to size minus 1.
		return message.size();
	}

	public String getFieldID(int index) {
		return ((Entry) message.get(index)).getFieldID();
	}
	/**
	 * 
	 * @return Header group
	 */
	public String getGroup(int index) {
		return ((Entry) message.get(index)).getGroup();
	}

	/**
	 * 
	 * @return Field name
	 */
	public String getName(int index) {
		return ((Entry) message.get(index)).getName();
	}

	/**
	 * 
	 * @return Field data value.
	 */
	public String getData(int index) {
		return ((Entry) message.get(index)).getData();
	}

	/**
	 * 
	 * @return Field data value in binary.
	 */
	public byte[] getDataBinary(int index) {
		return ((Entry) message.get(index)).getDataBytes();
	}

	/**
	 * 
	 * @return Field data type
	 */
	public String getType(int index) {
		return ((Entry) message.get(index)).getType();
	}

	/**
	 * 
	 * @return Field data description
	 */
	public String getDesc(int index) {
		return ((Entry) message.get(index)).getDesc();
	}

	/**
	 * set Field data description
	 * 
	 * @param index
	 * @param desc
	 */
	public void setDesc(int index, String desc) {
		((Entry) message.get(index)).setDesc(desc);
	}

	/**
	 * 
	 * @return Field length
	 */
	public int getLength(int index) {
		return ((Entry) message.get(index)).getLength();
	}

	/**
	 * 
	 * @return offset
	 */
	public int getOffset(int index) {
		return ((Entry) message.get(index)).getOffset();
	}

	/**
	 * 
	 * @return message size
	 */
	public int getMessageSize() {
		return messageSize;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}
}
