/*
 * Represents one routing branch toward a target service index through a mapping rule, with a
 * default flag and a match pattern. initMatcher must run first to build an IRoutingMatcher from
 * the stored pattern, and matches then hands the value array to it. Before initMatcher, or after
 * it with type 2, matches returns false.
 */
package com.galtetia.rule.entity.servicemap;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.matcher.route.AllMatcher;
import com.galtetia.rule.matcher.route.IRoutingMatcher;
import com.galtetia.rule.matcher.route.PatternMatcher;
import com.galtetia.rule.matcher.route.ValueMatcher;

/**
 * 라우팅 설정에 대한 엔티티
 * 
 */
public class ServiceRoute extends Rule{
	private static final long serialVersionUID = 1L;
	
	private int targetServiceIndex;
	private String serviceMappingRuleId;
	private boolean isDefault = false;
	private String matchPattern;
	
	private IRoutingMatcher matcher;
	
	public ServiceRoute(int targetServiceIndex, String serviceMappingRuleId, String isDefault, String matchPattern) {
		this.targetServiceIndex = targetServiceIndex;
		this.serviceMappingRuleId = serviceMappingRuleId;
		// Exact, case-sensitive test: only "Y" makes the route a default, and null leaves it
		// false.
		if(isDefault != null) this.isDefault = isDefault.equals("Y");
		this.matchPattern = matchPattern;
	}

	public int getTargetServiceIndex() {
		return targetServiceIndex;
	}

	public String getServiceMappingRuleId() {
		return serviceMappingRuleId;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getMatchPattern() {
		return matchPattern;
	}
	
	public boolean matches(String[] values){
		if(matcher == null) return false;
		
		// The matcher's class name is logged only at VERBOSE level or above.
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV("match class : "+matcher.getClass().getName());
		}
		
		return matcher.matches(values);
	}

	/**
	 * Each call replaces the matcher with one built from matchPattern, except type 2, which keeps
	 * whatever matcher was already set.
	 */
	public void initMatcher(int matcherType) {
		// 2: 매처 없음, 3: 패턴, 1: 값, 그 외: 전체
		switch (matcherType) {
		default:
			matcher = new AllMatcher(matchPattern);
			break;
		case 2:
			
			break;
		case 3:
			matcher = new PatternMatcher(matchPattern);
			break;
		case 1:
			matcher = new ValueMatcher(matchPattern);
			break;
		}
		
	}
}
