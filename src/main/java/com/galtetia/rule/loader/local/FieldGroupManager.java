/*
 * Loads field-group rules: load reads the FieldGroup, attaches its field mappings, then attaches
 * validation rules to each mapping, looked up by group id and mapping index. The mappings must be
 * set before the loop, because the loop reads them back through getFields.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.loader.dao.field.FieldGroupDAO;
import com.galtetia.rule.loader.dao.field.FieldGroupMapDAO;
import com.galtetia.rule.loader.dao.field.FieldValidateDAO;

import java.sql.SQLException;

public class FieldGroupManager extends LocalLoader {

	public FieldGroupManager(CommonDatabase database) {
		super("flg",database);
	}

	public String[] getList() throws SQLException {
		FieldGroupDAO d = new FieldGroupDAO(this.db);
		return d.getList();
	}

	public Rule load(String id) throws SQLException {
		FieldGroupDAO d = new FieldGroupDAO(this.db);
		FieldGroup r = d.getFieldGroup(id);
		if(r != null) {
			r.setVersion(System.currentTimeMillis());
			FieldGroupMapDAO subd = new FieldGroupMapDAO(this.db);
			r.setFields(subd.getFields(id));

			// With mapping indexes 1 and 2, the validations for (id, 1) and (id, 2) are fetched in
			// turn.
			FieldGroupMap[] fgm = r.getFields();
			FieldValidateDAO validatedao = new FieldValidateDAO(this.db);
			for(int i=0;i<fgm.length;i++) {
				// Null slots in the mapping array are skipped so the remaining mappings still get
				// their validations.
				if(fgm[i] != null) {
					fgm[i].setValidates(validatedao.getFieldValidates(id,fgm[i].getIndex()));
				}
			}
		}
		return r;
	}
}
