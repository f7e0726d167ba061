/*
 * Creates each service with the next ID from one sequence shared by every service type. The
 * sequence is kept in the static lastSeq and initialized fields and advanced by
 * IdGenerator.nextId. The first construction reads the highest number from SERVICE_H; later ones
 * count up in memory.
 */
package com.galtetia.excel.model;

import com.galtetia.excel.loader.ExcelUtil;
import com.galtetia.excel.loader.IdGenerator;
import com.galtetia.excel.loader.SequenceParams;

/**
 * 서비스 정보 저장 클래스
 */
public final class Service2 extends ModelBase {
	
	  private static int lastSeq = 0;

	  private static boolean initialized = false;
	
  /**
   * 서비스명
   */
  public String serviceName = "";

  public String generatedId = "";
  
  /**
   * 접두사
   */
  public String prefix;

  public String serviceType;
  
  /**
   * 생성된 서비스ID
   */
  public String serviceId = "";
  
  /**
   * 비고
   */
  public String remark = "";

  public String comment;
  /**
   * 삭제 여부 (Y/N)
   */
  public String deleteYn = "N";
  /**
   * 서비스 설명
   */
  public String description = "";
  
  public Service2(String serviceType) throws Exception {

	  SequenceParams params = new SequenceParams();
	  
      // DB 종류에 따라 최대 시퀀스 조회 쿼리를 고른다.
      if (ModelBase.dbType == 0) {
    	  params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.SERVICEID,6,10))) AS MAX_SEQ FROM SERVICE_H A";
      } else if (ModelBase.dbType == 9) {
    	  params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.SERVICEID,6,10))) AS MAX_SEQ FROM SERVICE_H A";   	  
      } else if (ModelBase.dbType == 6) {
    	  params.maxQuery = "SELECT MAX(CAST(SUBSTR(A.SERVICEID,6,10) as decimal)) AS MAX_SEQ FROM SERVICE_H A";
      } else if (ModelBase.dbType == 3) {
    	  params.maxQuery = "SELECT MAX(CONVERT(numeric, SUBSTRING(A.SERVICEID,6,10))) AS MAX_SEQ FROM SERVICE_H A";    	
  	  } else if (ModelBase.dbType == 10) {
  		  params.maxQuery = "SELECT MAX(DECIMAL(SUBSTR(A.SERVICEID,6,7))) AS MAX_SEQ FROM SERVICE_H A";  
      }

      params.current = Service2.lastSeq;
      
      params.prefix = "F";
      // Expects D, F or O; any other value throws here, before an ID is drawn, and leaves the
      // counter untouched.
      params.middle = ExcelUtil.serviceTypePrefix(serviceType);
      params.suffix = "S";
      
      params.loaded = Service2.initialized;
      params.width = 5;
      
      // For type D, F plus DBA plus S with five digits after a maximum of 41 gives FDBAS00042. The
      // query reads digits from position 6, right after that five-letter stem.
      this.serviceId = IdGenerator.nextId(params);

      Service2.lastSeq = params.current;
      Service2.initialized = params.loaded;
  }
}
