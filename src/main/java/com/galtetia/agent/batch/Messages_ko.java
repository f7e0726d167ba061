/*
 * Gives the Korean texts for the same 43 keys, in the same order as Messages, with the same lookup
 * logic. By ResourceBundle's naming rule, getBundle picks this class for a Korean locale.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Any key added to Messages must be added here at the same index, with its Korean text at that
 * index in values. Otherwise Korean lookups of that key reach the not-found branch below.
 */
public class Messages_ko extends ResourceBundle {
	
	// keys
	private static String[] names = {
		"argument.invalid",		// 0 
		"send.success",			// 1
		"connect.fail",			// 2
		"connect.fail.all",		// 3
		"job.start",			// 4 
		"log.path",				// 5
		"param.list",			// 6
		"job.fail",				// 7 
		"job.count.fail",		// 8
		"job.collect.fail",		// 9
		"job.update.fail",		// 10
		"job.rule.fail",		// 11
		"job.pre.fail",			// 12
		"job.post.fail",		// 13
		"job.success",			// 14
		"job.continue",			// 15
		"job.timeout",			// 16
		"batch.id",				// 17
		"rule.id",				// 18
		"process.result",		// 19
		"process.time",			// 20
		"job.message",			// 21 
		"job.parameter",		// 22
		"job.param.conf",		// 23
		"job.param.id",			// 24
		"job.param.jobid",		// 25
		"job.param.sql",		// 26
		"job.param.pre",		// 27
		"job.param.post",		// 28
		"job.param.source",		// 29
		"job.param.target",		// 30
		"job.param.check",		// 31
		"job.time.start",		// 32
		"job.time.end",			// 33
		"process.sec",			// 34
		"file.send.fail",		// 35
		"file.source.notfound",		// 36
		"job.param.source.invalid",
		"job.param.target.invalid",
		"job.param.ruleid.invalid",
		"job.param.conf.invalid",
		"job.param.sourcepath.invalid",
		"job.param.targetpath.invalid"			// 42 			 				
	};
	// values
	private static String[] values = {
		"입력 파라미터를 확인하세요",
		"작업 요청 전송에 성공하였습니다.",
		"연결에 실패하였습니다.",
		"모든 서버 연결에 실패하였습니다.",
		"작업을 시작합니다.",
		"로그 파일 경로 : ",
		"입력 파라미터 목록",
		"실패",
		"데이터건수조회실패",
		"데이터조회실패",
		"데이터반영(전송)실패", 
		"룰확인실패",
		"선처리실패",
		"후처리실패",
		"성공",
		"처리중",
		"타임아웃",
		"배치 ID", 			// 17
		"작업명", 				// 18
		"처리결과",			// 19
		"소요시간", 			// 20
		"결과 메시지",			// 21
		"입력 파라미터", 		// 22
		"설정파일이름",			// 23
		"배치 룰 ID",			// 24
		"재처리 시. 이전 작업에 사용된 JobID", // 25
		"DB 전송일 경우 사용할 sql 파라미터. \"key1=value1&key2=value2\" 형식으로 사용함.",
			// 26
		"선처리 작업 처리에 사용될 파라미터.", // 27
		"후처리 작업 처리에 사용될 파라미터.",	// 28
		"전송할 소스 파일명. ex) /tmp/srcfile.dat, srcfile.txt, etc.",		// 29
		"대상 시스템에 생성될 타겟 파일명.",		// 30
		"작업 처리 결과를 체크할 것인지를 설정함. Default:yes",	// 31
		"요청 시작 시간",	// 32 
		"처리 완료 시간",		// 33
		"초",					// 34
		"파일전송에 실패했습니다.",		// 35 
		"송신 파일이 존재하지 않습니다.",  	// 36
		"송신 파일명은 최소 빈 칸 이외의 문자를 포함하고 있어야 합니다",
		"수신 파일명은 최소 빈 칸 이외의 문자를 포함하고 있어야 합니다",
		"룰 ID가 있어야 합니다. 예) -i 룰ID",
		"ISM 구성 파일이 있어야 합니다. 예) -conf ism.xml",
		"송신 파일에 허용되지 않는 경로 - ../가 포함되어 있습니다.",
		"수신 파일에 허용되지 않는 경로 - ../가 포함되어 있습니다."	 			    
	};
	
    /**
     * Same per-call Hashtable enumeration as in Messages, and it would also throw if values were
     * shorter than names.
     */
    public Enumeration getKeys() {
    	Hashtable<String,String> tb = new Hashtable<String,String>();
    	
    	for(int i = 0; i < names.length; i++ ) 
    		tb.put(names[i], values[i]);
    	
		return tb.keys();
    }

	/**
	 * (non-Javadoc)
	 * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
	 */
	@Override
	protected Object handleGetObject(String key) {
		// First match wins, so the order of names decides which text a duplicated key returns.
		for(int i = 0; i < names.length; i ++ ) {
			if( names[i].equals(key) == true ) {
				return values[i];
			}
		}

		DefaultLogger.logW("key [" + key + "] not found");
	    
	    // A null result makes ResourceBundle.getObject fall back to a parent bundle or throw
	    // MissingResourceException.
	    return null;
	}

}
