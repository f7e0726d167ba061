package com.galtetia.rule.loader;

import com.galtetia.rule.entity.Rule;

import java.sql.SQLException;

/**
 * Read access to the rule cache database: list all rule names and load one rule by name.
 */
public interface IRuleDBManager {
	/**
	 * rule의 전체 목록 
	 * @return
	 */

	public String[] getList() throws SQLException;
	/**
	 * rule 정보를 가져온다
	 * @param rulename
	 * @return
	 * @throws SQLException
	 */
	public Rule load(String rulename) throws SQLException;
	

}
