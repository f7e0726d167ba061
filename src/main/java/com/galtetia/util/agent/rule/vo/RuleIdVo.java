/*
 * Holds a rule's id and version on top of the RuleVo flags, and renders every public field as flat
 * XML, inherited ones included. toXml reads the fields by reflection, recurses into nested
 * RuleIdVo values and writes any other value through toString.
 */
package com.galtetia.util.agent.rule.vo;

import com.galtetia.common.logger.DefaultLogger;

import java.lang.reflect.Field;
import java.math.BigDecimal;

public class RuleIdVo extends RuleVo {

	private static final long serialVersionUID = 1L;
	
	public String ruleId;
	/** 규칙의 버전: 정수(1,2,3..), 소수(10.1,10.2) */
	public BigDecimal version;
	
	public String getRuleId() {
		return ruleId;
	}
	public BigDecimal getVersion() {
		return version;
	}
	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}
	public void setVersion(BigDecimal version) {
		this.version = version;
	}
	
	/**
	 * Writes each field as one element per line with no indentation; the line break is CRLF when
	 * os.name contains Win and LF otherwise.
	 */
	public String toXml() {
		String newline = "\n";
		if(System.getProperty("os.name").indexOf("Win") != -1) {
			newline = "\r\n";
		}
		Field[] fields = this.getClass().getFields();
		StringBuffer buf = new StringBuffer();
		Object value = null;
		for(int i = 0; i < fields.length; i++) {
			buf.append("<").append(fields[i].getName()).append(">");
			try {
				if(! fields[i].isAccessible()) fields[i].setAccessible(true);
				value = fields[i].get(this);
				if(value != null) {
					if(value instanceof RuleIdVo) {
						buf.append(((RuleIdVo) value).toXml() );
					} else {
						// Every non-null value that is not a RuleIdVo reaches this branch,
						// including the ruleId string and the boolean flags, and is appended
						// unescaped.
						DefaultLogger.logW("field [" + fields[i].getName() + "] is not RuleIdVo instance");
						buf.append( value == null ? "" : value.toString());
					}
				}
			} catch (IllegalAccessException e) {
				DefaultLogger.logE(e, "failed to get field value[" + fields[i].getName() + "]");
			}
			
			buf.append("</").append(fields[i].getName()).append(">").append(newline);
		}
		return buf.toString();
	}
}
