/*
 * ISMAppender subclass that writes records to DB_FAIL_<date>.log under _root. getFilename formats
 * the current time with _sdf, built from the "yyyyMMdd" pattern, and sets the rollover period
 * first.
 */
package com.galtetia.online.log;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Layout;

public class DBErrorLogAppender extends ISMAppender  {

	public DBErrorLogAppender(Layout layout, String filename) throws IOException {
		super(layout, filename, "yyyyMMdd");
		setFile(true, false, _bufferSize);
		activateOptions();
	}

	@Override
	protected String getFilename() {
		_now.setTime(System.currentTimeMillis());
		int periodicity = computeCheckPeriod();
		printPeriodicity(periodicity);
		_rc.setType(periodicity);
		return _root + "/DB_FAIL_" + _sdf.format(new Date()) + ".log";
	}
}
