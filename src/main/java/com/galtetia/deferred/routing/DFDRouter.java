package com.galtetia.deferred.routing;

import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.rule.repository.Request;

/**
 * Routes a request by route name and returns the serialized result bytes, with overloads that take
 * explicit route and stream indexes or a router control parameter.
 */
public interface DFDRouter {
	/**
	 * 지정한 임의의 라우트 단위 작업 처리 활성화 인덱스를 반환한다.
	 *
	 * @return int
	 */
	public abstract int getActiveIndex();

	/**
	 * 지정된 데이터를 통해 라우트 단위 작업을 수행한다.
	 *
	 * @param routeName java.lang.String
	 * @param request com.galtetia.rule.repository.Request
	 * @return byte[]
	 * @exception com.galtetia.deferred.exception.DeferredException
	 */
	public abstract byte[] route(String routeName, Request request) throws DeferredException;

	/**
	 * 지정된 데이터를 통해 라우트 단위 작업을 수행한다.
	 *
	 * @param routeName java.lang.String
	 * @param request com.galtetia.rule.repository.Request
	 * @param routeIndex int
	 * @param streamIndex int
	 * @return byte[]
	 * @exception com.galtetia.deferred.exception.DeferredException
	 */
	public abstract byte[] route(String routeName, Request request, int routeIndex, int streamIndex) throws DeferredException;

	/**
	 * 지정된 데이터를 통해 라우트 단위 작업을 수행한다.
	 *
	 * @param routeName java.lang.String
	 * @param request com.galtetia.rule.repository.Request
	 * @param controlParam 라우터 제어 파라메터
	 * @return byte[]
	 * @exception com.galtetia.deferred.exception.DeferredException
	 */
	public abstract byte[] route(String routeName, Request request, Object controlParam)
		throws DeferredException;
}
