package com.galtetia.deferred.action;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

/**
 * Serializable carrier for the outcome of one query run; rows, extraParams and the error array are
 * stored by reference.
 */
public class QueryResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private String columnEndValue;
	private boolean endReached;
	private String endSequence;
	private QueryError [] errors;
	private Hashtable extraParams;
	private String fileName;
	private String[] fileNames;
	private boolean finished;
	private String jobId;
	private String originalEndSequence;
	private List rows;
	private String sql;
	private String startSequence;
	private boolean succeeded;
	/**
	 * -1 means no total has been set; zero is a real count of no rows.
	 */
	private int totalCount = -1;

	/**
	 * Grows the error array by one per call, copying the old entries, so adding n errors costs
	 * O(n^2) copies; a null array is treated as empty.
	 */
	public void addError(QueryError error) {
		int length = 0;
		if( this.errors != null ) {
			length = errors.length;
		}
		QueryError [] newList = new QueryError[length + 1];
		// The copy is skipped when there were no earlier errors; the new error always lands at
		// index length.
		if( length > 0 ) {			
			for( int i = 0 ; i < errors.length ; i++ ) {
				newList[i] = errors[i];
			}
		}
		newList[length] = error;
		errors = newList;
	}

	/**
	 * Named without the "is" prefix, so bean tools that look for isEndReached will not find it.
	 */
	public boolean endReached() {
		return this.endReached;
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
	 * @return Returns the errors.
	 */
	public QueryError[] getErrors() {
		return errors;
	}

	/**
	 * @return Returns the extraParams.
	 */
	public Hashtable getExtraParams() {
		return this.extraParams;
	}

	/**
	 * @return Returns the fileName.
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * @return Returns the fileNames.
	 */
	public String[] getFileNames() {
		return this.fileNames;
	}

	public String getJobId() {
		return this.jobId;
	}

	/**
	 * @return Returns the originalEndSequence.
	 */
	public String getOriginalEndSequence() {
		return this.originalEndSequence;
	}

	/**
	 * @return Returns the rows.
	 */
	public List getRows() {
		return this.rows;
	}

	/**
	 * @return Returns the sql.
	 */
	public String getSql() {
		return this.sql;
	}

	/**
	 * @return Returns the startSequence.
	 */
	public String getStartSequence() {
		return this.startSequence;
	}

	/**
	 * @return Returns the totalCount.
	 */
	public int getTotalCount() {
		return this.totalCount;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public boolean isSucceeded() {
		return this.succeeded;
	}

	/**
	 * @param columnEndValue
	 *            The columnEndValue to set.
	 */
	public void setColumnEndValue(String columnEndValue) {
		this.columnEndValue = columnEndValue;
	}

	public void setEndReached(boolean endReached) {
		this.endReached = endReached;
	}

	/**
	 * @param endSequence
	 *            The endSequence to set.
	 */
	public void setEndSequence(String endSequence) {
		this.endSequence = endSequence;
	}

	/**
	 * @param errors The errors to set.
	 */
	public void setErrors(QueryError[] errors) {
		this.errors = errors;
	}

	/**
	 * @param extraParams
	 *            The extraParams to set.
	 */
	public void setExtraParams(Hashtable extraParams) {
		this.extraParams = extraParams;
	}

	/**
	 * @param fileName
	 *            The fileName to set.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @param fileNames
	 *            The fileNames to set.
	 */
	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	/**
	 * @param originalEndSequence The originalEndSequence to set.
	 */
	public void setOriginalEndSequence(String originalEndSequence) {
		this.originalEndSequence = originalEndSequence;
	}

	/**
	 * @param rows
	 *            The rows to set.
	 */
	public void setRows(List rows) {
		this.rows = rows;
	}

	/**
	 * @param sql
	 *            The sql to set.
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * @param startSequence
	 *            The startSequence to set.
	 */
	public void setStartSequence(String startSequence) {
		this.startSequence = startSequence;
	}

	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}

	/**
	 * @param totalCount
	 *            The totalCount to set.
	 */
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("start=").append((startSequence == null) ? "" : startSequence);
		buffer.append(" end=").append((endSequence == null) ? "" : endSequence);
		buffer.append(" total=").append(totalCount);
		buffer.append(" file=").append(fileName);
		buffer.append(" extra params=").append(extraParams);

		return buffer.toString();
	}
}
