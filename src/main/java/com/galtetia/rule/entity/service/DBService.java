/*
 * Holds the settings of a database rule: a CRUD code, table name, query text and query type,
 * optional handler class names, a stored-procedure flag, a default CRUD type, a filter check mode
 * and a target fetch count. Every one-letter code is turned into an int in the constructor, and
 * each has its own fallback value. The DBFilter array is attached afterwards through setDbFilter.
 */
package com.galtetia.rule.entity.service;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

public class DBService extends Rule {
  private static final long serialVersionUID = 1L;
  /**
   * A null or unmatched CRUD code keeps 0, so it reads the same as C.
   */
  private int crudType = 0;
  private String tableName;
  private String query;
  private int querytype;
  private String dateManageClass;
  private String tableNameInitClass;
  private String queryHandlerClass;
  private int targetFetchCount;
  private boolean isSp;
  /**
   * Set only through setDbFilter; null until then.
   */
  private DBFilter[] dbFilter;
  private String filterHandler;
  private int defaultCRUDType;
  private int filterCheckType;

  public DBService(String crudType, String tableName, String query, String querytype, String dateManageClass, String tableNameInitClass, String queryHandlerClass,
      String isSp, String filterHandler, String defaultCRUDType, String filterCheckType, int targetFetchCount) {
    // Ignoring case: C 0, U 1, D 2, R 3, P 4, N 5, K 8, I 9, E 10, Q 11, L 12, Y 13, Z 14. The
    // values 6 and 7 are never produced.
    if (crudType != null) {
      if (crudType.equalsIgnoreCase("C"))
        this.crudType = 0;
      else if (crudType.equalsIgnoreCase("U"))
        this.crudType = 1;
      else if (crudType.equalsIgnoreCase("P"))
        this.crudType = 4;
      else if (crudType.equalsIgnoreCase("D"))
        this.crudType = 2;
      else if (crudType.equalsIgnoreCase("R"))
        this.crudType = 3;
      else if (crudType.equalsIgnoreCase("Y"))
        this.crudType = 13;
      else if (crudType.equalsIgnoreCase("Z"))
        this.crudType = 14;
      else if (crudType.equalsIgnoreCase("N"))
        this.crudType = 5;
      else if (crudType.equalsIgnoreCase("K"))
        this.crudType = 8;
      else if (crudType.equalsIgnoreCase("E"))
        this.crudType = 10;
      else if (crudType.equalsIgnoreCase("I"))
        this.crudType = 9;
      else if (crudType.equalsIgnoreCase("Q"))
        this.crudType = 11;
      else if (crudType.equalsIgnoreCase("L"))
        this.crudType = 12;
    }
    this.tableName = tableName;
    // A null query becomes the empty string, so getQuery never returns null, and the following
    // call never receives null.
    this.query = (query == null) ? "" : query;
    // The query text is passed through Utility.changeLineSeparator, and the result replaces the
    // stored text.
    this.query = Utility.changeLineSeparator(this.query);
    // The default is 0. Only P, ignoring case, gives 1, and L gives 0 as well.
    this.querytype = 0;
    if (querytype != null)
      if (querytype.equalsIgnoreCase("L"))
        this.querytype = 0;
      else if (querytype.equalsIgnoreCase("P"))
        this.querytype = 1;
    // A null, empty or whitespace-only class name stays null, so callers can test for null alone.
    // A non-blank name is stored untrimmed. The same rule applies to the next two class names and
    // to filterHandler.
    if (dateManageClass != null && dateManageClass.trim().length() > 0)
      this.dateManageClass = dateManageClass;
    if (tableNameInitClass != null && tableNameInitClass.trim().length() > 0)
      this.tableNameInitClass = tableNameInitClass;
    if (queryHandlerClass != null && queryHandlerClass.trim().length() > 0)
      this.queryHandlerClass = queryHandlerClass;
    // The text flag is converted by Utility.getBooleanValue; the rules for which strings count as
    // true belong to that helper.
    this.isSp = Utility.getBooleanValue(isSp);
    if (filterHandler != null && filterHandler.trim().length() > 0)
      this.filterHandler = filterHandler;
    // Unlike crudType, this falls back to -1. Its table also lacks E, Q and L, so those letters
    // give -1 here even though crudType accepts them.
    this.defaultCRUDType = -1;
    if (defaultCRUDType != null) {
      if (defaultCRUDType.equalsIgnoreCase("C"))
        this.defaultCRUDType = 0;
      else if (defaultCRUDType.equalsIgnoreCase("U"))
        this.defaultCRUDType = 1;
      else if (defaultCRUDType.equalsIgnoreCase("P"))
        this.defaultCRUDType = 4;
      else if (defaultCRUDType.equalsIgnoreCase("D"))
        this.defaultCRUDType = 2;
      else if (defaultCRUDType.equalsIgnoreCase("R"))
        this.defaultCRUDType = 3;
      else if (defaultCRUDType.equalsIgnoreCase("Y"))
        this.defaultCRUDType = 13;
      else if (defaultCRUDType.equalsIgnoreCase("Z"))
        this.defaultCRUDType = 14;
      else if (defaultCRUDType.equalsIgnoreCase("N"))
        this.defaultCRUDType = 5;
      else if (defaultCRUDType.equalsIgnoreCase("K"))
        this.defaultCRUDType = 8;
      else if (defaultCRUDType.equalsIgnoreCase("I"))
        this.defaultCRUDType = 9;
    }
    // The default is 1, the same as V. M gives 2 and P gives 3, ignoring case; any other code
    // keeps 1.
    this.filterCheckType = 1;
    if (filterCheckType != null) {
      if (filterCheckType.equalsIgnoreCase("V"))
        this.filterCheckType = 1;
      else if (filterCheckType.equalsIgnoreCase("P"))
        this.filterCheckType = 3;
      else if (filterCheckType.equalsIgnoreCase("M"))
        this.filterCheckType = 2;
    }
    // Stored as given, with no range check.
    this.targetFetchCount = targetFetchCount;
  }

  public int getCrudType() {
    return crudType;
  }

  public String getTableName() {
    return tableName;
  }

  public String getQuery() {
    return query;
  }

  public int getQuerytype() {
    return querytype;
  }

  public String getDateManageClass() {
    return dateManageClass;
  }

  public String getTableNameInitClass() {
    return tableNameInitClass;
  }

  public String getQueryHandlerClass() {
    return queryHandlerClass;
  }

  public boolean isSp() {
    return isSp;
  }

  public DBFilter[] getDbFilter() {
    return dbFilter;
  }

  public void setDbFilter(DBFilter[] dbFilter) {
    this.dbFilter = dbFilter;
  }

  public String getFilterHandler() {
    return filterHandler;
  }

  public int getDefaultCRUDType() {
    return defaultCRUDType;
  }

  public int getFilterCheckType() {
    return filterCheckType;
  }
  
  public int getTargetFetchCount() {
    return targetFetchCount;
  }
}
