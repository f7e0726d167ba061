package com.galtetia.rule.entity.service;

import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.constant.Constants;

/**
 * One parameter of a biz service (table BizParam): a constant, the name of a message field, or a
 * rule value.
 */
public class BizParam extends Rule {

	private static final long serialVersionUID = 1L;

	private int type;
	private String name;
	private String value;

	/**
	 * paramtype is the type number (0 field, 1 rule, 2 constant) or its letter F, R or C; anything
	 * else is a constant.
	 */
	public BizParam(String paramtype, String paramname, String paramvalue) {
		String t = paramtype == null ? "" : paramtype.trim().toUpperCase();
		if (t.equals("0") || t.startsWith("F")) {
			this.type = Constants.PARAMTYPE_FIELD;
		} else if (t.equals("1") || t.startsWith("R")) {
			this.type = Constants.PARAMTYPE_RULE;
		} else {
			this.type = Constants.PARAMTYPE_CONSTANT;
		}
		this.name = paramname;
		this.value = paramvalue;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
