package com.galtetia.online.target.health;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.Hashtable;

/**
 * HealthCheck 정보해시 Table
 * 
 *
 */
public class TargetHealthCheckTable {
  private static RuleCacheManager rMgr = null;
  /**
   * Static map from system ID to entity; all access goes through synchronized static methods.
   */
  private static Hashtable hTable = new Hashtable();
  
  /**
   * 목표서버의 상태정보를 해시맵 가져온다. 
   * 
   * @param systemID String
   * @param index int
   * @param method int
   * @param ruleMethod int
   * @param routing boolean
   * @param procName String
   * @return HealthCheckInfo
   * @throws HealthCheckException HealthCheckException
   */
  public static synchronized HealthCheckInfo getHealthCheckResult(
      String systemID, 
      int index, 
      int method, 
      int ruleMethod, 
      boolean routing,
      String procName
    ) throws HealthCheckException 
  {
    TargetHealthCheckEntity hEntity = null;
    hEntity = (TargetHealthCheckEntity)hTable.get(systemID);
    if(hEntity == null) {
      try {
        hEntity = new TargetHealthCheckEntity(systemID, procName);
        hTable.put(systemID, hEntity);
      } catch(HealthCheckException e) {
        // If the linker load fails, a temporary entity is built from the rule cache; it is not
        // stored, so the next call tries the linker again. If the rule cache also fails, the
        // original exception is thrown.
        HealthCheckException ex = e;
        DefaultLogger.logE(ex, "HealthCheck error. ");
        DefaultLogger.logE("Create and use temporary healthcheck info!!!");
        
        try {
          // The cache manager is taken once with the first caller's procName.
          if(rMgr == null) rMgr = RuleCacheManager.getInstance(procName);
          
          AppSystem sys = rMgr.getAppSystem(systemID);
          hEntity = new TargetHealthCheckEntity(sys, procName);
        } catch(RuleInterfaceException e1) {
          throw ex;
        }
      }
    }
    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
      DefaultLogger.logN(hEntity.toString());
    
    return hEntity.getTargetApp(index, method, ruleMethod, routing);
  }
  
  /**
   * Get IndexedInfo for HealthChecKInfo
   * 
   * @param systemID String
   * @param index int
   * @return HealthCheckInfo
   */
  public static synchronized HealthCheckInfo getIndexedInfo(String systemID, int index) {
    TargetHealthCheckEntity hEntity = null;
    hEntity = (TargetHealthCheckEntity)hTable.get(systemID);
    if(hEntity == null) return null;

    return hEntity.getIndexedInfo(index);
  }
  /**
   * set HealthCheckInfo Status
   * 
   * @param systemID String
   * @param info ApplicationInfo
   * @param procName String
   * @throws HealthCheckException HealthCheckException
   */
  public static synchronized void setErrorStatus(String systemID, ApplicationInfo info, String procName) throws HealthCheckException {
    setStatus(systemID, info.getIndex(), procName, 0, true);
  }
  
  /**
   * set HealthCheckInfo Status
   * 
   * @param systemID String
   * @param index int
   * @param procName String
   * @param status int info Status
   * @param mode boolean information Mode
   * @throws HealthCheckException HealthCheckException
   */
  public static synchronized void setStatus(String systemID, int index, String procName, int status, boolean mode) throws HealthCheckException {
    TargetHealthCheckEntity hEntity = null;
    hEntity = (TargetHealthCheckEntity)hTable.get(systemID);
    if(hEntity != null) {
      hEntity.setHealthInfo(index, status, procName, mode);
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN(hEntity.toString());
    }
    else {
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("HealthCheckEntity is null "+ systemID);
    }
  }
  
  /**
   * Reset HealthCheckInfo
   * 
   * @param systemID String
   * @param procName String
   * @throws HealthCheckException
   */
  public static synchronized void resetHealth(String systemID, String procName) throws HealthCheckException {
    TargetHealthCheckEntity hEntity = null;
    hEntity = (TargetHealthCheckEntity)hTable.get(systemID);
    if(hEntity != null) 
      hTable.remove(systemID);
    
    hEntity = new TargetHealthCheckEntity(systemID, procName);
    hTable.put(systemID, hEntity);
    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
      DefaultLogger.logN(hEntity.toString());
  }
}
