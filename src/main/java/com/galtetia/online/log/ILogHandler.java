package com.galtetia.online.log;

/**
 * Contract for a component that writes one ONLINE_LOG record; a failure is reported by throwing.
 */
public interface ILogHandler {
	/**
	 * 로그를 기록하기 위한 모든 정보와 그 데이터를 가지고 있다.
	 * 
	 * 
	 * @param ss 로그를 남기 위한 모든 정보가 들어 가 있다.
	 * @throws Exception 정상적으로 로그를 남기기 위해 수행하기 위해 노력하지만, 실패하였음을 알려준다.
	 */
	public void log(ONLINE_LOG ss) throws Exception;
}
