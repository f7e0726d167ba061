/*
 * Table-level check contract: init reads an XML DOM node, initValues takes column maps, check
 * evaluates, and getMessage builds text.
 */
package com.galtetia.rule.validate.info.checker;

import com.galtetia.rule.validate.exception.RuleValidateException;

import java.util.Map;

import org.w3c.dom.Node;

public interface ICheckTable {

	public void init(Node checkNode) throws RuleValidateException;

	public boolean check() throws RuleValidateException;

	public void initValues(Map[] colTable) throws RuleValidateException;

	public String getMessage(String tableName, String gubun);
}
