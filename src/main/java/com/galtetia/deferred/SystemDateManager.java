/*
 * Computes the next business date as the calendar day after the given one, parsing and formatting
 * with the caller's date pattern, or today's date when no previous date is given.
 */
package com.galtetia.deferred;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.util.Calendar;
import java.util.Date;

public final class SystemDateManager implements DateManager {
    public final String next(String lastBizDate, String dateFormat) {
        String nextBizDate;
        // Entry and exit trace lines are written only at TRACE level.
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> SystemDateManager.next(String, String)");
        }
        // Null or blank input yields today's date in the caller's dateFormat.
        if (lastBizDate == null || lastBizDate.trim().length() <= 0) {
            Date nextDate = new Date();
            nextBizDate = Utility.getFormattedDate(dateFormat, nextDate);
        } else {
            Date businessDate = Utility.getDate(dateFormat, lastBizDate);
            Calendar nextCalendar = Calendar.getInstance();
            nextCalendar.setTime(businessDate);
            // Calendar.add carries over month and year ends, so the day after a month's last day
            // becomes the first of the next month.
            nextCalendar.add(Calendar.DATE, 1);
            Date nextDate = nextCalendar.getTime();
            // The result keeps the caller's format, like the first-run branch.
            nextBizDate = Utility.getFormattedDate(dateFormat, nextDate);
        }
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< SystemDateManager.next(String, String)");
        }
        return nextBizDate;
    }
}
