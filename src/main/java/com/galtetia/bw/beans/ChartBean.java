/*
 * Describes one chart: a name, an SQL string, a type code, arrays of columns and fields, and two
 * axis names. getChartTypeName turns the type code into a display label; every other method stores
 * or returns a value unchanged.
 */
package com.galtetia.bw.beans;

import java.io.Serializable;

public class ChartBean implements Serializable {

  public static final int BAR_CHART   = 0;  
  public static final int METER_CHART = 1;
  public static final int TABLE       = 2;
  
  private String name;  
  private String sql;
  /**
   * An int defaulting to 0, so a new bean counts as BAR_CHART until setChartType is called.
   */
  private int    chartType;
  private String[] columns;
  private String[] fields;
  private String xName;
  private String yName;

  public ChartBean() {
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSql(String sql) {
    this.sql = sql;
  }

  public void setChartType(int chartType) {
    this.chartType = chartType;
  }

  public void setColumns(String[] columns) {
    this.columns = columns;
  }

  public void setFields(String[] fields) {
    this.fields = fields;
  }

  public void setXName(String xName) {
    this.xName = xName;
  }

  public void setYName(String yName) {
    this.yName = yName;
  }

  public String getName() {
    return name;
  }

  public String getSql() {
    return sql;
  }

  public String[] getColumns() {
    return columns;
  }

  public String[] getFields() {
    return fields;
  }

  public String getXName() {
    return xName;
  }

  public String getYName() {
    return yName;
  }

  public int getChartType() {
    return chartType;
  }
  
  /**
   * The label starts as "TABLE", so code 2 and any unlisted code, such as 7, return "TABLE". Code
   * 0 returns "3D BAR CHART" and code 1 returns "METER CHART".
   */
  public String getChartTypeName() {
    String chartTypeName = "TABLE";
    switch (chartType) {
      case BAR_CHART:
        chartTypeName = "3D BAR CHART";
        break;
      case METER_CHART:
        chartTypeName = "METER CHART";
        break;
    }
    return chartTypeName;
  }
  
}
