/*
 * Command-line tool that, for one project path, reads the project's deployment descriptor from the
 * directory context and logs each storable-map's model name, class and table. It then visits every
 * integration server of the project and resolves its persistence properties to database resources,
 * until a property finds no resources. For each resolved resource it connects with the decrypted
 * credentials and looks up the table registered for transaction log records under the server's
 * prefix. It lists that table's appid and xid rows and, in delete mode, empties the table. main
 * must build an instance before calling processTransactions, because only the constructor assigns
 * the shared static adminUtil.
 */
package com.galtetia.bw.util;

import com.galtetia.bw.beans.BWComponentPropertyBean;
import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.DBResourceBean;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.vitria.fc.data.StringUtil;
import com.vitria.security.SecurityLib;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class IntegrationServerUtil {
	
	/**
	 * Shared by all calls and assigned only in the constructor, so processTransactions depends on
	 * an instance having been created first.
	 */
	private static AdminUtil adminUtil;	
	
	

	/**
	 * Creates the directory context and the AdminUtil; a NamingException is only logged, and
	 * adminUtil is then left unassigned.
	 */
	public IntegrationServerUtil() {
		try {
	    AdminUtil.createInitialContext();
			adminUtil = new AdminUtil();
		} catch (NamingException e) {
			DefaultLogger.logE(e, e.getMessage());
		}	
	}
	
	/**
	 * One view pass, or one delete pass when clear is true. Directory and XML failures propagate
	 * to the caller, but a query failure on one database is logged and the loops continue.
	 */
	private static void processTransactions(String projectName, boolean clear) throws Exception {
		
		DirContext context = AdminUtil.createInitialContext();
				
		Attributes attrs;
		Attribute attr;
			
		// The descriptor is kept as serialized XML bytes in the vtserializeddata attribute of
		// <project>/DeploymentDescriptor.
		attrs = context.getAttributes(projectName+"/DeploymentDescriptor");
		attr = attrs.get("vtserializeddata");
		
		byte[] data = (byte[]) attr.get();
		Document doc = XMLUtil.getDocument(data);
		
		NodeList list = doc.getElementsByTagName("storable-map");
		
		Node node;
		// Logging only: the map entry that is the parent of each storable-map supplies the model
		// name printed beside the map's class-name and database-table-name attributes.
		for (int i = 0; i < list.getLength(); ++i) {
			node = list.item(i);
			
			Node mapEntry = node.getParentNode();
			Node componentName = XMLUtil.getNode(mapEntry, "component-name");
			Node modelName = XMLUtil.getNode(mapEntry, "model-name");
			
			DefaultLogger.logN("parent : "+XMLUtil.getNodeValue(modelName) + " bpo class : " + XMLUtil.getAttributeValue(node, "class-name")
					+ ", bpo table " + XMLUtil.getAttributeValue(node, "database-table-name"));
		}
		
		

			BWIntegrationServerBean[] servers = adminUtil.getIntegrationServers(projectName);
			
			for (int i = 0; i < servers.length; ++i) {
				DefaultLogger.logN("is name : " + servers[i].getName());
				BWIntegrationServerBean isBean = adminUtil.getServer(servers[i].getName());
				
				BWComponentPropertyBean[] properties = adminUtil.getPersistenceValue(servers[i].getName());
				
				// getPersistenceValue may return null, which the loop condition treats as no
				// properties.
				for (int j = 0; properties != null && j < properties.length; ++j) {
					String valueStr = properties[j].getValue();
					
					
					DefaultLogger.logN(valueStr);
					
					// A value containing '>' names another project. For "<Shared>MyDB", the text
					// from index 1 up to '>' gives Shared, resources come from /Projects/Shared,
					// and dbRef becomes /Projects/Shared/Databases/MyDB. Without '>', arrow is -1,
					// so substring(0) keeps the whole value as a resource name in the current
					// project.
					int arrow = valueStr.indexOf(">");
					String refProject = null;
					String dbRef = null;
					DBResourceBean resources[] = null;
					if (arrow == -1) {
						DefaultLogger.logN("get database info from local project:"+projectName);
						resources = adminUtil.getDatabases(projectName);
						dbRef = valueStr.substring(arrow+1);
					} else {
						refProject = valueStr.substring(1, arrow);
						DefaultLogger.logN("get database info from dependency project:"+refProject);
						String realName = "/Projects/"+refProject;
						resources = adminUtil.getDatabases(realName);
						dbRef = realName+"/Databases/"+valueStr.substring(arrow+1); 
					}
					
					// A null or empty resource list goes to the else branch, whose break ends the
					// scan of this server's remaining properties.
					if (resources != null && resources.length > 0) {
						// Filled only from a resource whose name equals dbRef; if several match,
						// the last one read sets the fields.
						DBCommon db = new DBCommon();
						for (int k = 0; resources != null && k < resources.length; ++k) {
							DefaultLogger.logN("DB Resource Name : " + resources[k].getName()+" vs "+dbRef);
							if (resources[k].getName().equals(dbRef)) {
								db._CONNECTION_URL = resources[k].getServer();
								db._DBNAME = resources[k].getServerName();
								db._USER = resources[k].getUser();
								String password = null;
								// The stored password is base64 text: it is decoded to bytes,
								// decrypted, then passed through convertAsciiToXml. A null decode
								// result leaves the password null.
								byte[] passwdByte = StringUtil.base64ToData(resources[k].getPassword());
								
								if (passwdByte != null) {
									password = SecurityLib.decryptPassword(passwdByte);
								}
								
								db._PASSWORD = Utility.convertAsciiToXml(password);
								
								short dbType = resources[k].getDatabaseType();
								
								// The JDBC type is 5 for every resource; only the database type,
								// name and URL depend on dbType.
								db._JDBC_TYPE = 5;
								 
								// dbType 3 gives _DB_TYPE 2 and dbType 5 gives 3, and both replace
								// _DBNAME with the database name. dbType 1 or 2 gives 0 and
								// prefixes the server with the thin-driver URL. Any other value
								// leaves these fields as DBCommon sets them.
								if (dbType == 3) {
									db._DBNAME = resources[k].getDatabaseName();
									db._DB_TYPE = 2;
								} else if (dbType == 1 || dbType == 2) {
									db._DB_TYPE = 0;
									db._CONNECTION_URL = "jdbc:oracle:thin:@"+db._CONNECTION_URL;
								} else if (dbType == 5) {
									db._DBNAME = resources[k].getDatabaseName(); 
									db._DB_TYPE = 3;
								} 
								
								DefaultLogger.logN(db.toString());
							}
						}
						
						// The prefix names the server's registry table, so prefix ABC queries
						// ABC$table for the row whose implclass is the transaction log record
						// class.
						String prefix = adminUtil.getPrefix(servers[i].getName());
						// The factory picks the implementation from db._DB_TYPE; init receives db
						// before the connection string is read and before connect is called.
						CommonDatabase commonDB = DatabaseFactory.getDatabase(db._DB_TYPE, db, false);
						commonDB.init(db);
						
						String connectionStr = commonDB.getConnectionString(db);
						DefaultLogger.logN("connection string :"+connectionStr);
						commonDB.connect();
						
						
						StringBuilder builder = new StringBuilder();
						builder.append("select tablename from ");
						builder.append(prefix);
          	builder.append("$table where implclass = 'com.vitria.services.jta.log.TransactionLogRecordImpl'");
				
						String query = builder.toString();
						
						String mappedTableName = null;
						
						PreparedStatement ps = null;
						PreparedStatement ps2 = null;
						PreparedStatement ps3 = null;
						ResultSet rs1 = null;
						ResultSet rs2 = null;
						String appid = null;
						

						try {
							
							DefaultLogger.logN("query 1 = "+query);
							
							ps = commonDB.createPreparedStatement(query);
							rs1 = ps.executeQuery();
							// If several rows match, the last table name read is the one used.
							while (rs1.next()) {
								DefaultLogger.logN("mapped table name : "+rs1.getString(1));
								mappedTableName = rs1.getString(1);
							}
							
							
							// With no registered table, nothing is listed or deleted and the
							// connection is simply closed.
							if (mappedTableName != null) {
								
								StringBuilder query2 = new StringBuilder();
								query2.append("select appid, xid from ");
								query2.append(mappedTableName);
							
								
								DefaultLogger.logN("query 2 = "+query2.toString());
								
								ps2 = commonDB.createPreparedStatement(query2.toString());
								rs2 = ps2.executeQuery();
		
								// k numbers the logged rows; appid ends up holding only the last
								// row's value.
								int k = 0;
								while (rs2.next()) {
										appid = rs2.getString(1);
										DefaultLogger.logN(
										Utility.formatString(""+(++k), 3, (short) 1)
										+" current appid : "+appid+" xid = "+rs2.getString(2));
								} 
		
								// The delete has no where clause, so it removes every row of the
								// mapped table; commit runs only when at least one row was
								// affected.
								if(clear) {
									StringBuilder query3 = new StringBuilder();
									query3.append("delete from ");
									query3.append(mappedTableName);
								
									DefaultLogger.logN("query 3 = "+query3.toString());
									ps3 = commonDB.createPreparedStatement(query3.toString());
		
									int updated = ps3.executeUpdate();
		
									if (updated > 0) {
										commonDB.commit();
									}
								}
							}
							
							
						} catch (Exception e) {
							// Logging instead of rethrowing lets the remaining properties and
							// servers still be processed.
							DefaultLogger.logE(e, e.getMessage());
						} finally {
							if (ps != null) {
								try {
									ps.close();
								} catch (Exception e) {
									// ignore
								}
							}
							
							if (rs1 != null) {
								try {
									rs1.close();
								} catch (Exception e) {
									// ignore
								}
							}
						}
		
						// Reached even after a logged query failure, because the catch above does
						// not rethrow.
						commonDB.close();
						DefaultLogger.logN(dbRef);
					} else {
						DefaultLogger.logN("persistence is not defined.");
						// Leaves only the properties loop; the next server is still processed.
						break;
					}
				}
				
		}
	}


	
	private static String usageTitle = "ISM BW Integration Server Utility";
	private static String usageLines[] = new String[] {
		"command. v : view current transactions,\n \td : delete invalid transactions, \n ",
		"project name : /Projects/project_name/version",
		};

	/**
	 * -c takes v (view) or d (delete) and -p the project path; both must be present or usage is
	 * printed.
	 */
	private static String optionNames[] = new String[] {
		"-c",
		"-p"
		};

	/**
	 * A missing option or an unknown command prints usage and returns; exceptions from either
	 * command are logged, not thrown.
	 */
	public static void main(String[] args) {
				
		Hashtable prop = Utility.parseArguments(args);
		
		if (!prop.containsKey("-c")) {
			Utility.printUsage(usageTitle, optionNames, usageLines);
			return;
		}
		
		if (!prop.containsKey("-p")) {
			Utility.printUsage(usageTitle, optionNames, usageLines);
			return;
		}
		
		String command = (String)prop.get("-c");
		// Built for its side effect of assigning the static adminUtil that processTransactions
		// uses.
		IntegrationServerUtil util = new IntegrationServerUtil();
		
		String projectName = (String)prop.get("-p");
		
		try {
			if ("d".equals(command)) {
				
				/* Delete transaction log records */
	  		processTransactions(projectName, true);
			} else if ("v".equals(command)) {
			  
			  /* View transaction log records */
				try {
		  		processTransactions(projectName, false);
				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
				}				
			} else {
				Utility.printUsage(usageTitle, optionNames, usageLines);
			}		
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
}
