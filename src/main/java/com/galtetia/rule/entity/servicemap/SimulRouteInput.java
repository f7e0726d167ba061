/*
 * Carries one routing input entry for simultaneous sending: four integer positions, a literal
 * value and a field id, all fixed at construction and exposed only through getters.
 */
package com.galtetia.rule.entity.servicemap;

import com.galtetia.rule.entity.Rule;

/**
 * 분산전송 라우팅을 위한 설정 항목
 * 
 */
public class SimulRouteInput extends Rule{
	private static final long serialVersionUID = 1L;
	
	private int index;
	private int dataIndex;
	private int detailIndex;
	private int fieldIndex;
	private String value;
	private String fieldId;
	
	public SimulRouteInput(String sourceType, int index, int dataIndex, int detailIndex, int fieldIndex, String value, String fieldId) {
		this.index = index;
		this.dataIndex = dataIndex;
		this.detailIndex = detailIndex;
		this.fieldIndex = fieldIndex;
		this.value = value;
		// Only fieldId is trimmed; value is stored untouched, and a null fieldId remains null.
		if(fieldId != null) this.fieldId = fieldId.trim();
	}

	public int getIndex() {
		return index;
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

	public String getValue() {
		return value;
	}

	public String getFieldId() {
		return fieldId;
	}
}
