package com.galtetia.transformer.common;

import java.io.Serializable;

/**
 * One prepared statement with the bind values of each row, and the data and detail position of
 * the message part the rows come from.
 */
public class SQLOutput implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sql;
	private Object[][] values;
	private int dataIndex;
	private int detailIndex;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[][] getValues() {
		return values;
	}

	public void setValues(Object[][] values) {
		this.values = values;
	}

	public int getCount() {
		if (values == null) return 0;

		return values.length;
	}

	public int getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}

	public int getDetailIndex() {
		return detailIndex;
	}

	public void setDetailIndex(int detailIndex) {
		this.detailIndex = detailIndex;
	}
}
