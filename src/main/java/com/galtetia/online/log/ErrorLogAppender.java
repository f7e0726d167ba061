/*
 * ISMAppender subclass that writes to O<date>E.log under _root, with the date formatted from the
 * "yyyyMMdd" pattern. getFilename recomputes the rollover period on each call.
 */
package com.galtetia.online.log;

import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Layout;

public class ErrorLogAppender extends ISMAppender  {

	public ErrorLogAppender(Layout layout, String filename) throws IOException {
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
		return _root + "/O" + _sdf.format(new Date()) + "E.log";
	}
}
