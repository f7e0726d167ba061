package com.galtetia.util.monitor.impl;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionStatusListener;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.ProcessRunner;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;

import java.util.Calendar;

/**
 * 프로세스를 체크 하는 모니터다. 프로세스를 체크하는 script 파일을 실행하여
 * 결과를 받아들여, 프로세스의 실행 여부를 확인한다.
 */
public class ProcessMonitor extends ISMMonitor implements ConnectionStatusListener {

	// message keys for error
	private static String[] keys = { "count.over.threshold", "count.under.threshold", "time.over.threshold",
									 "time.under.threshold", "value.over.threshold", "value.under.threshold",
									 "process.notrunning", "process.recovered" };
	// process monitor eng message
	private static String[] messages = { "%S exceeds threshold count %S", "%S recovered under threshold count %S",
										 "%S exceeds threshold time %S", "%S recovered under threshold time %S",
										 "%S exceeds threshold value %S", "%S recovered under threshold value %S",
										 "process is not running", "process is recovered"};

	// process monitor kor message : UTF-8 
	private static String[] messages_ko =  { "%S 임계치 갯수 초과 %S", "%S 임계치 개수 이하로 정상화 %S",
											 "%S 임계치 시간 초과 %S", "%S 임계치 시간 이하로 정상화 %S",
											 "%S 임계치 값 포함 %S", "%S 임계치 값 정상화 %S",
											 "프로세스 다운", "프로세스 복구"};
		
	/**
	 * Index 0 is the argument for a check and index 2 is the argument for a start; index 1 is not
	 * used here.
	 */
	private static String[] options = { "check", "stop", "start" };
	
	/**
	 * Static, so every ProcessMonitor instance shares it. It is only used to log the time of the
	 * previous run.
	 */
	protected static long lastUpdated = 0;

	private CommonDatabase _db;

	private boolean _initialized = false;

	public ProcessMonitor() {
		super();
		this._componentName = "PROCESS";
		this._monitorName = "PROCESS";
		try {
			// A failure here is only logged. After that, _db may stay null and reset() would then
			// throw.
			this.initRepository();
		} catch (ISMException e) {
			DefaultLogger.logE(e, "failed to connect to repository");
		}
	}

	/**
	 * 실제 해당 모니터링을 수행하는 메소드로서,
	 * _includes 에 지정된 프로세스 스크립트를 차례로 실행하여 체크한다.
	 */
	@Override
	public void monitor() {

		Calendar sc = Calendar.getInstance();

		// On the first run the previous time is taken as now.
		if (lastUpdated == 0) {
			lastUpdated = sc.getTimeInMillis();
		} else {
			sc.setTimeInMillis(lastUpdated);
		}

		String currHH = Utility.getFormattedDate("HHmmss00", sc.getTime());

		Calendar cc = Calendar.getInstance();
		long execTime = cc.getTimeInMillis();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("last execution time : " + currHH);
			DefaultLogger.logV("set next last execution time : " + Utility.getFormattedDate("HHmmss00", cc.getTime()));
		}

		try {
			// 사용자가 지정한 process 체크
			for (int i = 0; i < _includes.length; i++) {
				
				String process_name = _includes[i];

				checkProcess(process_name);
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get error data from log table");
		}

		// The value captured before the checks started is used, so time spent running the scripts
		// is not skipped by the next run.
		ProcessMonitor.lastUpdated = execTime;
	}
	
	/**
	 * 초기화 상태를 해제하고 데이터베이스 연결을 닫는다.
	 */
	public void reset() {
		this._initialized = false;
		this.close();
	}


	/**
	 * 대쉬 보드 용 데이터 전송은 수행하지 않는다.
	 */
	@Override
	public void sendToDashboard(String property, int[] types, String[] attr, Object[][] rows, boolean sendDashboard) 
	{
		// do nothing..
	}


	/**
	 * 프로세스 스크립트를 체크한다.
     * 프로세스 스크립트를 실행하여 프로세스 상태 여부를 확인하고
     * 적절히 알람을 보낸다.
     * 
     * @param script script file
	 */
	private void checkProcess(String script) {
		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("check process with script " + script);

			// The script is expected to exit with 0 when the process is running and with any other
			// value when it is down.
			ProcessRunner pr = new ProcessRunner("/bin/sh " + script + " " + options[0]);
			pr.run();
			int ret = pr.getExitCode();
			if (ret == 0) {
				// A recovered alert is sent on every successful check. The final argument marks
				// the alert as a recovery.
				alert(this._componentName, script, this.getString(keys[7], null), Configurator.THRESHOLD_TYPE_CUSTOM, true, null, getHost());
			} else {
				alert(this._componentName, script, this.getString(keys[6], null), Configurator.THRESHOLD_TYPE_CUSTOM, false, null, getHost());
				DefaultLogger.logW("exit code from script is not 0. Assume process is down. Start process again");
				// shell exit code not zero. process down. execute script with start code.
				pr = new ProcessRunner("/bin/sh " + script + " " + options[2]);
				pr.run();
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to execute script");
		}

	}

	/**
     * 데이터베이스 핸들의 Close 처리를 수행한다. 
     */
	private void close() {
		if (this._db.isConnected())
			this._db.close();
	}

	/**
	 * Picks the message at the index of the key and replaces each "%S" in order with datas. An
	 * unknown key gives "".
	 */
	private String getString(String key, String[] datas) {

		String ret = "";
		String lang = System.getProperty("user.language");

		String[] refData = messages;
		if ("ko".equals(lang))
			refData = messages_ko;

		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key))
				ret = refData[i];
		}

		for (int i = 0; datas != null && i < datas.length; i++)
			ret = ret.replaceFirst("%S", datas[i]);

		return ret;
	}

	/**
     * 리포지토리 데이터베이스 핸들을 초기화 한다.
     */
	private void initRepository() throws ISMException {

		// Calling this again does nothing until reset() clears the flag.
		if (this._initialized)
			return;

		DBCommon db = Configurator.getDBCommon();
		this._db = DatabaseFactory.getDatabase(db._DB_TYPE, db, true);
		this._db.init(db);
		this._db.connect();
		if (!this._db.isConnected())
			throw new ISMException(ErrorCode.BAT_COMMON, this._db.getException());
		
		this._db.addStatusListener(this);

		this._initialized = true;

	}


}
