/*
 * Delivers an unpacked integration message to one application server of its target system and
 * fails over to other servers when a health-checked system reports a connection-level error.
 * action drives the whole path: it unpacks the message, reads the service's logging and retry
 * settings, picks a parser and service entity by the message's current index, sends through
 * sendToConnector, and writes S, E and R process-log entries before and after the send. A shared
 * AsyncRetryGuard counter keyed by service id and gid limits repeated attempts by elapsed time and
 * by count. When a limit is hit, an optional agent class named by the online.async.agentName
 * property is notified and the counter is dropped. Errors other than RuleInterfaceException on a
 * message whose isSend flag is set are rethrown until that limit is reached; otherwise they are
 * stored in the message, and returned messages carrying an EAI error are routed back to the source
 * system.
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
import com.galtetia.common.route.Router;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.online.OnlineUtil;
import com.galtetia.online.target.Target;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.online.target.retry.AsyncRetryGuard;
import com.galtetia.online.target.retry.IAsyncRetryAgent;
import com.galtetia.online.util.simulator.TargetSimulator;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.integration.RealTimeService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.serviceblock.exception.ServiceBlockedException;

/**
 * action stores _obj, _iSvc, _svcTemp and the target parser in instance fields that
 * requestToSource and the catch and finally blocks read later, so these values always belong to
 * the most recent call.
 */
public abstract class ASync extends Target {

  /**
   * Stays null until a returned message with an EAI error needs routing; requestToSource then
   * creates it once and reuses it for every later call.
   */
  protected Router _router;
  /**
   * Overwritten on every action call but read only when requestToSource first loads the router's
   * domain, so later values never reach a router that is already loaded.
   */
  protected Object _obj;

  public ASync(String projectName) throws RuleInterfaceException {
    super(projectName);
  }

  /**
   * Returns null when unpacking yields no message, when the retry timeout has expired, or when the
   * template has no service entity at the current index. Otherwise it returns the serialized
   * message, which carries the error body and exception whenever a failure was absorbed rather
   * than rethrown.
   */
  @Override
  public byte[] action(Object obj, byte[] input, String brokerCode) throws Exception {

    _obj = obj;
    Message message = null;
    // Start time for the outbound log entries and for the elapsed-time logs written at the end.
    long time = System.currentTimeMillis();
    // index is the message's position in the service's system list, and 0 marks a returned
    // message. sysIdx is the index written to the logs, which becomes the simulated index when one
    // applies. targetIndex is the application index written to the logs.
    int index = 0;
    int sysIdx = 0;
    int targetIndex = 0;

    // Only logged here: unpackMessage still runs on the null input, and a null message is handled
    // just below.
    if (input == null) {
      DefaultLogger.logE("Received data is null ");
    }

    // Unpack the message from input data
    message = this.unpackMessage(input);

    if (message == null) {
      DefaultLogger.logE("Message is null");
      return null;
    } else {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        int length = 0;
        if (message.getMessage() != null) {
          length = message.getMessage().length;
        }
        DefaultLogger.logN("[" + message.getGid()
            + "] ASync action[" + message.getIntegrationServiceId() + "] received msg : "
            + length);
      }
      if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        DefaultLogger.logV(message.toString());
      }
    }

    // The target system id is recorded under both the system key and the target-system key.
    errorInfoSet(ErrorMessage.TYPE_INF_ID, message.getIntegrationServiceId());
    errorInfoSet(ErrorMessage.TYPE_SYS_ID, message.getTgtSysId());
    errorInfoSet(ErrorMessage.TYPE_TGT_SYS_ID, message.getTgtSysId());
    errorInfoSet(ErrorMessage.TYPE_SVC_ID, message.getTgtSvcId());

    String ruleId = "";
    String targetSysId = "";
    // Key of this message's counter in the shared retry guard; for example, service IF01 and gid
    // G7 give IF01_G7.
    String targetGid = message.getIntegrationServiceId() + "_" + message.getGid();

    boolean isMsgLog = false;
    boolean isProcLog = false;
    // Stays 0 unless the service sets it, and a count of 0 or less turns the retry-count check off
    // in checkAsyncRetryCount.
    int retryCount = 0;

    AsyncRetryGuard retryGuard = AsyncRetryGuard.getInstance();

    // true when no retry counter exists yet for this message
    boolean baseMsg = retryGuard.getCounter(targetGid) == null;
    // excp holds a timeout or retry-limit exception, isFail selects E rather than S codes in the
    // finally block, and retObj is the connector response checked after the send loop.
    ISMException excp = null;
    boolean isFail = false;
    Message retObj = null;

    try {
      initLogAgent();
      index = message.getCurrentIndex();
      _iSvc = _rMgr.getIntegrationService(message.getIntegrationServiceId());
      RealTimeService realTimeSvc = _iSvc.getRealTimeSvc();
      isMsgLog = realTimeSvc.isMsgLog();
      isProcLog = realTimeSvc.isProcessLog();
      retryCount = realTimeSvc.getAsyncRetryCount();
      errorInfoSet(ErrorMessage.TYPE_SVT_ID, _iSvc.getServiceTempleteId());

      // An expired timeout stops processing here. checkAsyncRetryTimeout has already removed the
      // counter and stored the error in the message, and the finally block still writes the E
      // entries before null is returned.
      excp = checkAsyncRetryTimeout(message, targetGid, realTimeSvc.getAsyncRetryTimeout());
      if (excp != null) {
        isFail = true;
        return null;
      }

      // choose the parser of the current system, or of its simulated system
      int simIndex = message.getCurrentSimIndex();
      String parserName = null;

      // A negative sim index means no simulated system. For example, index 2 with sim index 1
      // takes the parser of the simulated system at position 1 under system 2, and the logs then
      // report 1 as the system index.
      if (simIndex < 0) {
        sysIdx = index;
        parserName = _iSvc.getParserName()[index];
      } else {
        sysIdx = simIndex;
        parserName = _iSvc.getSystems()[index].getSimuSystems()[simIndex].getParserName();
      }

      // Must come before everything below: the catch and finally blocks also build error bodies
      // through _targetParser.
      loadTgtParser(parserName);
      _targetParser.setHeader(message);

      /** 서비스 템플릿을 받아와서 처리한다 */
      _svcTemp = _rMgr.getServiceTemplete(_iSvc.getServiceTempleteId()); // GET
      // ServiceTemplate
      // Object
      ServiceEntity svcEntity = _svcTemp.getServices()[index];

      // Returning here also skips the EAI return routing and the counter removal that follow the
      // finally block.
      if (svcEntity == null) {
        DefaultLogger.logE("### ServiceEntity is null. skip. ###");
        return null;
      } else {

        message.setTgtSvcId(svcEntity.getServiceId());

        serviceBlocking(svcEntity);

        // routing location
        targetSysId = message.getTgtSysId();

        // Each of these three checks throws a TargetException, which the TargetException handler
        // turns into retry handling.
        if (targetSysId == null) {
          throw new TargetException(ErrorCode.ONL_NO_TARGET_SYSTEM,
              ExUtil.params(index));
        }

        AppSystem appSys = _rMgr.getAppSystem(targetSysId);

        if (appSys == null) {
          throw new TargetException(ErrorCode.ONL_NO_TARGET_APPSYSTEM);
        }

        if (appSys.getAppInfos() == null) {
          throw new TargetException(ErrorCode.ONL_NO_TARGET_APPINFO);
        }

        errorInfoSet(ErrorMessage.TYPE_TGT_SYS_NAME, appSys.getSystemName());

        // With health checking off, the first connector failure ends the send. With it on,
        // connection-level failures mark the application as in error and move on to another one.
        boolean isHealthCheckType = appSys.isUseHealthCheck();

        // target 서버 중 하나를 가져온다.
        ApplicationInfo appInfo = getTarget(appSys, message, isHealthCheckType);
        // Used by the later log entries; it is not updated when the loop below switches to another
        // application.
        targetIndex = appInfo.getIndex();

        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
          DefaultLogger.logV("[" + message.getGid() + "] HealthCheck Passed : "
              + appInfo.getIndex() + "[" + message.isSend() + "]");
        }

        int i = 0;
        int targetNum = appSys.getAppInfos().length;
        boolean autoRecovery = appSys.isUseAutoRecovery();
        boolean doSend = false;

        // The service entity's sync type is written into the message bytes before any user
        // processing.
        message.setMessage(_targetParser.setSyncType(message.getMessage(), svcEntity
            .getSyncType()));

        // A non-zero index means the message is heading out to a target and passes through
        // outUserProcess. Index 0 is a returned message and skips it.
        if (index != 0) {
          // The node index is stamped only for a non-zero sync type on a message not yet sent.
          if (message.getSyncType() != 0 && !message.isSend()) {
            message.setMessage(_targetParser.setNodeIndex(message.getMessage(), message
                .getNodeIndex()));
          }

          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["
                + message.getGid()
                + "] before outUserProcess["
                + OnlineUtil.trimToMaxString(message.getMessage())
                + "]");
          }
          message = this._targetParser.outUserProcess(message, true);
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("["
                + message.getGid()
                + "] after outUserProcess["
                + OnlineUtil.trimToMaxString(message.getMessage())
                + "]");
          }
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("["
                + message.getGid()
                + "]["
                + targetSysId
                + "]["
                + index
                + "] outUserProcess ["
                + message.isSend()
                + "] "
                + message.getNodeIndex());
          }
        } else {
          // 다른 데서 들어온 경우이..
          if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("["
                + message.getGid()
                + "]["
                + targetSysId
                + "]["
                + index
                + "] async return message. skip outUserProcess");
          }
        }

        // resolve the rule id
        if (_targetParser instanceof IParser2) {
          // IParser2 parsers read the original rule id from the raw bytes; other parsers derive it
          // from the whole message.
          ruleId = ((IParser2) _targetParser).getRuleIdOrigin(message.getMessage());
        } else {
          ruleId = _targetParser.getRuleID(message);
        }

        // This is the pre-send entry. Outbound messages log S02 with this call's start time and
        // the chosen application. Returned messages log S04 with the message's own start time,
        // application -1 and the business error code. A message with isSend set logs here only on
        // its first pass (baseMsg); later passes log in the finally block instead.
        if (isProcLog) {
          if (index != 0) {
            if (!message.isSend() || baseMsg) {
              _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                  message.getGid(), brokerCode, ruleId, time, System.currentTimeMillis(),
                  "S02", sysIdx, targetSysId, message.getMessage(), message.getE(),
                  appInfo.getIndex(), "", eInfo);
            }
          } else {
            if (!message.isSend() || baseMsg) {
              String bizCode = "";
              if (_targetParser instanceof IParser2) {
                bizCode = ((IParser2) _targetParser).getBizErrorCode(message);
              }
              _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                  message.getGid(), brokerCode, ruleId, message.getStartTime(), System
                      .currentTimeMillis(), "S04", sysIdx, targetSysId,
                  message.getMessage(), message.getE(), -1, bizCode, eInfo);
            }
          }
        }

        // 서버 정보를 가져오기(로그만 남기는 용으로 사용함)
        Server srv = _rMgr.getServer(appInfo.getSvrId());
        if (srv != null) {
          errorInfoSet(ErrorMessage.TYPE_TGT_SVR_NAME, srv.getName());
        }

        // Read on every call, so the property can change between messages.
        boolean isSimulatorOn = Common.getPropertyBoolean("common.simulator.on");

        // Example with three applications: attempts run at i = 1, 2 and 3, and a third connection
        // failure meets i >= targetNum and throws. At most targetNum sends are made.
        while (!doSend && i <= targetNum) {

          try {
            ++i;
            // With the simulator on, retObj stays null unless getReturn throws and the real
            // connector is used instead.
            if (isSimulatorOn) {
              TargetSimulator simulator = new TargetSimulator();
              simulator.setRuleId(message.getIntegrationServiceId());
              simulator.setInput(message.getMessage());

              try {
                simulator.getReturn();
              } catch (ISMException ex1) {
                DefaultLogger.logE(
                    "failed to get result from simulation table. retry with normal target system");
                retObj = sendToConnector(message, appInfo, obj);
              }
            } else {

              if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("[" + message.getGid() + "] Send to " + targetSysId
                    + ":" + appInfo.getSvrId());
              }
              retObj = sendToConnector(message, appInfo, obj);

            }
            // Reached only when no exception escaped the send, which ends the loop.
            doSend = true;

          } catch (TargetConnectorException ex1) {
            DefaultLogger.logE("[" + message.getGid() + "] ErrorMessage [" + isHealthCheckType
                + "]" + ex1.getMessage());
            // Without health checking, every connector error becomes a TargetException at once,
            // with no failover.
            if (isHealthCheckType == false) {
              throw new TargetException(ex1.getErrorCode(), ex1.getParams(), ex1);
            }

            // Only these connection-level codes lead to failover; any other code is rethrown as a
            // TargetException.
            switch (ex1.getErrorCode()) {
            case ErrorCode.SOC_CONNECT_FAIL:
            case ErrorCode.ONL_TGT_SVC_NOT_EXIST:
            case ErrorCode.ONL_TMX_TPESYSTEM:
            case ErrorCode.ONL_TMX_TPECLOSE:
            case ErrorCode.ONL_TUX_TPESYSTEM:
            case ErrorCode.ONL_TUX_TPECLOSE:

              // connector connection error
              // target info set as not ready
              if (appInfo.getHealthStatus() != 4) {
                DefaultLogger.logW("[" + message.getGid()
                    + "] failed to send. update health statues.");
                try {
                  TargetHealthCheckTable.setErrorStatus(targetSysId, appInfo, _projectName);
                } catch (HealthCheckException ex) {
                  DefaultLogger.logE(ex, "[" + message.getGid()
                      + "] Health Status update fail.");

                } finally {
                  // Placed in finally so the recovery thread starts even when the status update
                  // throws.
                  if (autoRecovery) {
                    startHealthCheckThread(targetSysId, appInfo.getIndex(), obj);
                  }
                }
              } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                  DefaultLogger
                      .logN("["
                          + message.getGid()
                          + "] health Status is not use. so health status is not changed.");
                }
              }

              break;
            default:
              throw new TargetException(ex1.getErrorCode(), ex1.getParams(), ex1);
            }

            // i counts the attempts made so far, so reaching targetNum means every application has
            // had a try.
            if (i >= targetNum) {
              throw new TargetException(ex1.getErrorCode(), ex1.getParams(), ex1);
            } else {

              try {

                // Two-phase-commit services never fail over. The rethrown ex1 lands in the
                // handlers just below and leaves as a TargetException.
                if (_iSvc.isTwoPhaseCommit() == true) {
                  DefaultLogger.logE("[" + message.getGid()
                      + "] 2pc interface, don't retry to next server");
                  throw ex1;
                }

                if (DefaultLogger.getLevel() > 0) {
                  DefaultLogger
                      .logW("[" + message.getGid() + "] try next application");
                }

                // Picks another application of the same system. A HealthCheckException means none
                // is available, and any other exception becomes ONL_HC_ALL_TROUBLE; both keep ex1
                // as the cause.
                appInfo = getTarget(appSys, message, isHealthCheckType);

              } catch (HealthCheckException ex) {
                DefaultLogger.logE("[" + message.getGid()
                    + "] No target application is avaliable!!!");
                throw new TargetException(ex.getErrorCode(), ExUtil.params(ex
                    .getParams(), "No target application is avaliable!!!"), ex1);
              } catch (Exception ex) {
                DefaultLogger.logN(ex, "[" + message.getGid() + "] " + ex.getMessage());
                throw new TargetException(ErrorCode.ONL_HC_ALL_TROUBLE, ex1);
              }
              // 다시 connector를 호출한다.!
            }
          }
        } // while(!doSend && i <= targetNum)

        // Response checks run for every sync type except 1, and only when process logging is on. A
        // null response or a failed isSuccess marks the message as an error and logs E02 for
        // outbound or E04 for returned messages, without throwing.
        if (svcEntity.getSyncType() != 1) {
          if (isProcLog) {
            if (retObj == null) {
              message.setError(true);

              Exception e1 = new IllegalStateException("return message is null");
              TargetException e2 = new TargetException(
                  ErrorCode.ONL_INVALID_MESSAGE, e1.getMessage(), e1);
              // With no response to log, the entry body is the parser's error message for a
              // synthetic ONL_INVALID_MESSAGE exception.
              byte[] msgBody = _targetParser.getErrorMessage(e2);
              String successOrErrorCode;
              if (index != 0) {
                successOrErrorCode = "E02";
              } else {
                successOrErrorCode = "E04";
              }
              _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                  message.getGid(), brokerCode, ruleId, time, System.currentTimeMillis(),
                  successOrErrorCode, sysIdx, targetSysId, msgBody, e2, appInfo
                      .getIndex(), "", eInfo);
            } else {
              boolean isSuccess = _targetParser.isSuccess(retObj);
              message.setError(!isSuccess);
              if (!isSuccess) {
                Exception e1 = new IllegalStateException("isSuccess return false.");
                TargetException e2 = new TargetException(
                    ErrorCode.ONL_INVALID_MESSAGE, e1.getMessage(), e1);
                String successOrErrorCode;
                if (index != 0) {
                  successOrErrorCode = "E02";
                } else {
                  successOrErrorCode = "E04";
                }
                _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                    message.getGid(), brokerCode, ruleId, time, System
                        .currentTimeMillis(), successOrErrorCode, sysIdx, targetSysId,
                    retObj.getMessage(), e2, appInfo.getIndex(), "", eInfo);
              }
            }
          }

        }

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("[" + message.getGid()
              + "] ASync SendToConnector passed.." + (System.currentTimeMillis() - time));
        }
      }
    } catch (RuleInterfaceException ex) {
      // A rule lookup failure is only logged. There is no retry check and isFail stays false, so
      // the finally block writes a success code if it logs at all, and action goes on to return
      // the message bytes.
      DefaultLogger.logE(ex, "RuleInterfaceException : " + ex.getMessage());
    } catch (ServiceBlockedException ex) {
      // Each handler below follows one pattern. For a message with isSend set it marks failure and
      // asks checkAsyncRetryCount whether the limit is reached. It then stores a formatted error
      // body and the exception in the message, and rethrows only while isSend holds and no limit
      // exception came back; otherwise the message is returned with the error inside.
      DefaultLogger.logE(ex, "ServiceBlockedException Try : " + ex.getMessage());
      excp = null;
      if (message.isSend()) {
        isFail = true;
        excp = checkAsyncRetryCount(message, targetGid, retryCount);
      }
      // The formatted text is trimmed when present; a null result is passed on as null.
      String errMsg = ErrorMessage.getMessage(ex.getErrorCode(), eInfo, ex.getParams());
      TargetException targetEx = new TargetException(ex.getErrorCode(),
          errMsg == null ? errMsg : errMsg.trim(), ex.getCause());
      message.setErrMessage(_targetParser.getErrorMessage(targetEx));
      message.setException(ex);
      // rethrow unless the retry limit was reached
      if (message.isSend() && excp == null) {
        throw ex;
      }
    } catch (HealthCheckException ex) {
      DefaultLogger.logE(ex, "HealthCheckException Try : " + ex.getMessage());
      excp = null;
      if (message.isSend()) {
        isFail = true;
        excp = checkAsyncRetryCount(message, targetGid, retryCount);
      }

      String errMsg = ErrorMessage.getMessage(ex.getErrorCode(), eInfo, ex.getParams());
      TargetException targetEx = new TargetException(ex.getErrorCode(),
          errMsg == null ? errMsg : errMsg.trim(), ex.getCause());
      message.setErrMessage(_targetParser.getErrorMessage(targetEx));
      message.setException(ex);

      // rethrow unless the retry limit was reached
      if (message.isSend() && excp == null) {
        throw ex;
      }
    } catch (TargetException ex) {
      isFail = true;
      DefaultLogger.logE(ex, "TargetException Try [" + message.isSend() + "] "
          + ex.getMessage());
      excp = null;
      if (message.isSend()) {
        isFail = true;
        excp = checkAsyncRetryCount(message, targetGid, retryCount);
      }

      String errMsg = ErrorMessage.getMessage(ex.getErrorCode(), eInfo, ex.getParams());
      TargetException targetEx = new TargetException(ex.getErrorCode(),
          errMsg == null ? errMsg : errMsg.trim(), ex.getCause());
      message.setErrMessage(_targetParser.getErrorMessage(targetEx));
      message.setException(ex);

      // rethrow unless the retry limit was reached
      if (message.isSend() && excp == null) {
        throw ex;
      }
    } catch (ISMException ex) {
      DefaultLogger.logE(ex, "ISMException Try : " + ex.getMessage());
      excp = null;
      if (message.isSend()) {
        isFail = true;
        excp = checkAsyncRetryCount(message, targetGid, retryCount);
      }

      String errMsg = ErrorMessage.getMessage(ex.getErrorCode(), eInfo, ex.getParams());
      TargetException targetEx = new TargetException(ex.getErrorCode(),
          errMsg == null ? errMsg : errMsg.trim(), ex.getCause());
      message.setErrMessage(_targetParser.getErrorMessage(targetEx));
      message.setException(ex);

      // rethrow unless the retry limit was reached
      if (message.isSend() && excp == null) {
        throw ex;
      }
    } catch (Exception ex) {
      DefaultLogger.logE(ex, "Exception Try : " + ex.getMessage());
      excp = null;
      if (message.isSend()) {
        isFail = true;
        excp = checkAsyncRetryCount(message, targetGid, retryCount);
      }

      // A plain Exception gets its error body from the parser directly and is stored wrapped in an
      // ISMException with code ONL_TARGET_COMMON.
      message.setErrMessage(_targetParser.getErrorMessage(ex));
      message.setException(new ISMException(ErrorCode.ONL_TARGET_COMMON, ex.getMessage(), ex));

      // rethrow unless the retry limit was reached
      if (message.isSend() && excp == null) {
        throw ex;
      }
    } catch (Throwable ex) {
      DefaultLogger.logE(ex, "Throwable Try : " + ex.getMessage());
      excp = null;
      if (message.isSend()) {
        isFail = true;
        excp = checkAsyncRetryCount(message, targetGid, retryCount);
      }

      message.setErrMessage(_targetParser.getErrorMessage(ex));
      // Code -1 marks errors that are not exceptions, and the rethrown ISMException is built from
      // the formatted text alone, without the original Throwable.
      message.setException(new ISMException(-1, ex.getMessage(), ex));

      // rethrow unless the retry limit was reached
      if (message.isSend() && excp == null) {
        throw new ISMException(-1, ErrorMessage.getMessage(
            -1, eInfo, ex.getMessage()));
      }
    } finally {
      // Outcome entries here are written only for messages with isSend set; other messages were
      // logged before the send or by the response checks.
      if (isProcLog) {
        if (message.isSend()) {

          String bizCode = "";

          long logEndTime = System.currentTimeMillis();

          // The business error code is read only for returned messages, and only from an IParser2
          // parser that has been loaded.
          if (index == 0 && _targetParser != null) {
            if (_targetParser instanceof IParser2) {
              bizCode = ((IParser2) _targetParser).getBizErrorCode(message);
            }
          }

          // On failure the E entry is written once. When a timeout or retry-limit exception
          // exists, a second entry follows that carries that exception as the message's error.
          if (isFail) {
            String errCode = "E02";
            if (index == 0) {
              errCode = "E04";
            }
            _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                message.getGid(), brokerCode, ruleId, time, logEndTime, errCode, sysIdx,
                targetSysId, message.getMessage(), message.getE(), targetIndex,
                bizCode, eInfo);
            if (excp != null) {
              message.setErrMessage(_targetParser.getErrorMessage(excp));
              message.setException(excp);
              _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                  message.getGid(), brokerCode, ruleId, time, logEndTime, errCode, sysIdx,
                  targetSysId, message.getMessage(), message.getE(),
                  targetIndex, bizCode, eInfo);
            }
          } else {
            String errCode = "S02";
            if (index == 0) {
              errCode = "S04";
            }
            // A first-pass message already logged S02 or S04 before sending, so only retried
            // messages log success here.
            if (!baseMsg) {
              _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
                  message.getGid(), brokerCode, ruleId, time, logEndTime, errCode, sysIdx,
                  targetSysId, message.getMessage(), message.getE(),
                  targetIndex, bizCode, eInfo);
            }
          }
        }
      }
    }
    // send EAI errors of a returned message back to the source system
    if (index != 0 && (message != null && !message.isSend()) && message.isEAIError()) {
      // Reached only when no exception escaped above. The parser's node index is passed on to the
      // router request, and an R03 entry records the return.
      if (_targetParser != null) {
        String bizCode = "";

        if (_targetParser instanceof IParser2) {
          bizCode = ((IParser2) _targetParser).getBizErrorCode(message);
        }

        requestToSource(message, _targetParser.getNodeIndex(message));
        if (isProcLog) {
          _logAgent.send(message.getIntegrationServiceId(), isMsgLog, isProcLog,
              message.getGid(), brokerCode, ruleId, time, System.currentTimeMillis(),
              "R03", index, targetSysId, message
                  .getMessage(), message.getE(), targetIndex, bizCode, eInfo);
        }
      }
    }

    // Clears this message's retry counter; the early returns above skip this line.
    retryGuard.removeCounter(targetGid);

    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
      DefaultLogger.logN("[" + message.getGid() + "] ASync Action Time : "
          + (System.currentTimeMillis() - time));
    }

    // The caller receives the whole message serialized by Utility.getBytes, including any error
    // stored in it.
    return Utility.getBytes(message);
  }

  /**
   * Returns null when the timeout is 0 or less, or when the guard accepts the message's start
   * time. Otherwise it notifies the optional retry agent, removes the counter, stores the error in
   * the message and returns the guard's exception. A failure to load or call the agent is only
   * logged.
   */
  private ISMException checkAsyncRetryTimeout(Message message, String targetGid, int asyncRetryTimeOut) {

    ISMException excp = null;

    if (asyncRetryTimeOut > 0) {
      AsyncRetryGuard retryGuard = AsyncRetryGuard.getInstance();
      try {
        retryGuard.checkTimeout(message.getStartTime(), asyncRetryTimeOut);
      } catch (ISMException ex) {
        excp = ex;
        DefaultLogger.logE(ex, ex.getMessage());
        try {
          // Read on each expiry, and a new agent instance is created for each notification; a
          // missing or blank name skips notification.
          String retryHandlerName = Common.getProperty("online.async.agentName");
          if (retryHandlerName != null && retryHandlerName.trim().length() != 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger.logV("[" + message.getGid()
                  + "] async retry agent name : " + retryHandlerName);
            }
            IAsyncRetryAgent handler = (IAsyncRetryAgent) ISMClassLoader
                .newInstance(retryHandlerName);
            handler.handleAsyncMessage(message);
          } else {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger
                  .logV("["
                      + message.getGid()
                      + "] AsyncRetryAgent class is not defined.[online.async.agentName] skip..");
            }
          }
        } catch (Exception ex1) {
          DefaultLogger.logE(ex1, "async retry notification fail.");
        }
        retryGuard.removeCounter(targetGid);
        message.setErrMessage(_targetParser.getErrorMessage(ex));
        message.setException(ex);
      }
    }
    return excp;
  }

  /**
   * Unlike checkAsyncRetryTimeout, it leaves the message's error alone; action's finally block
   * stores the returned exception when process logging is on. A retryCount of 0 or less skips the
   * guard and returns null, so action then rethrows every failure.
   */
  private ISMException checkAsyncRetryCount(Message message, String targetGid, int retryCount) {

    AsyncRetryGuard retryGuard = AsyncRetryGuard.getInstance();
    ISMException excp = null;

    if (retryCount > 0) {
      try {
        retryGuard.checkRetryCount(targetGid, retryCount);
      } catch (ISMException ex) {
        excp = ex;
        DefaultLogger.logE(ex, ex.getMessage());
        try {
          // Same agent lookup as in checkAsyncRetryTimeout: a missing or blank name skips
          // notification, and any failure here is logged without stopping the counter removal
          // below.
          String retryHandlerName = Common.getProperty("online.async.agentName");
          if (retryHandlerName != null && retryHandlerName.trim().length() != 0) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger.logV("[" + message.getGid()
                  + "] Async retry agent name : " + retryHandlerName);
            }
            IAsyncRetryAgent handler = (IAsyncRetryAgent) ISMClassLoader
                .newInstance(retryHandlerName);
            handler.handleAsyncMessage(message);
          } else {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
              DefaultLogger
                  .logV("["
                      + message.getGid()
                      + "] AsyncRetryAgent class is not defined.[online.async.agentName] skip..");
            }
          }
        } catch (Exception ex1) {
          DefaultLogger.logE(ex1, "async retry notification fail.");
        }
        retryGuard.removeCounter(targetGid);
      }
    }

    return excp;
  }

  /**
   * Sends the serialized message to the source side through the router. Routing failures are only
   * logged, so action continues the same way whether or not delivery succeeded.
   */
  private void requestToSource(Message message, int index) {

    try {

      // Loaded once per instance, using the message's proc name and the _obj of the call that
      // created it.
      if (_router == null) {
        _router = OnlineUtil.loadRouter();
        _router.loadDomain(message.getProcName(), _obj);
      }

      byte[] data = Utility.getBytes(message);
      String targetChannelName = null;

      // The channel is SRC_ plus the service's first system id, or plus that system's online
      // source proxy system when one is set and non-empty; for example, first system A with proxy
      // P routes to SRC_P.
      targetChannelName = _iSvc.getSystemIds()[0];
      AppSystem system = null;
      try {
        system = _rMgr.getAppSystem(targetChannelName);
      } catch (RuleInterfaceException ex) {
        // keep the first system id of the service
      }

      if (system != null) {
        String proxySystem = system.getOnlineSourceProxySystem();
        if (proxySystem != null && proxySystem.length() > 0) {
          targetChannelName = proxySystem;
        }
      }

      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("[" + message.getGid()
            + "] requestToSource : " + targetChannelName);
      }
      _router.request(message.getIntegrationServiceId(), data, "SRC_"
          + targetChannelName, 100, false, 0,
          index, false, true);
    } catch (RouteException ex) {
      DefaultLogger.logE(ex, ex.getMessage());
    }
  }

  /**
   * Callers always get a TargetException with code ONL_TARGET_COMMON and the parameter "not
   * supported".
   */
  @Override
  public void asyncRetry(String brokerCode, byte[] msg) throws TargetException {
    // retry is not supported for async targets
    throw new TargetException(ErrorCode.ONL_TARGET_COMMON, ExUtil
        .params("not supported"));
  }

}
