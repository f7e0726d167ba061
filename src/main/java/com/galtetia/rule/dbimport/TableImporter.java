/*
 * Imports rule rows described in an XML file into the database named by the rule.db.resource
 * property. Callers use load to parse the stream, connect to open the database, importTables to
 * write the rows, and disconnect to close it; importTables releases the parsed document, so each
 * load serves one import. parseNode turns each attribute-less element with children into a
 * RuleRecord of upper-cased column names, values and primary-key columns, and importTables inserts
 * every record with parameterised statements, handles duplicates by the chosen mode, commits at
 * each change of table and at the end, and returns a TableTypeResolver for each written row whose
 * table has a type name.
 */
package com.galtetia.rule.dbimport;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.model.RuleRecord;
import com.galtetia.rule.typemap.TableTypeResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class TableImporter {
	
	/**
	 * Set by load and cleared by importTables once parsed.
	 */
	private Document document;
	
	private CommonDatabase database = null;	
	/**
	 * RuleRecords in the order parseNode finishes them, so nested records come before the record
	 * that contains them.
	 */
	private List entries = new ArrayList();
	/**
	 * TableTypeResolver entries for rows written since the last failed commit.
	 */
	private List results = new ArrayList();
	/**
	 * Keys made of a version query plus its bound key values already versioned in this run, so one
	 * key group gets at most one new version per run.
	 */
	private List executedVersionQueries = new ArrayList();
	
	
	/**
	 * importOption is 0 to skip, 1 to update or 2 to add a new version when a row already exists;
	 * any other value just logs and skips failed inserts.
	 */
	public final TableTypeResolver[] importTables(int importOption) {
		// Requires a successful load; the root's children are parsed, and the top-level call
		// itself returns null and adds nothing to entries.
		Node node = document.getFirstChild();		
		parseNode(node.getChildNodes(), 1, null);
		document = null;		
		// duplicate handling: 0 = skip, 1 = update, 2 = insert as a new version
		int mode = importOption;	
				
		String tableName = "";
		
		RuleRecord record = null;
		
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		
		boolean isInsertSucceed = false;
		String updateQuery = null;

		for(int i = 0, j = entries.size(); i < j; i++){			
			record = (RuleRecord)entries.get(i);
			
			// Rows are committed in runs of consecutive records with the same table name: for
			// records A, A, B the two A rows are committed when B starts and B is committed after
			// the loop.
			if(!tableName.equals(record.getName())){
				
				if(!tableName.equals("")){
					try{
						database.commit();
						if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
							DefaultLogger.logN( "Table " + tableName + " Commit Success!" );
					}catch(SQLException e){
						DefaultLogger.logE(e, "Commit Error!");
						// A failed commit discards every result gathered so far, so the returned
						// array only covers rows after the last failed commit.
						results.clear();
					}
				}
				
				tableName = record.getName();
			}
			
			isInsertSucceed = false;
			
			try{
				
				// In mode 0 an existing row is skipped before any insert; continue also skips the
				// result step below.
				if(tableExists(record) && mode == 0){
					if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
						DefaultLogger.logW("already exists. don't process.");
					continue;
				}
				
				// Every mode tries a plain insert first; an SQLException here, such as a key
				// violation, selects the duplicate handling.
				updateQuery = buildInsertQuery(record);
				
				executeBound( updateQuery, insertValues(record) );
				
				if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
					DefaultLogger.logN( "Success --- " + updateQuery );
				
				isInsertSucceed = true;
				
			}catch(SQLException e){
				
				switch(mode){
				
				case 0:
					DefaultLogger.logE(e, "Duplicated data. insert skipped!");
					break;
				case 1:
					DefaultLogger.logE(e, "Duplicated data. Data will be updated!");	
					
					try {
						
						// The update binds all field values for the SET list and then the key
						// values, VERSION included, for the WHERE clause; both lists and the query
						// enumerate the same unchanged Hashtable, so their orders match.
						updateQuery = buildUpdateQuery(record);
						
						if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
							DefaultLogger.logN(updateQuery);							
						
						List updateValues = insertValues(record);
						updateValues.addAll(keyValues(record, true));
						executeBound(updateQuery, updateValues);
						isInsertSucceed = true;
						
					}catch(Exception ex){
						DefaultLogger.logE(ex, "Data update Failed!");
					}
					break;
				case 2:
					DefaultLogger.logE(e, "Duplicated data. add version 0.1");
					
					PreparedStatement stmt = null;    			
					ResultSet rset = null;
					
					try {
						
						// VERSION is excluded from the lookup so that the maximum is taken across
						// all versions of the same key group.
						String versionQuery = buildVersionQuery(record);
						List versionValues = keyValues(record, false);
						// The List's text form makes the key, for example "SELECT MAX(VERSION)
						// FROM T WHERE ID= ?[R1]".
						String versionKey = versionQuery + versionValues;
						
						if( !executedVersionQueries.contains(versionKey)){

							if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
								DefaultLogger.logN(versionQuery);
							
							stmt = database.createPreparedStatement(versionQuery);
							bindValues(stmt, versionValues);
							rset = stmt.executeQuery();
							float version = 1.0f;
							float maxVersion;

							// With no row, a NULL maximum (getFloat gives 0) or a maximum below
							// 1.0 the version is 1.0; otherwise it is the maximum plus 0.1, so 1.3
							// gives about 1.4.
							if ((rset.next()) && ((maxVersion = rset.getFloat(1)) >= 1.0f)){
								version = maxVersion + 0.1f;
							}

							// Formats with one or two fraction digits, so 1.0 becomes "1.0" and
							// the float 1.4000001 becomes "1.4"; the default locale decides the
							// decimal separator.
							NumberFormat formatter = NumberFormat.getInstance();
							formatter.setMaximumFractionDigits(2);
							formatter.setMinimumFractionDigits(1);
							String formattedVersion = formatter.format(version);
							
							// Stored in both tables so the insert includes VERSION and the result
							// built below reports the new version.
							record.getFieldTable().put("VERSION", formattedVersion);
							record.getMappingTable().put("VERSION", formattedVersion);
							
							String insertQuery = buildInsertQuery(record);
							
							if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
								DefaultLogger.logN(insertQuery);
							
							executeBound(insertQuery, insertValues(record));
							// Recorded only after a successful insert; a later duplicate in the
							// same key group finds the key and leaves isInsertSucceed false.
							executedVersionQueries.add(versionKey);
							isInsertSucceed = true;
						}
					}catch(Exception ex){
						DefaultLogger.logE(ex, "Data version up Failed!");
					}finally{						
						if(stmt != null){
							try {
								stmt.close();
							}
							catch (SQLException e1) {
							}
						}
						if(rset != null){
							try {
								rset.close();
							}
							catch (SQLException e1) {
							}
						}						
					}
					
					break;
				default:
				}
			} catch(Exception e){
				DefaultLogger.logE(e, e.getMessage());
			}
			
			// toTypeName returning null means the table has no type and no result is added.
			if (isInsertSucceed) {
				String type = TableTypeResolver.toTypeName(record.getName());
				if (type != null) {

					String name = null;

					// If several mapping keys end in "ID", the one the Hashtable yields last wins;
					// with none, name stays null.
					for (String key : (Set<String>) record.getMappingTable().keySet()) {
						if (key.endsWith("ID")) {
							name = (String) record.getMappingTable().get(key);
						}
					}

					String version = (String) record.getMappingTable().get("VERSION");
					results.add(new TableTypeResolver(name, version, record.getName()));
				}
			}
		}
		
		// Commits the last run of rows, which the table-change check inside the loop never
		// reaches.
		if(!tableName.equals("")){
			try{
				database.commit();
			}catch(SQLException e){
				DefaultLogger.logE(e, "Commit Error!");
				results.clear();
			}
		}
		
		try{br.close();}catch(IOException e){DefaultLogger.logE(e, e.getMessage());}
		
		return (TableTypeResolver[]) results.toArray(new TableTypeResolver[results.size()]);
		
	}
	
	/**
	 * The DB type, resource details and connection are taken from the resource registered under
	 * the rule.db.resource property; init runs before connect.
	 */
	public final void connect(){	
		DBCommon item = Common.getResourceDB(Common.getProperty("rule.db.resource"));
		
		database = DatabaseFactory.getDatabase(item._DB_TYPE, item, false );		
		database.init(item);
		database.connect();	
	}
	
	public final void disconnect(){
		database.close();
	}
	
	/**
	 * Counts rows of the record's table whose primary-key columns equal the record's values and
	 * reports whether any exist; any failure is logged and gives false.
	 */
	private boolean tableExists(RuleRecord ruleRecord){
		ResultSet rs = null;
		PreparedStatement ps = null;
			
		StringBuffer bf = new StringBuffer();
		
		// With no key columns the statement ends at " where ", preparing it fails, and the method
		// logs and returns false.
		bf.append("select count(*) from ").append(ruleRecord.getName()).append(" where ");
		Hashtable extraTable = ruleRecord.getExtraTable();
		Enumeration enume = extraTable.keys();
		boolean isFirst = true;
		
		while(enume.hasMoreElements()){
			 String key = (String)enume.nextElement();
			 
			 if( isFirst )
			 	isFirst = false;
			 else
			 	bf.append(" and ");
			 	
			 bf.append(key + " = ? ");
		}
		
		int index = 1;
		
		try{			
			if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL )
				DefaultLogger.logN( "query : " + bf.toString() );
			
			ps = database.createPreparedStatement(bf.toString());
			
			// A second enumeration of the same unchanged Hashtable yields the keys in the order
			// the placeholders were written.
			enume = extraTable.keys();
	
			while(enume.hasMoreElements()){
				String key = (String)enume.nextElement();
				database.setParameter(ps, index++, (String)ruleRecord.getFieldTable().get(key));
			}
	
			rs = ps.executeQuery();
			
			if(rs.next()){
				 return (rs.getInt(1) > 0) ? true : false;
			}	
		}catch(Exception e){
			DefaultLogger.logE(e, "failed to check if exists.");
		}finally{
			// rs or ps may still be null here; the surrounding try blocks absorb the resulting
			// exception.
			try{rs.close();}catch(Exception e){}
			try{ps.close();}catch(Exception e){}
		}
		
		return false;
	}
	
	
	
	/**
	 * Builds one record from nodes when tableName is given: attribute-bearing children become
	 * fields, and attribute-less children with child nodes become nested records added to entries.
	 * Non-element nodes have no attributes and are skipped.
	 */
	private RuleRecord parseNode(NodeList nodes, int depth, String tableName){
		int nodeLength = nodes.getLength();
		Hashtable fieldTable = new Hashtable();
		Hashtable extraTable = new Hashtable();
		
		for(int i = 0; i < nodeLength; i++){
			 Node node = nodes.item(i);
			 
			 NamedNodeMap nnm;
			 if( (nnm = node.getAttributes()) != null ){
				 if(nnm.getLength() != 0){
					 // A field marked longdata takes its value from its first child node, or "" if
					 // it has none, instead of from the value attribute; the name attribute is
					 // required in both cases.
					 if(nnm.getNamedItem("longdata") != null){
						 NodeList list = node.getChildNodes();
						 String longdata = "";
						 if( list.getLength() > 0 )
							 longdata = list.item(0).getNodeValue();
						 if(longdata == null) longdata = "";
						 
						 fieldTable.put(nnm.getNamedItem("name").getNodeValue().toUpperCase(), longdata);
					 }else{
						 fieldTable.put(nnm.getNamedItem("name").getNodeValue().toUpperCase(), nnm.getNamedItem("value").getNodeValue());
					 }
					 
					 // Any isPrimaryKey attribute marks the column as a key, whatever its value;
					 // the key table stores the value attribute, while bound values always come
					 // from the field table.
					 if(nnm.getNamedItem("isPrimaryKey") != null){
						 extraTable.put(nnm.getNamedItem("name").getNodeValue().toUpperCase(), nnm.getNamedItem("value").getNodeValue());
						 
					 } 
				 }else{
					 NodeList list = node.getChildNodes();
					 
					 if(list.getLength() > 0){
						 entries.add(parseNode(list, depth+1, node.getNodeName()));
					 }
				 }
			}
		}
		
		// tableName is null only for the top-level call made by importTables.
		if(tableName != null){
			RuleRecord record = new RuleRecord(tableName, fieldTable, extraTable);
			record.setExtraTable(extraTable);
			return record;
		}
		
		return null;
	}	
	
	/**
	 * Values come out in fieldTable's enumeration order, matching the column order
	 * buildInsertQuery and buildUpdateQuery write.
	 */
	private List insertValues(RuleRecord ruleRecord){
		List values = new ArrayList();
		Enumeration enume = ruleRecord.getFieldTable().keys();
		
		while(enume.hasMoreElements()){
			values.add(ruleRecord.getFieldTable().get(enume.nextElement()));
		}
		
		return values;
	}
	
	/**
	 * includeVersion true matches buildUpdateQuery's WHERE clause, false matches
	 * buildVersionQuery's, which leaves VERSION out.
	 */
	private List keyValues(RuleRecord ruleRecord, boolean includeVersion){
		List values = new ArrayList();
		Enumeration enume = ruleRecord.getFieldTable().keys();
		Hashtable extraTable = ruleRecord.getExtraTable();
		
		while(enume.hasMoreElements()){
			String key = (String)enume.nextElement();
			
			if(extraTable.get(key) != null && (includeVersion || !key.equalsIgnoreCase("VERSION"))){
				values.add(ruleRecord.getFieldTable().get(key));
			}
		}
		
		return values;
	}
	
	/**
	 * JDBC parameters are 1-based, so the list's first value goes to index 1; every value must be
	 * a String.
	 */
	private void bindValues(PreparedStatement ps, List values) throws Exception{
		for(int i = 0; i < values.size(); i++){
			database.setParameter(ps, i + 1, (String)values.get(i));
		}
	}
	
	/**
	 * The statement is closed whether binding or executing fails, and the failure still reaches
	 * the caller.
	 */
	private void executeBound(String query, List values) throws Exception{
		PreparedStatement ps = database.createPreparedStatement(query);
		
		try{
			bindValues(ps, values);
			ps.executeUpdate();
		}finally{
			try{ps.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Parse and configuration errors are logged rather than thrown, leaving document unchanged,
	 * which is null before the first successful load.
	 */
	public final void load(InputStream is){		
		DocumentBuilderFactory factory = null;
		try{
			factory = DocumentBuilderFactory.newInstance();			
			// keep external entities and DTDs out of the parsed document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    document = builder.parse(is);
		}catch(SAXParseException spe){
			if( DefaultLogger.getLevel( ) >= DefaultLogger.NORMAL ){
		          DefaultLogger.logN("\n** Parsing error" + ", line " 
		                + spe.getLineNumber() + ", uri " + spe.getSystemId());
		          DefaultLogger.logN("   " + spe.getMessage() );
			}
		}catch(SAXException sxe){
		   DefaultLogger.logE(sxe, sxe.getMessage());
		}catch(ParserConfigurationException pce){
		    DefaultLogger.logE(pce, pce.getMessage());
		}catch(IOException ioe){
			DefaultLogger.logE(ioe, ioe.getMessage());
		}		
	}
	
	/**
	 * Example: fields ID=R1, VERSION=1.0, NAME=x with keys ID and VERSION give "SELECT
	 * MAX(VERSION) FROM T WHERE ID= ?".
	 */
	private String buildVersionQuery(RuleRecord ruleRecord){
		boolean isFirst = true;
		StringBuffer bf = new StringBuffer();
		bf.append("SELECT MAX(VERSION) FROM ").append(ruleRecord.getName()).append(" WHERE ");
		
		Enumeration enume = ruleRecord.getFieldTable().keys();
		Hashtable extraTable = ruleRecord.getExtraTable();
		
		while(enume.hasMoreElements()){
			String key = (String)enume.nextElement();
			
			if(extraTable.get(key) != null){
				if(!key.equalsIgnoreCase("VERSION")){
					if(isFirst){						
						bf.append(key).append("= ?");
						isFirst = false;						 
					}else{
						bf.append(" and ").append(key).append("= ?");
					}
				}
			}
		}
		
		return bf.toString();	
	}
	
	/**
	 * Example: fields A and B give "Insert into T ( A, B) values (?, ?)".
	 */
	private String buildInsertQuery(RuleRecord ruleRecord){
		StringBuffer head = new StringBuffer();
		StringBuffer body = new StringBuffer("(");
		
		Enumeration enume = null;

		head.append("Insert into ").append(ruleRecord.getName()).append(" ( ");
		enume = ruleRecord.getFieldTable().keys();

		while(enume.hasMoreElements()){
			String key = (String)enume.nextElement();
			head.append(key);
			body.append("?");
			
			if(enume.hasMoreElements()){
				head.append(", ");
				body.append(", ");
			}else{
				head.append(") values ");
				body.append(")");
			}
		}
		
		head.append(body);
				
		return head.toString();
	}
	
	/**
	 * Every field, keys included, goes in the SET list and the keys form the WHERE clause: fields
	 * ID and NAME with key ID give "Update T set ID = ?, NAME = ? where ID= ?".
	 */
	private String buildUpdateQuery(RuleRecord ruleRecord){
		StringBuffer boby = new StringBuffer();
		StringBuffer bf = new StringBuffer(" where ");
		
		boby.append("Update ").append(ruleRecord.getName()).append(" set ");
		Enumeration enume = ruleRecord.getFieldTable().keys();
		Hashtable extraTable = ruleRecord.getExtraTable();
		boolean isFirst = true;
		
		while(enume.hasMoreElements()){
			String key = (String)enume.nextElement();
			boby.append(key).append(" = ?");
			
			if(extraTable.get(key) != null){
				if(isFirst){					
					bf.append(key).append("= ?");
					isFirst = false;					
				}else{					
					bf.append(" and ").append(key).append("= ?");
				}				 
			}			
			
			if(enume.hasMoreElements())
				boby.append(", ");
		}
		
		boby.append(bf);				
		
		return boby.toString();
	}
	
}
