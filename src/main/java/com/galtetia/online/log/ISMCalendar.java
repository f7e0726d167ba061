package com.galtetia.online.log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar that gives ISMAppender the start of the next roll period (ISMAppender.TOP_OF_*).
 */
class ISMCalendar extends GregorianCalendar {

	private static final long serialVersionUID = 1L;

	private int _type = ISMAppender.TOP_OF_TROUBLE;

	ISMCalendar() {
		super();
	}

	ISMCalendar(TimeZone tz, Locale locale) {
		super(tz, locale);
	}

	void setType(int type) {
		_type = type;
	}

	public long getNextCheckMillis(Date now) {
		setTime(now);
		switch (_type) {
		case ISMAppender.TOP_OF_MINUTE:
			set(Calendar.SECOND, 0);
			set(Calendar.MILLISECOND, 0);
			add(Calendar.MINUTE, 1);
			break;
		case ISMAppender.TOP_OF_HOUR:
			set(Calendar.MINUTE, 0);
			set(Calendar.SECOND, 0);
			set(Calendar.MILLISECOND, 0);
			add(Calendar.HOUR_OF_DAY, 1);
			break;
		case ISMAppender.HALF_DAY:
			set(Calendar.MINUTE, 0);
			set(Calendar.SECOND, 0);
			set(Calendar.MILLISECOND, 0);
			if (get(Calendar.HOUR_OF_DAY) < 12) {
				set(Calendar.HOUR_OF_DAY, 12);
			} else {
				set(Calendar.HOUR_OF_DAY, 0);
				add(Calendar.DAY_OF_MONTH, 1);
			}
			break;
		case ISMAppender.TOP_OF_DAY:
			set(Calendar.HOUR_OF_DAY, 0);
			set(Calendar.MINUTE, 0);
			set(Calendar.SECOND, 0);
			set(Calendar.MILLISECOND, 0);
			add(Calendar.DATE, 1);
			break;
		case ISMAppender.TOP_OF_WEEK:
			set(Calendar.DAY_OF_WEEK, getFirstDayOfWeek());
			set(Calendar.HOUR_OF_DAY, 0);
			set(Calendar.MINUTE, 0);
			set(Calendar.SECOND, 0);
			set(Calendar.MILLISECOND, 0);
			add(Calendar.WEEK_OF_YEAR, 1);
			break;
		case ISMAppender.TOP_OF_MONTH:
			set(Calendar.DATE, 1);
			set(Calendar.HOUR_OF_DAY, 0);
			set(Calendar.MINUTE, 0);
			set(Calendar.SECOND, 0);
			set(Calendar.MILLISECOND, 0);
			add(Calendar.MONTH, 1);
			break;
		default:
			throw new IllegalStateException("Unknown periodicity type.");
		}
		return getTimeInMillis();
	}
}
