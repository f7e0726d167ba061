/*
 * Collects transaction counts for each integration server and writes them to two dashboard tables:
 * a per-bserv summary and a per-transaction detail list. monitor() gets the bservs and servers
 * from the admin utility. It merges each server's live transactions with those saved by the
 * previous pass in a .txn.list file under the data directory, carrying start times forward, counts
 * running, after-prepare and pending ones, raises time alerts, and rewrites the file. The saved
 * list must be read before the first save of a pass, because that save truncates the file.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.TransactionInfoBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;
import com.galtetia.util.monitor.hibernate.Mdtransaction;
import com.galtetia.util.monitor.hibernate.MdtransactionHome;
import com.galtetia.util.monitor.hibernate.Mtransaction;
import com.galtetia.util.monitor.hibernate.MtransactionHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class BWTransactionMonitor extends ISMMonitor {
	/**
	 * State names compared case-insensitively with each transaction's state; only ACTIVE and
	 * SUSPENDED are checked, and they separate running transactions from all others.
	 */
	private static String ACTIVE = "ACTIVE";
	private static String SUSPENDED = "SUSPENDED";
	private static String PREPAREING = "PREPAREING";
	private static String PREPARED = "PREPARED";
	private static String ROLLBACKING = "ROLLBACKING";
	private static String ROLLBACKED = "ROLLBACKED";
	private static String COMMITTING = "COMMITTING";
	private static String COMMITTED = "COMMITTED";

	private AdminUtil _util;
	private String pm_name = "mtransaction"; 
	/**
	 * Column order of the summary rows built in monitor(); columns 2 to 5 are filled by position
	 * from the four counter children of each bserv's NameValue.
	 */
	private String pm_columns[] = { "thost", "tbserv", "tstotal", "trun", "tcommit", "tpending" };
	
	private String pd_name = "mdtransaction";
	/**
	 * Column order of the detail rows, one per transaction; lastupdated is the time of the pass as
	 * yyyyMMddHHmmss.
	 */
	private String pd_columns[] = { "thost", "tname", "tid", "tstate", "telapsed", "lastupdated"};
	
	public BWTransactionMonitor() {
		super();
		_componentName = "TRANSACTION";
		_monitorName = "TRANSACTION";
	}
	
	/**
	 * Stores every row as a new entity: bMerge true writes summary rows as Mtransaction, false
	 * writes detail rows as Mdtransaction. The entity type depends on bMerge alone, and null
	 * rowData adds nothing.
	 */
	@Override
	public void sendToDashboard(String report_name, int[] report_keys, String report_columns[], Object[][] rowData, boolean bMerge) {
		if ( bMerge ) {
			MtransactionHome homeMba = new MtransactionHome();
			for ( int i = 0; rowData != null && i < rowData.length; i++ ) {
				Mtransaction mtransaction = new Mtransaction();
				setValue(report_columns, rowData[i], mtransaction);
				homeMba.add(mtransaction);
			}
			return;
		}
		MdtransactionHome homeMd = new MdtransactionHome();
		for ( int i = 0; rowData != null && i < rowData.length; i++ ) {
			Mdtransaction mdtransaction = new Mdtransaction();
			setValue(report_columns, rowData[i], mdtransaction);
			homeMd.add(mdtransaction);
		}
	}
	
	/**
	 * Runs one collection pass. If AdminUtil initialization fails, the error is logged and the
	 * pass still goes on. Whenever shutdown is set inside a loop, the method returns at once and
	 * neither table is written.
	 */
	@Override
	public void monitor() {
		DefaultLogger.logN("BWTransactionMonitor monitor start.");
		
		if ( _util == null ) {
			_util = new AdminUtil();
			try {
				_util.initialize();
			} catch(Exception e) {
				DefaultLogger.logE(e, "failed to initialize BW Transaction Monitor");
			}
		}
		NameValue[] nvs = null;
		Object[][] dd = null;
		
		Vector txnInfos = new Vector();
		
		try {
			MdtransactionHome home = new MdtransactionHome();
			// Detail rows for this host are deleted at the start of every pass, so the detail
			// table holds only the transactions found now; a failure is logged and the pass
			// continues.
			home.removeAll(getHost());
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed to initialize history table");
		}
		
		String [] bservs = null;
		try {
			bservs = _util.getAllBServs();
			if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("bserv list count : "+bservs.length);
			// One NameValue per bserv, at the same index as bservs. Its four children must keep
			// this order, because the summary rows read them by position 0 to 3. Failing to get
			// the list, including a null list, ends the pass.
			nvs = new NameValue[bservs.length];
			for ( int i = 0; i < bservs.length; i++ ) {
				if(shutdown) return;
				if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("make name value object for : "+bservs[i]);
				nvs[i] = new NameValue(bservs[i],"");
				NameValue total = new NameValue("total",new Integer(0));
				NameValue running = new NameValue("running",new Integer(0));
				NameValue afterprepare = new NameValue("afterprepare",new Integer(0));
				NameValue pending = new NameValue("pending",new Integer(0));
				nvs[i].addChild(total);
				nvs[i].addChild(running);
				nvs[i].addChild(afterprepare);
				nvs[i].addChild(pending);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get bserv list");
			return;
		}

		// load the transactions saved by the previous run
		TransactionInfoBean[] currentTxns = getCurrentTransactions();
	
		String [] bwServerNames = _util.listAllIntegrationServers();
		
		List bwServersList = new ArrayList();
		// Servers whose lookup returns null are dropped, so the loop below only sees resolved
		// servers.
		for ( int i = 0; i < bwServerNames.length; i++ ) {
			
			BWIntegrationServerBean bwServer = null;
			if ( (bwServer = _util.getServer(bwServerNames[i])) != null ) {
				bwServersList.add(bwServer);
			}
		}
		
		// The first server to reach save() overwrites the file and later ones append, so the file
		// is rebuilt from this pass's transactions.
		boolean bFirst = true;
		for ( int i = 0; i < bwServersList.size(); i++ ) {
			BWIntegrationServerBean bwServer = (BWIntegrationServerBean)bwServersList.get(i); 
			if(shutdown) return;
			
			if ( bwServer != null ) {
				
				// get transaction info of integration server
				TransactionInfoBean[] txnInfoBeans = _util.showTransactions(bwServer.getName());
				TransactionInfoBean[] calTxns = calculate(bwServer.getName(), currentTxns, txnInfoBeans);
				
				int total = 0;
				int run = 0;
				int commit = 0;
				int pending = 0;
				
				// ACTIVE and SUSPENDED count as running; any other state counts as commit
				// (afterprepare) and may also count as pending; every transaction counts toward
				// total. E.g. ACTIVE, COMMITTED with elapsed 10, and COMMITTED with elapsed 90,
				// against one threshold of 60, give total 3, run 1, commit 2 and pending 1.
				for ( int k = 0; calTxns != null && k < calTxns.length; k++ ) {
					if(shutdown) return;
					
					//calculate total, running, commit, pending
					if ( ACTIVE.equalsIgnoreCase(calTxns[k].getState()) ) {
						run++;
					} else if ( SUSPENDED.equalsIgnoreCase(calTxns[k].getState()) ) {
						run++;
						// rollbacking, rollbacked, committing, committed
					} else {
						commit++;
						
						// check pending
						for(int m=0; m< _alerts.length; m++) {
							int threshold = Integer.parseInt(_alerts[m].getThreshold());
							
							if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV(" check pending ...["+threshold+"]["+calTxns[k].getElapsed()+"]"); }
							// Elapsed is in seconds, e.g. threshold 60 and elapsed 75 makes the
							// transaction pending. The count is added once, at the first entry in
							// _alerts whose threshold is reached.
							if ( threshold <= calTxns[k].getElapsed() ) {
								if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV(" add pending...["+threshold+"]["+calTxns[k].getElapsed()+"]"); }
								pending++;	
								break;
							} 
						}
					}
					total++;
				}
				
				for(int j=0; j<bservs.length; j++) {
					if(shutdown) return;
					
					// A server adds to each bserv whose name appears anywhere in the server name.
					// E.g. server bsA_is1 adds to bsA, and also to bs if that is listed; several
					// servers can add into one bserv's counters.
					if ( bwServer.getName().indexOf(bservs[j]) != -1 ) {		
						if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("found same bserv - "+bservs[j]);
						// Counters are matched by child name and increased, so the values
						// accumulate over all matching servers in the pass.
						NameValue[] children = nvs[j].children;
						for (int idx=0; idx<children.length; idx++) {
							if(shutdown) return;
							
							if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {  DefaultLogger.logV(" children["+idx+"].name = "+children[idx].name ); }
							if ( children[idx].name.equals("total") ) {
								int mod = ((Integer)children[idx].value).intValue();
								children[idx].value = new Integer(mod+total);	
							} 
							
							if ( children[idx].name.equals("running") ) {
								int mod = ((Integer)children[idx].value).intValue();
								children[idx].value = new Integer(mod+run);	
							}
							
							if ( children[idx].name.equals("afterprepare") ) {
								int mod = ((Integer)children[idx].value).intValue();
								children[idx].value = new Integer(mod+commit);	
							} 
							
							if ( children[idx].name.equals("pending") ) {
								int mod = ((Integer)children[idx].value).intValue();
								children[idx].value = new Integer(mod+pending);	
								if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV(" pending...["+children[idx].value+"]"); }
							}
							
							
							if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(children[idx].name + ":" + children[idx].value);
						}
					}
				}
				
				// Every live transaction is reported with its elapsed seconds as a time alert;
				// finished ones were already reported by calculate().
				for (int k = 0; calTxns != null && k < calTxns.length; k++) {
					if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV("current xid : "+calTxns[k].getName()+" "+calTxns[k].getXid()); }
					// send an alert to monitor
					alert(_componentName, calTxns[k].getName(), new Double(calTxns[k].getElapsed()), Configurator.THRESHOLD_TYPE_TIME, false, null);
				}
			
				boolean append = true;
				if ( bFirst ) {
					append = false;
					bFirst = false;
				}
				save(calTxns, append);
				txnInfos.add(calTxns);	
			}									
		}
		
		// One summary row per bserv, including bservs that no server matched, which keep their
		// zero counters.
		Object rd[][] = new Object[bservs.length][];
		for(int i=0; i<bservs.length; i++) {
			if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("[D]nvs children length : "+nvs[i].children.length);
			rd[i] = new Object[pm_columns.length];
			rd[i][0] = getHost();
			rd[i][1] = nvs[i].name;
			rd[i][2] = nvs[i].children[0].value.toString();
			rd[i][3] = nvs[i].children[1].value.toString();
			rd[i][4] = nvs[i].children[2].value.toString();
			rd[i][5] = nvs[i].children[3].value.toString();
		}
		
		// Detail rows from all servers are gathered into dd; it stays null if no server had
		// transactions.
		for ( int i = 0; i < txnInfos.size(); i++ ) {
			TransactionInfoBean[] txnInfoBeans = (TransactionInfoBean[])txnInfos.get(i);
			for ( int k = 0; txnInfoBeans != null && k < txnInfoBeans.length; k++ ) {
				
				Object[] row = new Object[pd_columns.length];
				
				row[0] = getHost();
				row[1] = txnInfoBeans[k].getName();
				row[2] = txnInfoBeans[k].getXid();
				row[3] = txnInfoBeans[k].getState();
				row[4] = Integer.toString(txnInfoBeans[k].getElapsed());
				row[5] = Utility.getFormattedDate("yyyyMMddHHmmss", new Date());
				dd = addRow(dd, row);
			}
		}
		
		sendToDashboard(pm_name, new int[] {0,1}, pm_columns, rd, true);
		sendToDashboard(pd_name, new int[] {0, 1}, pd_columns, dd, false);
		
	}
	
	/**
	 * Returns a new array one row longer, holding the old rows followed by row; null or empty data
	 * gives a one-row array.
	 */
	private Object[][] addRow(Object[][] data, Object[] row) {
		Object[][] ret = null;
		
		if(data != null && data.length > 0) {
			ret = new Object[data.length+1][];
			System.arraycopy(data, 0, ret, 0, data.length);
		} else {
			ret = new Object[1][];
		}
		ret[ret.length-1] = row;
		
		return ret;
	}
	
	/**
	 * Carries timing over from the previous pass. Each saved transaction whose xid is in
	 * currentTxns gives the live entry its saved start time and an elapsed value of (now - start)
	 * / 1000 seconds; e.g. a start 90,000 ms ago gives 90. A saved transaction of this server with
	 * no live match is alerted with the flag true and a message of its xid followed by [finished].
	 * Returns currentTxns itself, changed in place.
	 */
	private TransactionInfoBean[] calculate(String serverName, TransactionInfoBean[] oldTxns, TransactionInfoBean[] currentTxns) {
		if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) { DefaultLogger.logV("old transaction list : " + oldTxns.length); }
		
		for (int k = 0; oldTxns != null && k < oldTxns.length; k++ ) {
			boolean isFound = false;
			boolean isSameServer = false;
			if ( serverName.equals(oldTxns[k].getName())) {
				isSameServer = true;	
			}
			for(int m = 0; currentTxns != null && m < currentTxns.length; m++) {
				if ( oldTxns[k].getXid().equals(currentTxns[m].getXid()) ) {
					isFound = true;
					long elapsed = System.currentTimeMillis() - oldTxns[k].getStartTime();
					currentTxns[m].setElapsed((int) elapsed/1000);
					currentTxns[m].setStartTime(oldTxns[k].getStartTime());
				
				} 
			}
			
			if ( isSameServer && ! isFound ) {
				String message = oldTxns[k].getXid()+"[finished]";
				alert(_componentName, oldTxns[k].getName(), new Double(oldTxns[k].getElapsed()), Configurator.THRESHOLD_TYPE_TIME, true, message);
			}
		}
		
		return currentTxns;
	}
	
	/**
	 * Writes one line per transaction: name, xid, state and start time, separated by single
	 * spaces. The path is .txn.list under the configured data directory, or under $ISM_DATA after
	 * environment substitution. Failures are logged and not rethrown. The reader splits on spaces
	 * and needs four fields, so a field holding a space would not read back as written.
	 */
	private void save(TransactionInfoBean[] txnInfoBeans, boolean append) {
		FileOutputStream fos = null;
		try {
			String fileName = null;
			String dataHome = Configurator.getDataDirectory();
			if ( dataHome == null || dataHome.trim().length() == 0 ) {
				dataHome = "$ISM_DATA";
			}
			fileName = Common.replaceEnv(dataHome)+"/.txn.list";
	
			fos = new FileOutputStream(new File(fileName), append);
			for ( int i = 0; txnInfoBeans != null && i < txnInfoBeans.length; i++ ) {
				String contents = txnInfoBeans[i].getName() + " " + txnInfoBeans[i].getXid() + " " + txnInfoBeans[i].getState() + " " + txnInfoBeans[i].getStartTime();
				DefaultLogger.logN("save["+fileName+"]["+contents+"]");
				fos.write(contents.getBytes());
				fos.write("\n".getBytes());
				fos.flush();
			}
			
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to save transaction list...");
		} finally {
			if ( fos != null ) {
				try {
					fos.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Reads the file written by save(): lines with fewer than four fields are skipped, and extra
	 * fields are ignored. A missing file or a bad start time ends reading with a logged error and
	 * returns the entries read so far, never null.
	 */
	private TransactionInfoBean[] getCurrentTransactions() {
		String fileName = null;
		Vector txnInfoBeans = new Vector();
		FileReader fr = null;
		
		try {
			String dataHome = Configurator.getDataDirectory();
			if ( dataHome == null || dataHome.trim().length() == 0 ) {
				dataHome = "$ISM_DATA";
			}
			fileName = Common.replaceEnv(dataHome)+"/.txn.list";
			fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			String line = null;
			while ( (line = br.readLine()) != null ) {
				String[] strs = line.split(" ");
				if ( strs.length >= 4 ) {
					String bserv = strs[0];
					String xid = strs[1];
					String state = strs[2];
					String time = strs[3];
					TransactionInfoBean newInfo = new TransactionInfoBean();
					newInfo.setName(bserv);
					newInfo.setXid(xid);
					newInfo.setState(state);
					newInfo.setStartTime(Long.parseLong(time));
					txnInfoBeans.add(newInfo);
				}
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, "failed get current transactions.");
		} finally {
			if ( fr != null ) {
				try {
					fr.close();
				} catch (Exception e) {}
			}
		}
		
		return (TransactionInfoBean[])txnInfoBeans.toArray(new TransactionInfoBean[0]);
	}
}
