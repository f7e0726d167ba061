/*
 * Rewrites the data text of task list entries in tasklist_h. For each search fragment, find
 * selects rows whose data contains it. change then replaces the fragment through replaceAll and
 * updates the row identified by taskid and sequence. Each task with a changed row is stored in
 * list under its taskid with CMD set to MODIFY.
 */
package com.galtetia.util.rulechange;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class TaskBulkChange extends AbstractRuleBulkChange {

	public static void main(String[] args) {
		try {
			Common.init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		parseArguments(args);

		TaskBulkChange bs = new TaskBulkChange();
		bs.execute();
	}

	public TaskBulkChange() {
		super.init();
		_taskType = "TASK";
	}

	@Override
	protected int change(String value, String key1, int key2, String whereClause, String toValue) {
		String sql = "update tasklist_h set data = ? where taskid = ? and sequence = ?";
		PreparedStatement pstmt = null;

		int result = 0;
		try {
			String newValue = replaceAll(value, whereClause, toValue);
			//set parameter
			pstmt = database.createPreparedStatement(sql);
			database.setParameter(pstmt, 1, newValue);
			database.setParameter(pstmt, 2, key1);
			database.setParameter(pstmt, 3, key2);

			result = pstmt.executeUpdate();
		}
		catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		finally {
			if (pstmt != null) {
				try {	pstmt.close();	} catch (Exception e2) { ; }
			}
		}

		return result;
	}

	@Override
	protected void find(String[] whereClause, String[] toValue)
			throws SQLException, Exception {
		Hashtable<String,String> data = null;

		int found = 0;
		for(int i = 0; i < whereClause.length; i++) {
			found = 0;
			pstmt = database.createPreparedStatement("select taskid, sequence, data from tasklist_h where data like ? ");
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("set parameter : "+whereClause[i]);
			}
			// The fragment is wrapped in % for substring matching, and toValue[i] is the
			// replacement paired with whereClause[i].
			database.setParameter(pstmt, 1, "%"+whereClause[i]+"%");
			ResultSet result = database.query(pstmt);
			String key = null;
			int key2 = 0;
			String col1Value = null;
			while (result.next()) {
				col1Value = result.getString("data");
				key2 = result.getInt("sequence");
				key = result.getString("taskid");
				found = change(col1Value, key, key2, whereClause[i], toValue[i]);
				// Entries are keyed by taskid alone, so when sequences 1 and 2 of task T1 both
				// change, list holds a single T1 entry.
				if (found > 0) {
					data = reserve(key);
					data.put("CMD", "MODIFY");
					list.put(key, data);
				}
			}
		}
	}
}
