/*
 * Reads the web service call settings for a service ID from the WebService table and lists the
 * distinct SERVICEIDs in it. getWebService passes its argument to the inherited getData. It turns
 * the nine selected columns, FINDTYPE through PATH, into a WebService in select order. The result
 * is closed through closeStmt in a finally block, so this happens even when reading throws.
 */
package com.galtetia.rule.loader.dao.service;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.service.WebService;
import com.galtetia.rule.loader.dao.AbstractDAO;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DAO Class
 *
 *
 */
public class WebServiceDAO extends AbstractDAO {

	private static String tname = "WebService";
	/**
	 * There is no ruleStatus filter here, unlike the Service query, so every row for the ID is
	 * eligible.
	 */
	private static String sql = new StringBuilder(" select FINDTYPE, WSDLFILENAME, UDDIURL, OPERATIONNAME, ").append("TARGETPORTNAME, TARGETNAMESPACE, TARGETSERVICENAME, WSDLVERSION, PATH ").append(" from ").append(tname).append(" where SERVICEID = ? ")
			.toString();

	private static String listSql = new StringBuilder(" select distinct SERVICEID from ").append(tname).toString();

	public String[] getList() throws SQLException {
		return getList(listSql);
	}

	public WebServiceDAO(CommonDatabase db) {
		super(db, sql, tname);
	}

	public WebService getWebService(String servicetype) throws SQLException {

		ResultSet rs = null;
		WebService value = null;

		try {
			rs = getData(servicetype);

			// When several rows match, each replaces value and the last one read wins. If no row
			// matches, value stays null and null is returned.
			while (rs.next()) {

				value = new WebService(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9));
			}
		} finally {
			closeStmt(rs);
		}

		if (value == null && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(new StringBuilder("[").append(servicetype).append("] ").append(tname).append("  does not exist").toString());
		}

		return value;
	}

}
