/*
 * Lists error-message rule ids and loads the error-message rule; load calls the DAO's
 * parameterless getErrorMessage, so the result is the same for any id passed in.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.dao.ErrorMessageDAO;

import java.sql.SQLException;

public class ErrorMessageManager extends LocalLoader {

	public ErrorMessageManager(CommonDatabase database) {
		super("errmsg",database);
	}

	public String[] getList() throws SQLException {
		ErrorMessageDAO d = new ErrorMessageDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		ErrorMessageDAO d = new ErrorMessageDAO(this.db);
		return d.getErrorMessage();
	}
}
