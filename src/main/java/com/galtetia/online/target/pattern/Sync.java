/*
 * Sends one unpacked message to a target application system and returns the reply, as a base for
 * target connectors that supply sendToConnector. action resolves the integration service, service
 * template, parser and target app system from the rule manager. It then takes a call-limit slot,
 * picks an application instance through getTarget and hands the message to sendToConnector, moving
 * to another instance on connection-type failures. The reply goes back through the target parser,
 * and failures become an error reply on the same Message instead of being thrown. Real-time
 * process logs S02 and R03 bracket the call, and the final Message is serialized to bytes.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser2;
import com.galtetia.common.message.parser.IParserDB;
import com.galtetia.common.util.Utility;
import com.galtetia.online.OnlineUtil;
import com.galtetia.online.target.Target;
import com.galtetia.online.target.callLimit.CallLimit;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.online.util.simulator.TargetSimulator;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.serviceblock.exception.ServiceBlockedException;

public abstract class Sync extends Target {
	/**
	 * Create new Sync target application communicator.
	 *
	 * @param name project name
	 */
	public Sync(String name) throws RuleInterfaceException {
		super(name);
	}

	/**
	 * SyncType에 따라서 외부 시스템 연동 방식이 결정된다.<BR>
	 * 0 = 동기, 그 외 = 비동기 (응답 메시지가 없으면 Ack 메시지를 리턴)
	 *
	 * @param platformInfo 플랫폼 정보
	 * @param data 수행할 메시지 데이타
	 * @param procName 프로과정시점의 이름
	 * @return byte array
	 */
	@Override
	public byte[] action(Object platformInfo, byte[] data, String procName) {
		// Taken before any work, so the S02 and R03 logs and the closing action-time log measure
		// the whole call, including rule loading and retries.
		long startTime = System.currentTimeMillis();

		// A null payload returns an empty array without writing real-time logs or touching the
		// call limit.
		if (data == null) {
			DefaultLogger.logE("Received data is null ");
			return new byte[0];
		}

		// Counts send attempts across the retry loop below; it is incremented before each send.
		int retriedApp = 0;
		Message tmpM;
		// A message that cannot be unpacked gets the same empty result as null input.
		if((tmpM = unpackMessage(data)) == null) {
			DefaultLogger.logE("Message is null");
			return new byte[0];
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			int size = (tmpM.getMessage() == null ? 0 : tmpM.getMessage().length);

			DefaultLogger.logN("[" + tmpM.getGid() + "] Sync action[" + tmpM.getIntegrationServiceId() + "][" + procName + "] " + size);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV(tmpM.toString());

		// These error-info entries feed ErrorMessage.getMessage in the handlers below, so they are
		// set before anything can fail; both the system id and the target system id take
		// getTgtSysId.
		errorInfoSet(ErrorMessage.TYPE_INF_ID, tmpM.getIntegrationServiceId());
		errorInfoSet(ErrorMessage.TYPE_SYS_ID, tmpM.getTgtSysId());
		errorInfoSet(ErrorMessage.TYPE_TGT_SYS_ID, tmpM.getTgtSysId());
		errorInfoSet(ErrorMessage.TYPE_SVC_ID, tmpM.getTgtSvcId());

		// Copy taken before the parser rewrites the body with sync type, node index and
		// outUserProcess; it is used only to build the ack reply for an async call that gets no
		// response.
		Message origin = new Message(tmpM);

		Message recvMessage = null;
		// simulation index if present, otherwise the current index (used for process logging)
		int tsIndex = tmpM.getCurrentSimIndex();
		// For example, a simulation index of -1 with current index 2 gives tsIndex 2, while a
		// simulation index of 0 gives 0.
		if( tsIndex < 0 ) tsIndex = tmpM.getCurrentIndex();


		// Selects this step's service template entry, parser name and system; step 0 skips
		// outUserProcess below.
		int index = tmpM.getCurrentIndex();

		// parameter setting
		ApplicationInfo appInfo = null;

		AppSystem appSystem = null;

		int tarIndex = 0;

		ServiceEntity service = null;
		String parserId = "";
		String actionId = "";
		// Stays 0 unless the app system sets a positive call limit, so the release after the
		// handlers uses the same test as the acquire.
		int maxCallLimit = 0;
		try {
			initLogAgent();
			_iSvc = _rMgr.getIntegrationService(tmpM.getIntegrationServiceId());
			if (_iSvc == null) {
				DefaultLogger.logE("_iSvc is null");
			}

			_svcTemp = _rMgr.getServiceTemplete(_iSvc.getServiceTempleteId());

			// An index past the template's services throws here, and the generic Exception handler
			// turns that into an error reply.
			service = _svcTemp.getServices()[index];

			errorInfoSet(ErrorMessage.TYPE_SVT_ID, _iSvc.getServiceTempleteId());

			_targetService = _rMgr.getService(service.getServiceId());
			int simId;
			String parserName;
			// With a simulation index, the parser name comes from the simulated system of the
			// current step instead of the integration service's per-step list.
			if( ( simId = tmpM.getCurrentSimIndex()) < 0)
				parserName = _iSvc.getParserName()[index];
			else
				parserName = _iSvc.getSystems()[index].getSimuSystems()[simId].getParserName();
			// target parser loading
			loadTgtParser(parserName);

			_targetParser.setHeader(tmpM);

			// Service blocking
			if(service != null) serviceBlocking(service);

			// Load managed target application information
			actionId = tmpM.getTgtSysId();
			// A missing target system id, app system or app info list each raise a TargetException
			// that the handlers below convert into an error reply.
			if (actionId == null) {
				throw new TargetException(ErrorCode.ONL_NO_TARGET_SYSTEM, ExUtil.params(index));
			}
			appSystem = _rMgr.getAppSystem(actionId);
			if (appSystem == null) {
				throw new TargetException(ErrorCode.ONL_NO_TARGET_APPSYSTEM);
			}
			if (appSystem.getAppInfos() == null) {
				throw new TargetException(ErrorCode.ONL_NO_TARGET_APPINFO);
			}
			maxCallLimit = appSystem.getCallLimit();
			if (maxCallLimit > 0) {
				// Acquired only for a positive limit; the matching release runs after all the
				// handlers, so a call that fails after this point still gives back its slot.
				CallLimit.acquire(appSystem);
			}
			errorInfoSet(ErrorMessage.TYPE_TGT_SYS_NAME, appSystem.getSystemName());
			boolean doHealthCheck = appSystem.isUseHealthCheck();
			// getTarget picks the instance to call, applying health checks when the app system
			// enables them; tarIndex keeps this first choice for the R03 log even if failover
			// later replaces appInfo.
			appInfo = getTarget(appSystem, tmpM, doHealthCheck);

			tarIndex = appInfo.getIndex();
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("[" + tmpM.getGid() + "] HealthCheck Passed : " + tarIndex);

			// getAppInfo 로부터 Appplication 수를 알아오도록 하고,
			// application 수 만큼 retry 가능하도록 한다.
			int maxRetry = appSystem.getAppInfos().length;

			boolean autoRecovery = appSystem.isUseAutoRecovery();

			// syncInfo setting
			tmpM.setMessage(_targetParser.setSyncType(tmpM.getMessage(), service.getSyncType()));

			// Only non-zero steps run outUserProcess, and the node index is written into the body
			// only for async calls whose message is not yet marked sent.
			if(index != 0) {
				// node setting
				if(tmpM.getSyncType() != 0 && !tmpM.isSend()) {
					tmpM.setMessage(_targetParser.setNodeIndex(tmpM.getMessage(), tmpM.getNodeIndex()));
				}

				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("[" + tmpM.getGid() + "] before outUserProcess[" + OnlineUtil.trimToMaxString(tmpM.getMessage()) + "]");
				tmpM = _targetParser.outUserProcess(tmpM, true);
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("[" + tmpM.getGid() + "] after outUserProcess[" + OnlineUtil.trimToMaxString(tmpM.getMessage()) + "]");

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + tmpM.getGid() + "][" + actionId + ":" + appInfo.getSvrId() + "][" + index + "] outUserProcess [" + tmpM.isSend() + "] " + tmpM.getNodeIndex());
			} else {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + tmpM.getGid() + "][" + actionId + ":" + appInfo.getSvrId() + "][" + index + "] async return message. skip outUserProcess");
			}

			// Rule id of the outgoing message, used as parserId in both S02 and R03; it stays
			// empty for parsers that are not IParser2.
			if(_targetParser instanceof IParser2) {
				parserId = ((IParser2)_targetParser).getRuleIdOrigin(tmpM.getMessage());
			}

			/** Online Real Time Statistics
			 ********************************************************************************************************************************************************************/
			boolean isMsgUse = _iSvc.getRealTimeSvc().isMsgLog();
			boolean isProUse = _iSvc.getRealTimeSvc().isProcessLog();

			boolean isReplyMsg = false;

			// S02 records the outgoing message before it is sent.
			if(isProUse) {
				_logAgent.send(tmpM.getIntegrationServiceId(), isMsgUse, isProUse,
						tmpM.getGid(), procName, parserId, startTime, System.currentTimeMillis(), "S02",
						tsIndex, actionId, tmpM.getMessage(), tmpM.getE(), appInfo.getIndex(), "", eInfo);
			}


			Server server = _rMgr.getServer(appInfo.getSvrId());
			if (server != null) {
				errorInfoSet(ErrorMessage.TYPE_TGT_SVR_NAME, server.getName());
			}

			// With the simulator property on, replies come from the simulation table keyed by
			// integration service id, and only a failed lookup falls back to the real connector.
			boolean isSimulatorOn = Common.getPropertyBoolean("common.simulator.on");
			// Loops until a reply arrives, though the throw at retriedApp >= maxRetry ends it
			// first. With three app infos, failures on attempts 1 and 2 move on to another
			// instance, and a failure on attempt 3 throws, so there are at most maxRetry sends.
			while (!isReplyMsg && retriedApp <= maxRetry) {
				try {
					retriedApp++;

					/**
					 * simulator on시 simulator 데이터를 return
					 */
					if (isSimulatorOn) {
						TargetSimulator simulator = new TargetSimulator();
						simulator.setRuleId(tmpM.getIntegrationServiceId());
						simulator.setInput(tmpM.getMessage());
						try {
							recvMessage = new Message(simulator.getReturn(), tmpM.getProcName());
						} catch (ISMException e) {
							DefaultLogger.logE("[" + tmpM.getGid() + "] failed to get result from simulation table. retry with normal target system");
							recvMessage = sendToConnector(tmpM, appInfo, platformInfo);
						}
					} else {
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("[" + tmpM.getGid() + "] Send to " + actionId + ":" + appInfo.getSvrId());
						}
						recvMessage = sendToConnector(tmpM, appInfo, platformInfo);
					}

					// Set whenever a send returns without exception, even if its reply is null.
					isReplyMsg = true;
				} catch (TargetConnectorException te) {
					DefaultLogger.logE("[" + tmpM.getGid() + "] ErrorMessage [" +doHealthCheck+"]"+ te.getMessage());

					// Failover happens only when health checks are on and the code is one of the
					// connect, timeout, missing-service or TP system/close codes; any other error,
					// or any error with health checks off, fails the call at once.
					if (doHealthCheck && (te.getErrorCode() == ErrorCode.SOC_CONNECT_FAIL || te.getErrorCode() == ErrorCode.SOC_CONNECT_TIMEOUT
							|| te.getErrorCode() == ErrorCode.ONL_TGT_SVC_NOT_EXIST || te.getErrorCode() == ErrorCode.ONL_TMX_TPESYSTEM
							|| te.getErrorCode() == ErrorCode.ONL_TMX_TPECLOSE || te.getErrorCode() == ErrorCode.ONL_TUX_TPESYSTEM || te.getErrorCode() == ErrorCode.ONL_TUX_TPECLOSE)) {

						// An instance already in status 4 is left unchanged; otherwise it is
						// marked in error, and the recovery thread sits in finally so it starts
						// even when that update fails.
						if (appInfo.getHealthStatus() != 4) {

							try {
								DefaultLogger.logE("Update health status for {}[{}]", actionId, appInfo.getSvrId());
								TargetHealthCheckTable.setErrorStatus(actionId, appInfo, _projectName);
							} catch (HealthCheckException ie) {
								DefaultLogger.logE(ie, "Health Status update fail.");
							} finally {
								// Run health recovery thread
								if (autoRecovery) {
									startHealthCheckThread(actionId, appInfo.getIndex(), platformInfo);
								}
							}
						} else {
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("Health Status is not use. so health status is not changed.");
						}

						if (retriedApp >= maxRetry) {
							throw new TargetException(te.getErrorCode(), te.getParams(), te);
						}

						try {
							// Two-phase-commit interfaces do not move to another server; the
							// rethrown error passes through the catch blocks just below, which
							// wrap it in a new TargetException.
							if (_iSvc.isTwoPhaseCommit()) {
								DefaultLogger.logE("[" + tmpM.getGid() + "] 2pc interface, don't retry to next server");
								throw te;
							}

							if(DefaultLogger.getLevel() > 0) DefaultLogger.logW("[" + tmpM.getGid() + "] try next application");
							// The new appInfo is used by the next pass of the loop; a
							// HealthCheckException here means no instance is left.
							appInfo = getTarget(appSystem, tmpM, doHealthCheck);
						} catch (HealthCheckException e) {
							DefaultLogger.logE("[" + tmpM.getGid() + "] No target application is avaliable!!!");
							throw new TargetException(e.getErrorCode(), ExUtil.params(e.getParams(), "No target application is avaliable!!!"), te);
						} catch (Exception e) {
							DefaultLogger.logW(e, "[" + tmpM.getGid() + "] " + e.getMessage());
							throw new TargetException(ErrorCode.ONL_HC_ALL_TROUBLE, te);
						}
					} else {
						throw new TargetException(te.getErrorCode(), te.getParams(), te);
					}
				}
			}

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + tmpM.getGid() + "] Sync SendToConnector passed.." + (System.currentTimeMillis() - startTime));
			if(recvMessage != null) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					int retSize = (recvMessage.getMessage() == null ? 0 : recvMessage.getMessage().length);
					DefaultLogger.logN("[" + tmpM.getGid() + "][Returned Message] " + retSize);
				}
				// The error flag comes from the parser's success check on the reply, not from the
				// transport.
				tmpM.setError(!_targetParser.isSuccess(recvMessage));
			} else {
				// A null reply counts as success: async calls answer with the parser's ack built
				// from origin, and sync calls with an empty body.
				if (tmpM.getSyncType() != 0) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + tmpM.getGid() + "][Returned Message] is null and Async Request. So set ack as return message");
					recvMessage = _targetParser.getAckMessage(origin);
				} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("[" + tmpM.getGid() + "][Returned Message] is null");
					recvMessage = new Message(new byte[0], tmpM.getProcName());
				}
				tmpM.setError(false);
			}

			// return message에 SAP Message 정보 추가
			if(_targetParser instanceof IParserDB) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + tmpM.getGid() + "] Target parser is IParserDB type. Use success return message parser generated. [{}] [{}]",
									tmpM.getMessage().length, OnlineUtil.trimToMaxString(tmpM.getMessage()));
					// IParserDB parsers build the reply body from both the received and the sent
					// message; other parsers take the received body and SAP message as they are.
					tmpM.setMessage(((IParserDB)_targetParser).getSuccessMessage(recvMessage.getMessage(), tmpM.getMessage()));
			} else {
				tmpM.setMessage(recvMessage.getMessage());
				tmpM.setSapMessage(recvMessage.getSAPMessage());
			}
			// Runs on every reply that reaches this point, whichever branch set the body.
			tmpM = _targetParser.inUserProcess(tmpM, false);

		}
		// -----------------------------------------------------------------------
		// ISMException
		// -----------------------------------------------------------------------
		catch (ServiceBlockedException e) {
			// Each handler for the ISMException family resolves the error text from eInfo and the
			// exception's code and params, wraps it in a TargetException and lets the parser
			// render the error reply; the exception is stored on the message, not rethrown.
			DefaultLogger.logE(e, "ServiceBlockedException Try : " + e.getMessage());
			String msg = ErrorMessage.getMessage(e.getErrorCode(), eInfo, e.getParams());
			msg = msg == null ? msg : msg.trim();
			TargetException te = new TargetException(e.getErrorCode(), msg, e.getCause());
			if (_targetParser instanceof IParserDB) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("target parser is IParserDB type. use error return message parser generated");
				tmpM.setErrMessage(((IParserDB)_targetParser).getErrorMessage(te, tmpM.getMessage()));
			} else {
				tmpM.setErrMessage(_targetParser.getErrorMessage(te));
			}
			tmpM.setException(e);
		} catch (HealthCheckException e) {
			DefaultLogger.logE(e, "HealthCheckException Try : " + e.getMessage());
			String msg = ErrorMessage.getMessage(e.getErrorCode(), eInfo, e.getParams());
			msg = msg == null ? msg : msg.trim();
			TargetException te = new TargetException(e.getErrorCode(), msg, e.getCause());
			if (_targetParser instanceof IParserDB) {
				DefaultLogger.logN("target parser is IParserDB type. use error return message parser generated");
				tmpM.setErrMessage(((IParserDB)_targetParser).getErrorMessage(te, tmpM.getMessage()));
			} else {
				tmpM.setErrMessage(_targetParser.getErrorMessage(te));
			}
			tmpM.setException(e);
		} catch (TargetException e) {
			DefaultLogger.logE(e, "TargetException Try : " + e.getMessage());
			String msg = ErrorMessage.getMessage(e.getErrorCode(), eInfo, e.getParams());
			msg = msg == null ? msg : msg.trim();
			TargetException te = new TargetException(e.getErrorCode(), msg, e.getCause());
			if (_targetParser instanceof IParserDB) {
				DefaultLogger.logN("target parser is IParserDB type. use error return message parser generated");
				tmpM.setErrMessage(((IParserDB)_targetParser).getErrorMessage(te, tmpM.getMessage()));
			} else {
				tmpM.setErrMessage(_targetParser.getErrorMessage(te));
			}
			tmpM.setException(e);
		} catch (ISMException e) {
			DefaultLogger.logE(e, "ISMException Try : " + e.getMessage());
			String msg = ErrorMessage.getMessage(e.getErrorCode(), eInfo, e.getParams());
			msg = msg == null ? msg : msg.trim();
			TargetException te = new TargetException(e.getErrorCode(), msg, e.getCause());
			if (_targetParser instanceof IParserDB) {
				DefaultLogger.logN("target parser is IParserDB type. use error return message parser generated");
				tmpM.setErrMessage(((IParserDB)_targetParser).getErrorMessage(te, tmpM.getMessage()));
			} else {
				tmpM.setErrMessage(_targetParser.getErrorMessage(te));
			}
			tmpM.setException(e);
		// -----------------------------------------------------------------------
		// Exception
		// -----------------------------------------------------------------------
		} catch (Exception e) {
			// Other exceptions, such as runtime errors from rule lookups or array indexing, are
			// stored as ONL_SOURCE_COMMON wrapping the original.
			DefaultLogger.logE(e, "Exception Try : " + e.getMessage());
			if (_targetParser instanceof IParserDB) {
				DefaultLogger.logN("target parser is IParserDB type. use error return message parser generated");
				tmpM.setErrMessage(((IParserDB) _targetParser).getErrorMessage(e, tmpM.getMessage()));
			} else {
				tmpM.setErrMessage(_targetParser.getErrorMessage(e));
			}
			tmpM.setException(new ISMException(ErrorCode.ONL_SOURCE_COMMON, e.getMessage(), e));
		// -----------------------------------------------------------------------
		// Throwable
		// -----------------------------------------------------------------------
		} catch (Throwable e) {
			// Errors are caught as well, so action returns a serialized message instead of
			// propagating.
			DefaultLogger.logE(e, "Throwable Try : " + e.getMessage());
			if (_targetParser instanceof IParserDB) {
				DefaultLogger.logN("target parser is IParserDB type. use error return message parser generated");
				tmpM.setErrMessage(((IParserDB) _targetParser).getErrorMessage(e, tmpM.getMessage()));
			} else {
				tmpM.setErrMessage(_targetParser.getErrorMessage(e));
			}
			tmpM.setException(new ISMException(ErrorCode.ONL_SOURCE_COMMON, e.getMessage(), e));
		}

		// R03 is written for sync calls and for any error. Async successes get no R03 record here.
		// It is skipped when _iSvc was never loaded.
		if((tmpM.getSyncType() == 0 || tmpM.isError()) && _iSvc != null){
			/******************************************************************************************************************************************************************************************
			 *
			 * Online Real Time Statistics R03
			 *****************************************************************************************************************************************************************************************/
			String sToken = "";
			boolean isMsgUse = _iSvc.getRealTimeSvc().isMsgLog();
			boolean isProUse = _iSvc.getRealTimeSvc().isProcessLog();

			if(isProUse) {
				if(_targetParser!=null && _targetParser instanceof IParser2) {
					sToken = ((IParser2) _targetParser).getBizErrorCode(tmpM);
				}
				_logAgent.send(tmpM.getIntegrationServiceId(), isMsgUse, isProUse,
						tmpM.getGid(), procName, parserId, startTime, System.currentTimeMillis(), "R03",
						tsIndex, actionId, tmpM.getMessage(), tmpM.getE(), tarIndex,
						sToken, eInfo);
			}
		}

		// 동기(sync)인 경우에만 return 메시지 validation을 수행한다.
		if (tmpM.getSyncType() == 0  && !tmpM.isError()) {
			try {
				// A validation failure on a good reply is stored on the message; a Throwable that
				// is not an ISMException becomes VALIDATE_FAIL carrying its message.
				_targetParser.validate(tmpM, false);
			} catch (Throwable th) {
				DefaultLogger.logE(th, th.getMessage());
				tmpM.setErrMessage(_targetParser.getErrorMessage(th));
				if(th instanceof ISMException) {
					tmpM.setException((ISMException) th);
				} else {
					tmpM.setException(new ISMException(ErrorCode.VALIDATE_FAIL, new String[]{th.getMessage()}));
				}
			}
		}

		// call limit
		if (maxCallLimit > 0) {
			CallLimit.release(appSystem);
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + tmpM.getGid() + "] Sync Action Time : " + (System.currentTimeMillis() - startTime));

		// The whole Message, including any error text and exception, is serialized as the result;
		// only the two early checks return an empty array.
		return Utility.getBytes(tmpM);
	}

	@Override
	public void asyncRetry(String procName, byte[] input) throws TargetException{
	   // Always throws, so a caller of this pattern cannot retry asynchronously.
	   throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ExUtil.params("not supported"));
	}
}
