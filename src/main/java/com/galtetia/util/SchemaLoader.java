/*
 * Builds database tables and sequences from an XML schema file and can fill new tables with
 * starting rows. main turns command-line options into static flags and name filters, then calls
 * loadSchema. loadSchema opens the connection and passes each table or sequence element to
 * createTable or createSequences. Those methods ask shouldProcess whether to act, drop what JDBC
 * metadata reports as existing, run the DDL and then batch-insert any data rows. All schema work
 * runs on one connection that loadSchema opens and closes, so every helper must run inside that
 * call.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.rule.entity.constant.Constants;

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

public class SchemaLoader {

  /**
   * Opened and closed by loadSchema; the DDL itself runs through database.execute.
   */
  private Statement statement;
  protected CommonDatabase database;
  protected DBCommon dbConfig;
  /**
   * Label of the column-name column in the result set that DatabaseMetaData.getColumns returns;
   * columnExists reads it from each row.
   */
  private String columnNameField = "COLUMN_NAME";
  /**
   * These flags are static and set by main before any instance exists, so every loader in the JVM
   * shares them; main sets at most one of the four, because -f carries a single value.
   */
  private static boolean skipExisting = false;
  protected static boolean reloadAll = false;
  private static boolean askBeforeReload = false;
  private static boolean loadOnly = false;
  private static boolean noSqlTypeConversion = false;
  private String schemaFile = "data/schema.xml";

  private static String[] tableNames = null;
  private static String[] sequenceNames = null;
  /**
   * Only the flags below are read by the loading code; main sets this field only when -f is given,
   * so this default alone turns on no mode.
   */
  private static String forceType = "reload";
  private static String description = "ISM schema loader";
  private static String optionNames[] = { "-t", "-s", "-f", "-x", "-p", "-o" };
  private static String optionDescriptions[] = { "table name list to reload separated by ,",
      "sequence name list to reload separated by ,",
      "force type : skip, reload, ask. when table name or sequence name specified, only reload is allowed",
      "schema input xml file", "don't convert type to sql types, if exists",
      "schema owner" };
  /**
   * Schema used by columnExists; if no -o option sets it, it falls back to the connecting database
   * user.
   */
  private static String schemaOwner;

  public final void setSchemaFile(String file) {
    this.schemaFile = file;
  }

  /**
   * Declares SQLException, but every failure inside, including XML parsing, is caught and logged,
   * so a caller sees normal return either way.
   */
  public final void loadSchema() throws SQLException {

    try {
      dbConfig = Common.getResourceDB(Common.getProperty("rule.db.resource"));
      database = DatabaseFactory.getDatabase(dbConfig._DB_TYPE, dbConfig, false);
      database.init(dbConfig);
      database.connect();
      // Fills in the owner once per JVM; a value from -o is kept.
      if (schemaOwner == null) {
        schemaOwner = dbConfig._USER;
      }
      statement = database.createStatement();
      // The schema path is resolved against the ism.home system property, so -x values are
      // relative to that directory.
      Document doc = XMLUtil.getDocument(System.getProperty("ism.home") + "/" + schemaFile);
      Element root = doc.getDocumentElement();
      NodeList children = root.getChildNodes();
      int count = children.getLength();
      // Only direct children of the root element are considered, in document order; elements named
      // other than table or sequence are ignored.
      for (int i = 0; i < count; i++) {
        Node node = children.item(i);
        String name = node.getNodeName();
        if (name.equals("table")) {
          createTable(node);
        }
        if (name.equals("sequence")) {
          createSequences(node);
        }
      }
      // The file removed at JVM exit is looked up under ism.conf, a different directory from the
      // ism.home copy just read.
      File file = new File(System.getProperty("ism.conf") + "/" + schemaFile);
      file.deleteOnExit();
    } catch (Exception e) {
      DefaultLogger.logE(e, e.getMessage());
    } finally {
      // Closing happens here so the connection is released even when a table or sequence throws
      // part way through.
      if (statement != null) {
        try {
          statement.close();
        } catch (Exception xx) {
        }
      }
      if (database != null) {
        database.close();
      }
    }
  }

  /**
   * Reads name and option children, then for each comma-separated name drops a matching sequence
   * and creates it again with the option text appended. For example, a name of "S1,S2" with option
   * "start with 1" produces "create sequence S1 start with 1" and the same for S2. A sequence
   * element with no name child leaves name null, and the split then throws to loadSchema, which
   * stops the remaining elements.
   */
  private void createSequences(Node sequence) {
    NodeList children = sequence.getChildNodes();
    int count = children.getLength();
    String name = null, options = null;
    for (int i = 0; i < count; i++) {
      Node node = children.item(i);
      // Whitespace between elements arrives as text nodes and is skipped; if a child repeats, its
      // last value wins.
      if (node.getNodeType() == Node.TEXT_NODE) {
        continue;
      }
      if (node.getNodeName().equals("name")) {
        name = XMLUtil.getNodeValue(node);
      }
      if (node.getNodeName().equals("option")) {
        options = XMLUtil.getNodeValue(node);
      }
    }
    String[] names = name.split(",");
    for (int i = 0; i < names.length; i++) {
      name = names[i];
      // Empty entries such as the one between the commas of "A,,B" are skipped; entries are not
      // trimmed before use.
      if (names[i].trim().length() <= 0) {
        continue;
      }
      if (!shouldProcess(sequenceNames, names[i])) {
        continue;
      }
      ResultSet resultSet = null;
      try {
        DatabaseMetaData meta = database.getConnection().getMetaData();
        // Metadata is searched with the upper-cased name, which matches databases that store
        // unquoted names in upper case.
        resultSet = meta.getTables(null, null, name.toUpperCase(), new String[] { "SEQUENCE" });
        String[] columnNames = database.getColumnNames(resultSet);
        while (resultSet.next()) {
          if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            for (int idx = 0; idx < columnNames.length; idx++) {
              DefaultLogger.logT("tables [" + columnNames[idx] + "][" + resultSet.getString(columnNames[idx]) + "]");
            }
          }
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("sequence exists.");
          }
          String query = "drop sequence " + name;
          // With force type skip the sequence is only reported; creation below still runs and its
          // failure is only logged.
          if (!skipExisting) {
            database.execute(query);
          }
        }
      } catch (Exception e) {
        DefaultLogger.logE(e, "failed to drop sequence ");
      } finally {
        if (resultSet != null) {
          try {
            resultSet.close();
          } catch (Exception xx) {
          }
        }
      }
      // Runs whether or not the drop succeeded, since drop errors are caught above.
      String query = "create sequence " + names[i] + " " + options;
      executeStatement(query);
    }
  }

  /**
   * Turns one table element into a CREATE TABLE statement, drops any existing table, creates it as
   * the force flags allow and then inserts the rows of its data child. Every element child other
   * than data is treated as a column and joins the statement in document order. For instance,
   * columns ID (key="yes", number, length 10, practal 0) and NAME (string, length 20) on a
   * non-MySQL database give "create table T(ID number(10,0),NAME varchar2(20),primary key (ID))".
   */
  protected void createTable(Node node) {
    boolean hasPK = false;
    StringBuffer query = new StringBuffer();
    StringBuffer firstPart = new StringBuffer();
    String columnName, columnType, columnLength, tableName;
    String columnPrecision, primaryKey;
    String columnTypeName;
    Vector columnNames = new Vector();
    String[][] initialDatas = null;
    Vector columnTypes = new Vector();

    // name attribute
    tableName = XMLUtil.getAttributeValue(node, "name");
    // A table that is filtered out gets no drop, no create and no data load.
    if (!shouldProcess(tableNames, tableName)) {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("don't go");
      }
      return;
    }
    // MySQL names are quoted in backticks; elsewhere the name is used as written.
    if (dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) {
      query.append("create table `").append(tableName).append("` (");
    } else {
      query.append("create table ").append(tableName).append("(");
    }
    firstPart.append("primary key (");

    NodeList list = node.getChildNodes();
    int count = list.getLength();
    for (int i = 0; i < count; i++) {
      // Reset for each column; columns whose mapping sets no other type, such as string, stay
      // VARCHAR, which later binds their data as plain strings.
      int typeInt = Types.VARCHAR;

      Node child = list.item(i);

      // skip unimportant text node
      if (child.getNodeType() == Node.TEXT_NODE) {
        continue;
      }

      // The data element may sit anywhere among the columns because its rows are stored apart;
      // with several data elements, the last one is used.
      if (child.getNodeName().equals("data")) {
        initialDatas = readDataRows(child);
        continue;
      }

      // column name and column type
      columnName = XMLUtil.getAttributeValue(child, "name");
      columnType = XMLUtil.getAttributeValue(child, "type");
      // The practal attribute supplies the second numeric argument, so length and practal become
      // precision and scale for numbers.
      columnPrecision = XMLUtil.getAttributeValue(child, "practal");
      columnLength = XMLUtil.getAttributeValue(child, "length");
      XMLUtil.getAttributeValue(child, "nullable");
      primaryKey = XMLUtil.getAttributeValue(child, "key");
      columnTypeName = XMLUtil.getAttributeValue(child, "typeint");

      query.append(columnName).append(" ");

      // With -p the type attribute is copied as written with the length in parentheses, and the
      // binding type comes from typeint; a missing or non-numeric typeint leaves VARCHAR.
      if (noSqlTypeConversion) {
        query.append(columnType).append("(").append(columnLength).append(")");
        if (columnTypeName != null) {
          try {
            typeInt = Integer.parseInt(columnTypeName);
          } catch (Exception ex) {
          }
        }
      } else {
        // Each supported name is compared separately and without case; a type matching none adds
        // nothing after the column name.
        if ("string".equalsIgnoreCase(columnType)) {
          if (dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) {
            query.append("varchar(").append(columnLength).append(")");
          } else if (dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL) {
            query.append("varchar(").append(columnLength).append(")");
          } else {
            query.append("varchar2(").append(columnLength).append(")");
          }
        }
        if ("number".equalsIgnoreCase(columnType)) {
          if (dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) {
            query.append("numeric(");
            query.append(columnLength).append(",");
            query.append(columnPrecision).append(")");
          } else if (dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL) {
            query.append("numeric(");
            query.append(columnLength).append(",");
            query.append(columnPrecision).append(")");
          } else {
            query.append("number(");
            query.append(columnLength).append(",");
            query.append(columnPrecision).append(")");
          }
          typeInt = Types.NUMERIC;
        }
        if ("date".equalsIgnoreCase(columnType)) {
          if (dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL) {
            query.append("datetime");
          } else if (dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) {
            query.append("datetime");
          } else {
            query.append("date");
          }
          typeInt = Types.DATE;
        }
        if ("timestamp".equalsIgnoreCase(columnType)) {
          query.append("timestamp");
          typeInt = Types.TIMESTAMP;
        }
        if ("clob".equalsIgnoreCase(columnType)) {
          if (dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) {
            query.append("text");
          } else if (dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL) {
            query.append("text");
          } else {
            query.append("clob");
          }
          typeInt = Types.CLOB;
        }
        if ("blob".equalsIgnoreCase(columnType)) {
          if (dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) {
            query.append("blob");
          } else if (dbConfig._DB_TYPE == Constants.DBTYPE_MSSQL) {
            query.append("image");
          } else {
            query.append("blob");
          }
          typeInt = Types.BLOB;
        }
      }

      // Every column ends with a comma; the steps after the loop either reuse the last one before
      // the primary key clause or remove it.
      query.append(",");
      // Key columns are collected in column order, so with ID and CODE both keyed the clause
      // becomes "primary key (ID,CODE)" once the trailing comma is cut.
      if (Utility.isAffirmative(primaryKey)) {
        if (!hasPK) {
          hasPK = true;
        }
        firstPart.append(columnName).append(",");
      }

      // store column name and type
      columnNames.add(columnName);
      columnTypes.add(new Integer(typeInt));
    }

    // The comma after the final column is kept to separate it from the primary key clause; only
    // the clause's own trailing comma is trimmed.
    if (hasPK) {
      firstPart.delete(firstPart.length() - 1, firstPart.length());
      firstPart.append(")");
      query.append(firstPart.toString());
    }
    if (!hasPK) {
      query.delete(query.length() - 1, query.length());
    }
    query.append(")");

    DefaultLogger.logV(query.toString());

    // A failed drop abandons the table entirely, so no create is tried against a table that may
    // still exist.
    if (!dropTable(tableName)) {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("failed to drop table " + tableName);
      }
      return;
    }
    // In load mode dropTable does nothing, so the create runs only when the table is missing; in
    // skip mode no create runs, yet the data insert below still does.
    if (!skipExisting) {
      if (!tableExists(tableName) || !loadOnly) {
        executeStatement(query.toString());
      }
    }
    insertInitialData(tableName,
        (String[]) columnNames.toArray(new String[] {}),
        (Integer[]) columnTypes.toArray(new Integer[] {}),
        initialDatas);
  }

  /**
   * Inserts every data row through one prepared statement as a single batch. Values are bound by
   * position, so the nth value of a row goes to the nth declared column; with columns A,B the
   * statement is "insert into T(A,B) values(?,?)". Any error, including a row with more values
   * than columns, is logged and the rest of the batch is abandoned.
   */
  private void insertInitialData(String tableName, String[] columnNames, Integer[] typeInts, String[][] datas) {
    if ((datas != null) && (datas.length > 0)) {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("initial data count of " + tableName + " is " + datas.length);
      }
      PreparedStatement pstmt = null;
      // On MySQL the table is qualified with the configured _SID so the insert hits that database
      // regardless of the connection's default.
      String query = "insert into " + ((dbConfig._DB_TYPE == Constants.DBTYPE_MYSQL) ? (dbConfig._SID + "." + tableName) : tableName) + "(";
      String sub = " values(";
      for (int j = 0; j < columnNames.length; j++) {
        query += columnNames[j];
        sub += "?";
        if (j < columnNames.length - 1) {
          query += ",";
          sub += ",";
        }
      }
      sub += ")";
      query += ")";
      query += sub;
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("insert query[" + query + "]");
      }
      try {
        pstmt = database.createPreparedStatement(query);
        for (int i = 0; i < datas.length; i++) {
          for (int j = 0; j < datas[i].length; j++) {
            // The literal text "null" in the XML stands for SQL NULL; an empty value is not
            // treated the same way.
            if ("null".equals(datas[i][j])) {
              database.setParameter(pstmt, j + 1, (String) null);
            } else {
              if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("parameter index[" + (j + 1) + "][" + datas[i][j] + "]");
              }
              // Dates are first read with time and fraction, such as "2000-01-31 12:00:00.0", and
              // fall back to the date-only form such as "2000-01-31".
              if (typeInts[j].intValue() == Types.DATE) {
                Date date = null;
                try {
                  date = Utility.parseDate("yyyy-MM-dd HH:mm:ss.S", datas[i][j]);
                } catch (Exception xx) {
                  DefaultLogger.logE(xx, xx.getMessage());
                  date = Utility.parseDate("yyyy-MM-dd", datas[i][j]);
                }
                // parseDate gives null rather than throwing when the text does not match.
                if (date == null) {
                  date = Utility.parseDate("yyyy-MM-dd", datas[i][j]);
                }
                database.setParameter(pstmt, j + 1, date);
              } else if (typeInts[j].intValue() == Types.NUMERIC) {
                // Blank numeric values are bound as "0" so the numeric column does not receive an
                // empty string.
                if ((datas[i][j] == null) || (datas[i][j].trim().length() <= 0)) {
                  datas[i][j] = "0";
                }
                database.setParameter(pstmt, j + 1, datas[i][j]);
              } else {
                database.setParameter(pstmt, j + 1, datas[i][j]);
              }
            }
          }
          // Rows are only queued here; nothing is sent until executeBatch after the last row.
          pstmt.addBatch();
        }
        pstmt.executeBatch();
      } catch (Exception e) {
        DefaultLogger.logE(e, "failed to add initial data for table " + tableName);
      } finally {
        if (pstmt != null) {
          try {
            pstmt.close();
          } catch (Exception x) {
          }
        }
      }
    }
  }

  /**
   * Logs and runs one statement, swallowing failures so that one bad table or sequence does not
   * stop the rest of the schema.
   */
  private void executeStatement(String query) {
    try {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN(query);
      }
      database.execute(query);
    } catch (Exception e) {
      DefaultLogger.logE(e, e.getMessage());
    }
  }

  /**
   * Drops the table only when neither skip nor load mode is on; in those modes, or when the table
   * is absent, it returns true so the caller goes on. It returns false only when the metadata
   * lookup or the drop throws.
   */
  private boolean dropTable(String tableName) {
    if ((!skipExisting) && (!loadOnly)) {
      ResultSet resultSet = null;
      try {
        DatabaseMetaData meta = database.getConnection().getMetaData();
        resultSet = meta.getTables(null, null, tableName.toUpperCase(), new String[] { "TABLE" });
        // Each metadata row that matches issues its own drop, so a name found under several
        // schemas is dropped as often as it appears.
        while (resultSet.next()) {
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("table exists.");
          }
          String query = "drop table " + tableName;
          database.execute(query);
        }
      } catch (Exception e) {
        DefaultLogger.logE(e, "failed to drop table " + tableName);
        return false;
      } finally {
        if (resultSet != null) {
          try {
            resultSet.close();
          } catch (Exception xx) {
          }
        }
      }
      return true;
    }
    return true;
  }

  /**
   * Reports whether metadata lists a table of that upper-cased name in any schema; a lookup
   * failure is logged and answers false.
   */
  protected final boolean tableExists(String tableName) {
    ResultSet resultSet = null;
    try {
      DatabaseMetaData meta = database.getConnection().getMetaData();
      resultSet = meta.getTables(null, null, tableName.toUpperCase(), new String[] { "TABLE" });
      if (!resultSet.next()) {
        return false;
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("table exists.");
      }
      return true;
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to drop table " + tableName);
    } finally {
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (Exception xx) {
        }
      }
    }
    return false;
  }

  /**
   * Compares column names from the owner's metadata without case and returns on the first match; a
   * missing table, no match or any error all give false.
   */
  protected final boolean columnExists(String tableName, String columnName) {
    ResultSet resultSet = null;
    try {
      if (schemaOwner == null) {
        schemaOwner = dbConfig._USER;
      }
      DatabaseMetaData meta = database.getConnection().getMetaData();
      // An empty catalog string asks for objects with no catalog, while the null column pattern
      // returns every column of the table.
      resultSet = meta.getColumns("", schemaOwner.toUpperCase(), tableName.toUpperCase(), null);
      database.getColumnNames(resultSet);
      while (resultSet.next()) {
        String columnNm = resultSet.getString(columnNameField);
        if (columnNm.equalsIgnoreCase(columnName)) {
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("column exists.");
          }
          return true;
        }
      }
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to get column info " + columnName + " from " + tableName);
    } finally {
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (Exception xx) {
        }
      }
    }
    return false;
  }

  /**
   * Turns data/row/column elements into a grid: each non-text child of data becomes a row holding
   * the text of its own non-text children in document order. Rows may differ in length, since no
   * column count is checked here.
   */
  private static String[][] readDataRows(Node node) {
    // data/row/column
    NodeList children = node.getChildNodes();
    int count = children.getLength();
    Vector rows = new Vector();
    for (int i = 0; i < count; i++) {
      Node row = children.item(i);
      // skip unimportant text node
      if (row.getNodeType() == Node.TEXT_NODE) {
        continue;
      }
      // row/column
      NodeList columns = row.getChildNodes();
      int clen = columns.getLength();
      Vector cols = new Vector();
      for (int j = 0; j < clen; j++) {
        Node col = columns.item(j);
        // skip unimportant text node
        if (col.getNodeType() == Node.TEXT_NODE) {
          continue;
        }
        XMLUtil.getAttributeValue(col, "name");
        cols.add(XMLUtil.getNodeValue(col));
      }
      rows.add((String[]) cols.toArray(new String[] {}));
    }
    return (String[][]) rows.toArray(new String[][] {});
  }

  /**
   * With no name list, the first set force flag decides: skip, reload and load accept every name,
   * and ask prompts on the console, accepting when the answer is affirmative and defaulting to
   * "yes". When no flag is set, or a list is given, only a case-insensitive match in the list is
   * accepted, so without -f or a name list nothing is processed.
   */
  private static boolean shouldProcess(String[] names, String name) {
    boolean ret = false;
    // without an explicit name list the force type decides
    if ((names == null) || (names.length <= 0)) {
      if (skipExisting) {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("skip is true");
        }
        return true;
      } else if (reloadAll) {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("reload is true");
        }
        return true;
      } else if (loadOnly) {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("reload is true");
        }
        return true;
      } else if (askBeforeReload) {
        System.out.print("would you like to reload " + name + "?");
        String ans = Utility.readConsoleLineOrDefault("yes");
        return Utility.isAffirmative(ans);
      }
    }
    // A given list makes the force flags irrelevant for filtering; the names are matched as typed,
    // without trimming.
    for (int i = 0; ((names != null) && (i < names.length)); i++) {
      if (name.equalsIgnoreCase(names[i])) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * Reads -t, -s, -f, -x, -p and -o into static settings, then runs a single loader. The usage
   * text is printed on every run, not only when arguments are wrong.
   */
  public static void main(String[] args) {
    try {
      Common.init();
    } catch (Exception e) {
      DefaultLogger.logE(e, e.getMessage());
      // The loader cannot read configuration without this initialisation, so a failure ends the
      // process with status 1.
      System.exit(1);
    }
    Utility.printUsage(description, optionNames, optionDescriptions);
    Hashtable options = Utility.parseArguments(args);
    String tabstr = (String) options.get("-t");
    if (tabstr != null) {
      tableNames = tabstr.split(",");
    }
    tabstr = (String) options.get("-s");
    if (tabstr != null) {
      sequenceNames = tabstr.split(",");
    }
    tabstr = (String) options.get("-f");
    if (tabstr != null) {
      forceType = tabstr;
      if ("skip".equals(forceType)) {
        skipExisting = true;
      }
      if ("reload".equals(forceType)) {
        reloadAll = true;
      }
      if ("ask".equals(forceType)) {
        askBeforeReload = true;
      }
      // Load mode accepts every table but keeps existing ones, creating only those that are
      // missing before inserting data.
      if ("load".equals(forceType)) {
        loadOnly = true;
      }
    }
    tabstr = (String) options.get("-p");
    // Only the presence of -p matters; its value is ignored.
    if (tabstr != null) {
      noSqlTypeConversion = true;
    }
    tabstr = (String) options.get("-x");
    String file = tabstr;
    tabstr = (String) options.get("-o");
    if (tabstr != null) {
      schemaOwner = tabstr;
    }
    SchemaLoader loader = new SchemaLoader();
    // Without -x the default data/schema.xml under ism.home is used.
    if (file != null) {
      loader.setSchemaFile(file);
    }
    try {
      loader.loadSchema();
    } catch (Exception e) {
      DefaultLogger.logE(e, e.getMessage());
    }
  }
}
