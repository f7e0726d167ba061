/*
 * Describes one field of a message layout: its index, length, type code, length-type code and
 * name. All values are set once by the constructor and can only be read afterwards.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.rule.entity.Rule;

public class ISOMessage extends Rule {
	private static final long serialVersionUID = 1L;

	private int fieldIndex;

	private int fieldLength;

	private int fieldType;

	private int fieldLengthType;

	private String fieldName;

	public int getFieldIndex() {
		return fieldIndex;
	}

	public int getFieldLength() {
		return fieldLength;
	}

	public int getFieldType() {
		return fieldType;
	}

	public int getFieldLengthType() {
		return fieldLengthType;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * 
	 * @param fieldIndex
	 *            序号
	 * @param fieldLength
	 *            长度
	 * @param fieldType
	 *            类型
	 * @param fieldLengthType
	 *            长度类型
	 * @param fieldName
	 *            名称
	 */
	public ISOMessage(int fieldIndex, int fieldLength, int fieldType,
			int fieldLengthType,String fieldName) {

		// Assignment order differs from parameter order. Callers must pass type before length
		// type, as the signature lists them.
		this.fieldIndex = fieldIndex;
		this.fieldLength = fieldLength;
		this.fieldLengthType = fieldLengthType;
		this.fieldName = fieldName;
		this.fieldType = fieldType;

	}

}
