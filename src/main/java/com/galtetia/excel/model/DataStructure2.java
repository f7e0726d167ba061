/*
 * Each construction takes the next data-structure ID from a counter shared by all instances. The
 * static lastSeq and initialized values are copied into a SequenceParams, IdGenerator.nextId
 * advances it, and the results are copied back. The first construction in a run asks
 * DATASTRUCTURE_H for its maximum; later ones add one in memory.
 */
package com.galtetia.excel.model;

import com.galtetia.excel.loader.IdGenerator;
import com.galtetia.excel.loader.SequenceParams;

/**
 * 데이터 구조 정보
 */
public final class DataStructure2 extends ModelBase {

    private static int lastSeq = 0;

    private static boolean initialized = false;

    /**
     * Used for dbType 0 and 9; the other listed types get their own dialect, and an unlisted type
     * leaves maxQuery unset.
     */
    private static String maxQuery = "SELECT MAX(TO_NUMBER(SUBSTR(A.DATASTRUCTUREID,5,10))) AS MAX_SEQ FROM DATASTRUCTURE_H A ";

    /**
     * 생성된 데이터 구조 식별자
     */
    public String generatedId = "";

    /**
     * 데이터 구조명
     */
    public String name;

    /**
     * 설명
     */
    public String comment = "";

    private String remark = "";

    public DataStructure2() throws Exception {

        SequenceParams params = new SequenceParams();

        // DB 종류에 따라 최대 시퀀스 조회 쿼리를 고른다.
        if (ModelBase.dbType == 0) {
            params.maxQuery = DataStructure2.maxQuery;
        } else if (ModelBase.dbType == 9) {
            params.maxQuery = DataStructure2.maxQuery;
        } else if (ModelBase.dbType == 6) {
            params.maxQuery = "SELECT MAX(CAST(SUBSTR(A.DATASTRUCTUREID,5,10) as decimal )) AS MAX_SEQ FROM DATASTRUCTURE_H A";
        } else if (ModelBase.dbType == 3) {
            params.maxQuery = "SELECT MAX(CONVERT(numeric, SUBSTRING(A.DATASTRUCTUREID,5,10) )) AS MAX_SEQ FROM DATASTRUCTURE_H A";
      } else if (ModelBase.dbType == 10) {
          params.maxQuery = "SELECT MAX(DECIMAL(SUBSTR(A.DATASTRUCTUREID,5,8) )) AS MAX_SEQ FROM DATASTRUCTURE_H A";
      }

        params.current = DataStructure2.lastSeq;
        params.prefix = "FDST";
        params.middle = "";
        params.suffix = "";
        params.loaded = DataStructure2.initialized;
        params.width = 6;

        // With prefix FDST and width 6, a stored maximum of 123 yields FDST000124.
        this.generatedId = IdGenerator.nextId(params);

        // Copying back lets the next instance continue from this number.
        DataStructure2.lastSeq = params.current;
        DataStructure2.initialized = params.loaded;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final void setRemark(String remark) {
        this.remark = remark;
    }
}
