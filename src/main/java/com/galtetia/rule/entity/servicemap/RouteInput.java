/*
 * Carries one routing input entry as four integer positions, a literal value, a field id and a
 * path, all fixed at construction and read back through getters with no setters.
 */
package com.galtetia.rule.entity.servicemap;

import com.galtetia.rule.entity.Rule;

/**
 * 라우팅 설정 항목
 * 
 */
public class RouteInput extends Rule{
	private static final long serialVersionUID = 1L;
	
	private int index;
	private int dataIndex;
	private int detailIndex;
	private int fieldIndex;
	private String value;
	private String fieldId;
	private String path;
	
	public RouteInput(String sourceType, int index, int dataIndex, int detailIndex, int fieldIndex, String value, String fieldId, String path) {
		this.index = index;
		this.dataIndex = dataIndex;
		this.detailIndex = detailIndex;
		this.fieldIndex = fieldIndex;
		this.value = value;
		// Only fieldId and path are trimmed; value is kept as given, and a null fieldId or path
		// stays null.
		if(fieldId != null) this.fieldId = fieldId.trim();
		if(path != null) this.path = path.trim();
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
	
	public String getPath(){
		return path;
	}
}
