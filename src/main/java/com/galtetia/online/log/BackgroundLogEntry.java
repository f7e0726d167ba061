package com.galtetia.online.log;

import org.apache.log4j.Category;

/**
 * a queue entry insterted by BackgroundLogHandler
 */
final class BackgroundLogEntry {

	/**
	 * Filled by the caller right after construction; the handler argument is not kept.
	 */
	public Category category;	/** the category to log */
	public String message;		/** the string to log */

	BackgroundLogEntry(BackgroundLogHandler handler) {}

}
