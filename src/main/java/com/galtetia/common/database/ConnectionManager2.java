/*
 * Variant of ConnectionManager that reads connection settings from a resource named by a Common
 * property rather than the rule cache. It keeps its own singleton and its own health-check switch.
 */
package com.galtetia.common.database;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.AppSystem;

public class ConnectionManager2 extends ConnectionManager {
	private static ConnectionManager2 _cm;
	private static Object _lock = new Object();
	private boolean isHealthCheckDisable = Common.getPropertyBoolean("common.repository.healthcheck.disabled");
	
	/**
	 * 
	 * @return an instance of ConnectionManager
	 */
	public static ConnectionManager2 getInstance() {
		if (_cm == null) {
			synchronized (_lock) {
				if (_cm == null) {
					_cm = new ConnectionManager2();
				}
			}
		}
		return _cm;
	}
	
	@Override
	protected DBCommon getDBCommon(String system_id) throws ISMException {
		AppSystem sys = null;
		// A null or empty id becomes "rule.db.resource". The first time an id is seen, an
		// AppSystem built from the id alone is recorded so getSystemId can match it.
		if(system_id == null || system_id.isEmpty()){
			system_id = "rule.db.resource";
		}
		
		sys = (AppSystem)_systems.get(system_id);
		if (sys == null) {
			sys = new AppSystem(system_id, system_id, "N", "N", "N", "N", 0);
			_systems.put(system_id, sys);
		}
		
		return Common.getResourceDB(Common.getProperty(system_id));
	}
	
	@Override
	protected boolean getHealthCheckDisable() {
		return isHealthCheckDisable;
	}

}
