/*
 * Tracks XA transactions on included integration servers across monitoring runs, alerting on their
 * elapsed time and logging long-pending ones. Each monitor run reads the transactions recorded by
 * the previous run from .xatxn.list in the data directory, fetches the live list per server,
 * carries recorded start times over to transactions still present, raises a finished alert for
 * those that vanished, and then overwrites the file with the current set. Transactions past ACTIVE
 * or SUSPENDED that reach an alert threshold are appended, with their sibling branches, to
 * xapending.list. sendToDashboard stores rows in one of two hibernate tables depending on merge.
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
import java.util.Date;
import java.util.Vector;

/**
 * XATransactionMonitor.
 * 
 */
public class XATransactionMonitor extends ISMMonitor {
	/**
	 * States as reported for a transaction; only ACTIVE and SUSPENDED are compared below, and any
	 * other state counts as pending.
	 */
	private static String ACTIVE = "ACTIVE";
	private static String SUSPENDED = "SUSPENDED";
	private static String PREPAREING = "PREPAREING";
	private static String PREPARED = "PREPARED";
	private static String ROLLBACKING = "ROLLBACKING";
	private static String ROLLBACKED = "ROLLBACKED";
	private static String COMMITTING = "COMMITTING";
	private static String COMMITTED = "COMMITTED";
	
	
	
	/**
	 * Send to Dashboard.
	 * 
	 * @param md
	 * @param intArray
	 * @param fields
	 * @param values
	 */
	@Override
	public void sendToDashboard(String md, int intArray[], String fields[], Object[][] values, boolean merge) {
		// merge selects Mtransaction records, otherwise Mdtransaction, the table cleared for this
		// host at the start of monitor. Each values row becomes a new record filled by setValue
		// from the field names; a null values array adds nothing.
		if (merge){
			MtransactionHome home = new MtransactionHome();
			for(int i = 0; values != null && i < values.length; i++){
				Mtransaction data = new Mtransaction();
				setValue(fields, values[i], data);
				home.add(data);
			}			
		} else {
			MdtransactionHome home = new MdtransactionHome();
			for(int i = 0; values != null && i < values.length; i++){
				Mdtransaction data = new Mdtransaction();
				setValue(fields, values[i], data);
				home.add(data);
			}
		}
		
	}

	/**
	 * The constructor initializes this and only logs an initialization failure, so later calls
	 * still use it.
	 */
	private AdminUtil _util = null;

	/**
	 * Constructor.
	 */
	public XATransactionMonitor() {
		_componentName = "TRANSACTION";
		_monitorName = "TRANSACTION";
		_util = new AdminUtil();
		try {
			_util.initialize();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to initialize BW Transaction Monitor");
		}
	}

	/**
	 * Checks the XA transactions of the included integration servers.
	 * 
	 */
	@Override
	public void monitor() {

		Vector alerts = new Vector();
		Vector pendings = new Vector();
		// initialize history 
		try{
			MdtransactionHome home = new MdtransactionHome();
			// Clears this host's Mdtransaction rows at the start of each run; a failure is logged
			// and the run continues.
			home.removeAll(getHost());
		} catch (Exception e){
			DefaultLogger.logE(e, "failed to initialize history table");
		}
		// build status objects for each bserv
		try {
			String[] bservs = _util.getAllBServs();
			if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT("bserv list count : " + bservs.length);
			NameValue[] mBserv = new NameValue[bservs.length];
			for(int i = 0; i < bservs.length ; i ++){
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.logT("make name value object for : " + bservs[i]);
				mBserv[i] = new NameValue(bservs[i], "");
				NameValue total = new NameValue("total", new Integer(0));
				NameValue running = new NameValue("running", new Integer(0));
				NameValue afterPrepare = new NameValue("afterprepare", new Integer(0));
				NameValue pending = new NameValue("pending", new Integer(0));
				mBserv[i].addChild(total);
				mBserv[i].addChild(running);
				mBserv[i].addChild(afterPrepare);
				mBserv[i].addChild(pending);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get bserv list");
			// Failing to list bservs ends the run before any transaction is read or saved.
			return;
		}

		// previously recorded transactions
		TransactionInfoBean[] current = getCurrentTransactions();

		
		// check if job is included or not 
		BWIntegrationServerBean[] servers;
		String[] list = _util.listAllIntegrationServers();
		// Same length as the name list; excluded or not-included names leave a null slot, which
		// the next loop skips.
		servers = new BWIntegrationServerBean[list.length];
		for(int i = 0; i < servers.length; i++){
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("check if job is included or not");
			if (!isExcluded(list[i])) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("check if job is excluded or not");
				if (isIncluded(list[i]) ) {
					BWIntegrationServerBean job = _util.getServer(list[i]);
					servers[i] = job;
				}
			}
		}
		

		// check transactions on each included server
		for (int x = 0; x < servers.length; x++) {
			
			if (servers[x] == null) continue;
						
			// transactions currently on the server
			TransactionInfoBean[] activated = _util.showTransactions(servers[x].getName());

			// Copies recorded start times and elapsed seconds onto xids already known and raises
			// finished alerts for this server's vanished xids.
			activated = calculate(servers[x].getName(), current, activated);
			
			// check pending
			for (int y = 0; activated != null && y < activated.length; y ++){
				// Example: with thresholds 60 and 300 and a PREPARED transaction 120 seconds old,
				// it is added at the 60 entry.
				if (!ACTIVE.equalsIgnoreCase(activated[y].getState()) && !SUSPENDED.equalsIgnoreCase(activated[y].getState())){
					for (int i = 0; i < _alerts.length; i++) {
						// The transaction is added once, at the first entry in _alerts whose
						// threshold is reached.
						int threshold = Integer.parseInt(_alerts[i].getThreshold());
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							DefaultLogger.logV(" check pending ...[" + threshold + "][" + activated[y].getElapsed() + "]");
						if (threshold <= activated[y].getElapsed()){
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
								DefaultLogger.logV(" add pending..."
										+ "[" + threshold + "][" + activated[y].getElapsed() + "]");

							pendings.add(activated[y]);
							break;
						}						
					} 	
				}
								
			}
			
			
			for (int i = 0; activated != null && i < activated.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("current xid : " + activated[i].getName() 
							+ " " + activated[i].getXid());			

				// Every live transaction is alerted with its elapsed seconds as a time value and
				// kept for saving, whether pending or not.
				alert(_componentName, activated[i].getName(),
						new Double(activated[i].getElapsed()), Configurator.THRESHOLD_TYPE_TIME,
						false, null);
				alerts.add(activated[i]);
			}			
		}
		// append false overwrites the list, so the next run compares against this run's
		// transactions only.
		save((TransactionInfoBean[])alerts.toArray(new TransactionInfoBean[0]) , false);
		for(int x = 0; x < pendings.size(); x ++){

			// Pendings are written after all servers are scanned so each can be matched against
			// the full set of live transactions.
			saveStatus((TransactionInfoBean)pendings.get(x), alerts);
		}
		
		
	}

	/**
	 * Appends to xapending.list a timestamp line, the pending transaction's server and xid, and
	 * every other live transaction whose xid has the same text before the first colon; a pending
	 * "abc:1" with a live "abc:2" on another server writes both lines.
	 */
	private void saveStatus(TransactionInfoBean pending, Vector alerts) {
		String xid = pending.getXid();
		String name = pending.getName();
		String preXid = xid.substring(0,xid.indexOf(":"));
		
		StringBuffer buff = new StringBuffer();
		buff.append(Utility.getFormattedDate("yyyyMMdd HH:mm:ss.SSS", new java.util.Date()))
			.append("\n");
		buff.append(name +"\t" + xid)
			.append("\n");
		
		for(int x = 0; x < alerts.size(); x ++){
			TransactionInfoBean current = (TransactionInfoBean)alerts.get(x);
			String currentXid = current.getXid();
			if(!currentXid.equals(xid)){
				String currentPreXid = currentXid.substring(0,currentXid.indexOf(":"));
				if(preXid.equals(currentPreXid)){
					String currentName = current.getName();
					buff.append(currentName + "\t" + currentXid)
						.append("\n");
				}
			}
			
		}
		
		String dir=null;
		// save pending list
		if((dir = Configurator.getDataDirectory()) == null 
				|| dir.trim().length() == 0)
			dir = "$ISM_DATA";
		dir = Common.replaceEnv(dir);
		String fileName= dir+"/xapending.list";
					
		FileOutputStream out = null;
		try{
			DefaultLogger.logN("saveStatus["+fileName+"][" +buff.toString()+"]");
			// true opens in append mode, so entries build up across runs.
			out = new FileOutputStream(new File(fileName), true);
			out.write(buff.toString().getBytes());
			out.flush();
		} catch (Exception e){
			DefaultLogger.logE(e, "failed to save transaction list...");			
		} finally {
			if(out != null) try { out.close(); } catch(Exception ignore){}
		}
	}
	
	
	/**
	 * For each recorded transaction, finds the live one with the same xid and gives it the
	 * recorded start time and the elapsed seconds since then; a recorded transaction of this
	 * server with no live match gets a finished alert carrying "xid[finished]". Live xids not
	 * recorded keep what the server reported, and newList itself is returned.
	 */
	private TransactionInfoBean[] calculate(String name, TransactionInfoBean[] oldList,
			TransactionInfoBean[] newList) {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("old transaction list : " + oldList.length);		
		for(int x = 0; oldList != null && x < oldList.length; x ++){
			
			boolean stillActivate = false;
			boolean ownServer = false;
			
			if (name.equals(oldList[x].getName()))
				ownServer = true;
			
			for(int y = 0 ; newList != null && y < newList.length; y ++){
				if (oldList[x].getXid().equals(newList[y].getXid())){
					stillActivate = true;
					long elapsed = System.currentTimeMillis() - oldList[x].getStartTime();
					// The cast applies before the division, so 125,000 ms becomes 125 seconds.
					newList[y].setElapsed((int)elapsed/1000);
					newList[y].setStartTime(oldList[x].getStartTime());
				}					
			}
			
			// ownServer keeps finished alerts to this server, since the recorded list holds
			// transactions of every server.
			if (ownServer && !stillActivate){
				String xid = oldList[x].getXid();
				String finished = xid + "[finished]";
				alert(_componentName, oldList[x].getName(),
						new Double(oldList[x].getElapsed()), Configurator.THRESHOLD_TYPE_TIME, true, finished);
			}
		}
		
		return newList;
	}

	

	/**
	 * Writes one line per transaction as "name xid state startTime", the format
	 * getCurrentTransactions splits on spaces.
	 */
	private void save(TransactionInfoBean[] activated, boolean append) {
		FileOutputStream out = null;
		try{
			String dir=null;
			// save txn list
			if((dir = Configurator.getDataDirectory()) == null 
					|| dir.trim().length() == 0)
				dir = "$ISM_DATA";				
			dir = Common.replaceEnv(dir);
			String fileName= dir+"/.xatxn.list";
			out = new FileOutputStream(new File(fileName), append);
			
			for(int i = 0; activated != null && i < activated.length; i ++){
				String buff = activated[i].getName() + " " + activated[i].getXid() + " "
						+ activated[i].getState() + " " + activated[i].getStartTime();
				DefaultLogger.logN("save["+fileName+"][" + buff + "]");
				out.write(buff.getBytes());				
				out.write("\n".getBytes());
				out.flush();				
			}			
		} catch (Exception e){
			DefaultLogger.logE(e, "failed to save transaction list...");			
		} finally {
			if(out != null) try { out.close(); } catch(Exception ignore){}
		}
	}

	/**
	 * Reads .xatxn.list back into beans; a missing file is logged and yields an empty array, and a
	 * line with fewer than four space-separated tokens or a non-numeric start time stops reading
	 * while keeping the beans read before it.
	 */
	private TransactionInfoBean[] getCurrentTransactions() {
		Vector result = new Vector();
		String line = null;
		
		FileReader fr = null; 
		try{						
			String dir=null;
			// read txn list
			if((dir = Configurator.getDataDirectory()) == null 
					|| dir.trim().length() == 0)
				dir = "$ISM_DATA";				
			dir = Common.replaceEnv(dir);
			String fileName= dir+"/.xatxn.list";
			fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			String tokens[] = null;
			while((line = br.readLine()) != null){
				tokens = line.split(" ");
				String name = tokens[0];
				String xid = tokens[1];
				String state = tokens[2];
				String startTime = tokens[3];
				TransactionInfoBean bean = new TransactionInfoBean();
				bean.setName(name);
				bean.setXid(xid);
				bean.setState(state);
				bean.setStartTime(Long.parseLong(startTime));
				result.add(bean);				
			}
		} catch (Exception e){
			DefaultLogger.logE(e, "failed get current transactions.");			
		} finally {
			if(fr != null) try { fr.close(); } catch(Exception ignore){}
		}
		
		return (TransactionInfoBean[])result.toArray(new TransactionInfoBean[0]);
	}
	
	

}
