/*
 * Stores two index triples set once at construction. One is the
 * lengthData/lengthDetail/lengthField triple and the other is the data/detail/field triple,
 * together with a diffValue. It has no setters, so each instance stays fixed after construction.
 */
package com.galtetia.rule.entity.data;

import com.galtetia.rule.entity.Rule;

public class LengthFieldInfo extends Rule {
	private static final long serialVersionUID = 1L;
	
	private int lengthDataIndex;
	private int lengthDetailIndex;
	private int lengthFieldIndex;
	private int dataIndex;
	private int detailIndex;
	private int fieldIndex;
	private int diffValue;
	
	/**
	 * Seven positional ints of the same type, so swapping two arguments compiles silently. The
	 * order is the three length-side indexes, then the three target indexes, then diffValue.
	 */
	public LengthFieldInfo(int lengthDataIndex, int lengthDetailIndex, int lengthFieldIndex, 
			int dataIndex, int detailIndex, int fieldIndex, int diffValue) {
		this.lengthDataIndex = lengthDataIndex;
		this.lengthDetailIndex = lengthDetailIndex;
		this.lengthFieldIndex = lengthFieldIndex;
		this.dataIndex = dataIndex;
		this.detailIndex = detailIndex;
		this.fieldIndex = fieldIndex;
		this.diffValue = diffValue;
	}

	public int getLengthDataIndex() {
		return lengthDataIndex;
	}

	public int getLengthDetailIndex() {
		return lengthDetailIndex;
	}

	public int getLengthFieldIndex() {
		return lengthFieldIndex;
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

	public int getDiffValue() {
		return diffValue;
	}
}
