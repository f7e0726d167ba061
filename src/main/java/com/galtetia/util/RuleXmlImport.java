/*
 * Command-line loader that reads an XML schema file and, for each selected table or sequence,
 * bulk-inserts its initial rows or drops and re-creates the sequence. main turns the -t, -s, -f
 * and -x arguments into static filters, mode flags and the file path, and only then calls
 * loadSchema, which opens one database connection for the whole run. loadSchema walks the root
 * element's children in document order: a data element goes through isTableSelected, readDataRows
 * and insertInitialData, and a sequence element goes to recreateSequences. Failures inside
 * insertInitialData and recreateSequences are caught and logged there, so the walk moves on to the
 * next element; any other exception ends loadSchema after logging, and its finally block closes
 * the connection once it exists.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this class reads the schema xml file (data/schema.xml by default) and creates initial data and sequence.
 * 
 */
public class RuleXmlImport {
    /**
     * Created right after connecting and only closed in loadSchema's finally block; the inserts
     * and sequence commands go through database instead.
     */
    private Statement statement;
    /**
     * One connection shared by every insert and sequence command of a run; set by loadSchema and
     * closed when it ends.
     */
    private CommonDatabase database;
    /**
     * Connection settings found through the rule.db.resource property; they also supply the
     * database type passed to DatabaseFactory.
     */
    private DBCommon dbConfig;

    /**
     * Connects, then dispatches each top-level element of the document by its node name; elements
     * other than data and sequence, and the text nodes between them, match neither check and are
     * ignored.
     */
    private void loadSchema() throws SQLException {

        try {
            dbConfig = Common.getResourceDB(Common.getProperty("rule.db.resource"));
            this.database = DatabaseFactory.getDatabase(dbConfig._DB_TYPE, dbConfig, false);
            this.database.init(dbConfig);
            this.database.connect();
            statement = this.database.createStatement();

            // schemaFile is already the final path here: main has either taken the -x value as
            // given or put the ism.home property in front of the default.
            Document document = XMLUtil.getDocument(schemaFile);
            Element item = document.getDocumentElement();
            NodeList items = item.getChildNodes();
            int len = items.getLength();
            for (int i = 0; i < len; i++) {
                Node node = items.item(i);
                String name = node.getNodeName();
                if (name.equals("data")) {
                    String dataName = XMLUtil.getAttributeValue(node, "name");

                    // Unselected tables are skipped with only a log line; with no -t list and no
                    // -f mode, every table ends up here.
                    if (!isTableSelected(tableFilter, dataName)) {
                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("don't go");
                        }
                        continue;
                    }

                    // The column names are the name attributes of the first row's cells; the file
                    // gives no types, so every value is bound as text.
                    Vector columnNameList = new Vector();
                    // Padded with Types.VARCHAR to the column count, so insertInitialData always
                    // takes its text branch for rows loaded from the file.
                    Vector columnTypeList = new Vector();
                    // Fills columnNameList as a side effect, so it must run before the type list
                    // is padded to that list's size.
                    String[][] cellList = readDataRows(node, columnNameList);
                    while (columnTypeList.size() < columnNameList.size()) columnTypeList.add(Types.VARCHAR);

                    // Example: a data element named USERS whose first row has cells ID and NAME
                    // becomes insert into USERS(ID,NAME) values(?,?), run once per row in a single
                    // batch.
                    insertInitialData(dataName,
                            (String[]) columnNameList.toArray(new String[0]),
                            (Integer[]) columnTypeList.toArray(new Integer[0]), cellList);

                }

                // Not an else branch, but a node cannot carry both names, so at most one handler
                // runs per element.
                if (name.equals("sequence")) {
                    recreateSequences(node);
                }

            }

            // The file named by the ism.conf property joined with schemaFile is registered for
            // deletion at JVM exit; this line is reached only when the walk above finished without
            // an exception.
            File check = new File(System.getProperty("ism.conf") + "/" + schemaFile);
            check.deleteOnExit();
        }
        catch (Exception e) {
            // Connection, parsing and any failure not caught inside the per-element methods end
            // the walk here, reported only through the log.
            DefaultLogger.logE(e, e.getMessage());
        }
        finally {
            // Statement and then connection are closed, each only if it was created, so a failure
            // before they exist does not raise a second NullPointerException here.
            if (statement != null) {
                try {
                    statement.close();
                }
                catch (Exception e) {
                }
            }
            if (database != null) {
                this.database.close();
            }
        }
    }

    /**
     * Reads one sequence element: its name child holds a comma-separated list and its option child
     * holds text appended to every create statement. Each selected name is first looked up in the
     * metadata and dropped if present, then created, so in reload mode the sequence is rebuilt
     * from option.
     */
    private void recreateSequences(Node node) {
        String query = null;
        String name = null;
        String option = null;
        NodeList items = node.getChildNodes();
        int len = items.getLength();
        for (int i = 0; i < len; i++) {
            Node item = items.item(i);

            // Whitespace between child elements arrives as text nodes, which are skipped; if name
            // or option appears twice, the last one wins.
            if (item.getNodeType() == Node.TEXT_NODE) {
                continue;
            }

            if (item.getNodeName().equals("name")) {
                name = XMLUtil.getNodeValue(item);

            }
            if (item.getNodeName().equals("option")) {
                option = XMLUtil.getNodeValue(item);
            }

        }
        // Example: a name of SEQ_A,SEQ_B gives two names handled in turn; spaces around a comma
        // stay part of the name.
        String nameList[] = name.split(",");

        for (int i = 0; i < nameList.length; i++) {

            String seqName = nameList[i];
            String sql;
            // With -s given only listed names pass; without it the -f mode decides, exactly as for
            // tables, and in ask mode the prompt appears once for each sequence.
            boolean selected = seqName.trim().length() > 0 && isTableSelected(sequenceFilter, seqName);
            if (!selected) {
                continue;
            }

            ResultSet resultSet = null;
            try {
                DatabaseMetaData metaData = this.database.getConnection().getMetaData();
                // The pattern is upper-cased before the lookup, and asking only for the SEQUENCE
                // table type keeps same-named tables out of the result.
                resultSet = metaData.getTables(null, null, seqName.toUpperCase(),
                        new String[] { "SEQUENCE" });

                // Column labels of the metadata result, used only to trace each returned row at
                // TRACE level.
                String[] columnList = this.database.getColumnNames(resultSet);

                while (resultSet.next()) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {

                        for (int k = 0; k < columnList.length; k++) {
                            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                                DefaultLogger.logT("tables [" + columnList[k] + "]["
                                        + resultSet.getString(columnList[k]) + "]");
                            }
                        }

                    }

                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("sequence exists.");
                    }
                    // The drop runs for every matching row, not only once, and not in skip mode.
                    // A failure here is logged and creation below is still attempted.
                    sql = "drop sequence " + seqName;
                    // In skip mode an existing sequence is left alone, yet the create below still
                    // runs for it and any error it raises is logged.
                    if (!skipExisting) {
                        this.database.execute(sql);
                    }
                }

            }
            catch (Exception e) {
                // Catching here lets the create step run even when the lookup or the drop failed.
                DefaultLogger.logE(e, "failed to drop sequence ");
            }
            finally {
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    }
                    catch (Exception e2) {
                    }
                }
            }

            // Both the drop above and creation apply only to names selected by sequenceFilter.
            // Empty entries, e.g. from "A,,B", are skipped.
            if (selected) {
                // The name is used as given and option is added exactly as given. A missing
                // <option> gives the text "null".
                query = "create sequence " + nameList[i] + " " + option;
                // Each create has its own try, so one failing name does not stop the rest of the
                // list.
                try {
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN(query);
                    }
                    this.database.execute(query);
                }
                catch (Exception e) {
                    DefaultLogger.logE(e, e.getMessage());
                }
            }
        }

    }

    /**
     * Builds one parameterised insert from the column names, binds each row's cells by position
     * and sends all rows as a single batch. A null or empty cellList returns before anything is
     * logged or prepared; any failure while binding or executing ends the method with one log
     * entry for the table.
     */
    private void insertInitialData(String tableName, String columnNameList[],
            Integer columnTypeList[], String[][] cellList) {
        if (cellList == null || cellList.length <= 0) {
            return;
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("initial data count of " + tableName + " is " + cellList.length);
        }
        PreparedStatement preparedStatement = null;

        String query = "insert into " + tableName + "(";
        String paramList = " values(";
        int k = 0;
        // Example: names ID and NAME give insert into T(ID,NAME) values(?,?); a comma is only
        // written between entries, never after the last.
        for (k = 0; k < columnNameList.length; k++) {
            query += columnNameList[k];
            paramList += "?";
            if (k < columnNameList.length - 1) {
                query += ",";
                paramList += ",";
            }
        }
        paramList += ")";
        query += ")";
        query += paramList;

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("insert query[" + query + "]");
        }
        try {
            preparedStatement = this.database.createPreparedStatement(query);
            // Cells are matched to columns by their position j, so each row's cells are expected
            // in the same order as the first row's.
            for (int i = 0; i < cellList.length; i++) {

                for (int j = 0; j < cellList[i].length; j++) {
                    // Only the exact lower-case text null becomes an SQL NULL, whatever the column
                    // type; NULL in capitals is bound as ordinary text.
                    if ("null".equals(cellList[i][j])) {
                        this.database.setParameter(preparedStatement, j + 1, (String) null);
                        continue;
                    }

                    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                        DefaultLogger.logT("parameter index[" + (j + 1) + "][" + cellList[i][j]
                                + "]");
                    }

                    // For a date column the full timestamp pattern is tried first and the
                    // date-only pattern is the fallback, both when parsing throws and when it
                    // returns null; a value without a time part takes the fallback.
                    if (columnTypeList[j].intValue() == Types.DATE) {
                        Date dateParam = null;
                        try {
                            dateParam = Utility.parseDate("yyyy-MM-dd HH:mm:ss.S", cellList[i][j]);
                        }
                        catch (Exception e) {
                            DefaultLogger.logE(e, e.getMessage());
                            dateParam = Utility.parseDate("yyyy-MM-dd", cellList[i][j]);
                        }
                        // parseDate gives null rather than throwing when the text does not match.
                        if (dateParam == null) {
                            dateParam = Utility.parseDate("yyyy-MM-dd", cellList[i][j]);
                        }

                        this.database.setParameter(preparedStatement, j + 1, dateParam);
                    }
                    else if (columnTypeList[j].intValue() == Types.NUMERIC) {
                        // A missing or blank numeric value is bound as 0, and the cell array
                        // itself is updated to that value.
                        if (cellList[i][j] == null || cellList[i][j].trim().length() <= 0) {
                            cellList[i][j] = "0";
                        }
                        this.database.setParameter(preparedStatement, j + 1, cellList[i][j]);

                    }
                    else {
                        this.database.setParameter(preparedStatement, j + 1, cellList[i][j]);
                    }
                }

                // Rows are only queued here; nothing reaches the database until executeBatch runs
                // after the last row.
                preparedStatement.addBatch();
            }
            // No commit is issued in this method, so whether the rows persist depends on the
            // connection's commit mode.
            preparedStatement.executeBatch();
        }
        catch (Exception e) {
            DefaultLogger.logE(e, "failed to add initial data for table " + tableName);
        }
        finally {
            if (preparedStatement != null) {
                try {
                    preparedStatement.close();
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns one String array per element child of the data node, each holding that row's cell
     * texts in document order, and writes the column names into the caller's columnNames vector as
     * a side effect. A data node with no element children yields an empty array, which
     * insertInitialData treats as nothing to load.
     */
    private static String[][] readDataRows(Node node, Vector columnNames) {
        NodeList children = node.getChildNodes();
        int len = children.getLength();
        Vector rowList = new Vector();

        for (int i = 0; i < len; i++) {
            Node row = children.item(i);
            if (row.getNodeType() == Node.TEXT_NODE) {
                continue;
            }
            NodeList cells = row.getChildNodes();
            int len2 = cells.getLength();
            Vector cellList = new Vector();
            for (int j = 0; j < len2; j++) {
                Node cell = cells.item(j);
                if (cell.getNodeType() == Node.TEXT_NODE) {
                    continue;
                }
                // The first row's cell names give the columns; later rows are matched by order.
                if (rowList.isEmpty()) columnNames.add(XMLUtil.getAttributeValue(cell, "name"));
                String colValue = XMLUtil.getNodeValue(cell);
                cellList.add(colValue);
            }
            String cellArray[] = (String[]) cellList.toArray(new String[0]);
            rowList.add(cellArray);
        }

        // toArray with a typed zero-length array returns a String[][] sized to the rows read, so
        // the cast holds.
        return (String[][]) rowList.toArray(new String[0][0]);
    }

    /**
     * @param filter
     *            names to accept. when this argument is not null or empty, only the names in it
     *            are selected. otherwise the force flags decide, and nothing is selected when no
     *            flag is set.
     */
    private static boolean isTableSelected(String filter[], String tableName) {
        // Flags are consulted only when no filter list was given, in the order skip, then reload
        // or load, then ask; a non-empty filter ignores them all, so -t USERS -f skip selects only
        // USERS.
        if (filter == null || filter.length <= 0) {

            if (skipExisting) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("skip is true");
                }
                return true;
            }

            if (reloadExisting || loadOnly) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("reload is true");
                }
                return true;
            }

            if (askBeforeReload) {
                System.out.print("would you like to reload " + tableName + "?");
                // The typed reply, or yes as the default handed to readConsoleLineOrDefault, goes
                // to isAffirmative to decide.
                String ret = Utility.readConsoleLineOrDefault("yes");
                return Utility.isAffirmative(ret);
            }
        }

        // The comparison ignores case, so -t users also selects a data element named USERS; the
        // null check lets a call with no filter and no flags fall through to false.
        for (int i = 0; filter != null && i < filter.length; i++) {
            if (tableName.equalsIgnoreCase(filter[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Mode flags and filters are static, set once by main before loadSchema runs, and read by
     * isTableSelected for tables and sequences alike.
     */
    private static boolean skipExisting = false;
    private static boolean reloadExisting = false;
    private static boolean askBeforeReload = false;
    private static boolean loadOnly = false;
    private static String schemaFile = "data/schema.xml";
    private static String[] tableFilter = null;
    private static String[] sequenceFilter = null;

    /**
     * Records the -f text; its initial value reload sets no flag, because only a -f argument sets
     * one.
     */
    private static String forceMode = "reload";
    private static String toolTitle = "ISM schema loader";
    /**
     * Parallel to optionDescriptions index by index, for the usage text.
     */
    private static String[] optionNames = new String[] { "-t", "-s", "-f", "-x" };
    private static String[] optionDescriptions = new String[] {
            "table name list to reload separated by ,", "sequence name list to reload separated by ,",
            "force type : skip, reload, ask. when table name or sequence name specified, only reload is allowed",
            "schema input xml file" };

    /**
     * Common.init must succeed before any property read later, so a failure here exits with status
     * 1.
     */
    public static void main(String args[]) {
        try {
            Common.init();
        }
        catch (Exception e0) {
            DefaultLogger.logE(e0, e0.getMessage());
            System.exit(1);
        }

        // The usage text is printed on every run, not only on bad input.
        Utility.printUsage(toolTitle, optionNames, optionDescriptions);
        Hashtable options = Utility.parseArguments(args);

        String filter = (String) options.get("-t");
        if (filter != null) {
            // Example: -t USERS,ROLES gives the filter USERS and ROLES; a name written with spaces
            // around the comma keeps them and then fails the case-insensitive match.
            tableFilter = filter.split(",");
        }
        String seqFilter = (String) options.get("-s");
        if (seqFilter != null) {
            sequenceFilter = seqFilter.split(",");
        }

        String forceType = (String) options.get("-f");
        if (forceType != null) {
            forceMode = forceType;
            // Only the exact lower-case words skip, reload, ask and load set a flag; any other -f
            // value sets none.
            if ("skip".equals(forceMode))
                skipExisting = true;
            if ("reload".equals(forceMode))
                reloadExisting = true;
            if ("ask".equals(forceMode))
                askBeforeReload = true;
            if ("load".equals(forceMode))
                loadOnly = true;
        }

        String schema = (String) options.get("-x");
        if (schema != null) {
            schemaFile = schema;
        }
        else {
            // Without -x the default relative path is placed under the ism.home property, and if
            // that property is unset the path begins with the text null.
            schemaFile = System.getProperty("ism.home") + "/" + schemaFile;
        }

        RuleXmlImport loader = new RuleXmlImport();

        try {
            loader.loadSchema();
        }
        catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }

    }
}
