/*
 * Persists Java-serialized rule objects, keyed by rule ID, in a caller-named table over a shared
 * JDBC connection, and each write helper commits or rolls back its own statement. Public entry
 * points first probe the connection through checkAndRestore, then either run a query directly or
 * delegate to the private insert and update helpers; saveRule picks between those by calling
 * existsRule first. Removing one rule through remove also rewrites a full backup of the table
 * under the rule.cache directory, while saveRule records a change event with RuleCacheBackup
 * instead. Nested calls such as saveRule into existsRule take the same connection monitor again,
 * which works because Java intrinsic locks are reentrant.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Static helpers that store serialized rule objects in a table with RULE_ID and RULE_OBJ columns;
 * every public entry point except existsRule and checkConnection probes the connection first.
 * Each public entry point holds the connection's lock: one connection per port is shared by all
 * threads, and a blob locator is valid only until its transaction ends.
 */
public class RuleDBQueryHandler {
		
    /**
     * Returns true when at least one row has the given RULE_ID, since rs.next() moves to the first
     * match. The table name is concatenated into the SQL, while the ID is bound as a parameter.
     * SQL errors are logged and rethrown.
     */
    public static boolean existsRule(Connection conn, String tableName, String ruleId) throws SQLException {
        synchronized (conn) {
        String query = "SELECT RULE_ID FROM " + tableName + " WHERE RULE_ID = ?";
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("get data using connection " + conn.hashCode());    
            DefaultLogger.logV("query : " + query);    
        }
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        boolean exists = false;
        try {
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, ruleId);
            rs = pstmt.executeQuery();

            return rs.next();
        } catch (SQLException e) {
        	DefaultLogger.logE(e, "Failed to select RULE");
            throw e;
        } finally {
            closeResultSet(rs);
            closeStatement(pstmt);
        }
        }
    }
	
	/**
	 * Upserts one rule and returns whether the executed statement changed at least one row. The
	 * change event is recorded only after a successful write; an exception from the probe, the
	 * lookup or the write skips it and propagates.
	 */
	public static boolean saveRule(String dbUrl, Connection conn, String tableName, String ruleId, Object ruleObj) throws Exception
	{
		synchronized (conn) {
		// Probing first means a failed reconnect aborts the save before any read or write.
		checkAndRestore(dbUrl, conn);
		
		boolean result = false;
		if (existsRule(conn, tableName, ruleId)) {
			result = updateRule(conn, tableName, ruleId, ruleObj);
		}
		else {
			result = insertRule(conn, tableName, ruleId, ruleObj);
		}
		
        RuleCacheBackup.addChangeEvent(tableName);
		return result;
		}
	}

    
    /**
     * Returns false for an unknown ID, otherwise the result of removeRule, which is true whenever
     * it does not throw. The backup is rewritten in both cases.
     */
    public static boolean remove(String dbUrl, Connection conn, String tableName, String ruleId) throws Exception
    {
		synchronized (conn) {
		checkAndRestore(dbUrl, conn);
		
		boolean result = false;
		if (existsRule(conn, tableName, ruleId)) {
			result = removeRule(dbUrl, conn, tableName, ruleId);
		}
		
		// Still runs under the connection lock, so the snapshot reflects the table right after
		// this delete.
		backup(dbUrl, conn, tableName);
		return result;
		}
    }

    
    /**
     * Writes the whole table, as a Hashtable serialized by Utility.getBytes, to
     * <rule.cache>/backup/<tableName>.backup, replacing any earlier file. Query and write errors
     * are logged and swallowed, so they do not fail the remove that triggered the backup.
     */
    private static void backup(String dbUrl, Connection conn, String tableName) {

    	String workdir = Common.replaceEnv(Common.getProperty("rule.cache"));
    	if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    		DefaultLogger.logV("backup directory : " + workdir + File.separator + "backup/");    		
    	}

    	
        File backupDir = null;
    	backupDir = new File(workdir + File.separator + "backup/");
        if (backupDir.exists() == false) {
        	backupDir.mkdirs();
        }   
    	
    	
        String backupFileName = workdir + File.separator + "backup/" + tableName + ".backup";
        
        
        Hashtable table = null;
        FileOutputStream backupStream = null;
        
        try {
        	// The rules are read before the file is opened, so a failed query leaves the previous
        	// backup file untouched; FileOutputStream truncates an existing file only when it is
        	// opened.
        	table = selectRules(dbUrl, conn, tableName);
        	backupStream = new FileOutputStream(backupFileName);
            backupStream.write(Utility.getBytes(table));
        } 
        catch(Exception e) {
        	DefaultLogger.logE(e, "failed to backup rule for " + tableName);
        }        
        finally {
            if (backupStream != null) {
                try { backupStream.close(); } catch (Exception e2) {}
            }
        }
        
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    		DefaultLogger.logV("data backup finished : " + workdir + File.separator + "backup/");    		
    	}
    }

     

	/**
	 * Serializes ruleObj into a byte array and binds it as a binary stream of exactly bos.size()
	 * bytes. Commits on success; on any exception it rolls back and rethrows, logging only SQL
	 * errors. saveRule and saveRules call it only after existsRule returned false, while holding
	 * the connection lock.
	 */
	private static boolean insertRule(Connection conn, String tableName, String ruleId, Object ruleObj) throws Exception
    {
        String insertSql = "INSERT INTO " + tableName + "(RULE_ID, RULE_OBJ) VALUES (?, ?)";
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV(insertSql + "[" + ruleId + "]");    
        }
        

        PreparedStatement pstmt = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        boolean result = false;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            // Serialization runs before the statement is prepared, so an unserializable object
            // fails before any SQL is executed; the rollback in the catch still runs.
            oos.writeObject(ruleObj);

            pstmt = conn.prepareStatement(insertSql);
            pstmt.setString(1, ruleId);
            pstmt.setBinaryStream(2, new ByteArrayInputStream(bos.toByteArray()), bos.size());

            result = pstmt.executeUpdate() > 0;
            conn.commit();
        } 
        catch (SQLException e) {
            conn.rollback();
            DefaultLogger.logE(e, "Failed to insert/update RULE");
            throw e;
        } 
        catch (Exception e) {
            conn.rollback();
            throw e;
        } 
        finally {
            closeStatement(pstmt);
            Utility.close(oos);
            Utility.close(bos);
        }
        return result;
    }

	

    /**
     * Returns true when at least one row was updated, false if the ID matched nothing. The blob is
     * parameter 1 and the ID parameter 2, the reverse of insertRule. Like insertRule it commits,
     * or rolls back and rethrows, but it logs every failure.
     */
    private static boolean updateRule(Connection conn, String tableName, String ruleId, Object ruleObj) throws Exception {
        String updateSql = "UPDATE " + tableName + " SET RULE_OBJ = ? WHERE RULE_ID = ?";
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV(updateSql + "[" + ruleId + "]");    
        }
        PreparedStatement pstmt = null;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        boolean result = false;
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(ruleObj);
            pstmt = conn.prepareStatement(updateSql);
            pstmt.setBinaryStream(1, new ByteArrayInputStream(bos.toByteArray()), bos.size());
            pstmt.setString(2, ruleId);
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("rule object converted to binary[" + ruleId + "]");   
            }
            result = pstmt.executeUpdate() > 0;
            conn.commit();
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("converted rule object updated[" + ruleId + "]");   
            }
        } catch (SQLException e) {
            conn.rollback();
			DefaultLogger.logE(e, "Failed to insert/update RULE");
            throw e;
        } catch (Exception e) {
            conn.rollback();
			DefaultLogger.logE(e, "Failed to insert/update RULE");
            throw e;
        } finally {
            closeStatement(pstmt);
            Utility.close(oos);
            Utility.close(bos);
        }
        return result;
    }

    
    /**
     * Returns the deserialized object for ruleId, or null when no row matches; only the first
     * matching row is read. SQL and I/O errors are logged and rethrown, while a
     * ClassNotFoundException from readObject propagates without a log entry.
     */
    public static Object selectRule(String dbUrl, Connection conn, String tableName, String ruleId) throws Exception
    {
		synchronized (conn) {
		checkAndRestore(dbUrl, conn);

		String query = "SELECT RULE_OBJ FROM " + tableName + " WHERE RULE_ID = ?";
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT(query + "[" + ruleId + "]");    
        }

	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    ByteArrayInputStream is = null;
	    ObjectInputStream ois = null;

	    Object ruleObject = null;

	    try {
	
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, ruleId);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                Blob blob = rs.getBlob("RULE_OBJ");
                // Blob positions are 1-based, so getBytes(1, length) copies the whole value; the
                // int cast assumes the serialized rule is shorter than Integer.MAX_VALUE bytes.
                int dataLength = (int) blob.length();
                byte[] imageData = blob.getBytes(1, dataLength);

                is = new ByteArrayInputStream(imageData);
                ois = new ObjectInputStream(is);
                ruleObject = ois.readObject();                
                blob.free();
            }
	    } catch (SQLException e) {
	    	DefaultLogger.logE(e, "Failed to select RULE");
	        throw e;
	    } catch (IOException e) {
	    	DefaultLogger.logE(e, "Rule object deserialization failed");
	        throw e;
	    } finally {
	        closeResultSet(rs);
	        closeStatement(pstmt);
	
	        Utility.close(ois);
	        Utility.close(is);
	    }

	    return ruleObject;
		}
    }
    

    
    /**
     * Loads every row into a Hashtable keyed by RULE_ID, deserializing each blob through
     * Utility.getObject; an empty table gives an empty Hashtable. Hashtable rejects nulls, so put
     * throws NullPointerException if a RULE_ID is null or getObject returns null.
     */
    public static Hashtable selectRules(String dbUrl, Connection conn, String tableName) throws Exception
    {
		synchronized (conn) {
		checkAndRestore(dbUrl, conn);

	    Hashtable rules = new Hashtable();
	    String query = "SELECT * FROM " + tableName;

	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {
	         
	        pstmt = conn.prepareStatement(query);
	        rs = pstmt.executeQuery();

	        while (rs.next()) {
	            String ruleId = rs.getString("RULE_ID");

	            Blob blob = rs.getBlob("RULE_OBJ");
	            int dataLength = (int) blob.length();
	            byte[] imageData = blob.getBytes(1, dataLength);

	            rules.put(ruleId, Utility.getObject(imageData));

	            blob.free();
	        }
	    } catch (SQLException e) {
	    	DefaultLogger.logE(e, "Failed to select RULE");
	        throw e;
	    } finally {
	        closeResultSet(rs);
	        closeStatement(pstmt);
	    }

	    return rules;
		}
    }

    
    
    /**
     * Returns the count(*) value, or 0 if the query yields no row.
     */
    public static int countRules(String dbUrl, Connection conn, String tableName) throws Exception
    {
		synchronized (conn) {
		checkAndRestore(dbUrl, conn);
	    
		int count = 0;
	    String query = "SELECT count(*) FROM " + tableName;

	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    try {
	        pstmt = conn.prepareStatement(query);
	        rs = pstmt.executeQuery();

	        if (rs.next()) {
	            count = rs.getInt(1);
	        }
	    } catch (SQLException e) {
	        DefaultLogger.log(e, "Failed to count RULE");
	        throw e;
	    } finally {
	        closeResultSet(rs);
	        closeStatement(pstmt);
	    }

	    return count;
		}
    }
    
    
    /**
     * Deletes rules one ID at a time while iterating a SELECT over the same table. Each delete is
     * committed at once, so if one fails the rollback undoes only that delete and earlier ones
     * stay removed. Records no backup and no change event.
     */
    public static void removeRules(String dbUrl, Connection conn, String tableName) throws Exception {
		synchronized (conn) {

		checkAndRestore(dbUrl, conn);

		String query = "SELECT * FROM "  + tableName ;
		String delQuery = "DELETE FROM " + tableName + " where RULE_ID = ?";
		
		PreparedStatement pstmt = null;
		PreparedStatement delPstmt = null;
		ResultSet rs = null;
		
		try {
		    pstmt = conn.prepareStatement(query);
		    delPstmt = conn.prepareStatement(delQuery);
		
		    rs = pstmt.executeQuery();
		
		    while (rs.next()) {
		        String ruleId = rs.getString("RULE_ID");
		        delPstmt.setString(1, ruleId);

		        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		            DefaultLogger.logN("remove rule " + ruleId + " from " + tableName);    
		        }

		        delPstmt.execute();
		        conn.commit();
		        delPstmt.clearParameters();
		    }
		} catch (SQLException e) {
		   DefaultLogger.logE(e, "Failed to remove rules");
		   try {
		       conn.rollback();
		   } catch (Exception e2) {}
		   throw e;
		} finally {
		   closeResultSet(rs);
		   closeStatement(pstmt);
		   closeStatement(delPstmt);
		}
		}
    }
    
    /**
     * Deletes every row with the ID and commits. It returns true whenever no exception occurs,
     * even if no row matched, which is why remove checks existsRule first. A failed rollback is
     * ignored before the SQLException is rethrown.
     */
    public static boolean removeRule(String dbUrl, Connection conn, String tableName, String ruleId) throws Exception
    {
		synchronized (conn) {
		checkAndRestore(dbUrl, conn);

		String delQuery = "DELETE FROM " + tableName + " where RULE_ID = ?";

		PreparedStatement delPstmt = null;
		ResultSet rs = null;

		try {
		    delPstmt = conn.prepareStatement(delQuery);
		    delPstmt.setString(1, ruleId);

		    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
		        DefaultLogger.logN("remove rule " + ruleId + " from " + tableName);    
		    }

		    delPstmt.execute();
		    conn.commit();
		    delPstmt.clearParameters();
		} catch (SQLException e) {
		   DefaultLogger.logE(e, "Failed to remove rule");
		   try {
		       conn.rollback();
		   } catch (Exception e2) {}
		   throw e;
		} finally {
		   closeResultSet(rs);
		   closeStatement(delPstmt);
		}
	
		return true;
		}
    }
    
    /**
     * Applies the exists-then-update-or-insert choice to each entry, committing per rule; keys
     * must be Strings or the cast throws ClassCastException. A failure stops the loop and
     * propagates, leaving earlier entries committed, and Hashtable order is unspecified. Records
     * no change event or backup.
     */
    public static boolean saveRules(String dbUrl, Connection conn, String tableName, Hashtable rules) throws Exception
    {    	
		synchronized (conn) {
		checkAndRestore(dbUrl, conn);

    	Enumeration keys = rules.keys();
    	while(keys.hasMoreElements()) {
    		String key = (String) keys.nextElement();
    		Object rule = rules.get(key);

    		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
	            DefaultLogger.logN("import rule [" + tableName + "][" + key + "]");    
    		}

    		if (existsRule(conn, tableName, key)) {
    			updateRule(conn, tableName, key, rule);
    		}
    		else {
    			insertRule(conn, tableName, key, rule);
    	    }
    	}

    	return true;
		}
    }



    /**
     * Probes the connection with a DB2 dummy-table query. On failure a new connection is opened
     * only to log the outcome and is closed again; calls continue on the original conn. Only a
     * failed reconnect propagates.
     */
    private static boolean checkAndRestore(String dbUrl, Connection conn) throws SQLException {

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("check current connection");    
        }

        String test = "SELECT 1 FROM SYSIBM.SYSDUMMY1";

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(test);
            rs = pstmt.executeQuery();
            // Returning here still runs the finally block, which closes the probe's result set and
            // statement.
            return true;
        }
        catch(Exception e) {
            DefaultLogger.logE(e, "Failed to check connection");
            try {
                Connection conn2 = DriverManager.getConnection(dbUrl);
                DefaultLogger.log("Succeeded to restore connection. " + dbUrl);
                conn2.close();
            }
            catch(SQLException e2) {
                DefaultLogger.logE(e2, "Failed to restore connection. " + dbUrl);
                throw e2;
            }
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
        }

        return true;
    }
    
    /**
     * Returns false when preparing or executing the probe throws SQLException, true otherwise;
     * unlike checkAndRestore it makes no reconnect attempt and does not throw SQLException.
     */
    public static boolean checkConnection(String dbUrl, Connection conn) {
        synchronized (conn) {

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("check current connection");    
        }

        String test = "SELECT 1 FROM SYSIBM.SYSDUMMY1";

        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            pstmt = conn.prepareStatement(test);
            rs = pstmt.executeQuery();
        }
        catch(SQLException e) {
            DefaultLogger.logE(e, "Failed to check connection");
            return false;
        }
        finally {
            closeResultSet(rs);
            closeStatement(pstmt);
        }

        return true;
        }
    }
    
	/**
	 * Ignores null and swallows SQLException so cleanup in finally blocks cannot replace the
	 * exception already being thrown.
	 */
	private static void closeStatement(Statement stmt) {
	    try {
	        if (stmt != null) {
	            stmt.close();
	        }
	    } catch (SQLException ignored) {
	    }
	}

	private static void closeResultSet(ResultSet rs) {
	    try {
	        if (rs != null) {
	            rs.close();
	        }
	    } catch (SQLException ignored) {
	    }
	}

}
