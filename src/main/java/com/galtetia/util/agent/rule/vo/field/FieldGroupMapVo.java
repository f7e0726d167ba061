/*
 * Holds one field's entry inside a field group as a rule value object. It has a composite key, an
 * offset, three length-reference indices, a difference value, Y/N flag strings, direction and
 * filter codes, and links to the field definition and its validation entries. All state sits in
 * public fields, and each getter and setter reads or writes its field unchanged with no checks.
 * Code may therefore use the fields directly or go through the accessors with the same result.
 * Nothing is derived or defaulted here, so every value stays null until something sets it.
 */
package com.galtetia.util.agent.rule.vo.field;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldGroupMapIdVo;

import java.util.List;

public class FieldGroupMapVo extends RuleVo {

	/**
	 * If instances are Java-serialized, this fixed id is what lets stored copies deserialize;
	 * changing it breaks that.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The key is ruleId, version and fieldIndex; two entries count as the same entry only when all
	 * three match.
	 */
	public FieldGroupMapIdVo id;
	public Integer fieldOffset;
	public Integer lengthDataIndex; // ref
	public Integer lengthDetailIndex; // ref
	public Integer lengthFieldIndex; // ref
	public Integer diffValue;
	/**
	 * These flags are kept as strings, not booleans, so a null, lowercase or other value is stored
	 * as it is and passed on without any check.
	 */
	public String isKey; // Y N
	public String isNull; // Y N
	public String isSqlFunction; // Y N
	public String lengthFieldType;

	/*
	 * O : 送出(Output) I : 接收(Input) B : Both
	 */
	public String inOutType;

	/*
	 * 1. 不比對 2. 累計 / 佔存 3. 比對錯誤
	 */
	public String filterType;
	public String fieldId; // ref
	/**
	 * This is a raw List, so the compiler does not check what it holds; it stays null unless a
	 * caller sets it.
	 */
	public List fieldValidates; // ref
	public FieldVo field; // ref

	/**
	 * Every field, including id, starts null.
	 */
	public FieldGroupMapVo() {
	}
	
	/**
	 * Only the key is set; every other field stays null.
	 */
	public FieldGroupMapVo(FieldGroupMapIdVo id) {
		this.id = id;
	}

	public FieldGroupMapIdVo getId() {
		return id;
	}

	public void setId(FieldGroupMapIdVo id) {
		this.id = id;
	}

	public Integer getFieldOffset() {
		return fieldOffset;
	}

	public void setFieldOffset(Integer fieldOffset) {
		this.fieldOffset = fieldOffset;
	}

	public Integer getLengthDataIndex() {
		return lengthDataIndex;
	}

	public void setLengthDataIndex(Integer lengthDataIndex) {
		this.lengthDataIndex = lengthDataIndex;
	}

	public Integer getLengthDetailIndex() {
		return lengthDetailIndex;
	}

	public void setLengthDetailIndex(Integer lengthDetailIndex) {
		this.lengthDetailIndex = lengthDetailIndex;
	}

	public Integer getLengthFieldIndex() {
		return lengthFieldIndex;
	}

	public void setLengthFieldIndex(Integer lengthFieldIndex) {
		this.lengthFieldIndex = lengthFieldIndex;
	}

	public Integer getDiffValue() {
		return diffValue;
	}

	public void setDiffValue(Integer diffValue) {
		this.diffValue = diffValue;
	}

	public String getIsKey() {
		return isKey;
	}

	public void setIsKey(String isKey) {
		this.isKey = isKey;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getIsSqlFunction() {
		return isSqlFunction;
	}

	public void setIsSqlFunction(String isSqlFunction) {
		this.isSqlFunction = isSqlFunction;
	}

	public String getLengthFieldType() {
		return lengthFieldType;
	}

	public void setLengthFieldType(String lengthFieldType) {
		this.lengthFieldType = lengthFieldType;
	}

	public String getInOutType() {
		return inOutType;
	}

	public void setInOutType(String inOutType) {
		this.inOutType = inOutType;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public List getFieldValidates() {
		return fieldValidates;
	}

	public void setFieldValidates(List fieldValidates) {
		this.fieldValidates = fieldValidates;
	}

	public FieldVo getField() {
		return field;
	}

	public void setField(FieldVo field) {
		this.field = field;
	}
}
