/*
 * Holds one data section of a rule: a trimmed id, a position index, a record delimiter, a master
 * field group and an array of Detail entries. The constructor fixes the scalar values. The master
 * group and the details are attached later through setters, so they stay null until something sets
 * them.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.common.util.ByteArray;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Rule;

public class Data extends Rule {
	private static final long serialVersionUID = 1L;
	/**
	 * 自身特有属性
	 */
	private String dataStrtId;
	private String masterFieldGroupId;
	private Detail[] detail;
	private String recordDelimeter;
	private FieldGroup master;
	private int dataIndex;
	
	public Detail[] getDetail() {
		return this.detail;
	}
	public void setDetail(Detail[] detail) {
		this.detail = detail;
	}
	public FieldGroup getMaster() {
		return this.master;
	}
	public void setMaster(FieldGroup master) {
		this.master = master;
	}
	
	/**
	 * 构造方法
	 * 
	 * @param dataStrtId
	 * @param dataIndex
	 * @param recordDelimeter 记录分隔符，支持 \n \0 \t \r 转义
	 * @param masterFieldGroupId 
	 */
	public Data(String dataStrtId, int dataIndex, String recordDelimeter, String masterFieldGroupId) {
		if (dataStrtId != null) {
			this.dataStrtId = dataStrtId.trim();
		}
		this.masterFieldGroupId = masterFieldGroupId;
		this.recordDelimeter = recordDelimeter;
		
		
		// Written escapes become real control characters, so the three characters A, backslash and
		// n turn into two: A and a line feed. Both conversions use the platform default charset.
		if (recordDelimeter != null) {
			ByteArray ba = new ByteArray(recordDelimeter.getBytes());
			recordDelimeter = new String(ba.replaceAll("\\n", "\n").replaceAll("\\0", "\0")
					.replaceAll("\\t", "\t").replaceAll("\\r", "\r").getBytes());
			
			this.recordDelimeter = recordDelimeter;
		}

		this.dataIndex = dataIndex;
	}
	
	public String getDataStrtId() {
		return this.dataStrtId;
	}
	
	public String getMasterFieldGroupId() {
		return this.masterFieldGroupId;
	}
	
	public String getRecordDelimeter() {
		// A null delimiter is replaced by an empty string on first read and stored, so callers
		// never get null.
		if (this.recordDelimeter == null) {
			this.recordDelimeter = "";
		}
		return this.recordDelimeter;
	}
	
	public int getIndex(){
		return this.dataIndex;
	}
	
}
