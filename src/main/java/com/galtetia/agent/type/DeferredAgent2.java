/*
 * Sends text commands to a local deferred-job scheduler over short-lived sockets, and also drives
 * in-process Control objects directly. Each command is framed as a 4-byte length header from
 * Utility.intToByteArray followed by a colon-separated message. getRuleList and control() instead
 * work on the static _controls array. That array holds one Control per deferred domain whose name
 * matches this host, read through Hibernate by getInfo and built or grown by initialize. control()
 * starts every job, then re-checks jobs about every 30 seconds while _running holds, restarting
 * unscheduled or overdue ones, and finally cancels them all.
 */
package com.galtetia.agent.type;

import com.galtetia.agent.deferred.Control;
import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.Scheduler;
import com.galtetia.common.Common;
import com.galtetia.common.database.HibernateSessionFactory;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

public class DeferredAgent2 implements Agent, Runnable {
	/**
	 * Shared by every instance; it is replaced only when more local domains appear than there are
	 * controls, so it never shrinks.
	 */
	private static Control[] _controls;

	/**
	 * control() tests this between controls, between jobs and between one-second sleeps, so a
	 * change is noticed within about a second.
	 */
	private static boolean _running = true;
	
	private HibernateSessionFactory database = null;

	/**
	 * Opens a new connection for each message, writes the header and then the body, and reads no
	 * reply; close errors are swallowed in finally, but connect and write failures still
	 * propagate.
	 */
	private void send(byte[] bLength, byte[] msg) throws Exception {
		Socket sock = null;
		OutputStream out = null;
		try {
			sock = connect2Scheduler();
			out = sock.getOutputStream();
			out.write(bLength);
			out.write(msg);
			out.flush();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * seq is not sent; for manager "m1" and src "r1" the body is "clear:m1:r1", 11 bytes, and the
	 * header encodes 11. getBytes uses the platform charset, so the length counts bytes, not
	 * chars.
	 */
	public void clear(String manager, String src, int seq) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("clear:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}

	/**
	 * Same framing as clear with the date appended as a fourth field, sent as given.
	 */
	public void dateChange(String manager, String src, int seq, String date) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("dateChange:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		sb.append(":");
		sb.append(date);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}

	/**
	 * Unlike the other commands, this one keeps the socket open after sending and reads a
	 * length-prefixed reply, returned decoded with the platform charset.
	 */
	public String resend(String manager, String src, String condType, String condSeq, String condSubseq, String condLine)
			throws Exception {	
		Socket sock = null;
		OutputStream out = null;
		InputStream in = null;

		byte[] buf = null;
		try {
			sock = connect2Scheduler();
			out = sock.getOutputStream();
			in = sock.getInputStream();	

			StringBuilder sb = new StringBuilder();
			sb.append("resend:");
			sb.append(manager);
			sb.append(":");
			sb.append(src);
			sb.append(":");
			sb.append(condType);
			sb.append(":");
			sb.append(condSeq);
			sb.append(":");
			sb.append(condSubseq);
			sb.append(":");
			sb.append(condLine);
			
			byte[] bMsg = sb.toString().getBytes();
			byte[] bLength = Utility.intToByteArray(bMsg.length);
			out.write(bLength);
			out.write(bMsg);
			out.flush();
			
			int total = 0;
			byte[] length = new byte[4];
			// Blocks until all four header bytes arrive, or throws EOFException if the peer closes
			// first.
			new DataInputStream(in).readFully(length);
			int len = Utility.Byte2Int(length);
			buf = new byte[len];
			int size = 0;
			// Each read chunk is copied into buf at offset total until len bytes have been
			// gathered; a zero length skips the loop and an empty string is returned.
			while (total < len) {
				size = 0;
				byte[] buffer = new byte[len];
				size = in.read(buffer);
				System.arraycopy(buffer, 0, buf, total, size);
				total = total + size;
			}
			
			sock.close();
			
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception e) {
				}
			}
		}
		return new String(buf);
	}

	/**
	 * Re-runs initialize first so domains added since construction get a control; it yields an
	 * empty array when the scheduler flag is off, no control matches, or view() fails.
	 */
	public String[] getRuleList(String manager) throws Exception {
		if(!scheduled()){
			return new String[0];
		}
		initialize();

		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("get rule list for " + manager);
		}

		Control ctrl = getControl(manager);
		if (ctrl == null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("no controller found on " + manager);
			}
			return new String[0];
		}
		
		Job[] jobs = null;
		try {
			jobs = ctrl.view();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get rule list from " + manager);
			return new String[0];
		}
		String[] info = new String[jobs.length];
		int i = 0;
		for (i = 0; i < jobs.length; i++) {
			// Produces, for example, "id,cond,state interval=60 sequence=1:2 date=... last
			// update=yyyyMMdd HH:mm:ss"; changeComma turns the sequence's commas into colons so
			// they do not add comma-separated fields.
			info[i] = jobs[i].getJobId() + "," + getSequenceInitCondition(jobs[i].getJobId()) + "," + jobs[i].getState()
					+ " interval=" + jobs[i].getInterval() + " sequence=" + changeComma(jobs[i].getSequence()) + " date="
					+ jobs[i].getBizDate() + " last update="
					+ Utility.getFormattedDate("yyyyMMdd HH:mm:ss", new Date(jobs[i].getEnteredTime()));
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("last update time " + jobs[i].getEnteredTime() + "," + new Date(jobs[i].getEnteredTime()));
			}
		}
		return info;
	}

	/**
	 * Returns null when the property is unset; "7001, 7002" gives {7001, 7002}, while any entry
	 * that fails to parse replaces the whole list with {DEFAULT_PORT}.
	 */
	private int[] getSchedulerPorts() {
		int nPort[]= null;
		String szPort = Common.getProperty("deferred.scheduler.port");		
		if(szPort != null) {
			String[] szPortNo = szPort.split(",");
			try{
				nPort = new int[szPortNo.length];
				for(int i = 0 ; i < szPortNo.length; i++) {
					nPort[i] = Integer.parseInt(szPortNo[i].trim());
				}
			}
			catch(Exception e){
				DefaultLogger.logE(e, "failed to get port no");
				nPort = new int[1];
				nPort[0] = Scheduler.DEFAULT_PORT;
			}
		}
		return nPort;
	}
		
	/**
	 * Tries the ports in order and returns the first socket that connects, logging each failure;
	 * if every port fails it throws ISMException with code 2000.
	 */
	private Socket connect2Scheduler() throws ISMException {
		Socket sock = null;
		int[] nPort = getSchedulerPorts();
		if(nPort == null) {
			nPort = new int[] { Scheduler.DEFAULT_PORT };
		}
		for(int i = 0 ; i < nPort.length ; i++) {
			try {
				sock = new Socket("0", nPort[i]);	
				break;
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to connect to localhost with port " + nPort[i]);
			}
		}
		if(sock == null) {
			throw new ISMException(2000, "failed to connect to all scheduler ports");
		}
		return sock;
	}

	/**
	 * Body is "pause:<manager>:<src>"; seq is not sent.
	 */
	public void pause(String manager, String src, int seq) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("pause:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}

	/**
	 * Body is "resume:<manager>:<src>"; seq is not sent.
	 */
	public void resume(String manager, String src, int seq) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("resume:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}

	/**
	 * The sequence goes out as a raw fourth field, so any colons inside it reach the scheduler
	 * unchanged.
	 */
	public void sequenceChange(String manager, String src, int seq, String sequence) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("sequenceChange:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		sb.append(":");
		sb.append(sequence);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}

	/**
	 * Body is "start:<manager>:<src>"; seq is not sent.
	 */
	public void start(String manager, String src, int seq) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("start:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}

	/**
	 * Body is "stop:<manager>:<src>"; seq is not sent.
	 */
	public void stop(String manager, String src, int seq) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("stop:");
		sb.append(manager);
		sb.append(":");
		sb.append(src);
		byte[] bMsg = sb.toString().getBytes();
		int a = bMsg.length;
		byte[] bLength = Utility.intToByteArray(a);
		send(bLength, bMsg);
	}
	
	/**
	 * Local deferred domains, replaced on every getInfo call; initialize pairs controls with these
	 * by index.
	 */
	private DFDDomainBean domains[] = null;

	/**
	 * database must be set before initialize, because getInfo opens its session from it.
	 */
	public DeferredAgent2() {
		database = HibernateSessionFactory.getInstance();
		initialize();
	}

	/**
	 * The first call creates one Control per local domain in domain order. Later calls rebuild
	 * only when there are more domains than controls; with equal or fewer domains the array is
	 * left as is, even if the names differ.
	 */
	private void initialize() {
		getInfo();
		int length = (domains == null) ? 0 : domains.length;	

		if (_controls == null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("generate deferred job threads - " + length);
			}
			_controls = new Control[length];
			for (int i = 0; i < length; i++) {
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("set deferred controller - " + domains[i].getManageName());
				}
				_controls[i] = new Control(domains[i].getManageName());
			}
		}
		else {		
			// Example: _controls [A] and domains [A, B] give [existing A, new B]; controls whose
			// names are no longer among the domains are dropped.
			if (_controls.length < length) {
				Control[] controls = new Control[length];
				for (int i = 0; i < domains.length; i++) {
					boolean exists = false;
					int j=0;
					for (j = 0; j < _controls.length; j++) {
						if (_controls[j].getManagerName().equals(domains[i].getManageName())) {
							exists = true;
							break;
						}
					}
					if (exists) {
						controls[i] = _controls[j];
					} else {
						controls[i] = new Control(domains[i].getManageName());
					}
				}
				_controls = controls;
			}		
		}
	}
	
	/**
	 * Query results are mapped to DFDDomainBean, and only beans whose getDomain() names this host
	 * are kept. The session is closed in finally, and query exceptions propagate to the caller.
	 */
	private void getInfo() {
		Session session = null;
		try{
			session = database.openSession();
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("get deferred domain list from repository");
			} 
			Query query = session.createSQLQuery("select CODENAME from ism_code where codegroupname = 'DFDDomain'")
										.setResultTransformer(Transformers.aliasToBean(DFDDomainBean.class));
			List list = query.list();
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("domain list count " + list.size());
			} 
			Vector<DFDDomainBean> v = new Vector<DFDDomainBean>();
			for (int i = 0; i < list.size(); i++) {
				DFDDomainBean bean = (DFDDomainBean) list.get(i);
				if(isLocal(bean.getDomain())) {
					v.add(bean);
				}
			}
			domains = v.toArray(new DFDDomainBean[0]);
		}
		finally {
			HibernateSessionFactory.close(session);			
		}
	}
	
	/**
	 * Checks the local host name first, then the local host address, then every address and host
	 * name on every network interface, and stops at the first match. Any exception is logged and
	 * gives false.
	 */
	private boolean isLocal(String name) {
		boolean sameaddr = false;
        
        java.net.NetworkInterface network;
        try {
	        sameaddr = InetAddress.getLocalHost().getHostName().equals(name);	        
	        if(sameaddr) {
	        	//name is local address
	        	if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
	        		DefaultLogger.logV(name + " is local address by name");	                
	            } 
	        	return sameaddr;
	        }     
	        
	        sameaddr = InetAddress.getLocalHost().getHostAddress().equals(name);	        
	        if(sameaddr) {
	        	//name is local address
	        	if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
	        		DefaultLogger.logV(name + " is local address by address");
	            } 
	        	return sameaddr;
	        }  	        	
        	
        	
        	// getHostName on each interface address can trigger a reverse DNS lookup, so this scan
        	// may be slow.
        	Enumeration<java.net.NetworkInterface> en= java.net.NetworkInterface.getNetworkInterfaces();
            while(en.hasMoreElements()){
                network = en.nextElement();                
                Enumeration<InetAddress> nwAddress = network.getInetAddresses();
                InetAddress address = null;
                while(nwAddress.hasMoreElements()){
                    address = nwAddress.nextElement();
                    
                    if ( name.equals(address.getHostAddress()) ) {
                        return true;
                    }
                    if ( name.equals(address.getHostName()) ) {
                        return true;
                    }
                }
            }    
        }
        catch(Exception e) {
        	DefaultLogger.logE(e, "failed check local host.");
        }
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    		DefaultLogger.logV(name + " is not local address");
        } 
        
        return sameaddr;
	}

	/**
	 * Returns at once when the scheduler flag is off; otherwise it blocks in the polling loop
	 * until _running becomes false.
	 */
	public void control() {
		boolean scheduled =  scheduled();
		if(!scheduled){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("scheduler run flag is false. no job will be started");
			}	
			return;
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("start controlling deferred jobs...");
		}
		
		initialize();

		for (int i = 0; i < _controls.length; i++) {
			_controls[i].startAll();
		}

		while (_running) {
			for (int i = 0; i < _controls.length && _running; i++) {
				Job[] jobs = _controls[i].view();
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("job list size is " + jobs.length);	
				}				
				for (int j = 0; j < jobs.length && _running; j++) {
					// An unscheduled job is restarted only if its state is run; unscheduled jobs
					// in other states are left alone.
					if (!jobs[j].isScheduled()) {
						if (jobs[j].getState().equalsIgnoreCase(Job.STATE_RUN)) {
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("[" + jobs[j].getJobId() + "]" + "job is in run state but not scheduled. run again");
							}
							_controls[i].start(jobs[j].getJobId());
						}

					} else if (!jobs[j].getState().equalsIgnoreCase(Job.STATE_PAUSE)) {
						// Example: with interval 60 and last report at T, the job counts as
						// stalled once current exceeds T + 60000 + 60000 ms, that is, two minutes
						// after T.
						long lastTime = jobs[j].getEnteredTime();
						int interval = jobs[j].getInterval();
						long current = System.currentTimeMillis();
						// a job that has not reported for its interval plus one minute is treated as stalled
						if (current > lastTime + interval * 1000 + 60000) {
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("[" + jobs[j].getJobId() + "]" + 
										"job is in run state and scheduled but not running. run again");
							}
							String formatted = Utility.getFormattedDate("yyyyMMdd HHmmss", new Date(lastTime));
							DefaultLogger.logW("[" + jobs[j].getJobId() + "]" + " job may be stopped. since " + formatted + ".");
							DefaultLogger.logW("[" + jobs[j].getJobId() + "]" + " pause job...");
							// A stalled job is recovered by pausing it and then starting it again.
							_controls[i].pause(jobs[j].getJobId());

							DefaultLogger.logN("[" + jobs[j].getJobId() + "]" + " resume job...");
							_controls[i].start(jobs[j].getJobId());

						}
					}
				}
			}
			// Thirty one-second sleeps make each cycle about 30 seconds plus the scan time; an
			// interrupt ends the wait only if _running is already false.
			for (int i = 0; i < 30 && _running; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					if (!_running) {
						break;
					}
				}
			}
		}
		
		// After the loop ends, every job of every control is cancelled.
		for (int i = 0; i < _controls.length; i++) {
			Job[] jobs = _controls[i].view();
			for (int j = 0; j < jobs.length; j++) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("cancel curent job [" + jobs[j].getJobId() + "]");
				}
				jobs[j].cancel();
			}
		}
	}

	/**
	 * Defaults to true when the property is absent; otherwise the value comes from
	 * getPropertyBoolean.
	 */
	private boolean scheduled(){
		boolean running = true;
		String szRunning = Common.getProperty("deferred.scheduler.running");
		if(szRunning != null) {
			running = Common.getPropertyBoolean("deferred.scheduler.running");
		}
		return running;
	}
	
	/**
	 * Has no body, so running this agent as a thread does no work; the polling happens in
	 * control().
	 */
	public void run() {
	}

	/**
	 * Linear search by exact manager name; returns null when no control matches.
	 */
	private Control getControl(String manager) {
		for (int i = 0; i < _controls.length; i++) {
			if (_controls[i].getManagerName().equals(manager)) {
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("found same controller [" + _controls[i].getManagerName() + " with " + manager + " result is same");
				}
				if (_controls[i] == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("controller is not created until now. create a new controller for " + manager);
					}
					_controls[i] = new Control(manager);
				}
				return _controls[i];
			}
			else {
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("compare controller name[" + _controls[i].getManagerName() + " with " + manager + " result is different");
				}
			}
		}

		return null;
	}

	/**
	 * Any failure, including a missing service in the chain, is logged and gives "0".
	 */
	private String getSequenceInitCondition(String szId) {
		try {
			RuleCacheManager manager = RuleCacheManager.getInstance("");
			return manager.getIntegrationService(szId).getDeferredSvc().getSeqInitCondition();			
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get sequence init condition");
			return "0";
		}
	}

	/**
	 * Null and empty values are returned as is; "1,2,3" becomes "1:2:3".
	 */
	private String changeComma(String value) {
		if (value == null || value.length() <= 0)
			return value;

		char[] values = value.toCharArray();

		for (int i = 0; i < values.length; i++) {
			if (values[i] == ',')
				values[i] = ':';
		}

		return new String(values);
	}
}
