/*
 * A log4j appender that discards every event: append and close do nothing, and no layout is
 * needed.
 */
package com.galtetia.online.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class Log4jTransactionLogAppender extends AppenderSkeleton
{

    public void close()
    {
    }

    public boolean requiresLayout()
    {
        return false;
    }

    protected void append(LoggingEvent loggingevent)
    {
    }
}
