/*
 * Keeps one HealthCheckEntity per system ID in a static table that every instance and static
 * method shares. loadHealthCheckInfo fills the table from the system list in the rule database,
 * getHealthCheckInfo creates an entry when one is missing, and reload replaces an entry.
 * updateHealthCheckInfo sets one server's status and pushes it out through the entity's linker.
 * Each entity is built with a null process name, so HealthCheckEntity chooses the
 * online.health.linker.model property when it creates its static linker.
 */
package com.galtetia.online.target.health;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.rule.loader.dao.system.AppSystemDAO;

import java.sql.SQLException;
import java.util.Hashtable;

/**
 * HealthCheckTable Class
 * 
 *
 */
public class HealthCheckTable {
  /**
   * Static, so entities loaded through any instance are visible to the static lookups; the keys
   * are system IDs.
   */
  private static Hashtable hTable = new Hashtable();
  private ConnectionManager2 dbManager = ConnectionManager2.getInstance();
  
  /**
   * HealthCheck를 위한 Table을 생성 및 관리하는 Class
   */
  public HealthCheckTable() {
  }
    
  /**
   * HealthCheckInfo를 HashTable에 Loading한다. 
   * @throws HealthCheckException HealthCheckException
   */
  public void loadHealthCheckInfo() throws HealthCheckException {
    String[] list = null;
    
    CommonDatabase db = null;
    try {
      db = dbManager.getConnection("rule.db.resource");
      
      list = (new AppSystemDAO(db)).getList();
    } catch(SQLException e) {
      throw new HealthCheckException(ErrorCode.ONL_HC_FAIL_TO_LOAD_HEALTHINFO, e);
    } catch(ISMException e) {
      throw new HealthCheckException(ErrorCode.ONL_HC_FAIL_TO_LOAD_HEALTHINFO, e);
    } finally {
      // Returns the connection whether the list query succeeded or threw.
      dbManager.freeConnection("rule.db.resource", db);
    }
    
    // A null list leaves the table as it was. If one entity's constructor throws, the loop stops,
    // and the systems already put stay loaded.
    if(list != null) {
      for(int i=0; i < list.length; i++) {
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
          DefaultLogger.logN("load HealthInfo SystemID:"+ list[i]);
        
        HealthCheckEntity hEntity = new HealthCheckEntity(list[i], null);
        hTable.put(list[i], hEntity);
      }
    }
  }
  
  /**
   * HashTable을 reload한다.
   * @param systemID String
   * @throws HealthCheckException HealthCheckException
   */
  public static void reload(String systemID) throws HealthCheckException {
    HealthCheckEntity oldHealth = null;
    oldHealth = (HealthCheckEntity)hTable.get(systemID);
    // put alone would replace the key. If building the new entity throws, the old entry is already
    // gone and nothing replaces it.
    if(oldHealth != null) 
      hTable.remove(systemID);
    
    HealthCheckEntity hEntity = new HealthCheckEntity(systemID, null);
    hTable.put(systemID, hEntity);
    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
      DefaultLogger.logN(hEntity.toString());
  }
  
  /**
   * HealthCheckInfo를 조회한다.
   * @param systemID String
   * @return HealthCheckInfo[]
   * @throws HealthCheckException
   */
  public static HealthCheckInfo[] getHealthCheckInfo(String systemID) throws HealthCheckException {
    // An unknown ID is loaded through the linker on first lookup and then cached.
    HealthCheckEntity hEntity = (HealthCheckEntity)hTable.get(systemID);
    if(hEntity == null) {
      hEntity = new HealthCheckEntity(systemID, null);
      hTable.put(systemID, hEntity);
    }
    
    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
      DefaultLogger.logN(hEntity.toString());
    
    return hEntity.getHealthCheckInfo(); 
  }
  
  /**
   * HealthCheck 정보를 변경한다.
   * @param systemID String
   * @param index int
   * @param procName String
   * @param status int
   * @throws HealthCheckException
   */
  public static void updateHealthCheckInfo(String systemID, int index, String procName, int status) throws HealthCheckException {
    HealthCheckEntity hEntity = (HealthCheckEntity)hTable.get(systemID);
    if(hEntity != null) {
      // With mode true, the local status is set first and then broadcast through the linker,
      // whatever procName is. An index past the array makes the entity reload its infos, and it
      // throws if the index is still out of range.
      hEntity.setHealthInfo(index, status, procName, true);
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN(hEntity.toString());
    } else {
      // Unlike getHealthCheckInfo, an unknown system is reported as an error rather than created.
      throw new HealthCheckException(ErrorCode.ONL_HC_NO_HEALTHENTITY);
    }
  }
}
