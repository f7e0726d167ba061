/*
 * Exports integration-service rule definitions from a relational repository into XML files, one
 * file per integration service id. main reads the command-line options, connects through the
 * database resource named by the property rule.db.resource, and calls exportRule for the id given
 * by -i or for each id in a list file. exportRule starts from the integrationservice row and
 * follows the ids found in each fetched row to child tables, collecting every row in one ordered
 * Vector before writing it as a single Rule document. queryRows turns each result row into a
 * NameValue tree and marks each column with whether it belongs to the table's primary key, using
 * getPrimaryKeyColumns and JDBC metadata. The database and dbResource fields must be set before
 * any query runs, and the hasRows field carries each query's outcome back to queryRows.
 */
package com.galtetia.util.agent.rule;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.constant.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class RuleDBExport {
	/**
	 * Set by main from the -l, -i and -f options. Any of them is null when its option is absent.
	 */
	private static String listFile;
	private static String integrationServiceId;
	private static String outputFileName;

	public RuleDBExport() {
		// primaryKeys[i] : primary key list of tables[i]
		String[][] primaryKeys = new String[][] {
			{"integrationserviceid", "version"},
			{"serviceTempleteId", "version"},
			{"fieldGroupId", "version"},
			{"fieldgroupId", "fieldId"},
			{"fieldId", "version"},
			{"datastructureid", "dataindex",  "version"},
			{"datastructureid", "version"},
			{"datastructureid", "dataindex",  "detailindex", "version"},
			{"mappingid", "version"},
			{"mappingid", "version", "dataindex", "detailindex", "columnindex"},
			{"mappingid", "version", "dataindex", "detailindex", "columnindex", "mappingindex"},
			{"serviceId", "version"},
			{"serviceId", "version"},
			{"serviceid", "version"},
			{"applicationid", "version"},
			{"applicationid", "version"},
			{"applicationId", "version"},
			{"servicetempleteId", "version", "entityorder"},
			{"systemId", "version", "appindex"},
			{"serverId", "version"},
			{"systemId", "version"},
			{"integrationserviceId", "version"},
			{"integrationserviceId", "version"},
			{"integrationserviceId", "version"},
			{"systemid", "version"},
			{"integrationserviceId", "version", "entityorder"}
		};
		String[] tables = new String[] {
			"Integrationservice",
			"ServiceTemplete",
			"FieldGroup",
			"FieldGroupMap",
			"Field",
			"Data", 
			"DataStructure",
			"Detail",
			"ServiceMappingRule",
			"DataMapping",
			"SourceColumns",
			"Service",
			"DBService",
			"FileService",
			"Application",
			"FileApplication",
			"DBApplication",
			"ServiceEntity",
			"ApplicationInfo",
			"Server",
			"AppSystem",
			"BatchService",
			"DeferredService",
			"RealtimeService",
			"proxysystem",
			"systementity"
		};
	}
	
	private static String utilityTitle = "Rule Export Utility V2.4";
	/**
	 * Parallel to descs: names[i] is the option that descs[i] describes in the usage text.
	 */
	private static String[] names = {"-i", "-f", "-l"};
	private static String[] descs = {"integrationservice id", "file name", "rule list"};
	
	/**
	 * Assigned and connected by main before the first exportRule call. Every query in this class
	 * goes through this connection.
	 */
	private CommonDatabase database;
	private DBCommon dbResource;	
	/**
	 * Written by every queryRows call and read at the end of that same call to decide between null
	 * and an array. It does not carry a result from one query to the next.
	 */
	private boolean hasRows;
	
	/**
	 *	command line options
	 *	-i : integrationservice id
	 *	-f : file name
	 *	-l : rule list
	 */
	public static void main(String[] args) {
		Hashtable arguments = Utility.parseArguments(args);
		// At least one of -i or -l is required. The -f option alone does not let the run continue
		// and ends it with status 1.
		if(arguments.containsKey("-i") == false && arguments.containsKey("-l") == false) {
			System.out.println("integration service id or list file doesn't exist...");
			Utility.printUsage(utilityTitle, names, descs);
			System.exit(1);
		}
		
		outputFileName = (String)arguments.get("-f");
		integrationServiceId = (String)arguments.get("-i");
		listFile = (String)arguments.get("-l");
		
		try {
			RuleDBExport exporter = new RuleDBExport();
			Common.init();
			try {
				exporter.dbResource = Common.getResourceDB(Common.getProperty("rule.db.resource"));
				// The database object is created for the resource's type, then initialised and
				// connected in that order.
				exporter.database = DatabaseFactory.getDatabase(exporter.dbResource._DB_TYPE, exporter.dbResource, false);
				exporter.database.init(exporter.dbResource);
				exporter.database.connect();
				// A failed connection is raised only when the database object also recorded an
				// exception; this throw passes it to the inner catch.
				if(exporter.database.isConnected() == false &&
						exporter.database.getException() != null) {
					throw exporter.database.getException();
				}
				
				String[] list = null;
				
				// get integrationservice id if list file is exist.
				if(listFile == null) {
					list = null;
				}
				else {
					Vector v = new Vector();
					File f = new File(listFile);
					// A list file that is missing, is a directory or cannot be read leaves list
					// null. The run then falls back to exporting the -i id into the -f file,
					// either of which may be null.
					if(f.exists()) {
						if(f.isDirectory() == false && f.canRead()) {
							BufferedReader in = new BufferedReader(new FileReader(f));
							String line = null;
							
							while((line  = in.readLine()) != null) {
								// Each line is trimmed, then blank lines and lines starting with #
								// are skipped. Every remaining trimmed line is taken as one
								// integration service id.
								if(line.trim().length() > 0 && line.trim().startsWith("#") == false)
									v.add(line.trim());
							}
							
							list = (String[])v.toArray(new String[0]);
						}
					}
				}
				
				if(list != null) {
                    // export files go next to the list file
                    int separatorIndex = listFile.lastIndexOf(File.separator);
                    String exportDir = separatorIndex >= 0 ? listFile.substring(0, separatorIndex) : ".";
                    
					// Ids are exported one after another on the same connection. The first id that
					// fails ends the loop, and later ids in the list are not exported.
					for(int i = 0 ; i < list.length ; i++) {
						exporter.exportRule(list[i], exportDir + File.separator + list[i] + ".xml");
					}
				}
				else {
					exporter.exportRule(integrationServiceId, outputFileName);
				}
			}
			catch(Exception e) {
				// Export failures are logged here at level 2 or higher, then passed to the outer
				// handler, which exits with status 1.
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.log("failed to export rule from repository");
				throw e;
			}
			finally {
				// The connection is closed on both success and failure, before the outer handler
				// sets the exit status.
				if(exporter.database != null) {
					exporter.database.close();
				}
			}
		}
		catch(Exception e) {
			// Reached by failures outside the inner try, such as Common.init(), and by export
			// failures passed on from the inner try. These exit with status 1.
			DefaultLogger.logE(e, "failed to import rule");
			System.exit(1);
		}
		// Reached only when no exception escaped the export, so status 0 means every requested id
		// was written.
		System.exit(0);
	}
	
    // 테이블의 primary key 컬럼을 조회하는 method.
    private Hashtable getPrimaryKeyColumns(String tableName, String owner)
        throws ISMException {
        String columnName = "COLUMN_NAME";
        String tableNameColumn = "TABLE_NAME";
        String ownerName = "TABLE_SCHEM";
        
        Hashtable columns = new Hashtable();
        ResultSet rs = null;
        
        try {
            Connection conn = database.getConnection();
            DatabaseMetaData metaData = conn.getMetaData();
            // The schema defaults to the connection user, upper-cased. A non-blank owner argument
            // replaces it.
            String schemaName = (dbResource._USER).toUpperCase();
            String ownerInArg = owner;
            if(ownerInArg != null && ownerInArg.trim().length() > 0) {
                schemaName = ownerInArg.toUpperCase();
                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("owner is specified as input argeument. use owner to get schema info");
                }
            }
            
            String seq = "KEY_SEQ";
            String key_name = "PK_NAME";
            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("table name ["+tableName+"]");
            }
            // For MSSQL the resource's _SID is passed as the catalog and no schema filter is
            // given. Other types pass an empty catalog and the upper-cased schema.
            if(dbResource._DB_TYPE == Constants.DBTYPE_MSSQL) {
                rs = metaData.getPrimaryKeys(dbResource._SID, null, tableName.toUpperCase());
            }
            else {
                rs = metaData.getPrimaryKeys("", schemaName.toUpperCase(), tableName.toUpperCase());
            }
            boolean result = false;
            while(rs.next()){
                // t is the schema of this key row and is compared with the requested schema below.
                String t = rs.getString(ownerName);
                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT(ownerName + "[" + rs.getString(ownerName) + "][" +
                        rs.getString(tableNameColumn) + "]");
                }
                // A row is kept for MSSQL, or when either schema is null, or when the schemas
                // match ignoring case. Rows from other schemas are skipped.
                if(dbResource._DB_TYPE == Constants.DBTYPE_MSSQL || schemaName == null || t == null ||
                    schemaName.toUpperCase().equals(t.toUpperCase())) {
                    String tblName = rs.getString(tableNameColumn); 
                    if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("Table name in schema [" + tblName + "][" + tableName +"]");
                    }
                    // Rows for a table whose name differs from the requested one, ignoring case,
                    // are skipped.
                    if(tblName.toUpperCase().equals(tableName.toUpperCase()) == false) continue;
                    String column = rs.getString(columnName);
                    // The key sequence and constraint name are read only for trace logging and do
                    // not change the result.
                    int seqCount = rs.getInt(seq);
                    String key = rs.getString(key_name);
                    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                        DefaultLogger.logT(column + ":" + seqCount + "," + key);
                    }
                    // Key and value are both the upper-cased column name, so a later containsKey
                    // on an upper-cased column name tests key membership.
                    columns.put(column.toUpperCase(), column.toUpperCase());
                    result = true;
                }
            }
            if(result) {
                if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logN("found table schema for "+tableName);
                }
            }
            else {
                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("not found table schema for "+tableName);
                }
            }
            
        }
        catch(Exception e) {
            DefaultLogger.logE(e, "failed to get schema for " + tableName);
        }
        finally {
        	if(rs != null) {
        		try {
        			rs.close();
        		}
        		catch(Exception ee) { }
        	}
        }
        
        // An empty result makes every column of the table report iskey false in the exported XML.
        return columns;
    }
    
    /**
     * Runs a query with positional parameters and returns one NameValue per result row, named
     * tableName, with one attribute per column. Each column attribute holds the column value, the
     * value's class, and an iskey Boolean sub-attribute. Returns null when the query finds no rows
     * or fails, never an empty array.
     */
    private NameValue[] queryRows(String tableName, String query, Object[] param) {    	
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	
    	Vector v = new Vector();
		try {
    		stmt = database.createPreparedStatement(query);
    		
    		// Parameters are bound by runtime type, with BigDecimal bound as a double. Any other
    		// type, including Integer, takes the String cast and throws ClassCastException. The
    		// catch below turns that into a null result.
    		for(int i = 0 ; i < param.length ; i++) {
    			if(param[i] instanceof Float) {
    				database.setParameter(stmt, i + 1, ((Float)param[i]).floatValue());
    			}
    			else if(param[i] instanceof Long) {
    				database.setParameter(stmt, i + 1, ((Long)param[i]).longValue());
    			}
    			else if(param[i] instanceof Date) {
    				database.setParameter(stmt, i + 1, (Date)param[i]);
    			}
    			else if(param[i] instanceof Double) {
    				database.setParameter(stmt, i + 1, ((Double)param[i]).doubleValue());
    			}
    			else if(param[i] instanceof BigDecimal) {
    				database.setParameter(stmt, i + 1, ((BigDecimal)param[i]).doubleValue());
    			}
    			else {
    				database.setParameter(stmt, i + 1, (String)param[i]);
    			}
    		}
    		
    		rs = stmt.executeQuery();
    		boolean result = false;
    		NameValue nv = null;
    		
    		String[] columnNames = database.getColumnNames(rs);
    		// Primary keys are looked up again on every call in the connection user's schema,
    		// because the owner argument is null.
    		Hashtable primaryKeys = getPrimaryKeyColumns(tableName, null);
    		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    			DefaultLogger.logV("key count for table " + tableName
    					+ " is " + primaryKeys.size());
    		}
    		while(rs.next()) {
    			// Each row becomes a new node named after tableName. That name becomes the element
    			// name in the exported XML.
    			nv = new NameValue(tableName, "");
    			for(int i = 0 ; i < columnNames.length ; i++) {
    				// Assumes getColumnNames returns names in result-set order, so names[i] pairs
    				// with column i + 1.
    				Object value = rs.getObject(i + 1); // first column start with 1
    				NameValue col = new NameValue(columnNames[i], value);
    				// The type is recorded only for non-null values, so a null column keeps
    				// whatever type NameValue starts with.
    				if(value != null) col.type = value.getClass();
    				nv.addAttrs(col);
    				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
    					DefaultLogger.logT(columnNames[i] + ":" + 
    							primaryKeys.containsKey(columnNames[i].toUpperCase()));   					
    				}
    				// The iskey flag is the column's first sub-attribute, and exportRule reads it
    				// back as attributes[0].
    				col.addAttrs(new NameValue("iskey",
    						new Boolean(primaryKeys.containsKey(columnNames[i].toUpperCase()))));
    			}
    			v.add(nv);
    			result = true;
    		}
    		if(result == false) {
    			DefaultLogger.logW("rule item doesn't exist in " + tableName);
    			this.hasRows = false;
    		}
    		else {
    			this.hasRows = true;
    		}
		}
		catch(Exception e) {
	    	DefaultLogger.logE(e, "failed to get rule item in " + tableName);
	    	this.hasRows = false;
	    }
	    finally {
	    	if(stmt != null) {
	    		try {
	    			stmt.close();
	    		}
	    		catch(Exception e) { }
	    	}
	    	if(rs != null) {
	    		try {
	    			rs.close();
	    		}
	    		catch(Exception e) { }
	    	}
	    }
	    
	    // Callers can pass the result straight to addValues, which ignores null.
	    if(hasRows == false) return null;
	    return (NameValue[])v.toArray(new NameValue[0]);
    }
    

	/**
	 * Returns the value of the first attribute whose name matches ignoring case. Example:
	 * "pretaskid" matches a column reported as "PRETASKID". Returns null for a null parent, a
	 * parent without attributes, or no match.
	 */
	private static Object getAttributeValue(NameValue parent, String name) {
		if(parent == null) return null;
		
		NameValue nv = null;
		for(int i = 0 ; parent.attributes != null && i < parent.attributes.length ; i++) {
			nv = parent.attributes[i];
			if(nv.name.equalsIgnoreCase(name))
				return nv.value;
		}
		return null;
	}
	/**
	 * Appends in array order, so the Vector's order becomes the element order in the XML file. A
	 * null list from queryRows adds nothing.
	 */
	private static void addValues(Vector v, NameValue[] list) {
		for(int i = 0 ; list != null && i < list.length ; i++) {
			v.add(list[i]);
		}
	}
	/**
	 * Gathers every row related to one integration service into v and writes them as XML to
	 * fileName. Rows are added in traversal order and are never deduplicated. For example, if
	 * pretaskid and posttaskid name the same task, that task's rows appear twice.
	 */
	private void exportRule(String integrationServiceId, String fileName) throws Exception {
		Vector v = new Vector();
		NameValue[] nv = null;
		
		nv = queryRows(
                "INTEGRATIONSERVICE",
                "select * from integrationservice where integrationserviceid = ?",
                new Object[] {integrationServiceId});
		// Only a missing integrationservice row aborts the export. Every missing child table is
		// just skipped.
		if(nv == null || nv.length <= 0) {
			throw new Exception("integration service id ["
					+ integrationServiceId + "] doesn't exist");
		}
		addValues(v, nv);
		addValues(v, queryRows(
					"REALTIMESERVICE",
					"select * from realtimeservice where integrationserviceid = ?",
					new Object[] {integrationServiceId}));
		NameValue[] batchNV = queryRows(
                "BATCHSERVICE",
                "select * from batchservice where integrationserviceid = ?",
                new Object[] {integrationServiceId});
		addValues(v, batchNV);
		
		NameValue[] deferredNV = queryRows(
                "DEFERREDSERVICE",
                "select * from Deferredservice where integrationserviceid = ?",
                new Object[] {integrationServiceId});
		addValues(v, deferredNV);
		
		String taskQuery = "select * from task where taskid = ?";
		String taskListQuery = "select * from tasklist where taskid = ?";
		
		// create pretaskid's task and tasklist.
		Object taskId = null;
		// Only the first batch and deferred rows are consulted for task ids. taskId is assigned
		// inside each condition, so each block uses its own lookup.
		if(batchNV != null && batchNV[0] != null &&
				(taskId = getAttributeValue(batchNV[0], "pretaskid")) != null) {
			addValues(v, queryRows("TASK", taskQuery, new Object[] {taskId}));
			addValues(v, queryRows("TASKLIST", taskListQuery, new Object[] {taskId}));
		}
		if(deferredNV != null && deferredNV[0] != null &&
				(taskId = getAttributeValue(deferredNV[0], "pretaskid")) != null) {
			addValues(v, queryRows("TASK", taskQuery, new Object[] {taskId}));
			addValues(v, queryRows("TASKLIST", taskListQuery, new Object[] {taskId}));
		}
		
		// create posttaskid's task and tasklist.
		if(batchNV != null && batchNV[0] != null &&
				(taskId = getAttributeValue(batchNV[0], "posttaskid")) != null) {
			addValues(v, queryRows("TASK", taskQuery, new Object[] {taskId}));
			addValues(v, queryRows("TASKLIST", taskListQuery, new Object[] {taskId}));
		}
		if(deferredNV != null && deferredNV[0] != null &&
				(taskId = getAttributeValue(deferredNV[0], "posttaskid")) != null) {
			addValues(v, queryRows("TASK", taskQuery, new Object[] {taskId}));
			addValues(v, queryRows("TASKLIST", taskListQuery, new Object[] {taskId}));
		}
		
		NameValue[] systemEntityNVs = queryRows(
                "SYSTEMENTITY",
                "select * from systementity where integrationserviceid = ?",
                new Object[] {integrationServiceId});
        addValues(v, systemEntityNVs);
		
		// For each system linked to the service, the system, its proxy systems with their common
		// systems, and its applications are exported. Each application is exported with its
		// subtype rows and server.
		for(int i = 0 ; systemEntityNVs != null && i < systemEntityNVs.length ; i++) {
			Object systemId = getAttributeValue(
					systemEntityNVs[i], "systemid");
			
			addValues(v, queryRows(
	                "APPSYSTEM",
	                "select * from appsystem where systemid = ?",
	                new Object[] {systemId}));
			
			// create commonsystem-proxysystem pair
			NameValue[] proxySystemNVs = queryRows(
	                "PROXYSYSTEM",
	                "select * from proxysystem where systemid = ?",
	                new Object[] {systemId});
	        addValues(v, proxySystemNVs);
			
	        // create commonsystem.
			for(int j = 0 ; proxySystemNVs != null && j < proxySystemNVs.length ; j++) {
				Object commonSystemId = getAttributeValue(proxySystemNVs[j], "commonsystemid");
				addValues(v, queryRows(
		                "COMMONSYSTEM",
		                "select * from commonsystem where commonsystemid = ?",
		                new Object[] {commonSystemId}));
			}
			
			NameValue[] applicationInfoNVS = queryRows(
	                "APPLICATIONINFO",
	                "select * from applicationinfo where systemid = ?",
	                new Object[] {systemId});
	        addValues(v, applicationInfoNVS);		
			
			for(int j = 0 ; applicationInfoNVS != null && j < applicationInfoNVS.length ; j++) {
				Object applicationId = getAttributeValue(applicationInfoNVS[j], "applicationid");
				
				addValues(v, queryRows(
		                "APPLICATION",
		                "select * from application where applicationid = ?",
		                new Object[] {applicationId}));
				
				addValues(v, queryRows(
		                "FILEAPPLICATION",
		                "select * from fileapplication where applicationid = ?",
		                new Object[] {applicationId}));

				addValues(v, queryRows(
		                "DBAPPLICATION",
		                "select * from dbapplication where applicationid = ?",
		                new Object[] {applicationId}));

				// Each application id is queried in every application subtype table. Only the
				// tables holding a matching row add anything.
				addValues(v, queryRows(
		                "ONLINEAPPLICATION",
		                "select * from onlineapplication where applicationid = ?",
		                new Object[] {applicationId}));

				addValues(v, queryRows(
		                "EJBAPPLICATION",
		                "select * from ejbapplication where applicationid = ?",
		                new Object[] {applicationId}));

				addValues(v, queryRows(
		                "JMSAPPLICATION",
		                "select * from jmsapplication where applicationid = ?",
		                new Object[] {applicationId}));

				Object serverId = getAttributeValue(applicationInfoNVS[j], "serverid");
				addValues(v, queryRows(
		                "SERVER",
		                "select * from server where serverid = ?",
		                new Object[] {serverId}));
			}
		}
		
		// nv[0] must still be the integrationservice row when this runs, because the next
		// statement reuses nv for the template rows.
		Object serviceTempleteId = getAttributeValue(nv[0], "servicetempleteid");
		nv = queryRows(
                "SERVICETEMPLETE",
                "select * from servicetemplete where servicetempleteid = ?",
                new Object[] {serviceTempleteId});
        addValues(v, nv);
        
        NameValue[] serviceEntityNVs = queryRows(
                "SERVICEENTITY",
                "select * from serviceentity where servicetempleteid = ?",
                new Object[] {serviceTempleteId});
        addValues(v, serviceEntityNVs);
		
        NameValue[] serviceRouteNVs = queryRows(
                "SERVICEROUTE",
                "select * from serviceroute where servicetempleteid = ?",
                new Object[] {serviceTempleteId});
        addValues(v, serviceRouteNVs);
        
        addValues(v, queryRows(
                "ROUTEINPUT",
                "select * from routeinput where servicetempleteid = ?",
                new Object[] {serviceTempleteId}));
        
        Object serviceId, datastructureId;
        // For each service entity of the template, the service row, its input, output and error
        // data structures, and its subtype rows are exported.
        for(int i = 0 ; serviceEntityNVs != null && i < serviceEntityNVs.length ; i++) {
			serviceId = getAttributeValue(serviceEntityNVs[i], "serviceid");
			nv = queryRows("SERVICE",
					"select * from service where serviceid = ?",
					new Object[] { serviceId });
			addValues(v, nv);

			// create service related nodes.
			if(nv == null) continue;
			datastructureId = getAttributeValue(nv[0], "inputdatastructureid");
			String datastructureQuery = "select * from datastructure where datastructureid = ?";

			// input datastructure
			addValues(v, queryRows("DATASTRUCTURE", datastructureQuery,
					new Object[] { datastructureId }));
			// Each data structure adds its DATA-side rows first and its DETAIL-side rows after it,
			// following the structure row itself.
			addDataStructureRows(v, datastructureId);
			addDetailRows(v, datastructureId);

			// output datastructure
			datastructureId = getAttributeValue(nv[0],
					"outputdatastructureid");
			addValues(v, queryRows("DATASTRUCTURE", datastructureQuery,
					new Object[] { datastructureId }));
			addDataStructureRows(v, datastructureId);
			addDetailRows(v, datastructureId);

			// error datastructure
			datastructureId = getAttributeValue(nv[0],
					"errordatastructureid");
			addValues(v, queryRows("DATASTRUCTURE", datastructureQuery,
					new Object[] { datastructureId }));
			addDataStructureRows(v, datastructureId);
			addDetailRows(v, datastructureId);

			// create fileservice, dbservice, webservice, ejbservice, jmsservice, bizservice nodes.
			addValues(v, queryRows(
					"FILESERVICE", "select * from fileservice where serviceid = ?",
					new Object[] { serviceId }));
			addValues(v, queryRows(
					"DBSERVICE", "select * from dbservice where serviceid = ?",
					new Object[] { serviceId }));
			addValues(v, queryRows(
					"WEBSERVICE", "select * from webservice where serviceid = ?",
					new Object[] { serviceId }));
			addValues(v, queryRows(
					"EJBSERVICE", "select * from ejbservice where serviceid = ?",
					new Object[] { serviceId }));
			addValues(v, queryRows(
					"JMSSERVICE", "select * from jmsservice where serviceid = ?",
					new Object[] { serviceId }));
			addValues(v, queryRows(
					"BIZSERVICE", "select * from bizservice where serviceid = ?",
					new Object[] { serviceId }));
		}
		
        Object mappingId;
        // Each route row's mappingid pulls the mapping rule and all of its mapping detail tables.
        for(int i = 0 ; serviceRouteNVs != null && i < serviceRouteNVs.length ; i++) {
        	mappingId = getAttributeValue(serviceRouteNVs[i], "mappingid");
            addValues(v, queryRows(
                    "SERVICEMAPPINGRULE",
                    "select * from servicemappingrule where mappingid = ?",
                    new Object[] {mappingId}));
            addValues(v, queryRows(
                    "DATAMAPPING",
                    "select * from datamapping where mappingid = ?",
                    new Object[] {mappingId}));
            addValues(v, queryRows(
                    "SOURCECOLUMNS",
                    "select * from sourcecolumns where mappingid = ?",
                    new Object[] {mappingId}));
            addValues(v, queryRows(
                    "INPUTSERVICES",
                    "select * from inputservices where mappingid = ?",
                    new Object[] {mappingId}));
            addValues(v, queryRows(
                    "XMLSOURCECOLUMNS",
                    "select * from xmlsourcecolumns where mappingid = ?",
                    new Object[] {mappingId}));
            addValues(v, queryRows(
                    "XMLMAPPING",
                    "select * from xmlmapping where mappingid = ?",
                    new Object[] {mappingId}));
        }
		        
		NameValue[] nvs = (NameValue[])v.toArray(new NameValue[0]);
	
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\"?>\n");
		buf.append("<Rule>\n");
		// Each collected row becomes an element named after its table. Each column becomes a child
		// element carrying the value's class name and the row's iskey flag.
		for(int i = 0 ; i < nvs.length ; i++) {
			buf.append("<" + nvs[i].name + ">").append("\n");
            for(int j = 0 ; j < nvs[i].attributes.length ; j++) {
                buf.append("\t<" + nvs[i].attributes[j].name + " type=\"" +
                		nvs[i].attributes[j].type.getName() + "\" iskey=\"" +
                		nvs[i].attributes[j].attributes[0].value + "\">");
                // Columns whose name contains "name", "desc", "query" or "parameter" are wrapped
                // in CDATA. The match is case-sensitive. All other values are written as their
                // toString() text with markup characters escaped.
                if(nvs[i].attributes[j].name.indexOf("name") != -1 ||
                        nvs[i].attributes[j].name.indexOf("desc") != -1 ||
                        nvs[i].attributes[j].name.indexOf("query") != -1 ||
                        nvs[i].attributes[j].name.indexOf("parameter") != -1) {
                    // A value containing "]]>" is split across two CDATA sections so the
                    // terminator never appears inside one. Example: "a]]>b" is written as
                    // "<![CDATA[a]]]]><![CDATA[>b]]>".
                    if(nvs[i].attributes[j].value != null)
                        buf.append("<![CDATA[").append(String.valueOf(nvs[i].attributes[j].value).replace("]]>", "]]]]><![CDATA[>")).append("]]>");
                }
                else {
                	// A null value leaves the element empty in both branches. The value, the
                	// column name and the type are the only data in each element.
                	if(nvs[i].attributes[j].value != null)
                		buf.append(String.valueOf(nvs[i].attributes[j].value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                }
                buf.append("</" + nvs[i].attributes[j].name + ">").append("\n");
            }
            buf.append("</" + nvs[i].name + ">").append("\n");
		}
		buf.append("</Rule>\n");
		String str = buf.toString();
		
		// An existing file is overwritten. The text is encoded with the platform default charset,
		// while the XML declaration names no encoding.
		FileOutputStream fos = new FileOutputStream(new File(fileName));
		fos.write(str.getBytes());
		fos.close();

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.log("integration service ["
					+ integrationServiceId + "] is saved into " + fileName);
		}
	}
	
	/**
	 * Appends the DATA rows of one data structure and its ISOMESSAGE and XMLMESSAGE rows. For each
	 * data row it then appends the field group, the group's map rows, each mapped field, and the
	 * group's validation rows.
	 */
	private void addDataStructureRows(Vector v, Object id) {
		NameValue[] nvs = queryRows("DATA",
				"select * from data where datastructureid = ?",
				new Object[] { id });
		addValues(v, nvs);

		// create isomessage and xmlmessage nodes.
		addValues(v, queryRows("ISOMESSAGE",
				"select * from isomessage where datastructureid = ?",
				new Object[] { id }));
		addValues(v, queryRows("XMLMESSAGE",
				"select * from xmlmessage where datastructureid = ?",
				new Object[] { id }));

		Object fieldGroupId;
		for (int i = 0; nvs != null && i < nvs.length; i++) {
			fieldGroupId = getAttributeValue(nvs[i], "fieldgroupid");
			NameValue[] nvs2 = queryRows("FIELDGROUP",
					"select * from fieldgroup where fieldgroupid = ?",
					new Object[] { fieldGroupId });
			addValues(v, nvs2);
			// The loop body queries by fieldGroupId, not by the j-th row. If the field group query
			// returns two rows, its map, field and validation rows are appended twice.
			for (int j = 0; nvs2 != null && j < nvs2.length; j++) {
				NameValue[] mapNvs = queryRows(
						"FIELDGROUPMAP",
						"select * from fieldgroupmap where fieldgroupid = ?",
						new Object[] { fieldGroupId });
				addValues(v, mapNvs);

				Object fieldId;
				for (int k = 0; mapNvs != null && k < mapNvs.length; k++) {
					fieldId = getAttributeValue(mapNvs[k], "fieldid");
					addValues(v, queryRows("FIELD",
							"select * from field where fieldid = ?",
							new Object[] { fieldId }));
				}

				addValues(v, queryRows("FIELDVALIDATE",
						"select * from fieldvalidate where fieldgroupid = ?",
						new Object[] { fieldGroupId }));
			}
		}
	}

	/**
	 * Follows the same field group expansion as addDataStructureRows, but starts from the DETAIL
	 * rows of the data structure and adds no message rows.
	 */
	private void addDetailRows(Vector v, Object id) {
		Object fieldGroupId;
		NameValue[] nvs = queryRows("DETAIL",
				"select * from detail where datastructureid = ?",
				new Object[] { id });
		addValues(v, nvs);
		for (int i = 0; nvs != null && i < nvs.length; i++) {
			fieldGroupId = getAttributeValue(nvs[i], "fieldgroupid");
			NameValue[] nvs2 = queryRows("FIELDGROUP",
					"select * from fieldgroup where fieldgroupid = ?",
					new Object[] { fieldGroupId });
			addValues(v, nvs2);
			// As in addDataStructureRows, the body runs once per returned field group row with the
			// same fieldGroupId, so several rows for one group repeat its child rows.
			for (int j = 0; nvs2 != null && j < nvs2.length; j++) {
				NameValue[] mapNvs = queryRows(
						"FIELDGROUPMAP",
						"select * from fieldgroupmap where fieldgroupid = ?",
						new Object[] { fieldGroupId });
				addValues(v, mapNvs);

				Object fieldId;
				for (int k = 0; mapNvs != null && k < mapNvs.length; k++) {
					fieldId = getAttributeValue(mapNvs[k], "fieldid");
					addValues(v, queryRows("FIELD",
							"select * from field where fieldid = ?",
							new Object[] { fieldId }));
				}

				addValues(v, queryRows("FIELDVALIDATE",
						"select * from fieldvalidate where fieldgroupid = ?",
						new Object[] { fieldGroupId }));
			}
		}
	}
}
