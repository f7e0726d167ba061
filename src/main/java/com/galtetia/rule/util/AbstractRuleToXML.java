/*
 * Builds an XML text of rule data read from a database. makeXml opens a connection from the
 * configured rule resource, then lets the subclass's getRuleXml write into the shared outXml
 * buffer through the protected helpers, and finally closes the connection. A SQLException is
 * logged, the connection is closed and the exception is rethrown. appendXmlTableFields writes one
 * field element per column of the current row, escaping the text and flagging delete and primary
 * keys. saveChildKeys collects a row's key values into a table the caller supplies.
 */
package com.galtetia.rule.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.util.xmldao.AbstractEntity;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;

public abstract class AbstractRuleToXML  {

	/**
	 * Set by initDB at the start of each makeXml call and closed by DBClose at its end.
	 */
	private CommonDatabase 	db 	= null;
	/**
	 * Never cleared, so repeated makeXml calls on one object keep appending to this buffer and
	 * return the same object.
	 */
	private StringBuffer 	outXml = new StringBuffer();

	public AbstractRuleToXML() {

	}

	/**
	 * <pre>
	 * Make Rule To XML 
	 * </pre>

	 * @param ruleType	String
	 * @param ruleName	String
	 * @return	outXml StringBuffer		output as xml format
	 * @throws java.sql.SQLException	the rule could not be read
	 */
	public StringBuffer  makeXml(String ruleType, String ruleName) throws java.sql.SQLException {
		// Only SQLException takes the close-and-rethrow path; other exceptions from initDB or
		// getRuleXml pass out without DBClose.
		try {
			this.initDB();
			this.getRuleXml(ruleType, ruleName);

		} catch( java.sql.SQLException sqlEx ) {
			DefaultLogger.logE( sqlEx, sqlEx.getMessage() );
			this.DBClose();
			throw sqlEx;
		}
		this.DBClose();

		return this.outXml;
	}

	// 세 번째 인자는 사용하지 않는다.
	public StringBuffer  makeXml(String s1, String s2, String s3) throws java.sql.SQLException {
		try {
			this.initDB();
			// s1 and s2 take the places of ruleType and ruleName in the two-argument version.
			this.getRuleXml(s1, s2 );
		} catch( java.sql.SQLException sqlEx ) {
			DefaultLogger.logE( sqlEx, sqlEx.getMessage() );
			this.DBClose();
			throw sqlEx;
		}
		this.DBClose();

		return this.outXml;
	}

	/**
	 * Subclass hook that writes the rule through appendXmlln and appendXmlTableFields; it runs
	 * after initDB and before DBClose.
	 */
	protected abstract void getRuleXml(String s1, String s2) throws java.sql.SQLException ;

	private void appendXml(int tabcnt, String strData) {
		// A tabcnt of 2 puts two tab characters before strData; zero or a negative count adds
		// none.
		for(int i =0; i < tabcnt; i++ ) {
			this.outXml.append("\t");
		}
		this.outXml.append(strData);
	}
	protected void appendXmlln(int tabcnt, String strData) {
		this.appendXml(tabcnt, strData);
		this.outXml.append("\n");
	}

	private void appendXmlAsChild(ResultSet rs, int tapcnt, String fieldName, AbstractEntity t) throws java.sql.SQLException {

		String strColData = null;
		try {
			strColData = replaceSpecialChar(rs.getString(fieldName));

		}catch( java.sql.SQLException sqlEx ) {
			DefaultLogger.logE(sqlEx, sqlEx.getMessage());
			throw sqlEx;
		}
		// A long column's value becomes element text marked longdata="true", and null gives an
		// empty element; the key flags appear only when the entity reports the column.
		this.appendXmlln(tapcnt, "<field name=\"" + fieldName +"\" longdata=\"true\" " + " " + ((t.isDeleteKey(fieldName)?	"isDeleteKey=\"true\"" : "")) + " "+ (t.isPk(fieldName)? "isPrimaryKey=\"true\"" : "")+   ">" + (strColData == null? "" : strColData) + "</field>" );
	}
	private void appendXmlAsField(ResultSet rs, int tapcnt, String fieldName, AbstractEntity t) throws java.sql.SQLException {

		String strColData = null;
		try {
			strColData = replaceSpecialChar(rs.getString(fieldName));
		}catch( java.sql.SQLException sqlEx ) {
			DefaultLogger.logE(sqlEx, sqlEx.getMessage());
			throw sqlEx;
		}
		// A short column becomes a self-closing element with a value attribute, and null gives
		// value="".
		this.appendXmlln(tapcnt, "<field name=\"" + fieldName +"\" value=\"" + (strColData == null? "" : strColData) +"\" " + ((t.isDeleteKey(fieldName)?	"isDeleteKey=\"true\"" : "")) + " "+ (t.isPk(fieldName)? "isPrimaryKey=\"true\"" : "")+   " />" );
	}
	private void DBClose() {
		this.db.close();
	}
	private void initDB() {
		DBCommon cf = Common.getResourceDB(Common.getProperty("rule.db.resource"));
		int type = cf._DB_TYPE;
		// Only types 0, 9, 2 and 10 get a database, each passed unchanged to DatabaseFactory; any
		// other type throws before connect.
		if( type == 0 ) {
			this.db = DatabaseFactory.getDatabase(0, cf, false);
		} else if( type == 9) {
			this.db = DatabaseFactory.getDatabase(9, cf, false);
		} else if( type == 2) {
			this.db = DatabaseFactory.getDatabase(2, cf, false);
		} else if( type == 10) {
			this.db = DatabaseFactory.getDatabase(10, cf, false);
		} else {
			throw new IllegalArgumentException("not yet  supported.[" + type + "]");
		}
		this.db.connect();
	}
	private String replaceSpecialChar(String strOrg) {
		if( strOrg != null ) {
			// & is replaced first so the & in the later entities is not escaped again: a<b&"c"
			// becomes a&lt;b&amp;&quot;c&quot;.
			return strOrg.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
		}else {
			return strOrg;
		}
	}


		/**
	 * d table 정보를 xml 형태로 가지고 온다.
	 *
	 * @param rs
	 * @throws java.sql.SQLException
	 */
	protected void appendXmlTableFields(ResultSet rs, int tabcnt, AbstractEntity t) throws java.sql.SQLException {
		ResultSetMetaData meta = rs.getMetaData();

		String fldName = null;

		int nColCount = meta.getColumnCount();

		// Columns are 1-based. A display size of 201 goes to the child form and 200 to the
		// attribute form, each indented one level below tabcnt.
		for( int i = 1; i <= nColCount; i++ ) {
			fldName = meta.getColumnName(i);
			if( meta.getColumnDisplaySize(i) > 200  ){
				this.appendXmlAsChild(rs, tabcnt+1, fldName, t);
			}else {
				this.appendXmlAsField(rs, tabcnt+1, fldName, t);
			}
		}
	}

	/**
	 * rule xml에 table key에 대한 정보를 로직을 위한 hashtable에 넣어준다.
	 * @param rs
	 * @param keyfields
	 * @param keyInfo
	 * @throws java.sql.SQLException
	 */
	protected void saveChildKeys(ResultSet rs, String[] keyfields, Hashtable keyInfo) throws java.sql.SQLException {
		// Each value is stored as both key and value, so repeated values collapse to one entry and
		// null values are skipped.
		for( int i = 0; i < keyfields.length; i ++) {
			String data = rs.getString(keyfields[i]);
			if( data != null ) {
				keyInfo.put(data, data);
			}
		}
	}
}
