package com.galtetia.common.logger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** DefaultLogger keeps or replaces the logger already set. */
public class DefaultLoggerTest {

	/** Without isSetLogger a logger already set is kept, not replaced by ConsoleLogger. */
	@Test
	public void createLoggerWithoutSetKeepsLogger() {
		DefaultLogger.setLogger(new NoLogger());
		DefaultLogger.createLogger(ConsoleLogger.class.getName(), false);
		assertEquals(0, DefaultLogger.getLevel());
	}
}
