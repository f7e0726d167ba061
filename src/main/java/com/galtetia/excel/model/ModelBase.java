/*
 * Reads the resource database type once, when the class initializes, into the shared dbType field.
 * Subclass constructors read that field to choose the dialect of their maximum-sequence query.
 */
package com.galtetia.excel.model;

import com.galtetia.common.Common;
import com.galtetia.common.database.DBCommon;
import com.galtetia.excel.loader.ExcelUtil;

import java.text.SimpleDateFormat;

public class ModelBase {

 	public static int dbType;

    public ModelBase() {
        String registerUser = ExcelUtil.hostAddress;
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(ExcelUtil.startTime);
    }

    static {
		// resource db의 종류를 구한다.
		String propertyName = Common.getProperty("rule.db.resource");
		DBCommon db = Common.getResourceDB(propertyName);
		ModelBase.dbType = db._DB_TYPE;
	}
}
