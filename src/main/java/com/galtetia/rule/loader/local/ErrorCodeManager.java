/*
 * Loads error-code map rules by id and lists their ids; a found map gets the current time in
 * milliseconds as its version, while an unknown id returns null.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.ErrorCodeMap;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.dao.ErrorCodeDAO;

import java.sql.SQLException;

public class ErrorCodeManager extends LocalLoader {

	public ErrorCodeManager(CommonDatabase database) {
		super("errcode",database);
	}

	public String[] getList() throws SQLException {
		ErrorCodeDAO d = new ErrorCodeDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ErrorCodeDAO d = new ErrorCodeDAO(this.db);
		ErrorCodeMap r = d.getErrorCode(id);
		if(r != null) r.setVersion(System.currentTimeMillis());
		return r;
	}
}
