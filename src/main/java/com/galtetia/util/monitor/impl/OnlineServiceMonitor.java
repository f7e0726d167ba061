/*
 * Reads the current day's online error log file and sends one alert for each new error record.
 * monitor() builds the file path from the online.log.error.path property and today's date. It
 * gathers lines into a record until a line reading <!ISM_END!>, parses that record with parseLine,
 * and alerts only when the record's time is later than the static lastUpdated, which it then moves
 * forward. cancle() closes the reader that monitor() opened.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Calendar;
import java.util.Date;

/**
 * Intelligent Service Manager의 Online Error Monitor
 * <br>
 * 온라인 에러 로그 파일을 읽어 에러 상황을 감지하면 alert로 전송
 * 
 */
public class OnlineServiceMonitor extends ISMMonitor {

	/**
	 * Static, so all instances share one high-water mark; zero means no check has run yet.
	 */
	protected static long lastUpdated = 0;
	
	private String cnames = "ONLINE";
	private String cnames_ko = "ONLINE";

	protected BufferedReader reader = null;
	
	public OnlineServiceMonitor() {
		super();
		this._monitorName = "ONLINE SERVICE";
	}
	
	/**
	 * 모니터링 중지시 처리로직이다.
	 */
	@Override
	public void cancle() {
		super.cancel();
		if (this.reader != null) {
			try {
				this.reader.close();
			} catch (Exception e) {
			}
		}
	}
		

	@Override
	public void monitor() {

		// check error log
		Calendar sc = Calendar.getInstance();
		String currDate = Utility.getFormattedDate("yyyyMMdd", sc.getTime());
		// initialize last updated time
		if (lastUpdated == 0) {
			sc.set(Calendar.MINUTE, -1);
			lastUpdated = sc.getTimeInMillis();
		}
		String online_error_log = Common.getProperty("online.log.error.path");
		online_error_log = Common.replaceEnv(online_error_log);
		String errorfilename = "O" + currDate + "E.log";
		String f = online_error_log + "/" + errorfilename;
		try {
			Calendar l = Calendar.getInstance();
			l.setTimeInMillis(lastUpdated);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("check online error log file - " + f + " previous check time - "
						+ Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss", l.getTime()));
			// The reader is kept in a field so that cancle() can close it.
			reader = new BufferedReader(new FileReader(f));
			String line;
			StringBuffer buf = new StringBuffer();
			OnlineServiceRecord rec = null;
			while ((line = reader.readLine()) != null) {
				if (line.trim().equals("<!ISM_END!>")) {
					if ((rec = parseLine(buf.toString())) != null) {
						// The second and third fields, joined together, form the record time,
						// which is parsed with the pattern yyyyMMddHHmmssSSS.
						Date ml = Utility.getDate("yyyyMMddHHmmssSSS", (rec.serviceName + rec.serviceType));
						// Records that are not newer than the last one alerted are skipped, so
						// when the same file is read again on the next run they are not sent
						// again.
						if (lastUpdated == 0 || lastUpdated < ml.getTime()) {
							lastUpdated = ml.getTime();

							String msgHeader = "message : ";
							String causedetailHeader = "cause detail : ";
							int start = 0;
							String msgContent = "";
							String last = "";
							// Each pass searches after the previous match plus the 10-character
							// header, so the first search starts at index 10. When no further
							// header is found, start becomes -1 and msgContent keeps its value.
							// last therefore ends with the text after the final "message : "
							// header, up to the next "cause detail : " or the end of the field.
							while (start >= 0) {
								last = msgContent;
								// find for message delimeter message : 
								start = rec.serviceTimestamp.indexOf(msgHeader, start + msgHeader.length());
								// find for message delimeter cause detail :
								int c = rec.serviceTimestamp.indexOf(causedetailHeader, start);

								if (start != -1 && c != -1)
									msgContent = rec.serviceTimestamp.substring(start + msgHeader.length(), c);
								else if (start != -1)
									msgContent = rec.serviceTimestamp.substring(start + msgHeader.length());

								if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
									DefaultLogger.logN("### ERROR MESSAGE Parse [" + msgContent + "][" + start + "]");
								}

							}

							// The alert text is the host, port and type, each in brackets,
							// followed by the parsed message.
							String alert = "[" + rec.serviceHost + "][" + rec.servicePort + "][" + rec.serviceType
									+ "]" + last;
							alert(getComponentName(), rec.serviceMessage, alert, Configurator.THRESHOLD_TYPE_CUSTOM, false, null,
									rec.serviceStatus);
						}
					}
					// The buffer is cleared after every end marker, even when the record fails to
					// parse, and lines are joined with no separator.
					buf = new StringBuffer();
				} else
					buf.append(line);
			}
			reader.close();
		} catch (Exception e) {
			// A missing file is logged only as a warning, and the next run tries again.
			if (e instanceof FileNotFoundException) {
				DefaultLogger.logW("failed to read error log file : " + f);
			} else {
				DefaultLogger.logE(e, "failed to read error log file");
			}
		}
	}
	

	
	/**
	 * 대쉬보드 전송은 수행하지 않는다.
	 * 
	 * @param property			데이터 타입 이름
	 * @param types         	데이터 타입
	 * @param attr				컬럼명 
	 * @param serviceList		서비스명
	 * @param issendData		모니터링 데이터 전송 여부
	 */
	@Override
	public void sendToDashboard(String property, int[] types, String[] attr, Object[][] serviceList, boolean issendData) 
	{
		// do nothing
	}
	
	private String getComponentName() {
		// Both names are ONLINE, so the language only matters if these fields are changed.
		if ("ko".equals(System.getProperty("user.language")))
			return this.cnames_ko;
		else
			return this.cnames;
	}
	
    /**
     * 온라인 에러 레코드를 파싱한다.
     * 
     * @param s 로그 한 레코드
     */
	private OnlineServiceRecord parseLine(String s) {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("parse line [" + s + "]");

		OnlineServiceRecord ret = null;
		// split drops trailing empty strings, so a record whose last fields are empty can count
		// fewer than 8 and return null; field 3 is never read.
		String[] recs = s.split("\\|");
		if (recs.length < 8)
			return ret;

		ret = new OnlineServiceRecord(this);
		ret.serviceStatus = recs[0];
		ret.serviceName = recs[1];
		ret.serviceType = recs[2];
		ret.serviceMessage = recs[4];
		ret.servicePort = recs[5];
		ret.serviceHost = recs[6];
		ret.serviceTimestamp = recs[7];

		return ret;
	}    

}
