/*
 * Korean resource bundle using the same parallel-array lookup as the other bundles, with
 * data_direct but no job_request. A job_request lookup therefore reaches the end of the scan, logs
 * a warning and returns null.
 */
package com.galtetia.util.monitor.lang;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class Message_ko extends ResourceBundle
{
	private static String[] names =
	{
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
		"data_direct"
	};

	/**
	 * Each Korean text sits at the index of its key in names; the two arrays must stay equal in
	 * length.
	 */
	private static String[] values =
	{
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
		"파일 직접 전송 완료"
	};


  public Enumeration getKeys()
  {
    Hashtable<String,String> table = new Hashtable<String,String>();
    for(int n=0;n<names.length;n++)
    {
      table.put(names[n],values[n]);
    }
      
    return table.keys();
  }


  /**
   * Matching is exact and case-sensitive, so "Job_Start" is not found.
   */
  protected Object handleGetObject(String key)
  {
    for(int n=0;n<names.length;n++)
    {
      if(names[n].equals(key))
      {
        return values[n];
      }
    }

    DefaultLogger.logW("key ["+key+"] not found");
    return null;
  }    
}
