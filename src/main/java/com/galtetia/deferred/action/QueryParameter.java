package com.galtetia.deferred.action;

import com.galtetia.common.util.NameValue;

/**
 * Holds the settings for one collect query; every field is a plain mutable value with no
 * validation, so callers own consistency between them.
 */
public class QueryParameter {
	/**
	 * False by default, so unless a caller sets it the query is taken as not covering everything.
	 */
	private boolean all = false;
	private String collectSQL = null;
	private String columnEndName = null;
	private String columnEndValue = null;
	private String endSequence = null;
	private int fetchSize = 0;
	private String interfaceID = null;
	/**
	 * Prepared execution is the default; callers must turn it off explicitly to run collectSQL as
	 * a plain statement.
	 */
	private boolean isPreparedQuery = true;
	/**
	 * Arrays are stored and returned by reference, so changes made by a caller after set or get
	 * are seen here.
	 */
	private int keyColumnIndices[] = null;
	private String keyColumns[] = null;
	/**
	 * Starts as an empty string rather than null, unlike the other string fields, so callers
	 * reading it before any set get "" and not null.
	 */
	private String maxSequence = "";
	private NameValue preparedParameters[] = null;
	/**
	 * True unless a caller turns it off.
	 */
	private boolean sendMax = true;

	/**
	 * @return Returns the collectSQL.
	 */
	public String getCollectSQL() {
		return this.collectSQL;
	}

	/**
	 * @return Returns the columnEndName.
	 */
	public String getColumnEndName() {
		return this.columnEndName;
	}

	/**
	 * @return Returns the columnEndValue.
	 */
	public String getColumnEndValue() {
		return this.columnEndValue;
	}

	/**
	 * @return Returns the endSequence.
	 */
	public String getEndSequence() {
		return this.endSequence;
	}

	/**
	 * @return Returns the fetchSize.
	 */
	public int getFetchSize() {
		return this.fetchSize;
	}

	/**
	 * @return Returns the interfaceID.
	 */
	public String getInterfaceID() {
		return this.interfaceID;
	}

	/**
	 * @return Returns the keyColumnIndices.
	 */
	public int[] getKeyColumnIndices() {
		return this.keyColumnIndices;
	}

	/**
	 * @return Returns the keyColumns.
	 */
	public String[] getKeyColumns() {
		return this.keyColumns;
	}

	/**
	 * @return Returns the maxSequence.
	 */
	public String getMaxSequence() {
		return this.maxSequence;
	}

	/**
	 * @return Returns the preparedParameters.
	 */
	public NameValue[] getPreparedParameters() {
		return this.preparedParameters;
	}

	/**
	 * @return Returns the all.
	 */
	public boolean isAll() {
		return this.all;
	}

	/**
	 * @return Returns the isPreparedQuery.
	 */
	public boolean isPreparedQuery() {
		return this.isPreparedQuery;
	}

	/**
	 * @return Returns the sendMax.
	 */
	public boolean isSendMax() {
		return this.sendMax;
	}

	/**
	 * @param all
	 *            The all to set.
	 */
	public void setAll(boolean all) {
		this.all = all;
	}

	/**
	 * @param collectSQL
	 *            The collectSQL to set.
	 */
	public void setCollectSQL(String collectSQL) {
		this.collectSQL = collectSQL;
	}

	/**
	 * @param columnEndName
	 *            The columnEndName to set.
	 */
	public void setColumnEndName(String columnEndName) {
		this.columnEndName = columnEndName;
	}

	/**
	 * @param columnEndValue
	 *            The columnEndValue to set.
	 */
	public void setColumnEndValue(String columnEndValue) {
		this.columnEndValue = columnEndValue;
	}

	/**
	 * @param endSequence
	 *            The endSequence to set.
	 */
	public void setEndSequence(String endSequence) {
		this.endSequence = endSequence;
	}

	/**
	 * @param fetchSize
	 *            The fetchSize to set.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * @param interfaceID
	 *            The interfaceID to set.
	 */
	public void setInterfaceID(String interfaceID) {
		this.interfaceID = interfaceID;
	}

	/**
	 * @param keyColumnIndices
	 *            The keyColumnIndices to set.
	 */
	public void setKeyColumnIndices(int[] keyColumnIndices) {
		this.keyColumnIndices = keyColumnIndices;
	}

	/**
	 * @param keyColumns
	 *            The keyColumns to set.
	 */
	public void setKeyColumns(String[] keyColumns) {
		this.keyColumns = keyColumns;
	}

	/**
	 * @param maxSequence
	 *            The maxSequence to set.
	 */
	public void setMaxSequence(String maxSequence) {
		this.maxSequence = maxSequence;
	}

	/**
	 * @param preparedParameters
	 *            The preparedParameters to set.
	 */
	public void setPreparedParameters(NameValue[] preparedParameters) {
		this.preparedParameters = preparedParameters;
	}

	/**
	 * @param isPreparedQuery
	 *            The isPreparedQuery to set.
	 */
	public void setPreparedQuery(boolean isPreparedQuery) {
		this.isPreparedQuery = isPreparedQuery;
	}

	/**
	 * @param sendMax
	 *            The sendMax to set.
	 */
	public void setSendMax(boolean sendMax) {
		this.sendMax = sendMax;
	}
}
