/*
 * Keeps a per-service blocked flag in a static Hashtable and fills each entry on first lookup from
 * the rule cache manager's Service record. isBlocked reads the table without taking the class
 * lock. On a miss it asks rule_manager, stores the flag through the synchronized setBlocked and
 * returns it, so later calls skip the manager until setBlocked overwrites the entry. An unknown
 * service and a RuleInterfaceException both become a ServiceBlockedException with code
 * ONL_SB_NO_SERVICE_INFO.
 */
package com.galtetia.rule.serviceblock;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.serviceblock.exception.ServiceBlockedException;

import java.util.Hashtable;

/**
 * 서비스차단 관리 클래스<br>
 * <br>
 */
public final class ServiceBlocker {
	
	/**
	 * Maps service name to Boolean; Hashtable rejects null keys, so a null serviceName throws
	 * NullPointerException.
	 */
	private static Hashtable states = new Hashtable();
	
	public static synchronized void setBlocked(String serviceName, boolean blocked) {
		Boolean isBlocked = (Boolean)states.get(serviceName);
		if(isBlocked == null) {
			states.remove(serviceName);
		}
		// Replaces any earlier flag stored for this name.
		states.put(serviceName, new Boolean(blocked));
	}
	
	/**
	 * 입력받은 서비스명에 해당하는 차단여부를 리턴
	 * @param serviceName
	 * @param rule_manager
	 * @return boolean
	 * @throws ServiceBlockedException
	 */
	public static boolean isBlocked(String serviceName, RuleCacheManager rule_manager) throws ServiceBlockedException {
		Boolean isBlocked = (Boolean)states.get(serviceName);
		if(isBlocked == null) {
			try {
				Service service = rule_manager.getService(serviceName);
				if(service == null) {
					String[] params = ExUtil.params(serviceName);
					throw new ServiceBlockedException(   ErrorCode.ONL_SB_NO_SERVICE_INFO
														,ErrorMessage.getMessage(ErrorCode.ONL_SB_NO_SERVICE_INFO, params)
														,params
					);
				} else {
					isBlocked	= new Boolean(service.isBlocked());
					setBlocked(serviceName, isBlocked.booleanValue());
				}
			} catch(RuleInterfaceException rie) {
				// The original RuleInterfaceException is kept as the cause.
				String[] params = ExUtil.params(serviceName);
				throw new ServiceBlockedException(   ErrorCode.ONL_SB_NO_SERVICE_INFO
													,ErrorMessage.getMessage(ErrorCode.ONL_SB_NO_SERVICE_INFO, params)
													,params
													,rie
				);
			}
		}
		
		return isBlocked.booleanValue();
	}
}
