/*
 * Serializable bean for a named business object with a table name, an alias, a database resource
 * and a list of charts matched by name. Charts are kept in a Vector that is created on the first
 * addChart, and toString returns the alias.
 */
package com.galtetia.bw.beans;

import java.io.Serializable;
import java.util.Vector;

public class BPOBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String tableName;
	private String alias;
	private DBResourceBean db;
	private Vector charts;
	
	public void setName(String str) {
		name = str;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public void setTableName(String tbName) {
		tableName = tbName;
	}
	
	public void setDB(DBResourceBean db) {
		this.db = db;
	}
	
	public void addChart(ChartBean chart) {
		if(charts == null) {
			charts = new Vector();
		}
		
		charts.add(chart);
	}
	
	/**
	 * Needs at least one earlier addChart, because charts is null until then; charts are compared
	 * by name with equals.
	 */
	public void removeChart(ChartBean chart) {
		for(int i=0; i<charts.size(); i++) {
			ChartBean bean = (ChartBean)charts.get(i);
			
			if(bean.getName().equals(chart.getName())) {
				charts.remove(i);
			}
		}
	}
	
	/**
	 * Replaces each chart with a matching name and adds nothing when none matches; like
	 * removeChart, it needs the list to exist.
	 */
	public void setChart(ChartBean chart) {
		for(int i=0; i<charts.size(); i++) {
			ChartBean bean = (ChartBean)charts.get(i);
			
			if(bean.getName().equals(chart.getName())) {
				charts.set(i, chart);
			}
		}
	}
	
	
	public String getName() {
		return name;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	/**
	 * Returns null rather than an empty array when there are no charts; otherwise a new array in
	 * insertion order.
	 */
	public ChartBean[] getCharts() {
		if(charts == null || charts.size() == 0) {
			return null;
		}
		
		ChartBean[] ret = new ChartBean[charts.size()];
		
		for(int i=0; i<ret.length; i++) {
			ret[i] = (ChartBean)charts.get(i);
		}
		
		return ret;
	}
	
	public DBResourceBean getDB() {
		return db;
	}
	
	@Override
	public String toString() {
		return alias;
	}
}
