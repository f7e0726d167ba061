/*
 * Contract for a single-column check, set up through init with a column name and initValues with a
 * map, run by check with a gubun value, and described by getMessage.
 */
package com.galtetia.rule.validate.info.checker;

import com.galtetia.rule.validate.exception.RuleValidateException;

import java.sql.SQLException;
import java.util.Map;

public interface ICheckColumn {

	public void init(String colName) throws RuleValidateException;

	public boolean check(String gubun) throws RuleValidateException, SQLException;

	public void initValues(Map values) throws RuleValidateException;

	public String getMessage(String colName, String gubun);
}
