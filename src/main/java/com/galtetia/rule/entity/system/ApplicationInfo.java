/*
 * Holds one application of a system with its ids, index, master flag, call weight, health status,
 * backup index and health-check interval. The constructor normalises raw input: the master flag
 * goes through Utility.getBooleanValue, the health status is coded from a letter, and the system
 * id is trimmed when present.
 */
package com.galtetia.rule.entity.system;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

/**
 * 애플리케이션 정보에 대한 엔티티
 * 
 */
public class ApplicationInfo extends Rule{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 설정 ID
	 */
	private String appId;
	/**
	 * 서버 ID
	 */
	private String svrId;
	
	/**
	 * 시스템 ID
	 */
	private String systemId;
	
	/**
	 * 애플리케이션 index
	 */
	private int index;
	
	/**
	 * Master 애플리케이션 Flag
	 */
	private boolean isMaster;
	
	/**
	 * 호출 Weight
	 */
	private int callWeight;
	
	/**
	 * 시스템 상태
	 */
	private int healthStatus;
	
	/**
	 * Backup 애플리케이션 index
	 */
	private int backupAppIndex;
	
	/**
	 * Health 체크 주기
	 */
	private int healthCheckInterval;
	
	public ApplicationInfo(String systemId, int index, String isMaster, int callWeight, String healthStatusStr, int backupAppIndex, 
			int healthCheckInterval, String appId, String svrId) {
		this.index = index;
		this.isMaster = Utility.getBooleanValue(isMaster);
		this.callWeight = callWeight;
		// Zero or negative weights become 1, e.g. a callWeight of -3 is stored as 1, so every
		// stored weight is positive.
		if(this.callWeight <= 0) this.callWeight = 1;
		if(healthStatusStr != null && healthStatusStr.length() > 0){
			// Only the first byte decides the code: B gives 2, C gives 3, D gives 0 and R gives 1.
			// The test is case-sensitive, so "r" falls to the default.
			byte first = healthStatusStr.getBytes()[0];
			switch (first) {
			case 'B':
				healthStatus = 2;
				break;
			case 'C':
				healthStatus = 3;
				break;
			case 'D':
				healthStatus = 0;
				break;
			case 'R':
				healthStatus = 1;
				break;
			default:
				healthStatus = 4;
				break;
			}
		} else{
			healthStatus = 4;
		}
		this.backupAppIndex = backupAppIndex;
		this.appId = appId;
		this.svrId = svrId;
		this.healthCheckInterval = healthCheckInterval;
		if(systemId != null)this.systemId = systemId.trim();
	}

	public boolean isMaster() {
		return isMaster;
	}

	public int getCallWeight() {
		return callWeight;
	}

	public int getHealthStatus() {
		return healthStatus;
	}

	public int getBackupAppIndex() {
		return backupAppIndex;
	}
	
	public int getHealthCheckInterval() {
		return healthCheckInterval;
	}

	public String getAppId() {
		return appId;
	}

	public String getSvrId() {
		return svrId;
	}

	public int getIndex() {
		return index;
	}

	public String getSystemId() {
		return systemId;
	}
	
}
