/*
 * Base state and helpers for batch actions. Each action is built around an ActionContext.
 * setActionInfo must run before _rMgr, _appInfos or _intf are used, because it loads the project's
 * rule cache and resolves the application infos of the given system. printMemory keeps the peak
 * used heap of this instance in max and logs start and end snapshots tagged with the context job
 * ID. readFile loads a whole file into memory, and split breaks text into lines.
 */
package com.galtetia.batch.action;

import com.galtetia.batch.exception.BatchException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * 배치 액션의 기본 구현 클래스
 */
public class AbstractAction {
	protected int _retryCount = 3;
	protected int retryInterval = 10;

	protected RuleCacheManager _rMgr;

	protected String _projectName = "unknown";
	protected int _index = -1;
	protected ApplicationInfo[] _appInfos = null;
	protected IntegrationService _intf = null;
	protected String systemId;

	protected ActionContext _ctx = null;

	public AbstractAction(ActionContext ctx) {
		_ctx = ctx;
	}

	protected int actionType;

	/**
	 * 호출 시간별 메모리 정보를 로깅한다.
	 * 
	 * @param jobId
	 * @param isEnd
	 */
	protected void printMemory(String jobId, boolean isEnd) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractAction.printMemory(String, String, boolean)");

		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long used = total - free;
		// max holds the peak used bytes across calls on this instance, so an end snapshot reports
		// the highest usage seen since the action was created.
		if (used >= max)
			max = used;
		float mbt = total / (1024 * 1024);
		float mbu = mbt - (free / (1024 * 1024));

		// S tags a start snapshot and E an end snapshot, chosen by isEnd.
		String se = "S";
		if (isEnd) {
			se = "E";
		}
		float maxf = max / (1024 * 1024);
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN(se + ":mem " + jobId + " " + _ctx.getJobID() + "total= " + mbt + "M,used=" + mbu + ",max=" + maxf + "M");
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractAction.printMemory(String, String, boolean)");
	}

	/**
	 * 파일 내용을 byte 배열로 리턴한다
	 * 
	 * @param file
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected byte[] readFile(String file) throws FileNotFoundException, IOException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractAction.readFile(String)");

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		BufferedInputStream buff = null;
		byte[] bs;

		try {
			bs = new byte[1024];
			// Reads in 1 KB chunks until read returns -1 at end of file, so an empty file yields
			// an empty array.
			buff = new BufferedInputStream(new FileInputStream(file));
			int offset = 0;
			while ((offset = buff.read(bs, 0, bs.length)) > 0) {
				bos.write(bs, 0, offset);
			}
			bos.flush();
			bs = bos.toByteArray();
		} finally {
			if (buff != null)
				try {
					buff.close();
				} catch (IOException ignore) {
				}

			try {
				bos.close();
			} catch (IOException ignore) {
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractAction.readFile(String)");

		return bs;
	}

	protected void setActionInfo(String projectName, IntegrationService intf, String systemId, int index) throws BatchException {

		try {
			// The cache manager is fetched once per instance, so a later call with another project
			// name keeps using the first manager.
			if (_rMgr == null) {
				_rMgr = RuleCacheManager.getInstance(projectName);
			}
			this.systemId = systemId;
			_appInfos = _rMgr.getAppSystem(systemId).getAppInfos();
		} catch (RuleInterfaceException e) {
			// A rule cache failure is rewrapped as a BatchException with RULE_CACHE_INIT_FAIL. In
			// that case _projectName, _intf and _index keep their old values, although systemId
			// may already be set.
			throw new BatchException(ErrorCode.RULE_CACHE_INIT_FAIL, ErrorMessage.getMessage(ErrorCode.RULE_CACHE_INIT_FAIL, e.getMessage()), e);
		}
		_projectName = projectName;
		_intf = intf;
		_index = index;
	}

	protected String[] split(String msg) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractAction.split(String)");

		// Splits on the line terminators BufferedReader recognises (\n, \r or \r\n), so "a\r\nb"
		// gives ["a","b"] and a trailing newline adds no empty element. An IOException is only
		// logged, and the lines read so far are returned.
		BufferedReader br = new BufferedReader(new StringReader(msg));
		Vector v = new Vector();
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				v.add(line);
			}
		} catch (IOException e) {
			DefaultLogger.logE(e, "failed to split data");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractAction.split(String)");

		return (String[]) v.toArray(new String[0]);
	}

	protected long max = 0;
}
