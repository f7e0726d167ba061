package com.galtetia.online.target.health;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.rule.entity.AppSystem;

/**
 * HealthCheck의 정보를 가지고 있는 Entity Class
 * 
 */
public class TargetHealthCheckEntity extends HealthCheckEntity {
  
  /**
   * One static lock shared by all entities for count changes.
   */
  private static String _sync = "";
  /**
   * Per-server call counters for load balancing, parallel to _hInfos.
   */
  private int[] _callCount;
  
  
  /**
   * HealthCheckEntity 생성자
   * 
   * @param systemID String
   * @param procName String
   * @throws HealthCheckException 
   */
  public TargetHealthCheckEntity(String systemID, String procName) throws HealthCheckException {
    super(systemID, procName);
    _callCount = new int[_hInfos.length];
  }
  
  /**
   * HealthCheckEntity 생성자
   * 
   * @param sys AppSystem 시스템 정보
   * @param procName String
   * @throws HealthCheckException 
   */
  public TargetHealthCheckEntity(AppSystem sys, String procName) throws HealthCheckException {
    super(sys, procName);
    _callCount = new int[_hInfos.length];
  }
  
  /**
   * 요청 index에 해당한 HealthCheckInfo를 조회
   * @param index int 인덱스
   * @return HealthCheckInfo
   */
  public HealthCheckInfo getIndexedInfo(int index) {
    if(index >= _hInfos.length) return null;
    
    return _hInfos[index];
  }
  
  /**
   * index에 있는 상태에 따라 대표 Target Server 정보를 조회한다.
   * 
   * @param index int 인덱스
   * @param callMethod int CallMethod
   * @param servercall int 서버콜
   * @param routing   boolean 라우팅 여부
   * @return HealthCheckInfo
   * @throws HealthCheckException HealthCheckException 
   */
  public HealthCheckInfo getTargetApp(int index, int callMethod, int servercall, boolean routing) 
    throws HealthCheckException 
  { 
    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
      DefaultLogger.logN("index ["+ index +"] method [" + callMethod + "] ruleMethod [" + servercall + "] use : " + routing  );
    }
    int master   = getMasterIndex();
    // A negative index falls back to the master; it stays negative when no master exists.
    if(index < 0) index = master;
    
    int method = callMethod;
    // 4: Rule에 정의된 호출 방식을 사용
    if(callMethod == 4)
      method = servercall;
    
    // 0: Load Balancing
    if(!routing) 
      method = 0;
    
    HealthCheckInfo hInfo = null;
    switch(method) {
    case 1 :
      // 지정 서버만 사용
      hInfo = getIndexedItem(index, false, -1);
      break;
    case 2 :
      // 지정 서버, 장애 시 백업 서버 사용
      hInfo = getIndexedItem(index, true, -1);
      break;
    case 3 :
      // 대표 서버, 장애 시 백업 서버 사용
      hInfo = getIndexedItem(master, true, -1);
      break;
    default :
      hInfo = getLoadBalancedItem(routing);
    }
    return  hInfo;
  }
  
  /**
   * 요청한 서버의 정보를 조회한다.
   * @param index int 인덱스
   * @param usingBackup boolean 요청된 서버에 요청백업 서버로 요청시 true
   * @param from int
   * @return HealthCheckInfo
   * @throws HealthCheckException HealthCheckException 
   */
  private HealthCheckInfo getIndexedItem(int index, boolean usingBackup, int from) throws HealthCheckException {
    boolean isRun = false;
    
    for(int hops = 0; ; hops++) {
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        DefaultLogger.logN("getIndexedItem started ");
      
      isRun = isRun();
      
      //모든 서버가 정상이 아니면 예외처리
      if(!isRun) throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
      
      // 첫번째 서버 정보를 조회
      if(index < 0) return  getFirstItem();
      
      // 인덱스가 범위를 벗어나면 예외처리
      if(index >= _hInfos.length) {
        String[] params = new String[2];
        params[0] = Integer.toString(index);
        params[1] = Integer.toString(_hInfos.length);
        throw new HealthCheckException(ErrorCode.ONL_HC_INDEX_OUT_OF_BOUNDS, params);
      }
      if(index == from || hops > _hInfos.length) throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
      
      // 요청한 서버를 상태 체크한다.
      HealthCheckInfo hCheckInfo = _hInfos[index];
      int status = hCheckInfo.getStatus();
      
      // 요청한 서버 상태에 따라 처리한다.
      switch(status) {
      case 1 :
        return hCheckInfo;
      case 4 :
        return hCheckInfo;
      case 0 :
      case 2 :
        // 백업 서버로 전환
        if(!usingBackup) throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
        if(from < 0) {
          from = index;
          index = hCheckInfo.getApplicationInfo().getBackupAppIndex();
        }
        else 
          index = hCheckInfo.getApplicationInfo().getBackupAppIndex();
        break;
      default :
        // 나머지 상태는 예외처리
        throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
      }
    }
    
  }
  
  /**
   * HealthCheckInfo에서 처리 가능한 첫번째 Set를 가져온다.
   * @return HealthCheckInfo
   * @throws HealthCheckException HealthCheckException
   */
  private HealthCheckInfo getFirstItem() throws HealthCheckException {
    HealthCheckInfo hInfo = null;
    for(int i=0; i < _hInfos.length; i++) {
      if(_hInfos[i].getStatus() == 1 
        || _hInfos[i].getStatus() == 4) {
        hInfo = _hInfos[i];
        break;
      }
    }
    if(hInfo == null) throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
    return hInfo;
  }
  
  /**
   * LoadBalancing 처리한다.
   * @param monitoring boolean Monitoring 필요에 따라 
   * @return HealthCheckInfo
   * @throws HealthCheckException HealthCheckException  
   */
  private HealthCheckInfo getLoadBalancedItem(boolean monitoring) throws HealthCheckException {
    int index = -1;
    
    boolean isRun = isRun();
    if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
      DefaultLogger.logV("getLoadBalancedItem started "+ isRun);
    
    if(monitoring && !isRun) throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
    
    int goal = 1000000;
    int totalCalls = 0;
    int weight = 0;
    if(_hInfos.length > 0 ) {
      // The array may have been reloaded to a new size; counts are kept for the common prefix.
      if(_callCount.length != _hInfos.length) {
        int[] _tmp = new int[_hInfos.length];
        if(_hInfos.length > _callCount.length) {
          System.arraycopy(_callCount, 0, _tmp, 0, _callCount.length);
        }
        else  {
          System.arraycopy(_callCount, 0, _tmp, 0, _hInfos.length);
        }
        _callCount = _tmp;
      }
      
      for(int i=0; i < _hInfos.length; i++) {
        int status = _hInfos[i].getStatus();
        // With monitoring off every server is a candidate regardless of status.
        if(!monitoring || status == 1 
          || status == 4) {
          // 서버 가중치
          int w = _hInfos[i].getApplicationInfo().getCallWeight();
          // 서버 호출로드율
          int o = _callCount[i]*10000/w;
          if(goal >= o) {
            goal = o;
            index = i;
          }
          totalCalls +=_callCount[i];
          weight += w;
        }
      }
      synchronized(_sync) {
        _callCount[index]++;
      }
    }
    else 
      throw new HealthCheckException(ErrorCode.ONL_HC_ALL_TROUBLE);
    
    // Counts are reset once total calls exceed ten times the total weight, e.g. weight 100 resets
    // after 1000 calls.
    if(totalCalls+1 > weight*10) clearCallCount();
    
    return _hInfos[index];
  }
  
  /**
   * 시스템을 구성하고 있는 서버들의 상태 정보가 정상여부를 판단
   * @return true 정상일 경우 
   *         false 비정상일 경우
   */
  private boolean isRun() {
    boolean isRun = false;
    for(int i=0; i < _hInfos.length; i++) {
      if(_hInfos[i].getStatus() == 1
        || _hInfos[i].getStatus() == 4) {
        isRun = true;
        break;
      }
    }
    return isRun;
  }
  
  /**
   * Clear ServerCall Count
   */
  private void clearCallCount() {
    synchronized(_sync) {
      for(int i=0; i < _callCount.length; i++)
        _callCount[i] = 0;
    }
  }
  
  /**
   * 대표 서버의 정보 인덱스 조회
   * @return index int 
   */
  private int getMasterIndex() {
    int index = -1;
    
    for(int i=0; i < _hInfos.length; i++) {
      if(_hInfos[i].getApplicationInfo().isMaster()) {
        index = _hInfos[i].getApplicationInfo().getIndex();
        break;
      }
    }
    return index;
  }
}
