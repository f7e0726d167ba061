/*
 * Runs one background thread per target system and application index that keeps sending a
 * health-check message to a remote HealthService until a check fails or the index leaves normal
 * status. startHealthThread loads a parser, calls set and then starts the thread, since run reads
 * the fields that set fills. run registers the key in HealthCheckThreadList and the static
 * healthList, binds through an RMI lookup, then loops: it refreshes the health table, reads the
 * indexed info, sends the check and sleeps. A failed check marks the index with status 1 in
 * TargetHealthCheckTable, and the thread unregisters itself on exit.
 */
package com.galtetia.bw.health;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.message.parser.ParserLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckInfo;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.health.HealthService;
import com.galtetia.online.target.exception.HealthCheckException;
import com.galtetia.online.target.health.HealthCheckThreadList;
import com.galtetia.online.target.health.IHealthCheckThread;
import com.galtetia.online.target.health.TargetHealthCheckTable;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.vitria.container.client.PortLib;

import java.rmi.RemoteException;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;
import javax.transaction.RollbackException;
import javax.transaction.xa.XAException;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;

public class HealthCheckThread extends IHealthCheckThread {

	private String targetSystemId = null;
	private int index = -1;
	private String projectName;

	/**
	 * Set only after a successful lookup so that bind returns early on later calls; checkError
	 * clears it on communication errors so the next bind looks the service up again.
	 */
	private boolean _connected = false;
	private HealthService  _service = null;
	private IParser parser;
	
	/**
	 * Static, so it is fetched once with the projectName of the first thread that binds, and every
	 * later thread reuses it.
	 */
	private static RuleCacheManager _rMgr = null;

	/**
	 * Holds the id__index keys of running threads so startHealthThread can refuse a duplicate.
	 */
	public static Vector healthList = new Vector();
	
	public static boolean startHealthThread(String domain, String id, String parserClazz, int index) {

		// For id "SYS1" and index 2 the key is "SYS1__2"; if it is already listed, no thread is
		// created and false is returned.
		if ( healthList.indexOf(makeKey(id, index)) < 0 )
		{
			Thread t = new HealthCheckThread();
			//parser
			IParser parser = null;
			try {
				// If the parser cannot be loaded, the thread object is dropped unstarted and the
				// caller gets false.
				parser = loadTgtParser(parserClazz);
			} catch (ISMException e) {
				return false;
			}
			((IHealthCheckThread)t).set(id, index, domain, parser);
			t.start();
			return true;
		}else
		{
			return false;
		}
	}
	
	/**
	 * Picks the parser class in order: the given name, then the process-local parser property
	 * named through the ism.process system property, then the global online.parser.class property;
	 * a null or whitespace-only name counts as missing at each step.
	 */
	private static IParser loadTgtParser(String parserClazz) throws ISMException {
		if (parserClazz == null || parserClazz.trim().length() <= 0) {
			String process = System.getProperty("ism.process");
			if (process != null && process.trim().length() != 0) {
				parserClazz = Common
						.getProperty(Common.getLocalParser(process));
			}
		}

		// choose global parser class
		if (parserClazz == null || parserClazz.trim().length() <= 0) {
			parserClazz = Common
					.getProperty("online.parser.class");
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("load process parser :" + parserClazz);
		return ParserLoader.getParser(parserClazz);
	}
	
	
	/**
	 * set id, index
	 * 
	 * @param id
	 *            the target system ID
	 * @param index
	 *            the application index
	 */
	@Override
	public void set(String id, int index, String domain, IParser parser) {
		// The trimmed id is what run uses for its key and for every table lookup.
		targetSystemId = id.trim();
		this.index = index;
		projectName =  domain;
		this.parser = parser;
	}
	
	private static String makeKey( String id, int index )
	{
		return id +"__" + index;
	}

	/**
	 * start thread
	 */
	@Override
	public void run() {

		String key = makeKey(targetSystemId, index);
		HealthCheckThreadList list = HealthCheckThreadList.getInstance();
		if ( list != null )
		{
    		// If the registry is missing or refuses the key, the thread ends before touching
    		// healthList or binding.
    		if ( !list.setThread(key, this) )
    		{
    			return;
    		}
		}else
		{
			return;
		}
		
		if ( healthList.indexOf(key) < 0 )
			healthList.add(key);
		
        boolean running = true;
        //connect to target
        try{
        	 // A bind failure is only logged inside bind, and the loop still starts with _service
        	 // unset.
        	 this.bind(); 	
        }catch(HealthCheckException e){
        	//do not care..already print message 
        }
        
        try
        {
        	while(running) {
	        	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("while thread start!");
	
				try {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger
								.logV("just check health table when process is restarted");
					// A failure here is only logged; the loop goes on to read the indexed info
					// regardless.
					TargetHealthCheckTable.getHealthCheckResult(targetSystemId, index, 1, 1, true, projectName);
				} catch (Exception ex) {
					DefaultLogger.logE(ex, "failed to check health table when process is restarted");
				}
				
				HealthCheckInfo hci = TargetHealthCheckTable.getIndexedInfo(targetSystemId, index);
				// A missing entry ends the loop at once, without a check being sent.
				if ( hci == null )
				{
					DefaultLogger.logE("application info for index ["+index+"] does not exist");
					break;
				}
				
				ApplicationInfo app = hci.getApplicationInfo();
				int heStatus = hci.getStatus();
				//only check indexes in normal status
				if ( heStatus == 0 )
				{
					try {
			        	running = sendHealthCheck(app);
			        	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			    			DefaultLogger.logN("while running result : "+running);				
			        	try {
			        		if ( running )
			        		{
			        			// The interval is in seconds, and zero or less falls back to one
			        			// minute; for example 30 gives a 30000 ms sleep.
			        			int intval = app.getHealthCheckInterval();
			        			if ( intval <= 0 )
			        				Thread.sleep(1*60*1000);
			        			else
			        				Thread.sleep(intval*1000);
			        		}
			        		else
			        		{
			        			// A failed check marks this index with status 1, and since running
			        			// is now false the loop ends.
			        			TargetHealthCheckTable.setStatus(targetSystemId, app.getIndex(), projectName, 1, true);
							}
						} catch(InterruptedException e) {
							if ( DefaultLogger.getLevel() > 0 )
								DefaultLogger.logW("Thread interrupted!!!");
							running = false;
						}
			        	
			        }
	        		catch(Exception e) {
	        			DefaultLogger.logE(e, e.getMessage());
	        			Throwable cause;
	        			// A rollback or XA cause restarts the loop at once, with no sleep; running
	        			// still holds its earlier true value, because the throwing call never
	        			// returned.
	        			if ( (cause = Utility.findCause(e)) instanceof RollbackException )
	        			{
	        				DefaultLogger.logE(cause, "failed to send health check message. Rollback exception catched. ignore and try again");
	        				continue;
	        			}else if ( cause instanceof XAException )
	        			{
	        				DefaultLogger.logE(cause, "failed to send health check message. XA exception catched. ignore and try again");
	        				continue;
	        			}
	        			
	        			DefaultLogger.logE(e, "failed to send health check message. stop health check thread["+e.getClass().getName()+"]");
	        			
	        			running = false;
	        		}
				}
				else
				{
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("heStatus:"	+ heStatus);
					break;
				}
			}
			// Removing the key lets startHealthThread start a fresh thread for the same target and
			// index later.
			healthList.remove(key);
	        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("HealthCheckThread Ended");
        }finally
        {
        	// Runs even if an exception escapes the loop, so the registry never keeps a key for a
        	// dead thread.
        	if ( list != null )
        		list.removeThread(key);
        }
	}

	/**
	 * If the AppSystem names an online target proxy system, the lookup uses that name instead; for
	 * target "A" with proxy "B" the name is "/ism/health/B".
	 */
	private void bind() throws HealthCheckException {
		try {
			if ( _connected )
				return ;
			
			String actualTargetSystem = targetSystemId;
			if ( _rMgr == null )
				_rMgr = RuleCacheManager.getInstance(projectName);
			//target system proxy 
			AppSystem sys = _rMgr.getAppSystem(targetSystemId);
			String tempTarget = sys.getOnlineTargetProxySystem();
			if ( tempTarget != null && tempTarget.length() > 0 )
				actualTargetSystem = tempTarget;
			
			Object obj = PortLib.getRMIBinding(
			"/ism/health/"+actualTargetSystem,null, HealthService.class);
			_service = (HealthService) PortableRemoteObject.narrow(obj, HealthService.class);
			
			_connected = true;
		}catch(Exception e) {
			DefaultLogger.logE(e, "failed to connect to server : ");
			throw checkError(e);
		}
	}

	/**
	 * The three communication errors get a fixed message and clear _connected; any other exception
	 * keeps its own message and leaves the flag alone. A null argument gives an empty message and
	 * no cause.
	 */
	private HealthCheckException checkError(Exception e) {
		String msg = "";
		if ( e != null ) {
			if ( e instanceof COMM_FAILURE ) {
				msg = "Communication Failure. Server may be down. Check server";
				_connected = false;
			} else if ( e instanceof OBJECT_NOT_EXIST ) {
				msg = "Communication Failure. Server may be restarted. connect again";
				_connected = false;
			} else if ( e instanceof NameNotFoundException ) {
				msg = "Communication Failure. Name not found. Check server";
				_connected = false;
			} else {
				msg = e.getMessage();
			}
			DefaultLogger.logE(e, msg);
		}
		HealthCheckException ex = new HealthCheckException(ErrorCode.ONL_HC_COMMON, ExUtil.params(msg));
		if ( e != null )
			ex.initCause(e);
		return ex;
	}
	
	/**
	 * Returns true only when the service answers with null; any returned bytes count as a failure,
	 * as does a parser that still cannot be loaded or an empty health-check message.
	 */
	private boolean sendHealthCheck(ApplicationInfo app) throws RemoteException {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("> sendHealthCheck()");

		if (parser == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("parser is null. just use default parser");
			try {
				parser = loadTgtParser(null);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to load default parser");
			}
		}
		
		if ( parser == null )
			return false;
		
		byte[] msg = parser.getHealthCheckMsg();
		if ( msg != null && msg.length != 0 )
		{
			HealthCheckRequest req = new HealthCheckRequest(msg, app);
			// If bind failed, _service is null and this call throws, which run handles like any
			// other send failure.
			byte[] res = _service.requestObj(req);
			return res == null;
		}
		else
		{
			DefaultLogger.logW("Invalid HealthCheck Message. Health Check thread will stop.");
			return false;
		}
	}
	
}
