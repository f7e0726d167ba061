/*
 * Holds one field of an OnlineMessageVo message: its id, group, name, type, length, offset,
 * description, and its data as either text or bytes. Only the description can change after
 * construction.
 */
package com.galtetia.agent.vo;

import java.io.Serializable;

class Entry implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fieldId;
	private String group;
	private String name;
	private String data;
	private byte[] dataBytes;
	private boolean isBinary;
	private String type;
	private int length;
	private int offset;
	private String desc;

	/**
	 * Back reference to the message that created this entry, fixed at construction.
	 */
	final OnlineMessageVo owner;

	/**
	 * Text form: dataBytes stays null and isBinary stays false.
	 */
	public Entry(OnlineMessageVo owner, String fieldId, String g, String n, String d, String t, int l, int o,
			String s) {
		this.owner = owner;
		this.isBinary = false;

		this.fieldId = fieldId;
		group = g;
		name = n;
		data = d;
		type = t;
		length = l;
		offset = o;
		desc = s;
	}

	/**
	 * Binary form: data stays null, and isBinary ends up true after the assignment below.
	 */
	public Entry(OnlineMessageVo owner, String fieldId, String g, String n, byte[] data, String t, int l, int o,
			String s) {
		this.owner = owner;
		this.isBinary = false;

		this.fieldId = fieldId;
		group = g;
		name = n;
		dataBytes = data;
		isBinary = true;
		type = t;
		length = l;
		offset = o;
		desc = s;
	}

	public String getFieldID() {
		return fieldId;
	}

	public boolean isBinary() {
		return isBinary;
	}

	public String getData() {
		return data;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}

	public String getGroup() {
		return group;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public int getOffset() {
		return offset;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
