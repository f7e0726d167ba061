/*
 * Rewrites server IP addresses in server_h by text substitution. For each search fragment, find
 * selects servers whose ipaddress contains it. change then computes the new address with
 * replaceAll and updates that row by serverid. Each server whose update touched a row is stored in
 * list under its serverid with CMD set to MODIFY.
 */
package com.galtetia.util.rulechange;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class ServerBulkChange extends AbstractRuleBulkChange {
	
	static {
		description = "change server ip address";
	}

	public static void main(String[] args) {
		try {
			Common.init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		parseArguments(args);

		ServerBulkChange bs = new ServerBulkChange();
		bs.execute();
	}

	public ServerBulkChange() {
		super.init();
		_taskType = "SERVER";
	}


	@Override
	protected int change(String value, String key1, int key2, String whereClause, String toValue) {
		String sql = "update server_h set ipaddress = ? where serverid = ?";
		PreparedStatement pstmt = null;

		int result = 0;
		try {
			String newValue = replaceAll(value, whereClause, toValue);
			pstmt = database.createPreparedStatement(sql);
			//set parameter
			database.setParameter(pstmt, 1, newValue);
			database.setParameter(pstmt, 2, key1);

			result = pstmt.executeUpdate();
			return result;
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
			// whereClause[i] is paired with toValue[i], so toValue needs at least as many entries
			// as whereClause.
			pstmt = database.createPreparedStatement("select ipaddress, serverid from server_h where ipaddress like ? ");
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("set parameter : "+whereClause[i]);
			}
			database.setParameter(pstmt, 1, "%"+whereClause[i]+"%");
			ResultSet result = database.query(pstmt);
			String key1 = null;
			String col1Value = null;
			while (result.next()) {
				col1Value = result.getString("ipaddress");
				key1 = result.getString("serverid");
				found = change(col1Value, key1, -1, whereClause[i], toValue[i]);
				if (found > 0) {
					data = reserve(key1);
					data.put("CMD", "MODIFY");
					list.put(key1, data);
				}
			}
		}
	}
}
