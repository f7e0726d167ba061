/*
 * Sends one copy of a message to one target system of a simultaneous service and stores the
 * outcome where a waiting thread can collect it. Callers are obtained through getInstance, which
 * reuses a pooled object or builds a new one; init then keeps its own Message built from the given
 * one and loads the rule cache for its procedure name. run calls domainRouting, which looks up the
 * target system, loads the router once, serializes the message, picks a node name and sends it.
 * The decoded reply, or any exception, goes into the shared TemporaryReturnBuffer under the key
 * gid___seq, and release hands the object back to the static pool.
 */
package com.galtetia.online.source.simuteneous;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.route.Router;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.online.OnlineUtil;
import com.galtetia.online.source.exception.SourceException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.integration.SimultaneousSystem;
import com.galtetia.rule.entity.servicemap.SimultaneousService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;

public class SimultaneousCaller implements Runnable {
	/**
	 * One buffer shared by every caller; run writes each result into it under the key built by
	 * makeSeqGID.
	 */
	private static TemporaryReturnBuffer TRB = TemporaryReturnBuffer.getInstance();
	private Message msg;
	private SimultaneousSystem targetSystem;
	private SimultaneousService target;
	private int timeout;
	private Object _obj;
	private int seq;
	private RuleCacheManager _rMgr;
	protected Router _router;

	/**
	 * Base size of the pool; the limit grows by one for every ten live instances.
	 */
	private int minSize = 10;
	/**
	 * Counts instances that getInstance created and release has not yet dropped from the pool.
	 */
	private static int currentInstanceCount = 0;
	private static ArrayList pool = new ArrayList();

	/**
	 * SimultaneousCaller를 Pool 에 넣는다
	 */
	public void release() {
		// Locks on the class, the same monitor that the static synchronized getInstance uses, so
		// the pool and the instance count change together. Example: with 35 live instances the
		// limit is 10 + 35/10 = 13, so a caller released while the pool already holds 13 is
		// dropped and the count falls to 34.
		synchronized (SimultaneousCaller.class) {
		// The size is read before the add, so the log line shows the pool size as it was before
		// this release.
		int currentPoolSize = pool.size();
		if (pool.size() < (minSize + (currentInstanceCount / 10))) {
			pool.add(this);
		}
		else {
			currentInstanceCount--;
		}
		DefaultLogger.logE("SimultaneousCaller Info " + currentPoolSize + "," + currentInstanceCount);
		}
	}

	/**
	 * SimultaneousCaller를 Pool 에서 얻거나 새로 생성한다
	 */
	public static synchronized SimultaneousCaller getInstance(Object obj, Message msg, SimultaneousSystem targetSystem, SimultaneousService target, int timeout, int seq,
			IParser parser) throws RuleInterfaceException {
		SimultaneousCaller ret;
		if (pool.size() > 0) {
			// A reused caller keeps its _rMgr and _router from the earlier use unless init sees a
			// different procedure name.
			ret = (SimultaneousCaller) pool.remove(0);
			ret.init(obj, msg, targetSystem, target, timeout, seq, parser);
		}
		else {
			ret = new SimultaneousCaller(obj, msg, targetSystem, target, timeout, seq, parser);
			currentInstanceCount++;
		}

		return ret;
	}

	public SimultaneousCaller(Object obj, Message message, SimultaneousSystem targetSystem, SimultaneousService target, int timeout, int seq, IParser parser) throws RuleInterfaceException {
		init(obj, message, targetSystem, target, timeout, seq, parser);
	}

	public void init(Object obj, Message message, SimultaneousSystem targetSystem, SimultaneousService target, int timeout, int seq, IParser parser) throws RuleInterfaceException {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("Object in creator 1:" + obj + "seq : " + seq);
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("Object in creator 1:[msg]" + message);

		// Compares procedure names with null on either side allowed. If a reused caller receives a
		// different name, the cached rule manager and router are cleared so that they are reloaded
		// for the new procedure. On a first init msg is still null, so this step is skipped.
		if (this.msg != null && (message.getProcName() == null ? this.msg.getProcName() != null : !message.getProcName().equals(this.msg.getProcName()))) {
			_rMgr = null;
			_router = null;
		}

		// The fields that domainRouting sets later go on this new Message object, not on the
		// object passed in.
		this.msg = new Message(message);
		this.targetSystem = targetSystem;
		this.target = target;
		this.timeout = timeout;
		this.seq = seq;
		_obj = obj;

		// Loaded once per procedure name, so a pooled caller keeps the rule cache while the
		// procedure name stays the same.
		if(_rMgr == null )
			_rMgr = RuleCacheManager.getInstance(message.getProcName());
	}

	/**
	 * Builds the router from the class named by the online.router.class property. A missing
	 * property raises ONL_ROUTE_CLASS_NOT_DEFINED. If the class loader fails, its error code,
	 * message and cause are rethrown inside a RouteException.
	 */
	protected Router loadRouter() throws RouteException {
		String classStr = Common.getProperty("online.router.class");
		if (classStr == null) throw new RouteException(ErrorCode.ONL_ROUTE_CLASS_NOT_DEFINED);
		
		Router rtn;
		try {
			rtn = (Router)ISMClassLoader.newInstance(classStr);
		}
		catch(ISMException ie) {
			throw new RouteException(ie.getErrorCode(), ie.getMessage(), ie);
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("PatternController.loadRouter - " + classStr);

		return rtn;
	}

	/**
	 * Shared by all instances and used to spread requests round-robin over cluster nodes; it
	 * returns to 0 once it passes 10000.
	 */
	private static int callCount = 0;

	/**
	 * sTime is the timeout that run passes in. The method returns the decoded reply when the
	 * target expects a response, and null otherwise.
	 */
	protected Message domainRouting(Message rMsg, int seq, int sTime) throws ISMException {
		callCount++;
		if (callCount > 10000) callCount = 0;

		long tTime[] = new long[10];
		tTime[0] = System.currentTimeMillis();

		try {
			AppSystem targetSys = _rMgr.getAppSystem(targetSystem.getSystemId());

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("DomainRouting : " + seq);
				DefaultLogger.logN("DomainRouting : " + seq + ":" + target.toString());
			}

			tTime[1] = System.currentTimeMillis();
			// The router is created and given the domain for the procedure only on the first use.
			// On later calls the method only checks that the router property is still defined.
			if (_router == null) {
				_router = loadRouter();
				_router.loadDomain(rMsg.getProcName(), _obj);
			}
			else {
				String classStr = Common.getProperty("online.router.class");
				if (classStr == null) throw new RouteException(ErrorCode.ONL_ROUTE_CLASS_NOT_DEFINED);
				DefaultLogger.logN(_router.getClass().getName() + ":" + classStr);
			}

			tTime[2] = System.currentTimeMillis();

			// The target id and the simultaneous index are set before serialization, so the bytes
			// that are sent carry them.
			String realSvrName = targetSys.getSystemID();
			rMsg.setTgtSysId(realSvrName);
			rMsg.setCurrentSimIndex(target.getIndex());

			if (rMsg != null)
				DefaultLogger.logN(rMsg.toString());
			byte incomingMsg[] = Utility.getBytes(rMsg);

			tTime[3] = System.currentTimeMillis();
			// A configured proxy system changes only the name used for routing; the target id
			// already written into the message stays as it is.
			String targetNodeName = targetSys.getOnlineTargetProxySystem();
			if (targetNodeName != null && targetNodeName.length() > 0) {
				realSvrName = targetNodeName;
			}

			int nodeCount = 0;

			// Example: realSvrName "SYS", a count of 3 and a callCount of 7 give "SYS_1". With the
			// default count of 0 the plain name is used.
			nodeCount = Common.getPropertyInt("online.cluster." + realSvrName + ".count", 0);
			if (nodeCount != 0) {
				realSvrName = realSvrName + "_" + (callCount % nodeCount);
			}

			byte[] retMsg = _router.request(rMsg.getIntegrationServiceId(), incomingMsg, realSvrName, sTime, false, rMsg.getSyncType(), rMsg.isSerial(), target.isRequest());
			tTime[4] = System.currentTimeMillis();

			// A null reply is treated as an error even when no response object is going to be
			// decoded.
			if (retMsg == null) throw new RouteException(ErrorCode.ONL_ROUTE_COMMON, "Return value is NULL");
			Message retObj = null;
			if ( target.isRequest()) {
				retObj = (Message)Utility.getObject(retMsg);
			}
			tTime[5] = System.currentTimeMillis();

			// Logs per-stage durations (lookup, router, serialize, request, decode, total) only
			// when the whole routing took more than 100 ms.
			if (( tTime[5] -tTime[0])> 100) {
				DefaultLogger.logW(
					"SIM2" +
					( tTime[1] -tTime[0]) + ":" +
					( tTime[2] -tTime[1]) + ":" +
					( tTime[3] -tTime[2]) + ":" +
					( tTime[4] -tTime[3]) + ":" +
					( tTime[5] -tTime[4]) + ":" + 
					( tTime[5] -tTime[0])
				);
			}
			return retObj;
		}
		catch (RuleInterfaceException ie) {
			// Only the error code of the rule exception is kept; its message and cause are
			// dropped.
			throw new RouteException(ie.getErrorCode());
		}
	}

	/**
	 * Every outcome is written to the buffer: a reply, null when no response was decoded, or the
	 * exception that was caught. The buffer keeps it only if setGlobalID registered the key
	 * beforehand.
	 */
	public void run() {
		long stime = System.currentTimeMillis();

		long tTime[] = new long[5];
		tTime[0] = System.currentTimeMillis();

		try {
			Message retObj = domainRouting(msg, seq, timeout);
			tTime[1] = System.currentTimeMillis();

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL && retObj != null) {
				DefaultLogger.logN("Returned Msg = [" + seq + "][" + OnlineUtil.trimToMaxString(retObj.getMessage()) + "]");
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE && retObj != null){
				DefaultLogger.logV(new String (retObj.getMessage()));
			}

			// Error replies keep their own integration service id. Other replies get the one from
			// this caller's message.
			if ((retObj != null) && (!retObj.isError())) {
				retObj.setIntegrationServiceId(this.msg.getIntegrationServiceId());
			}
			TRB.setReturn(makeSeqGID(msg.getGid(), seq), retObj);
			tTime[2] = System.currentTimeMillis();

		}
		catch (SourceException ie) {
			DefaultLogger.logE(ie, makeSeqGID(msg.getGid(), seq));
			TRB.setReturn(makeSeqGID(msg.getGid(), seq), ie);
		}
		catch (RuleInterfaceException rie) {
			DefaultLogger.logE(rie, makeSeqGID(msg.getGid(), seq));
			TRB.setReturn(makeSeqGID(msg.getGid(), seq), rie);
		}
		catch (TransformerException tie) {
			DefaultLogger.logE(tie, makeSeqGID(msg.getGid(), seq));
			TRB.setReturn(makeSeqGID(msg.getGid(), seq), tie);
		}
		catch (Exception e) {
			DefaultLogger.logE(e, makeSeqGID(msg.getGid(), seq));
			TRB.setReturn(makeSeqGID(msg.getGid(), seq), e);
		}
		finally {
			long etime = System.currentTimeMillis();

			DefaultLogger.logW("end of run SIM " + 
				( tTime[0] -stime) + ":" +
				( tTime[1] -tTime[0]) + ":" +
				( tTime[2] -tTime[1]) + ":" +
				( etime -tTime[2]) + ":" +
				( etime-stime) 
			);
		}
	}

	/**
	 * Example: gid "G1" with seq 2 gives "G1___2". SimultaneousCaller writes results under this
	 * key and waiting readers look them up with it.
	 */
	public static String makeSeqGID(String gid, int seq) {
		return gid + "___" + seq;
	}
}
