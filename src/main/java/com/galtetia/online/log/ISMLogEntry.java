package com.galtetia.online.log;

/**
 * a queue entry insterted by ISMLogHandler
 */
final class ISMLogEntry {

	/**
	 * Set by the caller after construction; the handler argument is not kept.
	 */
	public LogWriter writer;	
	public String message;

	ISMLogEntry(ISMLogHandler handler) {}
}
