/*
 * Assigns each new field group the next FFGP-prefixed ID, using a counter shared by all instances
 * in the static lastSeq and initialized fields. The constructor copies that state into a
 * SequenceParams, lets IdGenerator.nextId advance it, and copies it back. The first construction
 * queries FIELDGROUP_H for its maximum.
 */
package com.galtetia.excel.model;

import com.galtetia.excel.loader.IdGenerator;
import com.galtetia.excel.loader.SequenceParams;

/**
 * 필드 그룹 저장을 위한 클래스
 */
public final class FieldGroup2 extends ModelBase {

	  private static int lastSeq = 0;

	  private static String prefix = "FFGP";

	  private static boolean initialized = false;
	
  public String generatedId;

  /**
   * 생성된 필드 그룹 ID
   */
  public String groupId;

  /**
   * 그룹명
   */
  public String groupName;

  /**
   * 설명
   */
  public String description;
  
  public FieldGroup2() throws Exception {
	  
	  SequenceParams params = new SequenceParams();
	  
      // DB 종류에 따라 최대 시퀀스 조회 쿼리를 고른다.
      if (ModelBase.dbType == 0) {
    	  params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.FIELDGROUPID,5,10))) AS MAX_SEQ FROM FIELDGROUP_H A";
      } else if (ModelBase.dbType == 9) {
    	  params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.FIELDGROUPID,5,10))) AS MAX_SEQ FROM FIELDGROUP_H A";
      } else if (ModelBase.dbType == 6) {
    	  params.maxQuery = "SELECT MAX(CAST(SUBSTR(A.FIELDGROUPID,5,10) as decimal)) AS MAX_SEQ FROM FIELDGROUP_H A";
      } else if (ModelBase.dbType == 3) {
    	  params.maxQuery = "SELECT MAX(CONVERT(numeric, SUBSTRING(A.FIELDGROUPID,5,10))) AS MAX_SEQ FROM FIELDGROUP_H A";    	
      } else if (ModelBase.dbType == 10) {
          params.maxQuery = "SELECT MAX(DECIMAL(SUBSTR(A.FIELDGROUPID,5,8) )) AS MAX_SEQ FROM FIELDGROUP_H A";    	 
      }

      // This is zero, with initialized false, on first use; after that it holds the value from the
      // previous construction.
      params.current = FieldGroup2.lastSeq;
      
      params.prefix = FieldGroup2.prefix;
      params.middle = "";
      params.suffix = "";
      
      params.loaded = FieldGroup2.initialized;
      params.width = 6;
      
      // Width 6 after a stored maximum of 9 gives FFGP000010, kept in groupId.
      this.groupId = IdGenerator.nextId(params);

      FieldGroup2.lastSeq = params.current;
      FieldGroup2.initialized = params.loaded;
  }
}
