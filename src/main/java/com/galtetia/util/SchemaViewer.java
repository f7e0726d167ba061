/*
 * Command-line tool that exports database table definitions and sample rows as one euc-kr XML
 * document. main parses the options into static fields (row limit, owner, output target, include
 * and exclude property files) and then calls exportSchema, which reads only those statics.
 * exportSchema connects through the resource named by the rule.db.resource property, walks JDBC
 * metadata table by table and writes each fragment through writeString as soon as it is built.
 * Each table yields a table element that holds one column element per metadata column and a data
 * element with up to the row limit of value rows.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.data.SQLTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * An instance holds only the JDBC statement and database handle for one export; all other state is
 * static and set by main.
 */
public class SchemaViewer {
    
    private Statement statement;
    
    private CommonDatabase database;
    
    /**
     * The database is opened before the output stream, so a connection failure leaves outputStream
     * null and the closing writeString calls only log an error.
     */
    private void exportSchema() throws SQLException {
        
        StringBuffer xmlbuf = new StringBuffer();
        
        String filePath = System.getProperty("ism.home") + "/" + schemaPath;
        
        OutputStream outputStream = null;
        
        try {
            
            // The resource name comes from the rule.db.resource property, and that resource's
            // database type selects the CommonDatabase implementation.
            DBCommon dbCommon = Common.getResourceDB(Common
                    .getProperty("rule.db.resource"));
            database = DatabaseFactory.getDatabase(dbCommon._DB_TYPE, dbCommon,
                    false);
            database.init(dbCommon);
            database.connect();
            
            statement = database.createStatement();
            
            // printToStdout stays true unless main received -f, so by default the XML goes to
            // standard output.
            if (!printToStdout) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("result will be saved to " + outputFile);
                }
                outputStream = new FileOutputStream(new File(outputFile));
            } else {
                outputStream = System.out;
            }

            ResultSet tables = null;
            ResultSet cols = null;
            ResultSet primaryKeys = null;
            
            // The header declares euc-kr, and writeString encodes with the same charset.
            writeString(outputStream, "<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n");
            writeString(outputStream, "<!DOCTYPE schema [\n");
            writeString(outputStream, "<!ENTITY nbsp \"&#160;\">\n");
            writeString(outputStream, "<!ENTITY gt \"&#62;\">\n");
            writeString(outputStream, "<!ENTITY lt \"&#60;\">\n");
            writeString(outputStream, "<!ENTITY amp \"&#38;\">\n");
            writeString(outputStream, "]>\n");
            writeString(outputStream, "<schema>\n");
            
            try {
                
                // Metadata lookups use an uppercase schema name: the connection's user by default,
                // or the -o owner when it is not blank.
                String user = dbCommon._USER.toUpperCase();
                if(owner != null && owner.trim().length() > 0) {
                    user = owner.toUpperCase();
                }
                
                // Only objects of type TABLE are requested, so other kinds such as views are not
                // listed.
                tables = database.getConnection().getMetaData().getTables(null, user, null,
                        new String[] { "TABLE" });
                String[] columns = database.getColumnNames(tables);

                while (tables.next()) {

                    String tableName = null;
                    
                    // Exclusion is checked first, so a table named in both lists is skipped.
                    if(isTableExcluded(tableName = tables.getString("TABLE_NAME"))) {
                        continue;
                    }
                    
                    if(isTableIncluded(tableName) == false) {
                        continue;
                    }
                    
                    String data = null;
                    
                    int maxCount = maxRecords;
                    
                    // main always creates includeList, so this branch always runs. For a table
                    // without an entry, getProperty gives null, the trim throws, the error is
                    // logged and maxCount stays maxRecords. getProperty matches case exactly while
                    // isTableIncluded ignores case, so an entry emp=100 admits table EMP but still
                    // falls back to maxRecords.
                    if(includeList != null) {
                        data = includeList.getProperty(tableName);
                        try {
                            maxCount = Integer.parseInt(data.trim());
                        }
                        catch(Exception exc) {
                            DefaultLogger.logE(exc, "failed to get table max count for "+tableName+"["+exc.getMessage()+"]");
                        }
                    }
                    
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("max count is set for "+tableName+" to "+maxCount);
                    }
                    
                    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                        for (int i = 0; i < columns.length; i++) {
                            DefaultLogger.logT("tables [" + columns[i] + "]["
                                    + tables.getString(columns[i]) + "]");
                        }
                    }
                    
                    // Primary key names are gathered before the columns so each column element can
                    // carry its key attribute.
                    Vector primaries = new Vector();
                    
                    writeString(outputStream, "<table name=\"");
                    writeString(outputStream, tableName);
                    writeString(outputStream, "\">");
                    writeString(outputStream, "\n");
                    
                    try {
                        
                        primaryKeys = database.getConnection().getMetaData().getPrimaryKeys(null, user, tableName.toUpperCase());
                        
                        String[] primaryColumns = database.getColumnNames(primaryKeys);

                        while(primaryKeys.next()) {

                            if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                                for(int i = 0; i < primaryColumns.length; i++) {
                                    DefaultLogger.logT("primary columns ["+primaryColumns[i]+"]["+primaryKeys.getString(primaryColumns[i])+"]");
                                }
                            }
                            
                            primaries.add(primaryKeys.getString("COLUMN_NAME"));
                        }
                    }
                    catch(Exception exc) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("failed to get primary key for table "+tableName);
                        }
                    }
                    finally {
                        if(primaryKeys != null) {
                            try {primaryKeys.close();}catch(Exception exc){}
                        }
                    }
                    
                    try {
                        // Column metadata is requested with the uppercased table name, in the same
                        // way as the owner.
                        cols = database.getConnection().getMetaData().getColumns(null, user, tableName.toUpperCase(), null);
                        String[] colNames = database.getColumnNames(cols);
                        
                        Vector colList = new Vector();
                        Hashtable colTypes = new Hashtable();
                        String colName  = null; 
                        
                        while (cols.next()) {
                            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                                for (int i = 0; i < colNames.length; i++) {
                                    DefaultLogger.logT("columns [" + colNames[i]
                                            + "][" + cols.getString(colNames[i]) + "]");
                                }
                            }

                            colName = cols.getString("COLUMN_NAME");
                            int dataType = cols.getInt("DATA_TYPE");
                            int size = cols.getInt("COLUMN_SIZE");
                            // practal is the decimal scale. Example: size 10 with 2 decimals
                            // gives practal 2, and size 10 with 0 decimals gives 0.
                            int decimal = cols.getInt("DECIMAL_DIGITS");
                            int nullable = cols.getInt("NULLABLE");
                            
                            writeString(outputStream, "<column name=\"");
                            // The attribute name is lowercased here, while the data rows below use
                            // the metadata's own spelling.
                            writeString(outputStream, colName.toLowerCase());
                            writeString(outputStream, "\"");
                            writeString(outputStream, " ");
                            writeString(outputStream, "type = \"");
                            writeString(outputStream, SQLTypeMap.getSQLTypeNames(dbCommon._DB_TYPE, dataType));
                            writeString(outputStream, "\" ");

                            writeString(outputStream, "length = \"");
                            writeString(outputStream, Integer.toString(size));
                            writeString(outputStream, "\"");
                            writeString(outputStream, " ");
                            writeString(outputStream, "practal = \"");
                            writeString(outputStream, Integer.toString(decimal));
                            writeString(outputStream, "\" ");
                            
                            writeString(outputStream, "nullable = \"");
                            // NULLABLE 1 is DatabaseMetaData.columnNullable; columnNoNulls and
                            // columnNullableUnknown both write false.
                            writeString(outputStream, nullable == 1 ? "true" : "false");
                            writeString(outputStream, "\" ");
                            
                            writeString(outputStream, "typeint = \"");
                            // typeint keeps the raw java.sql.Types code, while type holds the name
                            // that SQLTypeMap gives for it under this database type.
                            writeString(outputStream, Integer.toString(dataType));
                            writeString(outputStream, "\" ");
                            
                            String key = "false";
                            for(int i = 0; i < primaries.size(); i++) {
                                String primary = (String)primaries.get(i);
                                // The comparison is case-sensitive and uses the names as the two
                                // metadata calls returned them.
                                if(primary.equals(colName)) {
                                    key = "true";
                                    break;
                                }
                            }
                            
                            writeString(outputStream, "key = \"");
                            writeString(outputStream, key);
                            writeString(outputStream, "\" ");
                            
                            writeString(outputStream, "/>");
                            writeString(outputStream, "\n");

                            // colList keeps metadata order, which fixes the order of column
                            // elements inside each value row.
                            colList.add(colName);
                        }
                        
                        StringBuffer queryBuffer = new StringBuffer();
                        queryBuffer.append("select * from ");
                        // The table is read through the shared statement as owner.table, for
                        // example SCOTT.EMP.
                        String query = queryBuffer.append(user).append(".").append(tableName).toString(); 
                        
                        String[] colNameArray = (String[])colList.toArray(new String[0]);
                        
                        ResultSet tableResult = statement.executeQuery(query);
                        
                        writeString(outputStream, "<data name=\"");
                        writeString(outputStream, tableName);
                        writeString(outputStream, "\">\n");
                        
                        int count = 0;
                        
                        // Rows stop at maxCount. With 3, rows one to three are written, and the
                        // fourth next() raises count to 4 and ends the loop. A limit of 0 writes
                        // no rows, and a negative limit also writes none because count 1 already
                        // exceeds it.
                        while(true) {
                            
                            if(maxCount == 0) {
                                break;
                            }
                            
                            if(tableResult.next() == false) {
                                break;
                            }
                            
                            if(maxCount != 0) {
                                count++;
                                if(count > maxCount) {
                                    break;
                                }
                            }
                            
                            writeString(outputStream, "<value>\n");
                            for(int i = 0; i < colNameArray.length; i++) {
                                
                                // A SQL NULL gives null, which escapeXml returns unchanged and
                                // writeString skips, so that element is written empty.
                                String value = tableResult.getString(colNameArray[i]);

                                writeString(outputStream, "<column name=\"");
                                writeString(outputStream, colNameArray[i]);
                                writeString(outputStream, "\">");
                                writeString(outputStream, escapeXml(value));
                                writeString(outputStream, "</column>");
                                writeString(outputStream, "\n");
                                
                            }
                            writeString(outputStream, "</value>");
                            writeString(outputStream, "\n");
                        }

                        writeString(outputStream, "</data>\n");
                    }
                    catch(Exception exc) {
                        DefaultLogger.logE(exc, "failed to view table "+tableName);
                    }
                    finally {
                        if(cols != null) {
                            try {cols.close();}catch(Exception ex){}
                        }
                    }
                    
                    writeString(outputStream, "</table>\n");
                }
            } 
            catch (Exception exc) {
                DefaultLogger.logE(exc, "failed to view tables ");
            }
            finally {
                if(tables != null) {
                    try {tables.close();}catch(Exception exc){}
                }
            }
            
        }
        catch (Exception exc) {
            DefaultLogger.logE(exc, exc.getMessage());
        } 
        finally {
            if(statement != null) {
                try {statement.close();}catch(Exception exc){}
            }
            if (database != null) {
                database.close();
            }
        }
        writeString(outputStream, "</schema>\n");
        if( outputStream != null) {
            try{ outputStream.close();}catch(Exception ex) {}
        }
    }
    
    /**
     * Returns true when there is no include list, when the list has no keys, or when a key equals
     * the table name ignoring case.
     */
    private static boolean isTableIncluded(String tableName) {
        
        if(includeList == null) {
            return true;
        }
        
        Enumeration tableEnum = includeList.keys();
        
        int count = 0;
        while(tableEnum.hasMoreElements()) {
            String key = (String)tableEnum.nextElement();
            if(key.equalsIgnoreCase(tableName)) {
                return true;
            }
            count++;
        }
        
        if(count == 0) {
            return true;
        }
        
        return false;
        
    }
    
    /**
     * Returns true only when an exclude key equals the table name ignoring case; a missing or
     * empty list excludes nothing.
     */
    private static boolean isTableExcluded(String tableName) {
        
        if(excludeList == null) {
            return false;
        }
        
        Enumeration tableEnum = excludeList.keys();
        
        int count = 0;
        while(tableEnum.hasMoreElements()) {
            String key = (String)tableEnum.nextElement();
            if(key.equalsIgnoreCase(tableName)) {
                return true;
            }
            count++;
        }
        
        if(count == 0) {
            return false;
        }
        
        return false;
        
    }

    /**
     * Each fragment is encoded as euc-kr and flushed at once, so output written so far reaches the
     * file or console even if a later step fails; a null string writes nothing.
     */
    private static void writeString(OutputStream os, String str) {

        if (os == null) {
            DefaultLogger.logE("output stream is null.. no logging");
            return;
        }

        if (str == null) {
            return;
        }

        try {
            os.write(str.getBytes("euc-kr"));
            os.flush();
        } catch (Exception e) {
            DefaultLogger.logE(e, "failed to write to output stream");
        }
    }
    
    /**
     * Replaces only <, > and &, while quotes pass through and null stays null. Example: a<b&c
     * becomes a&lt;b&amp;c.
     */
    private static String escapeXml(String string) {
        
        if(string == null) {
            return string;
        }
        
        StringBuffer buf = new StringBuffer();
        
        char[] list = string.toCharArray();
        
        for(int i = 0; i < list.length; i++) {
            
            if(list[i] == '<') {
                buf.append("&lt;");
            }
            else if(list[i] == '>') {
                buf.append("&gt;");
            }
            else if(list[i] == '&') {
                buf.append("&amp;");
            }
            else {
                buf.append(list[i]);
            }
        }
        
        return buf.toString();
    }
    
    private String schemaPath = "data/ism_schema.sql";
    
    /**
     * Overwritten by main with the -f value, which may be null or empty.
     */
    private static String outputFile = "schema.xml";
    
    /**
     * Row limit for tables without a numeric include-list count; main sets it from -c and falls
     * back to 10.
     */
    private static int maxRecords = 10;
    
    private static String owner = null;

    private static String excludeFilePath = null;

    private static String includeFilePath = null;

    /**
     * Loaded from the -x properties file; only its keys are used.
     */
    private static Properties excludeList = null;

    /**
     * Loaded from the -i file; its keys select tables, and a numeric value overrides maxRecords
     * for that table.
     */
    private static Properties includeList = null;
    
    private static boolean printToStdout = true;
    
    private static String toolTitle = "ISM Schema Export Tool V 2.4";
    
    private static String[] optionDescriptions = new String[] {
            "[o]max data count for all tables. if incliude list exist, the value in the list has higher priority",
            "[o]table owner. specify when the user defined in ism.xml is different from the real table owner.", 
            "[o]output file name",
            "[o]include list file", "[o]exclude list file. exclude has higher priority than the include list"};

    /**
     * Parallel to optionDescriptions: the name at each index is printed with the description at
     * the same index.
     */
    private static String[] optionNames = new String[] { "-c", "-o", "-f",
            "-i", "-x" };

    public static void main(String[] args) {

        // With no arguments the usage text is printed and the process exits with status 1.
        if (args == null || args.length <= 0) {
            Utility.printUsage(toolTitle, optionNames, optionDescriptions);
            System.exit(1);
        }

        Hashtable argTable = null;

        try {
            // A failed Common.init exits with status 1 before any option is read.
            Common.init();
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
            System.exit(1);
        }

        argTable = Utility.parseArguments(args);
        
        Object cmdOption = argTable.get("-c");

        if (cmdOption != null) {
            try {
                // A non-numeric or empty -c value, such as -c given with no number, logs an error
                // and leaves the limit at 10.
                maxRecords = Integer.parseInt((String)argTable.get("-c"));
            } catch (Exception exc) {
                DefaultLogger.logE(exc, "failed to convert input param to count value ["+argTable.get("-c")+"]");
                maxRecords = 10;
            }
        }
        else {
            maxRecords = 10;
        }
        
        outputFile = (String) argTable.get("-f");

        // Without -f the XML goes to standard output and the limit is forced back to 10,
        // overriding -c.
        if (outputFile == null) {
            DefaultLogger.logW("no output file assigned. only 10 records of each table will be printed.");
            maxRecords = 10;
        } else {
            printToStdout = false;
        }
        
        owner = (String) argTable.get("-o");
        
        excludeFilePath = (String) argTable.get("-x");

        if (excludeFilePath != null && excludeFilePath.trim().length() > 0) {
            // If the file can't be loaded, the list stays empty and excludes nothing.
            excludeList = new Properties();
            try {
                excludeList.load(new FileInputStream(new File(excludeFilePath)));
            } catch (Exception e) {
                DefaultLogger.logE(e, e.getMessage());
            }
        }

        includeFilePath = (String) argTable.get("-i");

        // includeList is created even without -i; while empty, it admits every table.
        includeList = new Properties();

        if (includeFilePath != null && includeFilePath.trim().length() > 0) {
            try {
                includeList.load(new FileInputStream(new File(includeFilePath)));
            } catch (Exception e) {
                DefaultLogger.logE(e, e.getMessage());
            }
        }

        SchemaViewer viewer = new SchemaViewer();

        try {
            viewer.exportSchema();
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }
    }
}
