/*
 * Gives each new field definition a generated ID from a sequence shared by every instance. The
 * sequence is kept in the static lastSeq and initialized fields and advanced through
 * IdGenerator.nextId. The first construction reads the highest number from FIELD_H, using the
 * query dialect for ModelBase.dbType; later ones count up in memory.
 */
package com.galtetia.excel.model;

import com.galtetia.excel.loader.IdGenerator;
import com.galtetia.excel.loader.SequenceParams;

/**
 * 필드 정보 저장을 위한 클래스
 */
public final class FieldDefinition extends ModelBase {

    private static int lastSeq = 0;

    private static boolean initialized = false;

    /**
     * 필드명
     */
    public String fieldId;

    public String generatedId;

    /**
     * 생성된 필드 ID
     */
    public String description = "";

    /**
     * 필드 설명
     */
    public String fieldName;

    /**
     * 필드 타입
     */
    public String fieldType;

    /**
     * 필드 형식
     */
    public String fieldFormat;

    /**
     * 기본값
     */
    public String defaultValue;

    /**
     * 비고
     */
    public String remark = "";

    public FieldDefinition(String section) throws Exception {
        SequenceParams params = new SequenceParams();

        // DB 종류에 따라 최대 시퀀스 조회 쿼리를 고른다.
        if (ModelBase.dbType == 0) {
            params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.FIELDID,5,10))) AS MAX_SEQ FROM FIELD_H A";
        } else if (ModelBase.dbType == 9) {
            params.maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.FIELDID,5,10))) AS MAX_SEQ FROM FIELD_H A";
        } else if (ModelBase.dbType == 6) {
            params.maxQuery = "SELECT MAX(CAST(SUBSTR(A.FIELDID,5,10) as decimal)) AS MAX_SEQ FROM FIELD_H A";
        } else if (ModelBase.dbType == 3) {
            params.maxQuery = "SELECT MAX(CONVERT(numeric, SUBSTRING(A.FIELDID,5,10))) AS MAX_SEQ FROM FIELD_H A";
         } else if (ModelBase.dbType == 10) {
             params.maxQuery = "SELECT MAX(DECIMAL(SUBSTR(A.FIELDID,5,8) )) AS MAX_SEQ FROM FIELD_H A";    	 
         }

        params.current = FieldDefinition.lastSeq;
        params.prefix = "F";
        params.middle = section;
        params.suffix = "FD";
        params.loaded = FieldDefinition.initialized;
        params.width = 6;

        // The ID is F, then the section text, then FD, then a six-digit padded number. Section X
        // after a maximum of 41 gives FXFD000042, which is stored in description.
        this.description = IdGenerator.nextId(params);

        // Writing params back keeps the class-wide counter in step for the next construction.
        FieldDefinition.lastSeq = params.current;
        FieldDefinition.initialized = params.loaded;
    }
}
