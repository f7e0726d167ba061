/*
 * Lists field rule ids and loads a single Field by id in one DAO query, returning it with no
 * version stamp or sub-records added.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.loader.dao.field.FieldDAO;

import java.sql.SQLException;

public class FieldManager extends LocalLoader {

	public FieldManager(CommonDatabase database) {
		super("fld",database);
	}

	public String[] getList() throws SQLException {
		FieldDAO d = new FieldDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		FieldDAO d = new FieldDAO(this.db);
		return d.getField(id);
	}
}
