package com.galtetia.transformer.common;

import com.galtetia.transformer.exception.TransformerException;

import java.io.Serializable;

/**
 * Prepared statements by CRUD type (0 insert, 1 update, 2 delete) and the bind values of each
 * row, each row tagged with the type of the statement it runs.
 */
public class SQLOutput2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private SQLParamData[] values;

	private String[] _sqls;

	/**
	 * The bind values of one row and the statement type they are for.
	 */
	public static class SQLParamData implements Serializable {

		private static final long serialVersionUID = 1L;

		private Object[] values;
		private int queryType;

		public SQLParamData(Object[] values, int queryType) {
			this.values = values;
			this.queryType = queryType;
		}

		public Object[] getValues() {
			return values;
		}

		public int getQueryType() {
			return queryType;
		}
	}

	public String[] getSqls() {
		return _sqls;
	}

	public void setSqls(String[] sqls) {
		_sqls = sqls;
	}

	public String getSql(int i) {
		return _sqls[i];
	}

	public SQLParamData getParams(int i) {
		return values[i];
	}

	public int getCount() {
		if (values == null) return 0;

		return values.length;
	}

	/**
	 * Every row gets the same statement type.
	 */
	public void setValues(Object[][] values, int crudType) {
		if (values == null) return;

		this.values = new SQLParamData[values.length];
		for (int i = 0; i < values.length; i++) {
			this.values[i] = new SQLParamData(values[i], crudType);
		}
	}

	public void initValues(int size) {
		values = new SQLParamData[size];
	}

	public void setValue(int idx, Object[] obj, int crudType) throws TransformerException {
		if (values == null || values.length <= idx) {
			throw new TransformerException(-1);
		}

		values[idx] = new SQLParamData(obj, crudType);
	}

	public void removeValue(int idx) {
		if (values != null) {
			values[idx] = null;
		}
	}
}
