/*
 * Rewrites the query handler class text of database services, with each -s part as a literal
 * substring and the matching -t part as its replacement. main initialises Common, parses the
 * options into the shared static fields, then builds and runs the tool. Its find selects services
 * containing the text, rewrites them through change and reserves each updated service as a SERVICE
 * task.
 */
package com.galtetia.util.rulechange;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class DBServiceBulkChange extends AbstractRuleBulkChange  {
	static {
		description = "change query handler class";
	}

	public DBServiceBulkChange() {
		super();
		super.init();

		_taskType = "SERVICE";
	}

	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}

		parseArguments(args);

		DBServiceBulkChange app = new DBServiceBulkChange();

		app.execute();
	}
	
	/**
	 * @param id rule id
	 * @param type unused
	 * @param source source expression
	 * @param target target value
	 */
	protected int change(String query_handler_class_string, String id, int type, String source, String target) {
		PreparedStatement pstmt = null;
		String sql = null;
		
		try {
			sql = "update dbservice_h set queryhandlerclass = ? where serviceid = ?";

			// Replaces every literal occurrence and trims the result through the inherited
			// replaceAll; the row is written back even when the text is unchanged.
			query_handler_class_string = replaceAll(query_handler_class_string, source, target);
			pstmt = database.createPreparedStatement(sql);
			
			int inx = 1;
			
			database.setParameter(pstmt, inx++, query_handler_class_string);
			database.setParameter(pstmt, inx++, id);

			return pstmt.executeUpdate();
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if(pstmt != null) try {pstmt.close();} catch(Exception e1) {}
		}
		
		return 0;
	}

	protected void find(String[] source, String[] target) throws SQLException, Exception {
		ResultSet rs = null;
		String sql = "";
		String query_handler_class_string = "";
		String id = "";
		int inx = 0;
		int ret = 0;
		
		for (int i = 0; i < source.length; i++) {
			inx = 0;
			sql = "select serviceid, queryhandlerclass from dbservice_h where queryhandlerclass like ? ";
			pstmt = database.createPreparedStatement(sql);

			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("set parameter : "+source[i]);
			}
			// Wrapping the value in % lets LIKE match the text anywhere in the column; a '%' or
			// '_' inside source[i] still acts as a LIKE wildcard.
			database.setParameter(pstmt, 1, "%" + source[i] + "%");
			
			rs = database.query(pstmt);

			while (rs.next()) {
				id = rs.getString("serviceid");
				query_handler_class_string = rs.getString("queryhandlerclass");

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("change  "+id);
				}
				
				// A positive update count makes the service eligible for a reservation, whose
				// params are tagged MODIFY and keyed by service id.
				if ((ret = change(query_handler_class_string, id, -1, source[i], target[i])) > 0) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("changed "+id);
					}
					
					Hashtable params = reserve(id);
					params.put("CMD", "MODIFY");
					list.put(id, params);
				}
			}
		}
	}
}
