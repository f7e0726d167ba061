/*
 * Writes the error log file path/O<today>E.log. init closes the current writer when the day string
 * changes and opens one whenever none is open.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;

import java.io.File;

public class ErrorWriter extends LogWriter {

	public ErrorWriter() {
		super();
		path = Common.replaceEnv(Common.getProperty("online.log.error.path"));
	}

	public void init(String service, String today) {
		fname = path + File.separator + "O" + today + "E.log";
		// Closing on a day change makes createWriter open the new day's file.
		if ((!today.equals(this.today)) && (_writer != null)) {
			/* close 후 기록함. */
			close();
		}
		if (_writer == null) {
			createWriter();
		}
		this.today = today;
	}

}
