/*
 * Collects channel server statistics for each bserv on this host, raises alerts and stores one
 * dashboard row per bserv. monitor() lazily creates an AdminUtil, refreshes a cached bserv list
 * held in static fields at most once per interval, queries each included bserv, then hands the
 * resulting row table to sendToDashboard, which persists each row through MchanservHome. The
 * static fields are shared by every instance, so any instance's refresh replaces the list for all
 * of them. getVtparams separately extracts an unquoted value from the VTPARAMS environment
 * variable.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.ChanservBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.hibernate.Mchanserv;
import com.galtetia.util.monitor.hibernate.MchanservHome;
import com.vitria.roi.javanative.XportNative;

import java.nio.CharBuffer;

import javax.naming.NamingException;

public class ChanservMonitor extends BWMonitor {

	@Override
	public void sendToDashboard(String componentName, int[] keyColumns,
			String[] columnNames, Object[][] columnValues,
			boolean isCreate) {
		// Each row of columnValues becomes one Mchanserv, filled by setValue pairing columnNames
		// with the row's values by position, and is added through home.
		MchanservHome home = new MchanservHome();
		
		Mchanserv row = null;
		for(int i=0 ; i < columnValues.length ; i++) {
			row = new Mchanserv();
			this.setValue(columnNames, columnValues[i], row);
			home.add(row);
		}
	}

   private AdminUtil _util;
   /**
    * Refresh period in seconds; it is multiplied by 1000 before being compared with millisecond
    * timestamps.
    */
   private static int interval = 300;
   private static long lastUpdated;
   private static boolean[] _startables;
   private static String[] _bservs;

   // for dashboard
   private String cm_name = "mchanserv";
   /**
    * The order matters: monitor() fills indices 0 to 5 of each row in exactly this sequence.
    */
   private String[] cm_columns = new String[] {"phost" ,"pbserv" ,"pthread" ,"ppending", "pdatausage", "pmax"};
   
   public ChanservMonitor() {
      super();
      _componentName = "Chanserv";
      _monitorName   = "Chanserv";
   }

   @Override
   public void monitor() {
      DefaultLogger.logN("ChanservMonitor monitor start.");
      // If initialization fails, _util is set back to null so the next monitor() call tries again
      // instead of using a half-initialized helper.
      if (_util == null) {
         _util = new AdminUtil();
	  	 
		 try{
				_util.initialize();
		 }catch(Exception e) {
				DefaultLogger.logE(e, "failed to initialize BW Chanserv Monitor");
				_util = null;
				return;
		 }
      }
      Object columnValues[][];

      long cur = System.currentTimeMillis();
      try{
         // On the first call this stamps the current time, so that first refresh happens only
         // because _bservs is still null.
         if (lastUpdated == 0) lastUpdated = System.currentTimeMillis();

         // For example, with lastUpdated at 1,000,000 ms and interval 300, the list is reloaded
         // once cur reaches 1,300,000 ms.
         if (_bservs == null || (lastUpdated + (interval * 1000)) <= cur) {
            String[] bservs = _util.getAllBServs();
            _bservs = bservs;
            _startables = new boolean[_bservs.length];
            for (int i=0; i<_startables.length; i++)
               _startables[i] = true;
            lastUpdated = cur;
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
               DefaultLogger.logV("refresh bserv list. size[" + _bservs.length + "]");
         }
      }catch (Exception e) {
         // Returning here sends nothing to the dashboard for this cycle, and any previously cached
         // list stays in place.
         DefaultLogger.logE(e,"failed to get bserv list from ldap..");
	 return;
      }

      columnValues = new Object[_bservs.length][cm_columns.length] ;
      for (int i=0; _bservs != null && i < _bservs.length; i++) {
         columnValues[i] = new Object[cm_columns.length];
         columnValues[i][0] = getHost();
         columnValues[i][1] = _bservs[i];
		
         // Skipped bservs are not queried: column 2 holds "excluded" and columns 3 to 5 stay null.
         if (isExcluded(_bservs[i])) {
            columnValues[i][2] = "excluded";
         }else if (!isIncluded(_bservs[i])) {
		 	columnValues[i][2] = "excluded";
		 }else{
         try{
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
               DefaultLogger.logV("check bserv status[" + _bservs[i] + "]");

				ChanservBean cinfo = _util.getChanservInfo(_bservs[i]);
				long datasize = cinfo.getDataUsage();
				long maxsize = cinfo.getMaxSize();
				int thread = cinfo.getNThreads();
				int pending = cinfo.getPending();
				
				columnValues[i][2] = Long.toString(thread);
				columnValues[i][3] = Long.toString(pending);
				columnValues[i][4] = Long.toString(datasize);
				columnValues[i][5] = Long.toString(maxsize);

				// The raw data usage is passed as the value checked under a count-type threshold
				// for this component and bserv.
				alert(  _componentName, 
					_bservs[i], 
					new Double((double)datasize), 
					Configurator.THRESHOLD_TYPE_COUNT,
					false,
					"channel server data usage is too high:" + datasize + "%");
         }catch (Exception e) {
            DefaultLogger.logE(e, "fail to check chanserv " + _bservs[i]);
            if (e instanceof NamingException) {
               // For example, a root cause of class javax.naming.CommunicationException with
               // message "timeout" gives the detail "CommunicationException,timeout".
               Throwable t = Utility.findCause(e);
               String cls = t.getClass().getName();
               cls = cls.substring(cls.lastIndexOf('.') + 1);
               String detail = cls + "," + t.getMessage();
               String[] params = new String[] {_bservs[i], detail};

		 alert( _componentName, 
		      _bservs[i], 
			  getString("ldap.communication.error", params),
			  Configurator.THRESHOLD_TYPE_CUSTOM,
			  false,
			  null);
            }
         }
      }
   }
   // Rows whose query failed are still sent, with columns 2 to 5 left null.
   sendToDashboard(cm_name, new int[] {0,1}, cm_columns, columnValues, false);
   }

   public static String getVtparams() {
      String vtparams = XportNative.Obj().getenv("VTPARAMS");
      
      // Only the text between the first and second '=' is used, so "A=\"x\"=y" yields "x"; a value
      // with no '=' throws ArrayIndexOutOfBoundsException.
      String[] param = vtparams.split("=");
     
      char[] chr = param[1].toCharArray();
      // Values longer than 1024 characters after quote removal throw BufferOverflowException.
      CharBuffer cb = CharBuffer.allocate(1024);
 
      // copy the value without double quotes
      for (int i=0; i < chr.length; i++) {
        if (chr[i] != 34) cb.put(chr[i]);
      }

      // Flipping sets the limit to the written length, so toString returns the copied characters
      // rather than the unused space after them.
      cb.flip();
      return cb.toString().trim();
   }
}
