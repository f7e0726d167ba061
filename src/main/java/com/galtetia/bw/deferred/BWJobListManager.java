/*
 * Keeps a local job table in step with remote job managers, reached as CORBA dfd_request bindings
 * looked up under /ism/dfd/ in a directory context. getJobList sends a serialized "list" Request
 * to each manager path and drops local jobs missing from the reply. It adds new jobs and copies
 * state, interval, business date, sequence and entered time onto existing Job objects, so their
 * identity is kept. resend forwards a resend request to the first manager and formats a summary
 * string. The directory context and proxy cache are static and shared by all instances.
 */
package com.galtetia.bw.deferred;

import com.galtetia.agent.deferred.Job;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.manager.AbstractJobListManager;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;
import com.vitria.fc.diag.DiagError;
import com.vitria.fc.directory.DirLib;

import dfd.dfd_request;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class BWJobListManager extends AbstractJobListManager implements
		Serializable {

	private static final long serialVersionUID = 1L;
	private static final String prefix = "/ism/dfd/";

	private static DirContext _dirCtx = null;
	/**
	 * Defaults to the single path D_M; setManagerPath replaces the whole array with one entry.
	 */
	private String[] managerProxies = { "D_M" };

	/**
	 * Cache of bindings keyed by manager path; entries are removed only after a failed job list
	 * request.
	 */
	private static Hashtable proxies = new Hashtable();

	public BWJobListManager() {
		init();
	}

	public void setManagerPath(String str) {
		managerProxies = new String[] { str };
	}

	protected void init() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> BWJobListManager.init()");

		try {
			// The directory context is created once per class. If a NamingException occurs it
			// stays null, yet initialized is still set true.
			if (_dirCtx == null)
				_dirCtx = DirLib.createInitialContext();
			if (jobTable == null)
				jobTable = new Hashtable();

		} catch (NamingException e) {
			DefaultLogger.logE(e, "failed to create initial context");
		}

		initialized = true;
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< BWJobListManager.init()");
	}

	public Job[] getJobList() {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> BWJobListManager.getJobList()");

		if (!initialized)
			init();

		Job[] jobs = new Job[] {};
		try {
			Request req = new Request();
			for (int i = 0; i < managerProxies.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("send job list request to "
							+ managerProxies[i]);

				dfd_request proxy = getProxy(managerProxies[i]);
				// A missing binding for any manager ends the whole call with an empty array, even
				// if earlier managers already updated the table.
				if (proxy == null)
					return new Job[] {};

				req.setInterfaceName("list");
				byte[] bytes = null;
				try {
					bytes = proxy.request(Utility.getBytes(req));
				} catch (Exception e) {
					// Only a DiagError whose message contains "connection" after its first
					// character moves on to the next manager; other failures reach the outer
					// catch.
					if (e instanceof DiagError
							&& (e.getMessage().indexOf("connection") > 0)) {
						DefaultLogger.logW("failed get job list : "
								+ e.getMessage());
						continue;
					}
					throw e;
				}
				// jobs is replaced by each reply, so the prune step below compares the table
				// against the current manager's reply only.
				jobs = (Job[]) Utility.getObject(bytes);
				// drop local jobs the manager no longer reports
				if (jobTable != null) {
					Job[] localJobList = getLocalJobList();
					// A local job whose id is absent from the reply is removed. For example, local
					// {A,B} with reply {B,C} removes A.
					for (int k = 0; k < localJobList.length; k++) {
						boolean existent = false;
						for (int m = 0; m < jobs.length; m++) {
							if (localJobList[k].getJobId().equals(
									jobs[m].getJobId())) {
								existent = true;
								break;
							}
						}
						if (!existent) {
							jobTable.remove(localJobList[k].getJobId()); 
						}
					}
				}

				/* JobTask에서 jobTable의 Job들을 관리하고 있으므로 overwrite는 금지 */
				for (int k = 0; k < jobs.length; k++) {
					if (jobs[k] == null)
						continue;
					// An existing Job keeps its object identity: only its fields are updated, then
					// it is put back under the same id. With reply {B,C}, B is updated in place
					// and C is added.
					Job currentJob = (Job) jobTable
							.get(jobs[k].getJobId());
					if (currentJob == null) {
						jobTable.put(jobs[k].getJobId(), jobs[k]); 
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							DefaultLogger.logV("update current job["
									+ jobs[k].getJobId() + "]["
									+ jobs[k].getInterval() + "]["
									+ jobs[k].getState() + "]"
									+ "["+ jobs[k].getSequence() +"]");	
						currentJob.setState(jobs[k].getState());
						currentJob.setInterval(jobs[k].getInterval());
						currentJob.setBizDate(jobs[k].getBizDate());
						currentJob
								.setSequence(jobs[k].getSequence());
						currentJob.setEnteredTime(jobs[k].getEnteredTime());
						jobTable.put(currentJob.getJobId(), currentJob);
					}
				}
			}

		} catch (Throwable e) {
			// Any failure evicts the cached binding of managerProxies[0], so the next call looks
			// it up again, and returns an empty array.
			DefaultLogger.logE(e, "faiiled to get job list. Other exception");
			removeProxy(managerProxies[0]);
			return new Job[] {};
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< BWJobListManager.getJobList()");
		// The result is the whole local table, not the last reply.
		return getLocalJobList();
	}

	private void removeProxy(String key) {
		proxies.remove(key);
	}

	private dfd_request getProxy(String ruleId) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> BWJobListManager.getProxy(String)");

		dfd_request proxy = null;
		proxy = (dfd_request) proxies.get(ruleId);

		if (proxy == null) {
			try {
				// On a cache miss the binding is looked up at prefix plus the key. A
				// NameNotFoundException is only logged as a warning, and null is returned.
				proxy = (dfd_request) PortLib.getCorbaBinding(prefix + ruleId,
						_dirCtx);
				proxies.put(ruleId, proxy);
			} catch (Exception e) {
				if (e instanceof NameNotFoundException) {
					// 등록된 server가 아직 없다.
					DefaultLogger.logW(
							"failed to get manager object reference [{}]",
							prefix + ruleId);
				} else {
					DefaultLogger.logE(e,
							"failed to get manager object reference");
				}
			}
		} else {
			// _non_existent is called only when verbose logging is on, so a cached binding is
			// otherwise returned without a liveness check.
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("server existent :"
						+ proxy._non_existent());
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< BWJobListManager.getProxy(String)");
		return proxy;
	}

	public String resend(String jobId, String svrId, String start, String end,
			String bizDate) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("> BWJobListManager.resend(String, String, String, String, String)");

		Request req = new Request();
		req.setInterfaceName("resend");
		req.setParams(new Object[] { jobId, svrId, start, end, bizDate });
		byte[] bytes = Utility.getBytes(req);

		Request res = null;

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("send job list request to " + managerProxies[0]);

		dfd_request proxy = getProxy(managerProxies[0]);
		// An unbound manager yields a failure string instead of an exception.
		if (proxy == null)
			return "resend for " + jobId + " from " + start + " to " + end
					+ " failed [manager " + managerProxies[0] + " not bound]";
		bytes = proxy.resend(bytes);
		res = (Request) Utility.getObject(bytes);
		Object[] params = res.getParams();

		// The reply's last two params are the Job and a count string. For example, a reply ending
		// in {job, "12"} with a succeeded job gives "... total 12".
		Job job = (Job) params[params.length - 2];
		String cnt = (String) params[params.length - 1];
		String result;

		if (job.getResult() == Job._SUCCEEDED)
			result = "resend for " + jobId + " from " + start + " to " + end
					+ " total " + cnt;
		else
			result = "resend for " + jobId + " from " + start + " to " + end
					+ " failed [" + cnt + "]";
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger
					.logT("< BWJobListManager.resend(String, String, String, String, String)");
		return result;
	}
}
