package com.galtetia.online.target.health;

import com.galtetia.health.HealthCheckInfo;
import com.galtetia.online.target.exception.HealthCheckException;

/**
 * Health Checker Link Interface Class
 * 
 */
public interface IHealthCheckLinker {

  /**
   * HealthinCheck 상태 정보를 조회한다. 
   * @param id 시스템 ID
   * @param name Process Name
   * @return HealthCheckInfo 정보
   * @throws HealthCheckException HealthCheck 상태정보 조회 실패 시 발생 
   */
  public HealthCheckInfo[] getHealthInfo(String id, String name) throws HealthCheckException;
  
  /**
   * Health Check 정보를 Interface를 통해 변경 요청한다.
   * @param id 시스템ID
   * @param index 인덱스번호
   * @param status 상태
   * @param name 프로세스 명 
   * @throws HealthCheckException HealthCheck 정보 변경 실패 시 발생 
   */
  public void setHealthInfo(String id, int index, int status, String name) throws HealthCheckException;
}
