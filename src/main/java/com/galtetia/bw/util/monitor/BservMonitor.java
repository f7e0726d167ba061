/*
 * Reports the run status of each bserv to the dashboard and raises a custom alert per bserv. The
 * bserv list is held in static fields shared by all instances and refreshed from the admin utility
 * once interval seconds have passed. Each pass checks every listed bserv not filtered out by the
 * exclude and include rules, then writes one Mbserv row per bserv. A failure to fetch the list
 * ends the pass, with an extra alert for naming errors.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.hibernate.Mbserv;
import com.galtetia.util.monitor.hibernate.MbservHome;
import com.vitria.roi.javanative.XportNative;

import java.nio.CharBuffer;
import java.util.Hashtable;

import javax.naming.NamingException;

public class BservMonitor extends BWMonitor {
	
	private AdminUtil _util;
	
	/**
	 * Stores each row as a new Mbserv entity; rowData must not be null.
	 */
	@Override
	public void sendToDashboard(String report_name, int[] report_keys, String report_columns[], Object[][] rowData, boolean bMerge){
		MbservHome home2 = new MbservHome();
		for ( int i = 0; i < rowData.length; i++ ) {
			Mbserv mbserv = new Mbserv();
			setValue(report_columns, rowData[i], mbserv);
			home2.add(mbserv);
		}
	}

	/**
	 * Refresh period of the cached bserv list, in seconds; 300 means a list older than 300,000 ms
	 * is fetched again.
	 */
	private static int interval = 300;
	private static String[] _bservs;
	/**
	 * One flag per cached bserv, all reset to true on each refresh.
	 */
	private static boolean[] _startables;
	private static Hashtable _jobs = new Hashtable();
	private static long lastUpdated = 0;

	private String bm_name = "mbserv";
	private String bm_columns[] = { "phost", "pbserv", "prun" };

	public BservMonitor() {
		super();
		_componentName = "BSERV";
		_monitorName = "BSERV";
	}
	
	@Override
	public void monitor() {
		DefaultLogger.logN("{} monitor start.", this.getClass().getName());
		
		if ( _util == null ) {
			_util = new AdminUtil();
			try {
				_util.initialize();
			} catch(Exception e) {
				DefaultLogger.logE(e, "failed to initialize BW Project Monitor");
			}
		}
		long now = System.currentTimeMillis();
		
		try {
			// On the first call lastUpdated is set to now; the list is still fetched, because
			// _bservs is null.
			if ( lastUpdated == 0 ) {
				lastUpdated = System.currentTimeMillis();
			}
			if ( _bservs == null || lastUpdated + interval*1000 <= now ) {
				_bservs = _util.getAllBServs();
				_startables = new boolean[_bservs.length];
				for(int i=0; i<_startables.length; i++) {
					_startables[i] = true;
				}
				lastUpdated = now;
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("refresh bserv list. size["+_bservs.length+"]");
			} 
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to get bserv list from ldap..");
			// For naming errors the alert text carries the root cause's class name without its
			// package, a comma, and its message.
			if ( e instanceof NamingException ) {
				Throwable th = Utility.findCause(e);
				String canonicalName = th.getClass().getName();
				String name = canonicalName.substring(canonicalName.lastIndexOf('.')+1);
				String value = name+","+th.getMessage();
				String[] namesForString = new String[] {"list bserv", value};
				String ment = getString("ldap.communication.error", namesForString);
				alert(_componentName, "bserv list", ment, Configurator.THRESHOLD_TYPE_CUSTOM, false, null, getHost());
			} 
			return;
		}
		
		// Excluded bservs get the status excluded without a check, and a failed check leaves the
		// status column null.
		Object[][] rd = new Object[_bservs.length][bm_columns.length];
		
		for(int i=0; _bservs != null && i<_bservs.length; i++) {
			
			rd[i] = new Object[bm_columns.length];
			rd[i][0] = getHost();
			rd[i][1] = _bservs[i];
			
			if ( isExcluded(_bservs[i])) {
				rd[i][2] = "excluded";
				continue;
			}
			if ( ! isIncluded(_bservs[i])) {
				rd[i][2] = "excluded";
				continue;
			}
			try {
				boolean isReal = false;
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV("check bserv status["+_bservs[i]+"]"); }
				
				// Status 1 is the only one treated as started; it is passed to alert as true, and
				// any other status as false.
				int status = _util.checkBServ(_bservs[i]);
				if ( status == 1 ) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("project ["+_bservs[i]+"] is started");
					isReal = true;
				}
				String statusStr = AdminUtil.getStatusName(status);
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV("bserv ["+_bservs[i]+"] is in status ["+status+"]["+statusStr+"]"); }
				
				alert(_componentName, _bservs[i], "bserv "+_bservs[i]+" is "+statusStr, Configurator.THRESHOLD_TYPE_CUSTOM, isReal, null, getHost());
				rd[i][2] = statusStr;
			} catch (Exception e) {
				DefaultLogger.logE(e, "fail to check project "+_bservs[i]);
			}  
		}	
		sendToDashboard(bm_name, new int[] {0, 1}, bm_columns, rd, false);
	}

	
	public static Hashtable getJobs() {
		return _jobs;
	}
	
	/**
	 * Returns the VTPARAMS value after its first '=', without double quotes, trimmed. It throws when the variable has no
	 * '=', and it holds at most 1024 characters.
	 */
	public static String getVtparams() {
		String vtparams = XportNative.Obj().getenv("VTPARAMS"); 
		
		// Only the text between the first and second '=' is kept, so X=a=b gives a.
		char cb[] = vtparams.split("=")[1].toCharArray();

		CharBuffer cb2 = CharBuffer.allocate(1024);
		
		for(int i=0; i<cb.length; i++) {
			if(cb[i] != 34)
				cb2.put(cb[i]);
		}
		// flip sets the limit to the characters written and the position to 0, so toString returns
		// them rather than the unused rest of the buffer.
		cb2.flip();

		return cb2.toString().trim(); 
	}

}
