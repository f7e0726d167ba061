/*
 * log4j appender that writes one interface's message lines to root/date/ruleID.dat. getFilename
 * refreshes the rollover period and creates the dated directory when missing. The constructor
 * opens the file right away with activateOptions.
 */
package com.galtetia.online.log;

import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Layout;

public class MessageLogAppender extends ISMAppender
{
	private String _ruleID = null;

	public MessageLogAppender(Layout layout, String filename, String ruleID) throws IOException
	{
		super(layout, filename, "yyyyMMdd");
		this._ruleID = ruleID;

		setFile(true, false, this._bufferSize);
		activateOptions();
	}

	@Override
	protected String getFilename()
	{
		this._now.setTime(System.currentTimeMillis());
		int type = computeCheckPeriod();
		printPeriodicity(type);
		_rc.setType(type);

		// The directory name is the current date formatted by the superclass's _sdf. A new day
		// therefore yields a new directory, created here if missing.
		String path = _root + "/" + _sdf.format(new Date());
		File dir = new File(path);
		if (!dir.exists())
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("create message log path :" + dir);
			dir.mkdirs();
		}
		path+="/"+this._ruleID + ".dat";
		return path;
	}
}
