package com.galtetia.online.parser;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.FieldGroupMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * loads parser information from database
 * fetch these information at once and do not request again 
 * set of information is referred as parser information
 * single parser information contains information about various type of message
 * when message is set up, get parser information and find message from received.
 */
public final class ParserInfoLoader {
	
	// mutex object
	private static Object lock = new Object();
	// only one
	private static ParserInfoLoader instance;
	// information about message type
	private static ParserMessageType[] parserInfos = null;
	
	/**
	 * Lazy creation without locking, so concurrent first calls can each construct an instance and
	 * each run a database load.
	 */
	public static ParserInfoLoader getInstance() {
		if (instance == null) {
			instance = new ParserInfoLoader();
		}
		return instance;
	}
	
	// ruleCacheManager
	private RuleCacheManager ruleCacheManager = null;
	
	/**
	 * private
	 */
	private ParserInfoLoader() {
		// set ruleCacheManager
		try {
			this.ruleCacheManager = RuleCacheManager.getInstance("");
		} catch (ISMException exp) {
			DefaultLogger.logE(exp, "failed to get db resource with rule.db.resource");
		}
		// load parser information from repository
		this.loadParserInfos();		
	}
	
	public final ParserMessageType[] getParserInfos() {
		// Double-checked reload retries the load while nothing has loaded. The field is not
		// volatile, so other threads are not guaranteed to see the published array.
		if (parserInfos == null) {
			synchronized (lock) {
				if (parserInfos == null) {
					this.loadParserInfos();
				}
			}
		}
		return parserInfos;
	}

	/**
	 * loads all parser information from database
	 */
	private void loadParserInfos() {
		// load types
		ConnectionManager2 cm = ConnectionManager2.getInstance();
		CommonDatabase db = null;
		try {
			db = cm.getConnection("rule.db.resource");		
		} catch (ISMException exp) {
			DefaultLogger.logE(exp, "failed to get db resource with rule.db.resource");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("load parser info from repository");
		}
		String sql = "select * from parserinfo order by parsertype";
		PreparedStatement ps = null;
		ResultSet r = null;
		// temporary container for fetched informationo before pre-process
		// key is parserName
		Hashtable parsers = new Hashtable();
		try {
			// If getting a connection failed, db is null here. The resulting exception is caught
			// below and leaves parserInfos null.
			ps = db.createPreparedStatement(sql);
			r = ps.executeQuery();
			while (r.next()) {
				String parserName = r.getString("parsertype");
				String fieldId = r.getString("fieldid");
				String value = r.getString("fieldvalue");
				String fieldGroupId = r.getString("fieldgroupid");
				String fieldName = r.getString("ifieldname");
				// find parser info with parserName from listed information
				ParserMessageType target = (ParserMessageType)parsers.get(parserName);
				if (target == null) {
					// not found -> create new object
					target = new ParserMessageType();
					parsers.put(parserName, target);
				}
				// load description about field here into target
				Field f = ruleCacheManager.getField(fieldId);
				FieldGroup fs = ruleCacheManager.getFieldGroup(fieldGroupId);
				// array of field setup items
				FieldGroupMap[] fgms = fs.getFields();
				int position = 0;
				// If the field is not found in the group, position ends at fgms.length and the
				// offset lookup throws. That exception aborts the whole load.
				for (position=0; position<fgms.length; position++) {
					if ( f.getId().equalsIgnoreCase(fgms[position].getFieldId()) ) {
						break;
					}
				}
				ParserField pf = new ParserField();
				pf.length = f.getLength();
				pf.name = fieldName;
				// offset means length of fields from top of the message
				pf.offset = fgms[position].getOffset();
				// A null or empty repository value makes the field parse-only. Only non-empty
				// values become match criteria in otherFields.
				pf.value = (value == null ? "" : value).getBytes();
				if (pf.value != null && pf.value.length > 0) {
					// matching information is given
					if (target.otherFields == null) {
						target.otherFields = new ParserField[1];
					} else {
						ParserField[] newPfs = new ParserField[target.otherFields.length+1];
						System.arraycopy(target.otherFields, 0, newPfs, 0, target.otherFields.length);
						target.otherFields = newPfs;
					}
					// a copy: parsing writes each message's values into the fields entries
					ParserField match = new ParserField();
					match.offset = pf.offset; match.length = pf.length; match.name = pf.name; match.value = pf.value;
					target.otherFields[target.otherFields.length - 1] = match;
				}
				if (target.fields == null) {
					target.fields = new ParserField[1];
				} else {
					ParserField[] newPfs = new ParserField[target.fields.length+1];
					System.arraycopy(target.fields, 0, newPfs, 0, target.fields.length);
					target.fields = newPfs;
				}
				target.fields[target.fields.length - 1] = pf;
				// The last row read decides typeName, so all rows of one parser type are expected
				// to share a field group.
				target.typeName = fieldGroupId;
			}			
		} catch (Exception exp) {
			DefaultLogger.logE(exp, "failed to load parser info from rule.db.resource");
			parsers.clear();
		} finally {
			if (r != null) {
				try {
					r.close();
				} catch (Exception exp) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception exp) {
				}
			}
			if (db != null) cm.freeConnection("rule.db.resource", db);
		}

		// An empty result returns without assigning, so parserInfos stays null and the next
		// getParserInfos call queries again.
		if (parsers.size() <= 0) {
			return;
		}
		parserInfos = new ParserMessageType[parsers.size()];
		int count = 0;
		// Hashtable enumeration order is unspecified, so the order of types, and which one wins
		// when several match, is not the SQL order.
		for (Enumeration en = parsers.elements(); en.hasMoreElements(); ) {
			ParserMessageType pmt = (ParserMessageType)en.nextElement();
			parserInfos[count++] = pmt;
		}
	}

}
