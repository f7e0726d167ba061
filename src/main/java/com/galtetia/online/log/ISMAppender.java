/*
 * Writes log4j events to a file whose name a subclass supplies through getFilename, and moves to a
 * new file when that name changes. activateOptions opens the file, works out from the date pattern
 * how often the name can change, and gives that period to the ISMCalendar. Before each event,
 * subAppend checks the clock. Once the scheduled check time has passed, it computes the next check
 * time and calls rollOver. rollOver closes and reopens the writer only when getFilename returns a
 * name other than the one last opened.
 */
package com.galtetia.online.log;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.QuietWriter;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public abstract class ISMAppender extends WriterAppender {
  /**
   * Period types passed to ISMCalendar.setType; computeCheckPeriod tries them in this order, from
   * 0 to 5.
   */
  public static final int TOP_OF_MINUTE = 0;
  public static final int TOP_OF_HOUR = 1;
  public static final int HALF_DAY = 2;
  public static final int TOP_OF_DAY = 3;
  public static final int TOP_OF_WEEK = 4;
  public static final int TOP_OF_MONTH = 5;
  private static final TimeZone _gmtTimeZone = TimeZone.getTimeZone("GMT");
  /**
   * Returned by computeCheckPeriod when no period type changes the formatted date;
   * printPeriodicity then logs a warning.
   */
  public static final int TOP_OF_TROUBLE = -1;
  private String _datePattern = "yyyyMMdd";
  /**
   * Starts one millisecond in the past, so the first appended event always runs a roll check.
   */
  private long _nextCheck = System.currentTimeMillis() - 1;
  /**
   * Name of the file currently open; rollOver compares getFilename against it.
   */
  private String _scheduledFilename;
  protected boolean _bufferedIO = false;
  protected int _bufferSize = 8192;
  protected boolean _fileAppend = true;
  protected String _root;
  protected SimpleDateFormat _sdf;
  protected ISMCalendar _rc;
  protected Date _now;

  public ISMAppender() {
    _rc = new ISMCalendar();
    _now = new Date();
  }

  public ISMAppender(Layout layout, String root, String datePattern) {
    _rc = new ISMCalendar();
    _now = new Date();
    this.layout = layout;
    _root = root;
    _datePattern = datePattern;

    _sdf = new SimpleDateFormat(datePattern);
  }

  public void activateOptions() {

    // Without a filename no file is opened and no period is set, so the appender has no writer.
    if (getFilename() != null) {

      try {
        setFile(_fileAppend, _bufferedIO, _bufferSize);
      } catch (IOException e) {
        errorHandler.error("setFile(" + getFilename() + "," + _fileAppend + ") call failed.", e,
            ErrorCode.FILE_OPEN_FAILURE);
      }

      _now.setTime(System.currentTimeMillis());
      int i = computeCheckPeriod();
      printPeriodicity(i);
      _rc.setType(i);
      _scheduledFilename = getFilename();

    } else {
      LogLog.warn("File option not set for appender [" + name + "].");
      LogLog.warn("Are you using FileAppender instead of ConsoleAppender?");
    }
  }

  public boolean getAppend() {
    return _fileAppend;
  }

  public boolean getBufferedIO() {
    return _bufferedIO;
  }

  public int getBufferSize() {
    return _bufferSize;
  }

  public void setAppend(boolean flag) {
    _fileAppend = flag;
  }

  public void setBufferedIO(boolean flag) {
    _bufferedIO = flag;
    // Buffered output is written only when the buffer fills or is flushed, so immediate flushing
    // is switched off along with it.
    if (flag) {
      immediateFlush = false;
    }
  }

  public void setBufferSize(int i) {
    _bufferSize = i;
  }

  public synchronized void setFile(boolean append, boolean bufferedIO, int bufferSize)
      throws IOException {
    String filename = getFilename();

    LogLog.debug("setFile called: " + filename + ", " + append);

    // It does not make sense to have immediate flush and bufferedIO.
    if (bufferedIO) {
      setImmediateFlush(false);
    }

    // The override of reset below closes the current file before the new stream is opened.
    reset();
    
    FileOutputStream ostream = new FileOutputStream(filename, append);

    Writer fw = createWriter(ostream);

    if (bufferedIO) {
      fw = new BufferedWriter(fw, bufferSize);
    }

    // The QuietWriter passes write failures to the appender's error handler instead of throwing
    // them.
    this.setQWForFiles(fw);
    this._fileAppend = append;
    this._bufferedIO = bufferedIO;
    this._bufferSize = bufferSize;
    writeHeader();
    LogLog.debug("setFile ended");

  }

  private void rollOver() throws IOException {

    String filename = getFilename();
    // The check found the same name, so the current file stays open.
    if (_scheduledFilename.equals(filename)) {
      return;
    }

    // Close the currently open file.
    closeFile();

    try {
      // append=true, so a file reopened under a name already used is added to, not truncated.
      setFile(true, _bufferedIO, _bufferSize);
    } catch (IOException e) {
      errorHandler.error("setFile(" + getFilename() + ", true) call failed.");
    }

    // Updated even when reopening failed, so later checks compare against the new name and do not
    // retry it.
    _scheduledFilename = filename;
  }

  protected void closeFile() {
    if (qw != null) {
      try {
        qw.close();
      } catch (IOException e) {
        LogLog.error("Could not close " + qw, e);
      }
    }
  }

  protected int computeCheckPeriod() {
    // Formats the epoch and the calendar's next check time for each period type, both in GMT, and
    // returns the first type whose two strings differ. If the calendar steps to the next minute,
    // hour, half day and day boundary, then with yyyyMMdd the first three steps still format as
    // 19700101. The day step gives 19700102, so 3 (TOP_OF_DAY) is returned.
    ISMCalendar newRC = new ISMCalendar(_gmtTimeZone, Locale.ENGLISH);

    Date earliestTime = new Date(0L);
    for (int i = 0; i <= 5; i++) {
      SimpleDateFormat simpledateformat = new SimpleDateFormat(_datePattern);
      // Formatting in GMT keeps a local offset from moving the epoch onto another day.
      simpledateformat.setTimeZone(_gmtTimeZone);
      String s = simpledateformat.format(earliestTime);

      newRC.setType(i);
      Date nextDate = new Date(newRC.getNextCheckMillis(earliestTime));
      String s2 = simpledateformat.format(nextDate);

      if (s != null && s2 != null && !s.equals(s2)) {
        return i;
      }
    }
    return -1;
  }

  protected abstract String getFilename();

  protected void printPeriodicity(int period) {
    switch (period) {
      case TOP_OF_MINUTE:
        LogLog.debug("Appender [" + name + "] to be rolled every minute.");
      break;
      case TOP_OF_HOUR:
        LogLog.debug("Appender [" + name + "] to be rolled on top of every hour.");
      break;
      case HALF_DAY:
        LogLog.debug("Appender [" + name + "] to be rolled at midday and midnight.");
      break;
      case TOP_OF_DAY:
        LogLog.debug("Appender [" + name + "] to be rolled at midnight.");
      break;
      case TOP_OF_WEEK:
        LogLog.debug("Appender [" + name + "] to be rolled at start of week.");
      break;
      case TOP_OF_MONTH:
        LogLog.debug("Appender [" + name + "] to be rolled at start of every month.");
      break;
      default:
        LogLog.warn("Unknown periodicity for appender [" + name + "].");
    }
  }

  protected void reset() {
    closeFile();
    super.reset();
  }

  protected void setQWForFiles(Writer writer) {
    this.qw = new QuietWriter(writer, errorHandler);
  }

  protected void subAppend(LoggingEvent event) {
    // The next check is computed from this instant before rollOver runs, so a failed roll is not
    // retried until the following check time.
    long l = System.currentTimeMillis();
    if (l >= _nextCheck) {
      _now.setTime(l);
      _nextCheck = _rc.getNextCheckMillis(_now);
      try {
        rollOver();
      } catch (IOException e) {
        LogLog.error("rollOver() failed.", e);
      }
    }
    // The event is written whether or not rolling succeeded, to whatever writer is open.
    super.subAppend(event);
  }
}
