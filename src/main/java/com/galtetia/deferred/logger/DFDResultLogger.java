/*
 * Abstract base for result loggers that owns one LogRecord and one ErrorRecord, both created in
 * the constructor; subclasses implement enlistResource.
 */
package com.galtetia.deferred.logger;

abstract public class DFDResultLogger {

	/***********************************************/
	/* instance variable                       */
	/***********************************************/
	private ErrorRecord eRecord = null;
	private LogRecord logRecord = null;
	
	public abstract void enlistResource(boolean begin, DBLogger dbLogger);
	
	public DFDResultLogger() {
		logRecord = new LogRecord();
		// getCurDfdSeq returns -1 until a caller writes EAI_DFRD_SER on the record from
		// getLogRecord.
		logRecord.EAI_DFRD_SER = -1;
		eRecord = new ErrorRecord();
	}
	
	public long getCurDfdSeq() {
		return logRecord.EAI_DFRD_SER;
	}
	
	public ErrorRecord getErrorRecord() {
		return eRecord;
	}
	
	public LogRecord getLogRecord() {
		return logRecord;
	}
}
