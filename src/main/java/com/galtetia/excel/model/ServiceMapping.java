/*
 * Holds a service mapping and draws its SMAP-prefixed ID from a counter shared by all instances in
 * the static lastSeq and initialized fields. The constructor copies that state into a
 * SequenceParams, lets IdGenerator.nextId advance it, and copies it back. The first construction
 * queries SERVICEMAPPINGRULE_H for its highest number. Mapped fields build up in a comma-separated
 * string.
 */
package com.galtetia.excel.model;

import com.galtetia.excel.loader.IdGenerator;
import com.galtetia.excel.loader.SequenceParams;

/**
 * 서비스 데이터 매핑 정보 클래스
 */
public final class ServiceMapping extends ModelBase {

	  private static int lastSeq = 0;

	  private static boolean initialized = false;
	
  /**
   * 매핑명
   */
  public String ruleName;

  private String fields = "";
  
  /**
   * 생성된 매핑ID
   */
  public String generatedId = "";
  
  /**
   * The first value, or one added while fields is null or empty, replaces it; later values are
   * appended after a comma, so a then b gives a,b.
   */
  public final void addField(String value) {
	  if (this.fields == null || this.fields.length() == 0) {
		  this.fields = value;
	  } else {
		  this.fields += ("," + value);
	  }
  }

  /**
   * 원본그룹
   */
  public String sourceService;
  /**
   * 원본 서비스명
   */
  public String sourceServiceName = "";

  /**
   * 대상그룹
   */
  public String targetService;

  /**
   * 매핑설명
   */
  public String mappingDesc = "";
  
  public ServiceMapping() throws Exception {
	  
	  SequenceParams params = new SequenceParams();

      // DB 종류에 따라 최대 시퀀스 조회 쿼리를 고른다.
      if (ModelBase.dbType == 0) {
    	  params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.MAPPINGID,5,10))) AS MAX_SEQ FROM SERVICEMAPPINGRULE_H A";
      } else if (ModelBase.dbType == 9) {
    	  params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.MAPPINGID,5,10))) AS MAX_SEQ FROM SERVICEMAPPINGRULE_H A";
      } else if (ModelBase.dbType == 6) {
          params.maxQuery = "SELECT MAX(CAST(SUBSTR(A.MAPPINGID,5,10) as decimal)) AS MAX_SEQ FROM SERVICEMAPPINGRULE_H A";    	  
      } else if (ModelBase.dbType == 3) {
          params.maxQuery = "SELECT MAX(CONVERT(numeric, SUBSTRING(A.MAPPINGID,5,10))) AS MAX_SEQ FROM SERVICEMAPPINGRULE_H A";
        } else if (ModelBase.dbType == 10) {
          params.maxQuery = "SELECT MAX(DECIMAL(SUBSTR(A.MAPPINGID,5,10) )) AS MAX_SEQ FROM SERVICEMAPPINGRULE_H A";
        }

        params.current = ServiceMapping.lastSeq;
        params.prefix = "SMAP";
        params.middle = "";
        params.suffix = "";
        params.loaded = ServiceMapping.initialized;
        params.width = 6;

        // Width 6 after a stored maximum of 7 gives SMAP000008.
        this.generatedId = IdGenerator.nextId(params);

        ServiceMapping.lastSeq = params.current;
        ServiceMapping.initialized = params.loaded;
  }
}
