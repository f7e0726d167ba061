/*
 * Describes one target service of a simultaneous send: its index, sync type, request flag, service
 * and mapping ids, default flag and route pattern. As with ServiceRoute, initMatcher builds an
 * IRoutingMatcher from the route pattern and matches delegates the value array to it, returning
 * false while no matcher exists.
 */
package com.galtetia.rule.entity.servicemap;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.matcher.route.AllMatcher;
import com.galtetia.rule.matcher.route.IRoutingMatcher;
import com.galtetia.rule.matcher.route.PatternMatcher;
import com.galtetia.rule.matcher.route.ValueMatcher;

public class SimultaneousService extends Rule{
	private static final long serialVersionUID = 1L;
	
	private int index;
	private int syncType;
	private boolean isRequest = true;
	private String serviceId;
	private String mappingId;
	private boolean isDefault = false;
	private String routePattern;
	private IRoutingMatcher matcher;
	
	public SimultaneousService(int index, int syncType, String isRequest, String serviceId, String mappingId, String isDefault, String routePattern) {
		this.index = index;
		this.syncType = syncType;
		
		if(isRequest != null){
			// Only "1" yields true; other non-null text yields false, and null keeps the true
			// default.
			this.isRequest = "1".equals(isRequest);
		}
		
		this.serviceId = serviceId;
		this.mappingId = mappingId;
		// Unlike ServiceRoute, the default flag ignores case, so both "y" and "Y" count.
		if(isDefault != null) this.isDefault = isDefault.equalsIgnoreCase("Y");
		this.routePattern = routePattern;
	}

	public int getIndex() {
		return index;
	}

	public int getSyncType() {
		return syncType;
	}

	public boolean isRequest() {
		return isRequest;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getMappingId() {
		return mappingId;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getRoutePattern() {
		return routePattern;
	}

	public boolean matches(String[] values) {
		if(matcher == null){
			return false;
		}
		
		// Logs the matcher's toString at NORMAL level or above before matching.
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN(matcher.toString());
		}
		
		return matcher.matches(values);
	}

	/**
	 * Type 2 builds nothing and leaves any earlier matcher in place; every other type overwrites
	 * it.
	 */
	public void initMatcher(int matcherType) {
		// 2: 매처 없음, 3: 패턴, 1: 값, 그 외: 전체
		switch (matcherType) {
		default:
			matcher = new AllMatcher(routePattern);
			break;
		case 2:
			
			break;
		case 3:
			matcher = new PatternMatcher(routePattern);
			break;
		case 1:
			matcher = new ValueMatcher(routePattern);
			break;
		}
		
	}
}
