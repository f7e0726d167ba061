/*
 * Minimal line-oriented SQL console that connects to the database named by the rule.db.resource
 * property, turns auto-commit off, and runs commands typed at a prompt or read from a file given
 * by -f. Both input paths collect lines until one ends in a semicolon, strip it, and hand the text
 * to executeCommand, which picks a branch by the first space-delimited word: drop and create,
 * insert, delete and update with a row count, select printed as a padded table, desc from database
 * metadata, col width settings, commit and rollback. Widths set with col live in the static
 * columnSpecs table and are read back by columnLength each time a select is printed.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

/**
 * this class emulates SQLPlus for Oracle.
 *
 */
public class SQLPlus {
    /**
     * Opened in main and used by every command; each command branch takes a fresh statement from
     * it.
     */
    private CommonDatabase database;
    private DBCommon dbConfig = null;

    /**
     * Standard column labels of the JDBC getColumns and getPrimaryKeys metadata results, read by
     * the desc branch.
     */
    private String columnNameKey = "COLUMN_NAME";
    private String columnSizeKey = "COLUMN_SIZE";
    private String nullableKey = "NULLABLE";
    private String typeNameKey = "TYPE_NAME";
    private String tableNameKey = "TABLE_NAME";
    private String tableSchemaKey = "TABLE_SCHEM";
    private String decimalDigitsKey = "DECIMAL_DIGITS";
    /**
     * The last semicolon-terminated command run from a batch file, replayed by a \/ line; it
     * starts empty, and an empty command matches no branch.
     */
    private String lastBatchQuery = "";

    /**
     * Dispatches on the first word, compared without case; the checks are independent ifs, so an
     * unknown word such as alter runs nothing and prints nothing. The keyword must be followed by
     * a space: a command with leading spaces, or whose first line is just select, yields a first
     * word that matches no branch.
     */
    private void executeCommand(String command) {

        String firstArg = "";
        if (command.indexOf(' ') != -1) {
            firstArg = command.substring(0, command.indexOf(' '));
        }
        else {
            firstArg = command;
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("query [" + command + "][" + firstArg + "]");
        }

        Statement statement = null;
        ResultSet resultSet = null;

        if (firstArg.equalsIgnoreCase("drop")) {
            try {

                // drop and create share one shape: execute on a fresh statement, print the vendor
                // error code and message on failure, close the statement.
                statement = this.database.createStatement();
                statement.execute(command);

            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
            }
        }

        if (firstArg.equalsIgnoreCase("create")) {
            try {

                statement = this.database.createStatement();
                statement.execute(command);

            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
            }
        }

        if (firstArg.equalsIgnoreCase("insert")) {
            int i = 0;

            try {
                statement = this.database.createStatement();
                // executeUpdate returns the affected row count, printed the same way for insert,
                // delete and update.
                i = statement.executeUpdate(command);
                System.out.println("count : " + i);
            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
            }
        }

        if (firstArg.equalsIgnoreCase("delete")) {
            int i = 0;

            try {
                statement = this.database.createStatement();
                i = statement.executeUpdate(command);
                System.out.println("count : " + i);
            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
            }
        }

        if (firstArg.equalsIgnoreCase("update")) {
            int i = 0;

            try {
                statement = this.database.createStatement();
                i = statement.executeUpdate(command);
                System.out.println("count : " + i);
            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
            }
        }

        if (firstArg.equalsIgnoreCase("select")) {
            int i = 0;

            try {
                statement = this.database.createStatement();
                resultSet = statement.executeQuery(command);
                String[] columnNames = this.database.getColumnNames(resultSet);

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("column count " + columnNames.length);
                }
                ResultSetMetaData metaData = this.database.getColumnInfo(resultSet);
                String headerBar = "";
                int len = 0;
                for (int k = 0; k < columnNames.length; k++) {
                    // Each column is padded to its display size plus one unless a col command set
                    // a width for that name, so a display size of 10 gives width 11; header and
                    // dashes use the same width so they line up.
                    System.out.print(Utility.padString(columnNames[k],
                            columnLength(columnNames[k], metaData.getColumnDisplaySize(k + 1) + 1), (short) 1));
                    // Builds the dash row with the same widths while the header names print; it is
                    // shown once, after them.
                    headerBar += Utility.padStringWithChar("-",
                            columnLength(columnNames[k], metaData.getColumnDisplaySize(k + 1) + 1), (short) 1, '-');
                }

                System.out.print("\n");
                System.out.println(headerBar);

                while (resultSet.next()) {
                    for (int k = 0; k < columnNames.length; k++) {
                        String value = resultSet.getString(k + 1);
                        // SQL NULL prints as an empty cell rather than the text null.
                        if (resultSet.wasNull()) {
                            value = "";
                        }
                        // Widths are recomputed for each row from the same inputs, so every row
                        // lines up with the header.
                        len = columnLength(columnNames[k],
                                metaData.getColumnDisplaySize(k + 1) + 1);
                        System.out.print(Utility.padString(value, len, (short) 1));
                    }
                    System.out.print("\n");
                    i++;
                }
                // Counts printed rows; a query with no rows still prints the header and total
                // count : 0.
                System.out.println("total count : " + i);
            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    }
                    catch (Exception e32) {
                    }
                }
            }
        }

        // Prints primary key columns first as name:keySeq,pkName, then every column as
        // name:size,decimalDigits:nullable:typeName, all read from JDBC metadata rather than from
        // a query.
        if (firstArg.equalsIgnoreCase("desc")) {
            try {

                // Expects "desc table" or "desc owner.table" with a single space. Without a table
                // name, an error is printed and nothing is described.
                String[] token = command.split(" ");
                if (token.length < 2) {
                    System.err.println("desc requires a table name");
                    return;
                }
                String table = token[1];
                // Example: desc app.orders gives schema app and table orders; with more than one
                // dot only the first two parts count, so desc a.b.c describes b in schema a.
                String table2[] = table.split("\\.");

                DatabaseMetaData metaData = this.database.getConnection().getMetaData();

                // Without an owner prefix the schema defaults to the configured user name in upper
                // case.
                String schemaName = this.dbConfig._USER.toUpperCase();

                if (table2.length > 1) {
                    schemaName = table2[0];
                    table = table2[1];

                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("table name contains owner info. set owner info from table name "
                                + schemaName + " " + table);
                    }
                }
                // Reached when the single remaining part still holds a dot, as for an input ending
                // in one: desc app. leaves table app. after the split, so this sets schema APP and
                // an empty table name.
                if (table.indexOf('.') != -1) {
                    schemaName = table.substring(0, table.indexOf('.')).toUpperCase();
                    table = table.substring(table.indexOf('.') + 1);
                }

                String primaryKeyFlagColumn = "KEY_SEQ";
                String primaryNameFlagColumn = "PK_NAME";

                Hashtable columnNameList = new Hashtable();

                ResultSet primaryKeys = metaData.getPrimaryKeys("", schemaName.toUpperCase(),
                        table.toUpperCase());

                while (primaryKeys.next()) {
                    String t_schemaName = primaryKeys.getString(this.tableSchemaKey);
                    // A null schema from the driver (MySQL) counts as a match.
                    if (t_schemaName != null && !t_schemaName.toUpperCase().equals(schemaName.toUpperCase())) {
                        continue;
                    }
                    String t_table = primaryKeys.getString(this.tableNameKey);
                    if (t_table.toUpperCase().equals(table.toUpperCase())) {
                        String columnName = primaryKeys.getString(this.columnNameKey);
                        int primaryKeyFlag = primaryKeys.getInt(primaryKeyFlagColumn);
                        String primaryKeyName = primaryKeys.getString(primaryNameFlagColumn);
                        System.out.println(columnName + ":" + primaryKeyFlag + "," + primaryKeyName);
                        columnNameList.put(columnName, columnName);
                    }
                }

                // getColumns treats the table name as a pattern in which _ matches any character,
                // so the exact, case-insensitive table check below keeps only the requested table.
                ResultSet columns = metaData
                        .getColumns("", schemaName.toUpperCase(), table.toUpperCase(), null);
                String[] columnNames = this.database.getColumnNames(columns);

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("column length : " + columnNames.length);
                }

                while (columns.next()) {
                    String t_schemaName = columns.getString(this.tableSchemaKey);
                    if (t_schemaName != null && !t_schemaName.toUpperCase().equals(schemaName.toUpperCase())) {
                        continue;
                    }
                    String t_table = columns.getString(this.tableNameKey);
                    if (t_table.toUpperCase().equals(table.toUpperCase())) {
                        String columnName = columns.getString(this.columnNameKey);
                        int columnSize = columns.getInt(this.columnSizeKey);
                        int nullable = columns.getInt(this.nullableKey);
                        String typeName = columns.getString(this.typeNameKey);
                        int decimalDigits = columns.getInt(this.decimalDigitsKey);

                        System.out.println(columnName + ":" + columnSize + "," + decimalDigits
                                + ":" + nullable + ":" + typeName);
                    }
                }
            }
            catch (SQLException e) {
                System.err.println(e.getErrorCode() + ":" + e.getMessage());
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (Exception e31) {
                    }
                }
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    }
                    catch (Exception e32) {
                    }
                }
            }
        }

        if (firstArg.equalsIgnoreCase("col")) {
            System.out.println("processing col command");
            // Expects col NAME format aNN, split on single spaces: token 1 is the column name and
            // the digits of token 3 are the width, so col ENAME format a20 sets ENAME to 20;
            // doubled spaces shift the positions.
            String token[] = command.split(" ");

            String name = null;
            int size = 0;
            for (int k = 0; k < token.length; k++) {
                if (k == 1) {
                    name = token[k].toUpperCase();
                }
                if (k == 3) {
                    // With fewer than four tokens size stays 0, and a fourth token with no digits
                    // gives -1 from extractDigits.
                    size = Integer.parseInt(extractDigits(token[k]));
                }
            }

            if (name != null) {
                SqlPlusEntry entry = new SqlPlusEntry(this);
                entry.text = name;
                entry.count = size;
                // Keys are upper-cased here and in columnLength, so col ename matches a select
                // header ENAME; a repeated col for the same name replaces the earlier width.
                columnSpecs.put(entry.text, entry);
            }
        }

        // commit and rollback act on the single connection that main set to manual commit.
        if (firstArg.equalsIgnoreCase("commit")) {
            try {
                this.database.commit();
            }
            catch (SQLException e) {
                System.err.println("failed to commit." + e.getErrorCode() + ":" + e.getMessage());
            }
        }

        if (firstArg.equalsIgnoreCase("rollback")) {
            try {
                this.database.rollback();
            }
            catch (SQLException e) {
                System.err.println("failed to rollback." + e.getErrorCode() + ":" + e.getMessage());
            }
        }

    }

    /**
     * Returns the col width stored for the column name, looked up in upper case, or defaultValue
     * when none was set.
     */
    private static int columnLength(String columnName, int defaultValue) {
        SqlPlusEntry override = (SqlPlusEntry) columnSpecs.get(columnName.toUpperCase());
        if (override != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("column " + columnName + " length = " + override.count);
            }
            return override.count;
        }
        return defaultValue;
    }

    /**
     * Returns the first run of consecutive digits in source, so a20 gives 20 and x12y34 gives 12;
     * a string without digits gives -1, and null gives null.
     */
    private static String extractDigits(String source) {
        if (source == null) {
            return source;
        }
        char text[] = source.toCharArray();
        boolean started = false;
        int startId = -1;
        // Stays at the text length when the digit run reaches the end of the string, as in a20.
        int endId = text.length;
        for (int k = 0; k < text.length; k++) {
            if (text[k] >= '0' && text[k] <= '9') {
                if (!started) {
                    startId = k;
                    started = true;
                }
            }
            else {
                if (started) {
                    endId = k;
                    break;
                }
            }
        }

        // no digit found
        if (startId < 0 || endId - startId <= 0) {
            return "-1";
        }

        char[] result2 = new char[endId - startId];

        System.arraycopy(text, startId, result2, 0, result2.length);
        return new String(result2);

    }

    /**
     * Static so the static columnLength can read it; widths last for the whole process, across all
     * commands.
     */
    private static Hashtable columnSpecs = new Hashtable();
    /**
     * Path from -f; null selects the interactive prompt.
     */
    private static String inputFile = null;
    private static String toolTitle = "ISM sqlplus emulator v 0.1";
    private static String[] optionNames = new String[] { "-f" };
    private static String[] optionDescriptions = new String[] { "sql batch input file" };

    /**
     * Connects before reading any input; a connection failure is only printed, and input is still
     * read afterwards.
     */
    public static void main(String args[]) {
        try {
            Common.init();
        }
        catch (Exception e0) {
            e0.printStackTrace();
            System.exit(1);
        }

        Utility.printUsage(toolTitle, optionNames, optionDescriptions);
        Hashtable options = Utility.parseArguments(args);

        inputFile = (String) options.get("-f");

        SQLPlus sql = new SQLPlus();
        try {
            sql.dbConfig = Common.getResourceDB(Common.getProperty("rule.db.resource"));
            sql.database = DatabaseFactory.getDatabase(sql.dbConfig._DB_TYPE, sql.dbConfig, false);
            sql.database.init(sql.dbConfig);
            sql.database.connect();
            // With auto-commit off, inserts, updates and deletes wait for a commit command, and
            // rollback can discard them.
            sql.database.setAutoCommit(false);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }

        if (inputFile == null) {
            String line;
            StringBuffer commandBuffer = new StringBuffer();

            while (true) {
                // The prompt is printed with no newline or trailing space.
                System.out.print("SQL");

                // A null line, such as at end of input, ends the loop just like "exit".
                line = Utility.readConsoleLine();
                if (line == null) {
                    break;
                }

                // exit must be the whole line, with no semicolon or surrounding spaces; text
                // already buffered from earlier lines is discarded. exit; instead reaches
                // executeCommand, matches no branch and does nothing.
                if ("exit".equalsIgnoreCase(line)) {
                    break;
                }

                // Only a line ending in a semicolon runs the buffer: lines select a, b and from t;
                // give select a, b then a newline then from t.
                if (line.trim().endsWith(";")) {
                    commandBuffer.append(line.trim().substring(0, line.trim().length() - 1));
                    sql.executeCommand(commandBuffer.toString());
                    commandBuffer = new StringBuffer();
                }
                else {
                    commandBuffer.append(line).append("\n");
                }
            }

            sql.database.close();
            return;
        }

        try {
            BufferedReader reader = new BufferedReader(new FileReader(inputFile));
            String line;
            StringBuffer commandBuffer = new StringBuffer();

            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with -- are skipped before buffering, so a
                // comment line inside a multi-line command is left out of it.
                if (line.trim().length() <= 0 || line.trim().startsWith("--")) {
                    continue;
                }

                // A line holding just a backslash and a slash re-runs the previous batch command
                // and leaves any partly buffered command untouched.
                if (line.trim().equals("\\/")) {
                    sql.executeCommand(sql.lastBatchQuery);
                }
                else if (line.trim().endsWith(";")) {
                    commandBuffer.append(line.trim().substring(0, line.trim().length() - 1));
                    String command = commandBuffer.toString();
                    sql.executeCommand(command);
                    // Stored only after it has run, so \/ replays the most recently executed
                    // command.
                    sql.lastBatchQuery = command;
                    commandBuffer = new StringBuffer();
                }
                else {
                    commandBuffer.append(line).append("\n");
                }
            }
        }
        catch (Exception e) {
            // Reading errors are printed here and end the batch; SQL errors raised in the command
            // branches are handled inside executeCommand.
            e.printStackTrace();
        }
    }
}
