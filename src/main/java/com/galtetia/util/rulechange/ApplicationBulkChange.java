/*
 * Bulk-changes the stored user id and password of applications named on the command line and
 * reserves each changed one as an APPLICATION task. main initialises Common, parses the options
 * into the shared static fields, then builds and runs the tool. Each -s part is an application id,
 * and the matching -t part is user|password.
 */
package com.galtetia.util.rulechange;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class ApplicationBulkChange extends AbstractRuleBulkChange {
	
	static {
		description = "change user/password for application";
	}

	public ApplicationBulkChange() {
		super();
		super.init();

		_taskType = "APPLICATION";
	}

	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		parseArguments(args);

		ApplicationBulkChange app = new ApplicationBulkChange();

		app.execute();
	}

	protected int change(String dummy, String id, int type, String source, String user_password) {
		PreparedStatement pstmt = null;
		String sql = null;
		String [] array = null;
		
		try {
			sql = "update application_h set appuserid = ?, appuserpwd = ? where applicationid = ?";

			// The value is split on '|': "user1|pw1" sets appuserid user1 and appuserpwd pw1.
			// Without a '|', array[1] throws, the error is logged and 0 is returned, so no
			// reservation is made.
			array = user_password.split("\\|");
			
			pstmt = database.createPreparedStatement(sql);
			
			int inx = 1;
			database.setParameter(pstmt, inx++, array[0]);
			database.setParameter(pstmt, inx++, array[1]);
			database.setParameter(pstmt, inx++, id);
			
			return pstmt.executeUpdate();
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if(pstmt != null) try {pstmt.close();} catch(Exception e) {}
		}
		
		return 0;
	}

	protected void find(String[] source, String[] target) throws SQLException, Exception {
		ResultSet rs = null;
		String sql = "";
		String id = "";
		int inx = 0;
		int ret = 0;
		
		for (int i = 0; i < source.length; i++) {
			inx = 0;
			sql = "select appuserid, appuserpwd, applicationid from application_h where applicationid = ?";
			pstmt = database.createPreparedStatement(sql);

			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("set parameter : "+source[i]);
			}
			database.setParameter(pstmt, 1, source[i]);
			rs = database.query(pstmt);

			while (rs.next()) {
				id = rs.getString("applicationid");

				// Only ids whose update touched a row get a reservation; ids that match nothing
				// are skipped.
				if((ret = change("", id, -1, source[i], target[i])) > 0) {
					Hashtable params = reserve(id);
					params.put("CMD", "MODIFY");
					list.put(id, params);
				}
			}
		}
	}
}
