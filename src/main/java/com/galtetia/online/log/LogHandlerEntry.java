package com.galtetia.online.log;

import org.apache.log4j.Category;

/**
 * a queue entry insterted by LogHandler
 */
final class LogHandlerEntry {

	/**
	 * Filled by the caller after construction; the handler argument is not kept.
	 */
	public Category category;	/** the category to log */
	public String message;		/** the string to log */

	LogHandlerEntry(LogHandler handler) {}

}
