package com.galtetia.transformer.common;

/**
 * A length or count field of an output message, filled after the message is made. Offset and
 * length are set by the maker; -1 means the field has no place in the output.
 */
public class Length {

	private int dataIndex;
	private int detailIndex;
	private int fieldIndex;
	private int repeatCount;
	private int diffValue;
	private String fieldId;
	private int type;
	private int offset = -1;
	private int length = -1;

	public Length(int dataIndex, int detailIndex, int fieldIndex, int repeatCount, int diffValue,
			String fieldId, int type) {
		this.dataIndex = dataIndex;
		this.detailIndex = detailIndex;
		this.fieldIndex = fieldIndex;
		this.repeatCount = repeatCount;
		this.diffValue = diffValue;
		this.fieldId = fieldId;
		this.type = type;
	}

	public int getDataIndex() {
		return dataIndex;
	}

	public int getDetailIndex() {
		return detailIndex;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public int getDiffValue() {
		return diffValue;
	}

	public String getFieldId() {
		return fieldId;
	}

	public int getType() {
		return type;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
