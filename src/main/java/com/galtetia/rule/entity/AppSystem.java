/*
 * Holds one application system's link settings as a rule entity. The constructor turns the
 * load-balance letter and the Y/N flag strings it receives into an int code and booleans. The
 * proxy-system ids start as null and are filled later by setProxySystems from an array of
 * ProxySystem entries, and the ApplicationInfo array is supplied through setAppInfos. Everything
 * else is read through getters, some of them in pairs that return the same field.
 */
package com.galtetia.rule.entity;

import com.galtetia.rule.entity.integration.ProxySystem;
import com.galtetia.rule.entity.system.ApplicationInfo;

/**
 * 업무연계 서비스 그룹을 관리하기 위한 객체
 * 연계 서비스 그룹이란 하나의 어플리케이션에서 제공하는 연계 서비스를 의미한다.
 */
public class AppSystem extends Rule { 

	private static final long serialVersionUID = 1L;
	private String id;
	private String systemName;
	private int loadBalanceType;
	private boolean useHealthCheck = false;
	private boolean useAutoRecovery = false;
	private boolean checkGid = false;
	private String onlineTargetProxySystem;
	private String onlineSourceProxySystem;
	private String batchSourceProxySystem;
	private String batchTargetProxySystem;
	private String deferredSourceProxySystem;
	private String deferredTargetProxySystem;
	private int callLimit;
	private ApplicationInfo appInfos[];
	
	public String getId()
	{
		return id;
	}
	
	/**
	 * AppSystem 객체의 실제 데이터
	 * loadBalanceType : sequence(F), dispatching(D), multicast(M), 그 외(none)
	 */
	public AppSystem ( String id, String systemName, String loadBalanceType, String healthCheck
             , String autoRecovery, String checkGid, int callLimit){
		// A null id stays null; otherwise surrounding whitespace is removed, so " A01 " is stored
		// as "A01".
		if ( id != null )
			this.id = id.trim();
		this.systemName = systemName;
		this.loadBalanceType = 0;
		// Only the first byte of the string decides the code, so "Dispatch" maps to 1 just as "D"
		// does. A null or empty string, or any other first letter, keeps 0, which the switch
		// comments call no load balancing.
		if ( loadBalanceType != null && loadBalanceType.length() > 0)
		{
			byte type[] = loadBalanceType.getBytes();
			switch ( type[0] )
			{
				case (byte)'D' : this.loadBalanceType = 1;// unicast
				   				 break;
				case (byte)'F' : this.loadBalanceType = 2;// unicast
				                 break;
				case (byte)'M' : this.loadBalanceType = 3;// multicast
	   				 			 break;
				default         : // default - No loadBalancing
					this.loadBalanceType = 0;
			}
		}
		// Each flag becomes true only for an exact "Y"; "y", "N" or any other text gives false,
		// and a null argument leaves the field's initial false.
		if ( healthCheck != null )
			useHealthCheck = healthCheck.equals("Y")?true:false;
		if ( autoRecovery !=null )
			useAutoRecovery = autoRecovery.equals("Y")?true:false;
		if ( checkGid != null)
			this.checkGid = checkGid.equals("Y")?true:false;
		
		this.callLimit = callLimit;
	}


	
	public ApplicationInfo[] getAppInfos() {
		return appInfos;
	}



	public void setAppInfos(ApplicationInfo[] appInfos) {
		this.appInfos = appInfos;
	}



	/**
	 * Returns the same trimmed id as getId.
	 */
	public String getSystemID ( )
	{
		return id;
	}
	
	public String getSystemName ( )
	{
		return systemName;
	}
	
	public int getLoadBalanceType ( )
	{
		return loadBalanceType;
	}
	
	public boolean useHealthCheck ( )
	{
		return useHealthCheck;
	}
	
	public boolean useAutoRecovery ( )
	{
		return useAutoRecovery;
	}
	
	public String getOnlineTargetProxySystem() {
		return onlineTargetProxySystem;
	}

	public String getOnlineSourceProxySystem() {
		return onlineSourceProxySystem;
	}

	public boolean isUseHealthCheck() {
		return useHealthCheck;
	}

	public boolean isUseAutoRecovery() {
		return useAutoRecovery;
	}

	public String getBatchSourceProxySystem() {
		return this.batchSourceProxySystem;
	}
	
	public String getBatchTargetProxySystem() {
		return this.batchTargetProxySystem;
	}

	public String getDeferredSourceProxySystem() {
		return deferredSourceProxySystem;
	}
	
	public String getDeferredTargetProxySystem() {
		return deferredTargetProxySystem;
	}

	public boolean checkGid() {
		return checkGid;
	}




	public int getCallLimit() {
		return callLimit;
	}



	/**
	 * Copies each entry's common system id into the field chosen by its type: 1 online target, 2
	 * online source, 3 batch source, 4 batch target, 5 deferred source, 6 deferred target. Other
	 * types are skipped and a null array does nothing. A field with no matching entry keeps its
	 * previous value, and when two entries share a type the later one wins.
	 */
	public void setProxySystems ( ProxySystem proxySystems[] )
	{
		int i=0;
		for ( i=0;proxySystems!=null && i< proxySystems.length;i++)
		{
			switch ( proxySystems[i].getType() )
			{
				case 1         : this.onlineTargetProxySystem = proxySystems[i].getCommonSystemId(); break;
				case 2	        : this.onlineSourceProxySystem = proxySystems[i].getCommonSystemId(); break;
				case 3         : this.batchSourceProxySystem = proxySystems[i].getCommonSystemId();  break;
				case 4         : this.batchTargetProxySystem = proxySystems[i].getCommonSystemId();  break;
				case 5         : this.deferredSourceProxySystem = proxySystems[i].getCommonSystemId();  break;
				case 6         : this.deferredTargetProxySystem = proxySystems[i].getCommonSystemId();  break;
				default 			: break;
			}
		}	
	}



}
