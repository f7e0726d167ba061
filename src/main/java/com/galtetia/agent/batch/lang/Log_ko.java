/*
 * Korean message bundle for the batch agent, chosen by ResourceBundle for Korean locales. It
 * carries the same keys in the same order as the other bundles, with Korean texts, looked up by a
 * linear search of parallel arrays.
 */
package com.galtetia.agent.batch.lang;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Batch agent log messages (Korean)
 */
public class Log_ko extends ResourceBundle {
    /**
     * Builds a Hashtable of every pair on each call; the keys come back in table order.
     */
    public Enumeration getKeys(){
        Hashtable ht = new Hashtable();
        for(int i=0; i<names.length; i++) {
            ht.put(names[i], values[i]);
        }
        return ht.keys();
    }

    /**
     * An unknown key is logged as an error and yields null, which lets ResourceBundle fall back to
     * the parent bundle.
     */
    protected Object handleGetObject(String key){
        String ret = null;
        for(int i=0; i<names.length; i++) {
            if(names[i].equals(key)) {
                ret = values[i];
                break;
            }
        }
        if(ret == null) DefaultLogger.logE("key [" + key + "] not found");            
        return ret;
    }

    private static String [] names = {
        "pre_start",
        "post_start",

        "pre_finish",
        "post_finish",

        "job_start",
        "rule_check",

        "data_count_request",
        "data_count",

        "data_collect_request",
        "data_collect",

        "data_update_request",
        "data_update",

        "job_finish",
        "data_direct",
        "job_request",

        "sentfile_job"
    };

    /**
     * Kept in step with names by index, so the two arrays must change together.
     */
    private static String [] values = {
        "선처리 작업 시작",
        "후처리 작업 시작",

        "선처리 작업 완료",
        "후처리 작업 완료",

        "배치 작업 시작",
        "룰 조회",

        "데이터 건수 조회 요청",
        "데이터 건수 조회",

        "데이터 조회 요청",
        "데이터 조회",

        "데이터 반영 요청",
        "데이터 반영",

        "작업 완료",
        "파일 직접 전송 완료",
        "작업 요청",

        "전송 완료 파일 작업"
    };
}
