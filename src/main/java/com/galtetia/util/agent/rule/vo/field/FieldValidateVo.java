/*
 * Holds one validation step for a field: a composite key plus method, value and relation strings.
 * The class only carries values; it has no checks and no logic.
 */
package com.galtetia.util.agent.rule.vo.field;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.field.id.FieldValidateIdVo;

public class FieldValidateVo extends RuleVo {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The key is made of validateIndex, fieldIndex, ruleId and version.
	 */
	public FieldValidateIdVo id;
	public String validateMethod;
	public String validateValue;
	public String validateRelation;

	public FieldValidateVo() {
	}
	
	public FieldValidateVo(FieldValidateIdVo id) {
		this.id = id;
	}

	public FieldValidateIdVo getId() {
		return id;
	}

	public void setId(FieldValidateIdVo id) {
		this.id = id;
	}

	public String getValidateMethod() {
		return validateMethod;
	}

	public void setValidateMethod(String validateMethod) {
		this.validateMethod = validateMethod;
	}

	public String getValidateValue() {
		return validateValue;
	}

	public void setValidateValue(String validateValue) {
		this.validateValue = validateValue;
	}

	public String getValidateRelation() {
		return validateRelation;
	}

	public void setValidateRelation(String validateRelation) {
		this.validateRelation = validateRelation;
	}
}
