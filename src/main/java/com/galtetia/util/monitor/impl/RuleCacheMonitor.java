package com.galtetia.util.monitor.impl;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.ISMMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 룰 캐시 프로세스의 실행 여부를 체크하는 모니터다. 프로세스가 없는 경우 재실행 명령을 로그로 남긴다.
 */
public class RuleCacheMonitor extends ISMMonitor {

	protected String process_name;
	
	protected String restart_command;
	
	protected String script_file_name;
	
	public RuleCacheMonitor() {
		super();
		this._componentName = "CUSTOM";
		this._monitorName = "CACHE";
	}
	
	/**
	 * 실제 해당 모니터링을 수행하는 메소드로서,
	 * 프로세스 ID 조회 스크립트를 실행하여 프로세스 실행 여부를 확인한다.
	 */
	@Override
	public void monitor() {

		this.process_name = "RuleDBAdmin";
		// The restart command is only passed to logging and is never executed.
		this.restart_command = "$FISS_HOME/bin/run_cache.sh";
		// check process
		String cmd = "ps -ef | grep " + this.process_name + " | grep -v grep | awk '{ print $2 }'";
		Process p = null;
		try {
			
			// The script is created once per instance and then reused on every later run.
			if (this.script_file_name == null) {
				// 프로세스 ID 조회용 스크립트 파일 생성
				this.script_file_name = this.makeScriptFile(cmd);				
			}
			
			String runcmd = "/usr/bin/sh " + this.script_file_name;
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("run command[" + runcmd + "]");
			
			p = Runtime.getRuntime().exec(runcmd);
			
			InputStream si = p.getInputStream();
			InputStream err = p.getErrorStream();
			byte[] b = new byte[1024];
			int readed = 0;
			// A read that returns -1 means the output stream closed with nothing written, so the
			// error output is read for the message.
			if ((readed = si.read(b)) < 0) {
				int errcode = err.read(b);
				if (errcode > 0) {
					throw new Exception("failed to read process data. stdout, stderr["
							+ new String(b, 0, errcode).trim() + "]");
				}
				readed = 0;
			}
			byte[] processId = new byte[readed];
			System.arraycopy(b, 0, processId, 0, readed);
			// readed is at least 0 at this point, so this holds when no process id was read.
			if (readed <= 0) {
				// no process id found. restart process
				this.restart_process(cmd);
			}

		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to check process");
		}

	}
	
	@Override
	public void sendToDashboard(String property, int[] types, String[] attr, Object[][] rows, boolean isRealTime) 
	{
		// do nothing ..
	}

	/**
	 * 주어진 명령을 담은 임시 script 파일을 생성한다.
	 * 
	 * @param cmd 스크립트에 기록할 명령
	 * @return 생성한 script 파일 경로
	 * @throws Exception
	 */
	private String makeScriptFile(String cmd) throws Exception {
		
		String newLine = Utility.getLineSeparator();
		
		boolean windows = false;
		String os = System.getProperty("os.name");
		// On Windows the file gets a .bat name but is left with empty content.
		if (os.startsWith("Window"))
			windows = true;

		// The file name starts with the current time in milliseconds, e.g. /tmp/1700000000000123.sh.
		String filepath = System.getProperty("java.io.tmpdir", "/tmp/");
		String filename = new File(filepath, String.valueOf(System.currentTimeMillis())).getPath();
		String runcmd = "";
		if (windows)
			filename += ".bat";
		else {
			runcmd += "#!/bin/ksh" + newLine;
			runcmd += cmd;
			filename += ".sh";
		}

		// runtime shell script file
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("shell file content : [" + runcmd + "]");

		File f = File.createTempFile(String.valueOf(System.currentTimeMillis()), windows ? ".bat" : ".sh", new File(filepath));
		filename = f.getPath();
		FileOutputStream fo = new FileOutputStream(f);
		fo.write(runcmd.getBytes());
		fo.flush();
		fo.close();
		// remove file when vm exit
		f.deleteOnExit();

		return filename;
	}

	/**
	 * 재실행할 명령을 로그로 남긴다.
	 * 
	 * @param cmd 명령
	 */
	private void restart_process(String cmd) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("run command [" + cmd + "]");
	}

}
