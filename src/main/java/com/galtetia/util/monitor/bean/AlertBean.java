/*
 * Holds one alert definition and its current state as a serializable bean: what is watched
 * (component, target, threshold and its types), how it is reported (severity, notifier, duration)
 * and whether it has recovered or is still of interest. The constructor stamps the local host name
 * and the creation time. clone builds a fresh bean through that constructor before copying the
 * configuration fields. getNames, getValues and getDescriptions return three parallel 14-entry
 * arrays in one fixed order, so entry i of each describes the same field.
 */
package com.galtetia.util.monitor.bean;

import com.galtetia.common.logger.DefaultLogger;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * 경보 Bean.<br>
 */
public class AlertBean implements Serializable {
	public static final long serialVersionUID = 1L;

	/** 임계값 이하의 경보 */
	public static final int NEGATIVE = 1;

	/** 임계값 이상의 경보 */
	public static final int POSITIVE = 2;

	/**
	 * _targetType starts at 1, unlike the other int fields, which start at 0.
	 */
	private int _duration,						// 경보 지속 주기			
		_targetType = 1,						// 경보 대상 타입
		_valueType,								// 경보값 타입
		_thresholdType;							// 경보 임계 치 타입			
	private long _lastUpdated;					// 경보 정보의 최종 갱신 시간
	private boolean _recovered;					// 경보 해제 여부
	private String 
		_component,								// 경보 대상 컴포넌트명
		_description,							// 경보 설명
		_eComponentName,						// 에러 컴포넌트명
		_hostname,								// 호스트명
		_id,									// 경보 아이디
		_name,									// 경보 이름
		_notifier,								// 경보 Notifier 이름
		_severity,								// 경보 심각도
		_target,								// 경보 대상
		_threshold,								// 경보 임계 치
		_type;									// 경보 타입
	/**
	 * Starts true; AlertFormPanel seeds its listen check box from this flag.
	 */
	private boolean interested = true;			// 경보 수신 여부

	/**
	 * The host name is looked up before the time is read. If the lookup throws, the exception is
	 * only logged, and the bean keeps a null host name and a last-updated time of 0.
	 */
	public AlertBean() {
		try {
			_hostname = InetAddress.getLocalHost().getHostName();			
			_lastUpdated = System.currentTimeMillis();
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to get host name");
		}
	}

	/**
	 * Because the copy comes from the constructor, it carries a fresh host name and the current
	 * time rather than this bean's. Error component name, recovered and interested are not copied
	 * and stay null, false and true.
	 */
	public Object clone() {
		AlertBean theClone = new AlertBean();

		theClone.setComponent(_component);
		theClone.setDescription(_description);
		theClone.setId(_id);
		theClone.setName(_name);
		theClone.setSeverity(_severity);
		theClone.setTarget(_target);
		theClone.setThreshold(_threshold);
		theClone.setThresholdType(_thresholdType);
		theClone.setType(_type);
		theClone.setValueType(_valueType);
		theClone.setDuration(_duration);		
		theClone.setNotifier(_notifier);
		theClone.setTargetType(_targetType);		

		return theClone;
	}	

	public String[] getDescriptions() {		
		return new String[] {
			"alert id",
			"alert component type - custom, queue, service, connection",	
			"alert type - error only",			
			"alert description",
			"alert severity - error, warning",
			"alert threshold value when value type is threshold",
			"alert threshold type - time, count, value",
			"alert value type - threshold, value", 
			"alert target - values to be alerted. common means all the values should be alerted.",												
			"error component name",
			"alert duration for same component, same alert id",
			"alert last updated time. to compare with duration",
			"monitor host name which alert is issued",
			"recovered"
		};
	}

	public int getDuration() {
		return _duration;
	}
		
	public String getHostName() {
		return _hostname;
	}

	/**
	 * Returns the component field; the value passed to setName is stored in _name, which no getter
	 * returns.
	 */
	public String getName() {
		return _component;
	}

	/**
	 * Each name labels the value at the same index in getValues and the text at the same index in
	 * getDescriptions, so adding or moving an entry needs the same change in all three.
	 */
	public String[] getNames() {
		return new String[] {
			"id",
			"component",	
			"type",			
			"description",
			"severity",
			"threshold", 
			"threshold type",
			"value type",
			"target",			
			"error component name",
			"duration",
			"last updated",
			"host name",
			"recovered"
		};
	}

	/**
	 * Primitive fields are boxed, so last updated arrives as a Long of milliseconds from
	 * System.currentTimeMillis, or 0 after a failed host lookup; string fields may be null.
	 */
	public Object[] getValues() {
		return new Object[] {
			_id,
			_component,	
			_type,			
			_description,
			_severity,
			_threshold, 
			new Integer(_thresholdType),
			new Integer(_valueType), 
			_target,									
			_eComponentName,
			new Integer(_duration),
			new Long(_lastUpdated),
			_hostname,
			new Boolean(_recovered)
		};
	}

	public String getNotifier() {
		return _notifier;
	}

	public String getId() {
		return _id;
	}

	public String getComponent() {
		return _component;
	}

	public String getDescription() {
		return _description;
	}

	public String getEComponentName() {
		return _eComponentName;
	}

	public int getValueType() {
		return _valueType;
	}

	public String getTarget() {
		return _target;
	}

	public String getThreshold() {
		return _threshold;
	}

	public int getThresholdType() {
		return _thresholdType;
	}

	public String getSeverity() {
		return _severity;
	}

	public String getType() {
		return _type;
	}

	public int getTargetType() {
		return _targetType;
	}
	
	public long getLastUpdated() {
		return _lastUpdated;
	}

	public void setDuration(int duration) {
		_duration = duration;
	}
	
	public void setHostName(String hostName) {
		_hostname = hostName;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setNotifier(String name) {
		_notifier = name;
	}

	public void setId(String id) {
		_id = id;
	}

	public void setComponent(String component) {
		_component = component;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public void setEComponentName(String eCompName) {
		_eComponentName = eCompName;
	}

	public void setValueType(int valueType) {
		_valueType = valueType;
	}

	public void setTarget(String target) {
		_target = target;
	}

	public void setThreshold(String threshold) {
		_threshold = threshold;
	}

	public void setThresholdType(int thresholdType) {
		_thresholdType = thresholdType;
	}

	public void setSeverity(String severity) {
		_severity = severity;
	}

	public void setType(String type) {
		_type = type;
	}

	public void setTargetType(int targetType) {
		_targetType = targetType;
	}

	public void setRecovered(boolean recoverd) {
		this._recovered = recoverd;
	}

	public boolean recovered() {
		return _recovered;
	}

	public boolean isInterested() {
		return interested;
	}

	public void setInterested(boolean interested) {
		this.interested = interested;
	}
}
