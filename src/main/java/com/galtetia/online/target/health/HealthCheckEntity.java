package com.galtetia.online.target.health;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.rule.entity.AppSystem;

/**
 * 모니터링 정보 Class
 * 
 */
public class HealthCheckEntity {
  
  private String _systemID;
  private String _procName;
  protected HealthCheckInfo[] _hInfos = null;
  /**
   * Shared by every entity and created once on first use, so the property read by whichever entity
   * comes first decides the linker class.
   */
  private static IHealthCheckLinker _linker = null;
  
  /**
   * HealthCheckEntity 생성자
   * @param id
   * @param name
   * @throws HealthCheckException
   */
  public HealthCheckEntity(String id, String name) throws HealthCheckException {
    _systemID = id;
    _procName = name;
    _hInfos = getHealthInfo();
  }
  
  /**
   * HealthCheckEntity 생성자
   * @param sys AppSystem Object
   * @param name String,
   */
  public HealthCheckEntity(AppSystem sys, String name) {
    _systemID = sys.getId();
    _procName = name;
    _hInfos = new HealthCheckInfo[sys.getAppInfos().length];
    for(int i=0; i < _hInfos.length; i++) {
      _hInfos[i] = new HealthCheckInfo(sys.getAppInfos()[i]);
      // 1: 정상 상태로 초기화
      _hInfos[i].setStatus(1);
    }
  }
  
  /**
   * SystemID를 조회한다.
   * @return systemID String
   */
  public String getSystemID() {
    return _systemID;
  }
  
  /**
   * HealthCheckInfo를 조회한다.
   * @return HealthCheckInfo[]
   */
  public HealthCheckInfo[] getHealthCheckInfo() {
    return _hInfos;
  }
  
  /**
   * HealthCheckInfo를 조회한다.
   * @return HealthCheckInfo[]
   * @throws HealthCheckException
   */
  private HealthCheckInfo[] getHealthInfo() throws HealthCheckException {
    if(_linker == null) setLinker();
    HealthCheckInfo[] hChkInfos = _linker.getHealthInfo(_systemID, _procName);
    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
      DefaultLogger.logN("load HealthInfo for SystemID:"+ _systemID +" - " + hChkInfos.length);
    }
    return hChkInfos;
  }
  
  private void setLinker() throws HealthCheckException {
    if(_linker == null)  {
      String linkerclass = null;
      // A null procName selects the model linker, otherwise the target linker.
      if(_procName == null) 
        linkerclass = Common.getProperty("online.health.linker.model");
      else
        linkerclass = Common.getProperty("online.health.linker.target");
      
      try {
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
          DefaultLogger.logN("Linker :" + linkerclass );
        }
      
        _linker = (IHealthCheckLinker)ISMClassLoader.newInstance(linkerclass);
      } catch(ISMException e) {
        // Rewrapped so callers see only HealthCheckException, keeping code and params.
        throw new HealthCheckException(e.getErrorCode(), e.getParams(), e);
      }
    }
  }
  
  /**
   * HealthCheckInfo를 설정한다.
   * @param index int 인덱스
   * @param status int HealthCheckInfo Status
   * @param name String procName
   * @param mode boolean mode
   * @throws HealthCheckException HealthCheckException
   */
  public void setHealthInfo(int index, int status, String name, boolean mode) throws HealthCheckException {
    if(mode)  {
      updateHealthInfo(index, status);
      
      broadcast(index, status, name);
    }
    else {
      if(_procName != null && !_procName.equals(name)) {
        updateHealthInfo(index, status);
      }
    }
  }
  
  /**
   * HealthCheckInfo의 상태를 변경한다.
   * @param index int 인덱스
   * @param status int HealthCheckInfo Status
   * @throws HealthCheckException HealthCheckException
   */
  private void updateHealthInfo(int index, int status) throws HealthCheckException {
    // An index past the array may mean servers were added, so reload once before failing with
    // 1032.
    if(index >= _hInfos.length) 
      _hInfos = getHealthInfo();
    
    if(index >= _hInfos.length) {
      String[] params = new String[2];
      params[0] = Integer.toString(index);
      params[1] = Integer.toString(_hInfos.length);
      throw new HealthCheckException(ErrorCode.ONL_HC_INDEX_OUT_OF_BOUNDS, params);
    }
      _hInfos[index].setStatus(status);
    
  }
  
  /**
   * 변경된 상태를 Linker를 통해 전달한다.
   * @param index int 인덱스
   * @param status int HealthCheckInfo Status
   * @param name String procName
   * @throws HealthCheckException 
   */
  private void broadcast(int index, int status, String name) throws HealthCheckException {
    if(_linker == null) setLinker();
    _linker.setHealthInfo(_systemID, index, status, name);
    
  }
  
  /**
   * HealthCheckEntity 정보를 문자열로 표시한다.
   * @return HealthCheckEntity 정보
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("ID : ").append(_systemID).append("\n");
    buffer.append("count : ").append(_hInfos.length).append("\n");
    
    for(int i=0; i < _hInfos.length; i++) {
      if(_hInfos[i] != null) {
        if(_hInfos[i].getApplicationInfo() != null) {
          buffer.append(i).append(":").append(_hInfos[i].getApplicationInfo().getSvrId());
          buffer.append(":").append(_hInfos[i].getApplicationInfo().getAppId());
          buffer.append(" Status : ").append(_hInfos[i].getStatus()).append("\n");
        }
        else
          buffer.append(i).append(": ApplicationInfo is null Status : ").append(_hInfos[i].getStatus()).append("\n");
      }
      else
        buffer.append(i).append("is null\n");
    }
    
    return buffer.toString();
  }
}
