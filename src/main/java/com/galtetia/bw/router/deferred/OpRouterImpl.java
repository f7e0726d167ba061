/*
 * Sends deferred requests synchronously over CORBA bindings named under /ism/dfd/ in one of
 * several directory domains. The domains are loaded once from a configured loader and shared by
 * every instance through static fields. The main four-argument route loads domains if needed,
 * decides whether to fail over across domains, and suspends the caller's transaction unless the
 * rule cache says a two-phase commit must span it. It then hands each attempt to the private
 * route, which picks the binding name, sets an ORB timeout and classifies errors. Only
 * ROUTING_TARGET_FAIL errors move the request on to the next domain, and syncActiveIndex records
 * the domain last tried so getActiveIndex can report it.
 */
package com.galtetia.bw.router.deferred;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.domain.DomainLoader;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;
import com.vitria.fc.diag.DiagError;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.object.OBJECT_NOT_EXIST;
import com.vitria.roi.exchange.CallEnv;
import com.vitria.services.jta.ThreadXid;
import com.vitria.services.jta.TransactionImpl;

import dfd.dfd_request;
import dfd.dfd_requestHelper;

import javax.naming.Context;
import javax.naming.NameNotFoundException;

/**
 * <P>
 * OpRouter class by Operation
 * </P>
 */
public class OpRouterImpl implements DFDRouter {

    /**
     * Root of every binding name: the target system name, and in the private route a two-character
     * index, are appended to it.
     */
    private static final String PREFIX = "/ism/dfd/";
    /**
     * Transaction timeout in seconds, used when the property is absent or when the computed ORB
     * timeout would not be positive.
     */
    private static final int DEFAULT_TRANSACTION_TIMEOUT = 600;

    /**
     * Shared by all instances and stays null until a load succeeds, so every route call reaches
     * loadDomain and retries a load that failed.
     */
    private static Domain[] domains = null;
    /**
     * Rule cache, looked up lazily in isTwoPhaseCommit and kept for later calls.
     */
    private static RuleCacheManager mgr = null;
    /**
     * Index into domains of the domain the four-argument route tried most recently; it is written
     * before each attempt, so after a failure it names the failing domain.
     */
    private int syncActiveIndex = 0;
    
    /**
     * domain 목록을 한 번만 로드한다.
     * 
     * @param configtype
     *            초기화할 config type
     * @param router
     *            domain loader에 전달할 객체
     * @exception RouteException
     */
    public void loadDomain(String configtype, Object router) throws RouteException {
        // Loads at most once: once domains is set, later calls return here whatever configtype and
        // router they pass.
        if (OpRouterImpl.domains != null) {
            return;
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> OpRouterImpl.loadDomain(String, Object)");
        }
        // domain 설정파일명을 property 에서 가져와서 domain 정보를 로드한다.
        String dfd_sync_domain = Common.getProperty("common.domain.file");
        // The file name from the property may hold environment references, which are expanded
        // before it is logged and passed to the loader.
        dfd_sync_domain = Common.replaceEnv(dfd_sync_domain);
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("loading domain list from " + dfd_sync_domain);
        }
        String domainClass = Common.getProperty("common.domain.loader");
        try {
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("DomainManager.loadDomain - " + domainClass);
            }
            // The loader class is named by a property and created reflectively, so the domain
            // source can be changed by configuration alone.
            DomainLoader dl = (DomainLoader) ISMClassLoader.newInstance(domainClass);
            OpRouterImpl.domains = dl.loadDomain(dfd_sync_domain, configtype, router);
        } catch (RouteException rex) {
            // A RouteException from the loader passes through unchanged, while other ISM failures
            // are wrapped with ONL_ROUTE_NO_DOMAIN.
            throw rex;
        } catch (ISMException rex) {
            throw new RouteException(ErrorCode.ONL_ROUTE_NO_DOMAIN, rex);
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< OpRouterImpl.loadDomain(String, Object)");
        }
    }

    /**
     * Returns the domain index set by the last call to the four-argument route on this instance,
     * or 0 before any such call.
     */
    public int getActiveIndex() {
        return this.syncActiveIndex;
    }

    /**
     * local domain의 target으로 요청을 전송한다.
     * 
     * @param targetSystem
     *            target 시스템
     * @param request
     *            요청
     * @return target으로부터 받은 결과 값
     * @exception DeferredException
     */
    public byte[] route(String targetSystem, Request request) throws DeferredException {
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> OpRouterImpl.route(String, Request)");
        }
        byte[] temp = null;
        // The first request parameter must be a String transaction code; in this method it only
        // tags log lines.
        Object[] parameters = request.getParams();
        String txCode = (String) parameters[0];

        try {
            // Routing reads domains, so they must be loaded first; no config type or router is
            // passed.
            loadDomain("", null);
        } catch (RouteException e) {
            throw new DeferredException(e.getErrorCode(), "failed to load domain info", e);
        }

        try {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("[" + txCode + "] deferred manager  : " + targetSystem);
            }
            
            int localIndex = 0 ;
            // Always sends through the local domain, with no failover, no transaction suspension,
            // no ORB timeout and no index suffix on the binding name.
            localIndex = getLocalDomainIndex();
            Context context = domains[localIndex].getContext();
            if (context == null) {
                // A domain without its own context falls back to the default initial directory
                // context.
                context = DirLib.createInitialContext();
            }
            dfd_request server = (dfd_request) PortLib.getCorbaBinding(PREFIX + targetSystem, context,
                    dfd_requestHelper.class);
            temp = server.request(Utility.getBytes(request));
            if (temp == null) {
                // A null reply counts as a failure, so the catch below turns it into
                // DFD_ROUTING_ERROR like any binding or transport error.
                throw new IllegalStateException("server request result is null.");
            }
        } catch (Exception ne) {
            DefaultLogger.logE(ne, "[" + txCode + "] failed to request to server : " + PREFIX + targetSystem);
            throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, ErrorMessage
                    .getMessage(ErrorCode.DFD_ROUTING_ERROR, targetSystem), ne);
        }

        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< OpRouterImpl.route(String, Request)");
        }
        return temp;
    }

    /**
     * @param targetSystem
     *            target 시스템
     * @param request
     *            요청
     * @return target으로부터 받은 결과 값
     * @exception DeferredException
     */
    public byte[] route(String targetSystem, Request request, Object mExplorer) throws DeferredException {
        // mExplorer is not used; a target count of 1 makes the private route bind targetSystem +
        // "00", and index 0 only matters when failover is off.
        return this.route(targetSystem, request, 1, 0);
    }

    /**
     * 동일한 서버가 여러개 있는 경우 해당 서버 index를 선택하여 전송한다.
     * 
     * @param targetSystem
     *            target 시스템
     * @param request
     *            요청
     * @param targetCount
     *            동일한 서버의 개수
     * @return target으로부터 받은 결과 값
     * @throws DeferredException
     */
    public byte[] route(String targetSystem, Request request, int targetCount) throws DeferredException {
    	// Passes index 0, which is used only when the failover property is false, in which case
    	// domain 0 receives the request.
    	return this.route(targetSystem, request, targetCount, 0);
    }

	public byte[] route(String targetSystem, Request request, int targetCount, int syncActiveIndex) throws DeferredException {
	    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
	        DefaultLogger.logT("> OpRouterImpl.route(String, Request, int, int)");
	    }
		byte[] temp = null;
		Object[] parameters = request.getParams();
		String txCode = (String) parameters[0];
		try {
			loadDomain("", null);
		} catch (RouteException e) {
			throw new DeferredException(e.getErrorCode(), "failed to load domain info", e);
		}
		boolean failover = true;
		// An index of -1 or the "collect" interface always enables failover; otherwise the
		// deferred.router.targetfailover property decides.
		if (syncActiveIndex == -1 || "collect".equalsIgnoreCase(request.getInterfaceName())) {
			failover = true;
		} else {
		    failover = Common.getPropertyBoolean("deferred.router.targetfailover");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + txCode + "] failover is : " + failover);
		}
		// two phase commit이 아니면 transaction을 suspend한다.
		TransactionImpl transaction = null;
		// The target's work joins the caller's transaction only when isTwoPhaseCommit says so;
		// otherwise any current transaction is suspended for the call and resumed in the finally
		// block.
		boolean needPropagation = isTwoPhaseCommit(txCode, request.getInterfaceName());
		try {
			if (!needPropagation && ThreadXid.lookup() != null) {
				transaction = ThreadXid.suspend();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("[" + txCode + "] suspend transaction to split " + transaction.toString());
				}
			}
		} catch (Exception e) {
			// A failed suspend is only logged and routing continues; because transaction stays
			// null, nothing is resumed afterwards.
			DefaultLogger.logE(e, "[" + txCode + "] failed to suspend current transaction");
		}

		try {
			if (failover) {
				// With failover the local domain is tried first and the rest follow in array
				// order, stopping at the first success; for example, with three domains and local
				// index 1 the order is 1, 0, 2.
				int localIndex = getLocalDomainIndex();
				try {
					// local domain으로 먼저 전송한다.
					this.syncActiveIndex = localIndex;
					temp = route(targetSystem, request, targetCount, txCode, localIndex, true);
				} catch (DeferredException de) {
					// local domain으로 전송할 때 실패할 경우 나머지 domain으로 전송한다.
					if (de.getErrorCode() == ErrorCode.ROUTING_TARGET_FAIL) {
						DeferredException lastException = de;
						boolean sent = false;
						for (int i = 0; i < domains.length; i++) {
							if (i != localIndex) {
								this.syncActiveIndex = i;
								try {
									temp = route(targetSystem, request, targetCount, txCode, i, true);
									sent = true;
									break;
								} catch (DeferredException oe) {
									if (oe.getErrorCode() == ErrorCode.ROUTING_TARGET_FAIL) {
										lastException = oe;
									} else {
										throw oe;
									}
								}
							}
						}
						if (!sent) {
							// When every domain failed with ROUTING_TARGET_FAIL, the error from
							// the last domain tried is thrown.
							throw lastException;
						}
					} else {
						throw de;
					}
				}
			} else {
				// 지정된 domain index로 전송한다.
				this.syncActiveIndex = syncActiveIndex;
				// Without failover the caller's index is used as given and must lie within
				// domains.
				temp = route(targetSystem, request, targetCount, txCode, syncActiveIndex, true);
			}
		} catch (DeferredException oe) {
			throw oe;
		} finally {
			// 중간에 suspend 했다면 transaction을 resume한다.
			if (transaction != null && !needPropagation) {
				try {
					ThreadXid.resume(transaction);
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + txCode + "] resume transaction splitted " + transaction.toString());
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "[" + txCode + "] failed to resume current transaction");
				}
			}
		}
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< OpRouterImpl.route(String, Request, int, int)");
        }
		return temp;
	}
	
	/**
	 * Returns the first domain flagged local, or 0 when none is; domains must already be loaded.
	 */
	private int getLocalDomainIndex() {
		int localIndex = 0 ;
		for(int i = 0 ; i < domains.length; i++) {
			if(domains[i].isLocal()) {
				localIndex = i;
				break;
			}
		}
		return localIndex;
	}
	
	/**
	 * Returns true only when the integration service for txCode is two-phase commit and at least
	 * one examined target system's first application is not a FILE application.
	 */
	private boolean isTwoPhaseCommit(String txCode, String interfaceName) {
	    if ("collect".equalsIgnoreCase(interfaceName)) {
	        return false;
	    }
		boolean needPropagation = false;
		try {
			// mgr is static and filled on first use, so the lookup is shared across instances.
			if (mgr == null) {
				mgr = RuleCacheManager.getInstance("");
			}
			// suspend/resume 할지 여부를 결정해야 함.
			IntegrationService is = mgr.getIntegrationService(txCode);
			if (is.isTwoPhaseCommit()) {
				String[] systemIds = is.getSystemIds();
				boolean allFileTargets = true;
				// Starts at 1, so the system at index 0 is never examined, and a system with no
				// application info counts like a FILE target.
				for (int i = 1; i < systemIds.length; i++) {
					AppSystem as = mgr.getAppSystem(systemIds[i]);
					ApplicationInfo[] infos = as.getAppInfos();
					// has applicationInfo and is not FILE, two phase commit
					if ((infos.length > 0) && (mgr.getApplicatgion(infos[0].getAppId()).getApplicationType() != Constants.FILE_APP)) {
						allFileTargets = false;
						break;
					}
				}
				// 모든 대상시스템이 FILE 이면 propagate 하지 않는다.
				if (allFileTargets == true) {
					needPropagation = false;
				} else {
					needPropagation = true;
				}
			}
		} catch (ISMException e) {
			DefaultLogger.logE(e, "[" + txCode + "] failed to get rule info");
			// When rule info cannot be read, the transaction is propagated rather than split.
			needPropagation = true;
		}
		return needPropagation;
	}
	
	/**
	 * Sets the current CallEnv's millisecond timeout from the deferred transaction timeout, so the
	 * remote call is limited to a share of the transaction's time.
	 */
	private void setOrbTimeout() {
		int transactionTimeout = Common.getPropertyInt("deferred.transactiontimeout", DEFAULT_TRANSACTION_TIMEOUT);
		// Removes a tenth using integer division: 600 gives 600 - 60 = 540 seconds, or 540000 ms,
		// while 5 gives 5 - 0 = 5.
		transactionTimeout = transactionTimeout - (transactionTimeout / 10);
		int timeout = 0;
		// A zero or negative property value gives a non-positive result here, and the 600-second
		// default is used instead.
		if (transactionTimeout <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("transaction timeout(" + transactionTimeout + "/10 seconds is less than 1. use default timeout "+DEFAULT_TRANSACTION_TIMEOUT+"sec");
			}
			timeout = DEFAULT_TRANSACTION_TIMEOUT * 1000;
		} else {
			timeout = transactionTimeout * 1000;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logV("set orb timeout " + timeout + "ms");
		}
		CallEnv cpEnv = CallEnv.current();
		cpEnv.milliTimeout(timeout);
	}
	
	/**
	 * 실제 DFD 서버로 요청을 전송한다.
	 * 
	 * @param targetSystem
	 *            target 시스템
	 * @param request
	 *            요청
	 * @param targetCount
	 *            동일한 서버의 개수
	 * @param txCode
	 *            로그용 거래 코드
	 * @param localIndex
	 *            전송할 domain index
	 * @param retrySetSystemIndex
	 *            OBJECT_NOT_EXIST 발생 시 재시도 여부
	 * @return target으로부터 받은 결과 값
	 * @throws DeferredException
	 */
	private byte[] route(String targetSystem, Request request, int targetCount, String txCode, int localIndex, boolean retrySetSystemIndex) throws DeferredException {
	    // The loop repeats only after an OBJECT_NOT_EXIST failure while retrySetSystemIndex is
	    // still true; every other path returns or throws.
	    while (true) {
    		byte[] retValue = null;
    		try {
    			Context context = domains[localIndex].getContext();
    			if (context == null) {
    				context = DirLib.createInitialContext();
    			}
    			dfd_request server = null;
    			if (targetCount > 1) {
    				// targetCount가 2 이상이면 현재 millisecond를 전체 targetCount로 나눈 나머지에 1을 더해 index로 사용한다.
    				long curTime = System.currentTimeMillis();
    				// For example, targetCount 3 at a millisecond count ending in 1000 gives 1000
    				// % 3 + 1 = 2, so the index always lies from 1 to targetCount before it is
    				// formatted to two characters for the name.
    				int systemIndex = (int) (curTime % targetCount) + 1;
    				String systemIndexStr = Utility.createLengthAsString(systemIndex, 2);
    				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
    					DefaultLogger.logN("[" + txCode + "]" + "target count[" + targetCount + "] index selected[" + systemIndex + "] send request to target[" + targetSystem + systemIndexStr + "]");
    				}
    				server = (dfd_request) PortLib.getCorbaBinding(PREFIX + targetSystem + systemIndexStr, context, dfd_requestHelper.class);
    			} else {
    				String serverName = null;
    				try {
    					// A single target is first looked up with suffix "00"; a
    					// NameNotFoundException from the "01" fallback below reaches the outer
    					// catch.
    					serverName = targetSystem + "00";
    					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    						DefaultLogger.logV("[" + txCode + "] send request to target [" + PREFIX + serverName + "]");
    					}
    					server = (dfd_request) PortLib.getCorbaBinding(PREFIX + serverName, context, dfd_requestHelper.class);
					} catch (NameNotFoundException ex) {
						DefaultLogger.logW("[" + txCode + "] NameNotFoundException [" + serverName + "] change SYSTEMINDEX[00] --> [01]");
						serverName = targetSystem + "01";
						server = (dfd_request) PortLib.getCorbaBinding(PREFIX + serverName, context, dfd_requestHelper.class);
					}
    			}
    			// transaction timeout의 90%를 ORB timeout으로 설정한다.
    			setOrbTimeout();
    			retValue = server.request(Utility.getBytes(request));
    			return retValue;
    		} catch (Exception ne) {
    			DefaultLogger.logE(ne, "[" + txCode + "]failed to request to server");
    			// Errors are sorted here: a missing name, or a DiagError whose message contains
    			// "connection" in any case, becomes ROUTING_TARGET_FAIL so the caller may fail
    			// over, and everything else falls through to DFD_ROUTING_ERROR.
    			if (ne instanceof NameNotFoundException) {
    				throw new DeferredException(ErrorCode.ROUTING_TARGET_FAIL, ErrorMessage.getMessage(ErrorCode.ROUTING_TARGET_FAIL, targetSystem), ne);
    			} else if (((Object) ne instanceof DiagError)) {
    				String getMessage = ne.getMessage();
    				if ((getMessage != null) && (getMessage.toLowerCase().indexOf("connection") != -1)) {
    					throw new DeferredException(ErrorCode.ROUTING_TARGET_FAIL, ErrorMessage.getMessage(ErrorCode.ROUTING_TARGET_FAIL, targetSystem), ne);
    				}
				} else if (((Object) ne instanceof OBJECT_NOT_EXIST) && retrySetSystemIndex) {
					// OBJECT_NOT_EXIST 발생 시 한 번만 재시도한다.
					DefaultLogger.logE("exception is com.vitria.fc.object.OBJECT_NOT_EXIST. retry request.");
					// Clearing the flag means a second OBJECT_NOT_EXIST falls through to
					// DFD_ROUTING_ERROR.
					retrySetSystemIndex = false;
					continue;
				}
    			throw new DeferredException(ErrorCode.DFD_ROUTING_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_ROUTING_ERROR, targetSystem), ne);
    		}
	    }
	}
}
