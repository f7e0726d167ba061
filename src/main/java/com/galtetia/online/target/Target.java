/*
 * Base for target handlers that forward a Message to a connector on behalf of one project. The
 * constructor picks the rule cache manager and records the project name for error reporting.
 * Subclasses supply action, asyncRetry and sendToConnector, while the shared helpers load the log
 * agent and parser, choose one application instance through the health-check table, reject blocked
 * services and start health-check threads. healthAction either starts such a thread or sends the
 * health message through sendToConnector with a configured timeout.
 */
package com.galtetia.online.target;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.message.parser.ParserLoader;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.OnlineUtil;
import com.galtetia.online.log.LogAgent;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.health.IHealthCheckThread;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.rule.cache.DatabaseRuleCacheManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.serviceblock.ServiceBlocker;
import com.galtetia.rule.serviceblock.exception.ServiceBlockedException;

import java.util.Hashtable;

public abstract class Target {
  /**
   * Read once when the class loads; it is the last fallback in loadTgtParser.
   */
  private static final String GLOBAL_PARSER = Common.getProperty("online.parser.class");
  protected IParser _targetParser = null;
  protected LogAgent _logAgent = null;
  protected int _targetTimeOut = 0;
  protected RuleCacheManager _rMgr = null;
  protected Service _targetService = null;

  protected Hashtable eInfo = new Hashtable();

  protected ServiceTemplete _svcTemp = null;
  protected IntegrationService _iSvc = null;
  protected String _projectName = null;

  protected Target(String projectName) throws RuleInterfaceException {
    if (_rMgr == null) {
      // The property defaults to N, so only an explicit Y selects the database-backed manager.
      if (System.getProperty("RULEDIRECT", "N").equals("Y"))
        _rMgr = DatabaseRuleCacheManager.create(projectName);
      else
        _rMgr = RuleCacheManager.getInstance(projectName);
    }
    _projectName = projectName;
    // errorInfoSet ignores a null or blank name, so nothing is recorded then.
    errorInfoSet(ErrorMessage.TYPE_PROJ_NAME, projectName);
  }

  public abstract byte[] action(Object aProject, byte[] aRequest, String key) throws Exception;

  public abstract void asyncRetry(String key, byte[] aRequest) throws TargetException;

  protected abstract Message sendToConnector(Message aMessage, ApplicationInfo aAppInfo, Object aProject) throws TargetException;

  protected Message unpackMessage(byte[] aRawMessage) {
    return (Message) Utility.getObject(aRawMessage);
  }

  public Message healthAction(Object aProject, HealthCheckRequest aRequest) {
    Message aMsg = new Message(aRequest.getMessage(), _projectName);

    // The project name STARTHEALTH acts as a marker: a health-check thread is started instead of
    // sending, and the unsent message is returned even if the start fails.
    if (aRequest.getProjectName() != null && aRequest.getProjectName().equals("STARTHEALTH")) {
      try {
        startHealthCheckThread(aRequest.getTargetSystemId(), aRequest.getIndex(), aProject);
      } catch (Exception _e) {
        DefaultLogger.logE(_e, "Fail to start health check thread " + aRequest.getTargetSystemId() + ":" + aRequest.getIndex());
      }

      return aMsg;
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("HealthCheck Message : " + OnlineUtil.trimToMaxString(aRequest.getMessage()));

    // Default TimeOut Setting
    int defaultTimeOut = Common.getPropertyInt("online.project.targetTimeOut");
    int localTimeOut = Common.getPropertyInt("online.project." + _projectName + ".targetTimeOut");
    // A negative project value falls back to the global one, and 5 is used if that is negative
    // too; e.g. local -1 and global 3 gives 3, so the message timeout becomes 8.
    _targetTimeOut = localTimeOut >= 0 ? localTimeOut : defaultTimeOut;

    if (_targetTimeOut < 0) _targetTimeOut = 5;

    aMsg.setTimeout(5 + _targetTimeOut);

    Message aRtv = null;
    try {
      // A TargetException from the send is only logged, so the caller receives null.
      aRtv = sendToConnector(aMsg, aRequest.getApplicationInfo(), aProject);
    } catch (TargetException _e) {
      DefaultLogger.logE(_e, "fail send to Connector in healthAction");
    }

    return aRtv;
  }

  protected void initLogAgent() throws ISMException {
    // The agent is built once per Target; later calls keep the first one.
    if (_logAgent == null) {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("LOGAGENT {}", Common.getProperty("online.log.class"));
      // The class named by online.log.class is created by reflection and must implement LogAgent,
      // or the cast fails.
      _logAgent = (LogAgent) ISMClassLoader.newInstance(Common.getProperty("online.log.class"));
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN(_logAgent.getClass().getName());
      _logAgent.setModelInfo(_projectName.trim());

    }
  }

  protected void loadTgtParser(String aParserClass) throws ISMException {
    // process parser class 지정
    // 1. parser class를 지정 받으면 이 값을 채택한다.
    // 2. system property ism.target.process 또는 ism.process 가 존재하면 해당 process의 local parser 프로퍼티에서
    // parser class를 찾는다.
    // 3. 1,2 순서로 지정되지 않으면 global parser의 parser를 채택한다.

    if (aParserClass == null || aParserClass.trim().length() <= 0) {
      String procId = System.getProperty("ism.target.process");
      // ism.process is consulted only when ism.target.process is unset or blank; if that process
      // has no local parser property, GLOBAL_PARSER is used directly.
      if (procId != null && procId.trim().length() != 0) {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
          DefaultLogger.logN("Load process parser for ism.target.process - {}", procId);
        aParserClass = Common.getProperty(Common.getLocalParser(procId));
      } else {
        procId = System.getProperty("ism.process");
        if (procId != null && procId.trim().length() != 0) {
          if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("load process parser for ism.process - {}", procId);
          aParserClass = Common.getProperty(Common.getLocalParser(procId));
        }
      }
    }

    if (aParserClass == null || aParserClass.trim().length() <= 0) aParserClass = GLOBAL_PARSER;
    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
      DefaultLogger.logV("load process parser : " + GLOBAL_PARSER);
    // startHealthCheckThread hands _targetParser to each new thread, so those threads get null
    // unless this ran first.
    _targetParser = ParserLoader.getParser(aParserClass);
  }

  /**
   * Stores val under key inf, replacing any earlier value; a null or blank val is ignored and
   * leaves an existing entry untouched.
   */
  protected void errorInfoSet(String inf, String val) {
    if (val != null && val.trim().length() > 0) {
      // Guards against eInfo having been set to null.
      if (eInfo == null) eInfo = new Hashtable();
      if (eInfo.get(inf) != null) eInfo.remove(inf);
      eInfo.put(inf, val);
    }
  }

  protected ApplicationInfo getTarget(AppSystem anAppSystem, Message aMessage, boolean isMethod) throws HealthCheckException {
    ApplicationInfo retApp = null;

    // With several instances, the health-check table picks one from the message index and method
    // and the system's load-balance type; a single instance is used without any health check, and
    // an empty array fails with an index error.
    if (anAppSystem.getAppInfos().length > 1) {
      int index = aMessage.getIndex();
      int method = aMessage.getMethod();
      int loadBalanceType = anAppSystem.getLoadBalanceType();

      HealthCheckInfo hci = TargetHealthCheckTable.getHealthCheckResult(anAppSystem.getId(), index, method, loadBalanceType, isMethod, _projectName);
      // No health result means no usable instance, reported as ONL_HC_NO_HEALTHINFO.
      if (hci == null) {
        throw new HealthCheckException(ErrorCode.ONL_HC_NO_HEALTHINFO);
      }
      retApp = hci.getApplicationInfo();
    } else
      retApp = anAppSystem.getAppInfos()[0];

    return retApp;
  }

  protected void serviceBlocking(ServiceEntity se) throws ServiceBlockedException {
    // Blocking is checked by service id against this project's rule cache.
    if (ServiceBlocker.isBlocked(se.getServiceId(), _rMgr)) {
      throw new ServiceBlockedException(ErrorCode.ONL_SB_BLOCKING);
    }
  }

  protected void startHealthCheckThread(String targetSystemId, int index, Object project) throws HealthCheckException {
    // The thread class comes from online.health.threadclass and must implement IHealthCheckThread.
    String className = Common.getProperty("online.health.threadclass");
    try {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("HealthCheckThread class : " + className);
      IHealthCheckThread ht = (IHealthCheckThread) ISMClassLoader.newInstance(className);
      ht.set(targetSystemId, index, _projectName, _targetParser);
      ht.start();
    } catch (ISMException e)
    {
      // Loader failures are rethrown as HealthCheckException, keeping the error code, params and
      // cause.
      throw new HealthCheckException(e.getErrorCode(), e.getParams(), e);
    }
  }
}
