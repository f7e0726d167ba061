package com.galtetia.util.monitor.impl;

import com.galtetia.util.monitor.ISMMonitor;

/**
 * Intelligent Service Manager의 시스템 자원 모니터. 현재는 아무 동작도 하지 않는다.
 * 
 */
public class SystemMonitor extends ISMMonitor{
	
	public SystemMonitor() {
		super();
	}

	@Override
	public void monitor() {
		
		
	}


	
	@Override
	public void sendToDashboard(String property, int[] types, String[] attr, Object[][] rows, boolean isRealTime) 
	{
		
	
	}




}
