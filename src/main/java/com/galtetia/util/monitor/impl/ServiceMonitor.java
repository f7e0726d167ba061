/*
 * Polls two error log tables in the repository database, sends alerts for the errors found, and
 * then runs the old-file cleanups. Each monitor() call connects on first use and derives a batch
 * window from the static lastUpdated and a deferred window from lastDfdUpdated. It passes each
 * window's start date and time to monitor_batch and monitor_dfd. These methods read from the
 * window start up to ten seconds before now and throw RuntimeException on failure, which leaves
 * the matching timestamp unchanged for the next run. reset() drops the connection so that the next
 * call reconnects.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.data.BatchClear;
import com.galtetia.util.data.DeferredClear;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Service Monitor는 Batch 계열 서비스에서 에러 발생시 이를 감지하여 알림을 보낸다.
 * 
 */

public class ServiceMonitor extends ISMMonitor implements ConnectionStatusListener {
	
	/**
	 * Start of the batch window, shared by all instances; zero means no run has happened yet.
	 */
	protected static long lastUpdated = 0;

	/**
	 * Start of the deferred error window; it moves on separately from lastUpdated, which is the
	 * batch window.
	 */
	protected static long lastDfdUpdated = 0;

	/**
	 * Opened by initRepository and closed by close; both query methods use this one handle.
	 */
	private CommonDatabase _db;

	/**
	 * Set only after a successful connect, so a failed connect is tried again on the next
	 * monitor() call.
	 */
	private boolean _initialized = false;
	/**
	 * Index 0 labels batch alerts and index 1 labels deferred alerts.
	 */
	private String[] cnames = { "BATCH", "DEFERRED" };
	private String[] cnames_ko = { "BATCH", "DEFERRED" };

	public ServiceMonitor() {
		super();
		this._componentName = "SERVICE";
		this._monitorName = "SERVICE";
	}
	

	/**
	 * 배치 및 Deferred 서비스의 로그 테이블에서 직전 체크 이후 발생한 에러 데이터를 조회하여
	 * 알림을 보내고, 오래된 파일을 정리한다.
	 */
	@Override
	public void monitor() {

		DefaultLogger.logN("ServiceMonitor monitor start.");

		// get db handle from resource
		try {
			// A failed connect is only logged, and the run goes on to the queries.
			this.initRepository();
		} catch (ISMException e) {
			DefaultLogger.logE(e, "failed to connect to repository");
		}
		
		Calendar sc = Calendar.getInstance();
		// 마지막 체크 시각 10 초 전부터 조회한다
		if (lastUpdated == 0) {
			lastUpdated = sc.getTimeInMillis();
			sc.add(Calendar.SECOND, -10);
		} else {
			sc.setTimeInMillis(lastUpdated);
			sc.add(Calendar.SECOND, -10);
		}
		// The deferred window starts with the batch window on the first run and moves on its own
		// after that.
		if (lastDfdUpdated == 0)
			lastDfdUpdated = lastUpdated;
		Calendar dc = Calendar.getInstance();
		dc.setTimeInMillis(lastDfdUpdated);
		dc.add(Calendar.SECOND, -10);

		// Both strings come from the batch window start: processdate is compared with the date
		// alone, and the date followed by the time forms the lower bound.
		String currDate = Utility.getFormattedDate("yyyyMMdd", sc.getTime());
		String currHH = Utility.getFormattedDate("HHmmss000", sc.getTime());

		Calendar cc = Calendar.getInstance();
		// Captured before the queries. Each query ends at its own "now" minus ten seconds, which
		// is no earlier than execTime minus ten seconds, so the next window starts no later than
		// this one ends.
		long execTime = cc.getTimeInMillis();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("last execution time : " + currHH);
			DefaultLogger.logV("set next last execution time : " + Utility.getFormattedDate("HHmmss000", cc.getTime()));
		}

		// Each window moves on only when its own query succeeded, so a failed window is queried
		// again, and a query that keeps failing does not hold back the other one.
		try {
			// execTime is stored only after monitor_batch returns; its RuntimeException skips the
			// store.
			monitor_batch(currDate, currHH);
			ServiceMonitor.lastUpdated = execTime;
		} catch (Throwable e) {
			DefaultLogger.logE(e, "failed to get error data from log table");
		}
		try {
			monitor_dfd(Utility.getFormattedDate("yyyyMMdd", dc.getTime()), Utility.getFormattedDate("HHmmss000", dc.getTime()));
			ServiceMonitor.lastDfdUpdated = execTime;
		} catch (Throwable e) {
			DefaultLogger.logE(e, "failed to get error data from log table");
		}
		
		// do clear old deferred and batch file
		try {
			// Cleanup runs on every cycle, even when both queries failed. An exception from the
			// deferred cleanup skips the batch cleanup.
			this.remove_deferred_old_files();
			this.remove_batch_old_files();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to clear old files");
		}
	}

	/**
	 * 초기화 상태를 해제하고 데이터베이스 연결을 닫는다.
	 */
	public void reset() {
		// Clearing the flag makes the next monitor() call connect again.
		this._initialized = false;
		this.close();
	}

	/**
	 * 대쉬 보드 용 데이터 전송은 수행하지 않는다.
	 */
	@Override
	public void sendToDashboard(String property, int[] types, String[] attr, Object[][] serviceList, boolean sendDashboard) 
	{
		// do nothing...
	}


	/**
     * 데이터베이스 핸들의 Close 처리를 수행한다. 
     */
	private void close() {
		if (this._db.isConnected())
			this._db.close();
	}


	/**
	 * 언어에 따라, 모니터링할 컴포넌트 이름을 반환한다.
	 * @param idx 컴포넌트 이름의 index 값
	 * @return 컴포넌트 이름 리턴 
	 */
	private String getComponentName(int idx) {
		if ("ko".equals(System.getProperty("user.language")))
			return this.cnames_ko[idx];
		else
			return this.cnames[idx];
	}

	/**
     * 로그 테이블에 접근하기 위한 데이터베이스 핸들을 초기화 한다.
     */
	private void initRepository() throws ISMException {

		if (this._initialized)
			return;

		// Connection settings come from the DB99 resource rather than from Configurator.
		DBCommon db = Common.getResourceDB("DB99");
		this._db = DatabaseFactory.getDatabase(db._DB_TYPE, db, true);
		this._db.init(db);
		this._db.connect();
		if (!this._db.isConnected())
			throw new ISMException(ErrorCode.BAT_COMMON, this._db.getException());
		// Registers this monitor for connection status callbacks; the initialized guard keeps it
		// from registering again until reset() is called.
		this._db.addStatusListener(this);

		this._initialized = true;

	}

	private void monitor_batch(String currDate, String currTime) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		Calendar sc = Calendar.getInstance();
		// The upper bound is ten seconds before now, matching the ten-second shift of the lower
		// bound, so the windows of consecutive runs line up.
		sc.add(Calendar.SECOND, -10);
		String _currTime = Utility.getFormattedDate("yyyyMMddHHmmss000", sc.getTime());
		// check batch status with order by 
		String query = "select a.batchid, a.integrationserviceid, b.appid, b.errorcode, b.errorcontents, " +
					   "b.processmessagetime, a.servername from log_batch a, logbatchdetail b where a.processdate >= ? " +
					   "and a.ENDTIME >= ? and a.ENDTIME <= ? and a.ISJOBFINISHED = 'E' and b.errorcode != -1 " +
					   "and a.batchid = b.batchid order by a.batchid, b.processmessagetime ";

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("execute query [" + query + "][" + currDate + "," + currDate + currTime + "][" + _currTime + "]");

		try {
			
			// errhash maps each INTEGRATIONSERVICEID to the text of its last JOB_MGR_TASK error,
			// so each service gets at most one alert per run; srvhash maps it to a server name
			// taken from its task rows.
			Hashtable errhash = new Hashtable();
			Hashtable srvhash = new Hashtable();
			
			ps = this._db.createPreparedStatement(query);

			this._db.setParameter(ps, 1, currDate);
			this._db.setParameter(ps, 2, currDate + currTime);
			this._db.setParameter(ps, 3, _currTime);

			rs = this._db.query(ps);
			// task_id carries the APPID of the last non-task row so that the next JOB_MGR_TASK row
			// is labelled with it; rows arrive ordered by batch id and then message time.
			String task_id = null;
			String srv_id = null;
			String errcode = null;
			String servername = null;
			while (rs.next()) {
				String appid = rs.getString("APPID");
				String batchId = rs.getString("INTEGRATIONSERVICEID");
				servername = rs.getString("SERVERNAME");
				String err_code = rs.getString("ERRORCODE");
				String msg_time = rs.getString("PROCESSMESSAGETIME");
				// A time of at least 14 characters is cut to characters 8 through 13, the six that
				// follow an eight-character prefix.
				if (msg_time != null && msg_time.length() > 13)
					msg_time = msg_time.substring(8, 14);
				// add task error contents for alteration
				if (appid.trim().equals("JOB_MGR_TASK")) {
					String err_mesg = rs.getString("ERRORCONTENTS");				
					// When no non-task row came before, the task row is labelled JOB_MGR_TASK.
					// task_id is cleared after use, so a label is applied only once.
					if (task_id == null)		
						task_id = appid;	
					// add task id			        	          
					errcode = "[" + task_id + "][" + msg_time + "][" + err_code  + "][" + err_mesg + "]";
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("alert message  " + errcode);
					// alert to server hash table						
					errhash.put(batchId, errcode);	
					// A null server name leaves any earlier entry unchanged; if there is no entry
					// at all, the alert gets a null host.
					if (servername != null)
						srvhash.put(batchId, servername);
					task_id = null;
		        } else {
		        	// Non-task rows are not alerted; only their APPID is kept, as the label for a
		        	// following task row.
		        	task_id = rs.getString("APPID");
		        	rs.getString("ERRORCODE");
					msg_time = rs.getString("PROCESSMESSAGETIME");
					if (msg_time != null && msg_time.length() > 13)
						msg_time = msg_time.substring(8, 14);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("appid = " +task_id + " message : " +srv_id);
					}
		        }
			}

			// Hashtable enumeration does not follow query order, so alerts go out in no fixed
			// order.
			Enumeration keys = errhash.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				errcode = (String) errhash.get(key);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("send alert for service [" + errcode + "]");

				// Every alert uses the server name read with its own batch.
				alert(this.getComponentName(0), key, errcode, Configurator.THRESHOLD_TYPE_CUSTOM, false, null, (String) srvhash.get(key));
			}

		} catch (SQLException e) {
			DefaultLogger.logE(e, "failed to get batch log");
			// Wrapping the exception in RuntimeException lets monitor() see the failure and keep
			// lastUpdated unchanged.
			throw new RuntimeException(e);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get batch log");
			throw new RuntimeException(e);
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (Exception ignore) {
				}
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ignore) {
				}
		}
	}

	private void monitor_dfd(String currDate, String currTime) {

		PreparedStatement ps = null;
		ResultSet rs = null;

		Calendar sc = Calendar.getInstance();
		sc.add(Calendar.SECOND, -10);
		String _currTime = Utility.getFormattedDate("yyyyMMddHHmmss000", sc.getTime());

		// Same window shape as the batch query: processdate checked against the window start date,
		// and STARTMESSAGETIME from the window start to ten seconds before now, oldest first.
		String query = "select * from logdeferrederrordata where processdate >= ? and STARTMESSAGETIME >= ? and STARTMESSAGETIME <= ? order by STARTMESSAGETIME asc";

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("execute query [" + query + "][" + currDate + "," + currDate + currTime + "][" + _currTime + "]");

		try {

			ps = this._db.createPreparedStatement(query);

			this._db.setParameter(ps, 1, currDate);
			this._db.setParameter(ps, 2, currDate + currTime);
			this._db.setParameter(ps, 3, _currTime);

			rs = this._db.query(ps);
			int cnt = 0;
			while (rs.next()) {

				String errcode = rs.getString("ERRORCODE");
				String errcontents = rs.getString("ERRORCONTENTS");
				String errdatacontent = rs.getString("ERRORDATACONTENT");
				String serviceid = rs.getString("integrationserviceid");
				String appid = rs.getString("appid");
				String msg_time = rs.getString("STARTMESSAGETIME");
				if (msg_time != null && msg_time.length() > 13)
					msg_time = msg_time.substring(8, 14);

				// Unlike batch errors, each row gets its own alert, with no grouping by service,
				// and the host is the local one from getHost().
				String alert = "[" + appid + "][" + msg_time + "][" + errcode + "][" + errcontents + "][" + errdatacontent + "]";

				// send with local host
				alert(this.getComponentName(1), serviceid, alert, Configurator.THRESHOLD_TYPE_CUSTOM, false, null, getHost());

				cnt++;
			}

			// cnt only decides whether the empty-window message is logged.
			if (cnt == 0 && (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)) 
				DefaultLogger.logV("no deferred error for this time area");

		} catch (SQLException e) {
			// Only SQLException is wrapped here; runtime exceptions reach monitor() unchanged and
			// also leave lastDfdUpdated unchanged.
			DefaultLogger.logE(e, "failed to get dfd log");
			throw new RuntimeException(e);
		} finally {
			if (ps != null)
				try {
					ps.close();
				} catch (Exception ignore) {
				}
			if (rs != null)
				try {
					rs.close();
				} catch (Exception ignore) {
				}
		}
	}

	/**
	 * BatchClear 로 오래된 배치 파일을 정리한다.
	 */
	private void remove_batch_old_files() {
		BatchClear cls = new BatchClear();	
		cls.execute();
	}

	/**
	 * DeferredClear 로 오래된 Deferred 파일을 정리한다.
	 */
	private void remove_deferred_old_files() {
		DeferredClear cls = new DeferredClear();	
		cls.execute();
	}
}
