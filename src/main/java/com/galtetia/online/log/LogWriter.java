/*
 * Appends text lines to a file at path/today/postfix.dat under the configured message log
 * directory. init sets the file name and opens a new file only when the day changes. write opens
 * the file on demand and flushes after each line. Files are opened in append mode, so existing
 * content is kept.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class LogWriter
{
	private static String LINE_SEPARATOR = System.getProperty("line.separator");

	protected String fname;
	protected String today;
	protected PrintWriter _writer;
	protected String path = Common.replaceEnv(Common.getProperty("online.log.message.path"));

	public LogWriter()
	{
	}

	public void close()
	{
		try
		{
			if (_writer != null)
			{
				_writer.close();
				_writer = null;
			}
		}catch (Exception e)
		{
			DefaultLogger.logE(e, "failed to close error writer");
		}
	}

	public void createWriter()
	{
		try
		{
			if (_writer != null) _writer.close();

			File fl = new File(fname);
			if (!fl.exists())
			{
				// The parent directory is the part of fname before its last separator; init always
				// builds fname with separators.
				File dir = new File(fname.substring(0, fname.lastIndexOf(File.separator)));
				if (!dir.exists() && !dir.mkdirs())
				{
					throw new IllegalStateException("log directory [" + dir.getAbsolutePath() + "] make failed.");
				}

				if (!fl.createNewFile())
				{
					throw new IllegalStateException("log file[" + fname + "] create failed.");
				}
			}

			// Opened in append mode, so reopening the same day's file keeps its earlier lines.
			_writer = new PrintWriter(new FileOutputStream(fname, true));
		}catch (Exception e)
		{
			DefaultLogger.logE(e, "failed to create error writer");
		}
	}

	public void init(String postfix, String today)
	{
		fname = path + File.separator +today+ File.separator +postfix + ".dat";

		// today starts null, so the first call always opens a writer. Later calls reopen only when
		// the day string changes.
		if (!today.equals(this.today))
		{
			if (_writer != null)
				close();
			createWriter();
		}

		this.today = today;
	}

	/**
	 * Synchronized so that lines from concurrent callers are not interleaved and close/reopen
	 * cannot happen mid-write.
	 */
	public synchronized void write(String message)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("log content[" + message + "]");
		// If creating the writer fails, _writer remains null and the message is dropped;
		// the failure has already been logged.
		if (_writer == null) createWriter();
		if (_writer == null) return;
		_writer.write(message);
		_writer.write(LINE_SEPARATOR);
		_writer.flush();
	}
}
