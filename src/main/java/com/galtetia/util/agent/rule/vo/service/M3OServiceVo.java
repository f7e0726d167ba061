/*
 * Carries the event settings of an M3O service rule: an M3OServiceIdVo key and five event strings.
 * They are exposed both as public fields and through getters and setters that store and return
 * values unchanged, so null or empty input passes straight through without checks.
 */
package com.galtetia.util.agent.rule.vo.service;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.service.id.M3OServiceIdVo;

/**
 * <b>대용량 처리를 위한 테이블</b>
 * 
 */
public class M3OServiceVo extends RuleVo {
	private static final long serialVersionUID = 1L;

	public M3OServiceIdVo id;

	/** 이벤트 타입  - I(Internal Communication)/O(Outer communication) */
	public String eventType;
	
	/** 비즈니스 이벤트 분류코드 */
	public String bizEventType;
	
	/** 넘어오는 이벤트의 space정보 */
	public String eventSpace;
	
	/** 넘어오는 이벤트의 Code Type정보 */
	public String eventCodeType;
	
	/** 넘어오는 이벤트의 Code정보 */
	public String eventCode;

	public M3OServiceVo() {}
	
	/**
	 * Only the key is assigned, so all five event fields start null and must be set separately
	 * before any reader can rely on them.
	 */
	public M3OServiceVo(M3OServiceIdVo id) {
		this.id = id;
	}
	
	public M3OServiceIdVo getId() {
		return id;
	}
	
	public void setId(M3OServiceIdVo id) {
		this.id = id;
	}
	
	public String getEventType() {
		return eventType;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getBizEventType() {
		return bizEventType;
	}
	public void setBizEventType(String bizEventType) {
		this.bizEventType = bizEventType;
	}
	public String getEventSpace() {
		return eventSpace;
	}
	public void setEventSpace(String eventSpace) {
		this.eventSpace = eventSpace;
	}
	public String getEventCodeType() {
		return eventCodeType;
	}
	public void setEventCodeType(String eventCodeType) {
		this.eventCodeType = eventCodeType;
	}
	public String getEventCode() {
		return eventCode;
	}
	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}
}
