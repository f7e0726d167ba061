/*
 * Keeps a per-system pool of connected file transfer handlers and lends them out. getFileHandler
 * claims an available pooled handler, or builds and connects a new one from rule-cache settings
 * assembled by getFtpProperties, and freeFileHandler either makes it available again or closes it.
 * Each system id maps in handlers to a Vector of HandlerEntry objects, and an entry's active flag
 * means available when true and lent out when false; claims and returns change that flag under the
 * Vector's lock. A background thread started by the singleton constructor periodically evicts
 * stale available entries and probes the rest with pwd. getFtpProperties also caches each system's
 * AppSystem for getSystemId, and newFileHandler builds an unpooled handler that the caller owns
 * outright.
 */
package com.galtetia.common.file;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.file.parser.TandemFTPEntryParser;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.application.FileApplication;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runnable so that the singleton can act as the body of its own monitor thread.
 */
public class FileHandlerManager  implements Runnable {
	
	/**
	 * Created eagerly when the class loads, so the monitor thread and shutdown hook start on first
	 * use of the class, before getInstance ever returns.
	 */
	private static FileHandlerManager instance = new FileHandlerManager();
	
	private RuleCacheManager ruleManager = null;
	
	/**
	 * Maps a system id to its Vector of HandlerEntry; the Vector stays in the map even after
	 * closeFileHandler empties it.
	 */
	private Hashtable handlers = new Hashtable();
	
	/**
	 * Maps a system id to the AppSystem last loaded by getFtpProperties; only getSystemId reads
	 * it.
	 */
	private Hashtable systems = new Hashtable();
	
	protected Thread checkThread;
	
	/**
	 * Static guard so the shutdown hook is registered at most once even if the constructor ran
	 * again.
	 */
	private static boolean addShutdownHook = false;

	private FileHandlerManager() {
				
		if (checkThread == null) {
			checkThread = new Thread(this);
			checkThread.start();
		}
		
		if (!addShutdownHook) {
			Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHook(this)));
			addShutdownHook = true;
		}		
	}
	
	public synchronized static FileHandlerManager getInstance() {
		return instance;
	}
	
	/**
	 * Reads appId according to actionName: an application id for ApplicationAction, a server id
	 * for ServerAction, and a system id for AppSystemAction. The first match in Hashtable
	 * enumeration order wins, and any other action name or no match returns null. Only systems
	 * already loaded by getFtpProperties can match.
	 */
	public String getSystemId(String appId, String actionName) {
		
		Enumeration keys = systems.keys();		
		
		// Compares the action name by value, so an equal string built at runtime also matches.
		if ("com.galtetia.rule.repository.action.ApplicationAction".equals(actionName)) {
			
			while (keys.hasMoreElements()) {
				String k = (String)keys.nextElement();
				AppSystem sys = (AppSystem)systems.get(k);
				ApplicationInfo[] appInfos = sys.getAppInfos();
				for (int i = 0; i < appInfos.length; i++) {
					if (appInfos[i].getAppId().equals(appId)) {
						return sys.getId();
					}
				}
			}
		}else if ("com.galtetia.rule.repository.action.ServerAction".equals(actionName)){
			while (keys.hasMoreElements()) {
				String k = (String)keys.nextElement();
				AppSystem sys = (AppSystem)systems.get(k);
				ApplicationInfo[] appInfos = sys.getAppInfos();
				for (int i = 0; i < appInfos.length; i++) {
					if (appInfos[i].getSvrId().equals(appId)) {
						return sys.getId();
					}
				}
			}			
		}else if ("com.galtetia.rule.repository.action.AppSystemAction".equals(actionName)){
			while (keys.hasMoreElements()) {
				String k = (String)keys.nextElement();
				if (k.equals(appId)) {
					return k;
				}
			}			
		}
		
		return null;
	}

	/**
	 * Each round walks every system's pool twice, first evicting stale available entries and then
	 * probing the remaining available ones. It sleeps between rounds until Common.shutdown is set.
	 */
	public void run() {
		
		// Interval in seconds, default 10; the sleep loop below turns it into half-second steps.
		int checkInterval = Common.getPropertyInt("common.file.connection.interval", 10);		
		
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV("start background connection monitor ");
		}
		
		while(Common.shutdown != true){
			
			
			Enumeration keys = handlers.keys();
			
			while (keys.hasMoreElements()) {
				String systemId = (String)keys.nextElement();
				Vector list = null;
				if ((list = (Vector)handlers.get(systemId)) != null) {		
					
					// Walks backwards and rechecks the size under the lock because other threads
					// can remove entries between iterations; an index past the end is skipped
					// instead of throwing.
					for (int j = list.size()-1; (list.size() > 0) && j>= 0; j--){			
						
						HandlerEntry entry;
						synchronized (list){
							if (j >= list.size()) {
								continue;
							}
							entry = (HandlerEntry)list.get(j);
						}
						
						long lastTime = entry.getTimestamp();

						// Seconds to milliseconds, so the default 180 gives 180000 ms.
						long idleTimeout = Common.getPropertyInt("common.file.connection.idletimeout", 180) * 1000;

						// Only available entries are considered here; lent entries belong to their
						// borrower.
						if (entry.isActive()) {							
				
							// Evicts when the entry is not idle or its timestamp plus the timeout
							// has passed. For example, timestamp 1000000 with timeout 180000
							// expires once the clock reaches 1180000.
							if (!entry.isIdle() || (lastTime + idleTimeout) <= System.currentTimeMillis()) {								
								// 시간 초과된 커넥션은 close..
								if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			    					DefaultLogger.logN("{} is time over connecion.[{}][{}]. close..", systemId, lastTime+idleTimeout, System.currentTimeMillis());
			    				}
				    			
								// The recheck inside the lock matters because a borrower may have
								// claimed the entry, setting active to false, after the unlocked
								// test; without it a handler in use could be disconnected.
								synchronized (list){
									//한번더 체크
									if (entry.isActive() ){
										list.remove(entry);
										entry.disconnect();		
									}
								}
								
							}else {
								
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			    					DefaultLogger.logV("{} is valid connecion.[{}][{}]", systemId, lastTime+idleTimeout, System.currentTimeMillis());
			    				}
							}									
							
						}		
					}
					
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
    					DefaultLogger.logV("{} connection count in pool is {}", systemId, list.size());
    				}
					
					// Second pass over the entries that survived eviction, using the same
					// backward, size-checked walk.
					for (int j = list.size()-1; (list.size() > 0) && j>= 0; j--){
						
		    			HandlerEntry entry;
		    			synchronized (list){
		    				if (j >= list.size()) {
		    					continue;
		    				}
		    				entry = (HandlerEntry)list.get(j);
		    			}
		    			
		    			if (entry.isActive()){

		    				synchronized (list){
		    					//한번더 체크
		    					if (entry.isActive()){

		    						// pwd serves as a keep-alive probe. It runs while holding the
		    						// list lock, so getFileHandler and freeFileHandler for this
		    						// system wait until it finishes.
		    						FileHandler handler = entry.getHandler();
					    			
					    			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				    					DefaultLogger.logV("{} check connection", systemId);
				    				}
					    			
				    				try {
				    					handler.pwd();
				    				} catch (Exception e) {
				    					// Any exception from the probe drops the entry from the
				    					// pool.
				    					DefaultLogger.logW("{} connection check failed [{}]. close..", systemId, e.getMessage());				    					
				    					entry.disconnect();		
										list.remove(entry);
				    					
				    				}	
				    				
		    					}
		    				}
				    							    				
		    			}else{
		    				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
		    					DefaultLogger.logV("{} is working ", systemId);
		    				}
		    			}
		    			
					}
				}
			}		
			
			try {
			
				// Runs checkInterval << 1 sleeps of half a second each, e.g. 10 gives 20 × 500 ms
				// = 10 s, so shutdown is noticed within half a second.
				for (int i=0; i<(checkInterval<<1); i++){
					if (Common.shutdown) {
						break;
					}
					Thread.sleep(500);		
				}
			} catch (Exception e) {			
				// An interrupt or other exception during the sleep ends the monitor thread.
				return;
			}
				
		}
		
	}
	
	/**
	 * Maps a protocol code to a handler class: 0 and 7 to FTPHandler, 3 to FTPSHandler, 1 and 8 to
	 * SFTPFileHandler, and 2 to SCPFileHandler. Any other code logs a warning and falls back to
	 * FTPHandler.
	 */
	private FileHandler createFileHandler(int protocol) {
		
		FileHandler handler = null;			
		
		if (protocol == 0 || protocol == 7) {			
			handler = new FTPHandler();					
		} else if(protocol == 3){			
			handler = new FTPSHandler();
		} else if (protocol == 1 || protocol == 8) {
			handler = new SFTPFileHandler();
		} else if (protocol == 2) {
			handler = new SCPFileHandler();
		} else {			
			DefaultLogger.logW("file handler protocol error. use {}", FTPHandler.class.getName());
			handler = new FTPHandler();
		}	
		
		return handler;
	}
	
	/**
	 * Builds and connects a handler that is never added to the pool, so freeFileHandler will only
	 * disconnect it. Unlike getFileHandler, it has no common.custom fallback and sets no timeouts.
	 */
	public FileHandler newFileHandler(String systemId, int mode) throws FTPException {
		
		Hashtable systemProperties = null;
		
		try {
			systemProperties = getFtpProperties(systemId);			
		} catch (RuleInterfaceException e) {
			DefaultLogger.logE(e, e.getMessage());
			throw new FTPException(e.getErrorCode(),"failed get ftp info." , e);			
		}
		
		String handlerName = null;		
		FileHandler handler = null;
		
		// Mode 0 reads the online key, 2 reads the deferred key, and any other value reads the
		// batch key; only a non-blank class name is tried.
		if (mode == 0) {
			handlerName = Common.getProperty("online.custom."+systemId+".handler");			
		} else if (mode == 2) {
			handlerName = Common.getProperty("deferred.custom."+systemId+".handler");			
		} else {// batch
			handlerName = Common.getProperty("batch.custom."+systemId+".handler");			
		}		
		
		if (handlerName != null && handlerName.trim().length() > 0){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
				DefaultLogger.logN("use handler class for system[" + systemId + "][" + handlerName + "]");
			}
			
			try{
				// Instantiates the named class through its no-argument constructor. Any failure,
				// such as a missing class, the wrong type or a constructor error, is logged and
				// the protocol-based handler is used instead.
				handler = (FileHandler)(Class.forName(handlerName)).newInstance();
			} catch (Exception e) {	
				DefaultLogger.logE(e, "failed to create file handler[{}]. use rule.", handlerName);				
			}
		} 		
		
		if (handler == null) {
			handler = createFileHandler((Integer)systemProperties.get("file.protocol"));
		}
		
		handler.init(systemProperties);		
		handler.connect();
			
		return handler;	
	}	
	
	/**
	 * Lends a connected handler for systemId, reusing an available pooled entry when one exists
	 * and otherwise connecting a new one and registering it as lent. timeout reaches only the
	 * connect settings of a new handler, while readTimeout is set as file.timeout on every handler
	 * returned. Callers hand the handler back with freeFileHandler.
	 */
	public FileHandler getFileHandler(String systemId, int mode, int timeout, int readTimeout) throws FTPException {
		
		FileHandler handler = null;
		
		Vector list = null;	
		
		// The unlocked get is the fast path, and the second get under the manager lock ensures two
		// threads never install separate Vectors for the same system.
		if ((list = (Vector)handlers.get(systemId)) == null) {
			synchronized(this) {
				if ((list = (Vector)handlers.get(systemId)) == null) {
					list = new Vector();
					handlers.put(systemId, list);
				}
			}					
		}		
	
		HandlerEntry entry = null;
		
		// Setting active to false inside the list lock means no two callers can claim the same
		// entry.
		synchronized (list){
			for (int i = 0; i < list.size(); i++) {
				HandlerEntry e = (HandlerEntry)list.get(i);		
				
				if (e.isActive() && e.isIdle()) {
					e.setActive(false);					
					entry = e;
					break;
				}
			}
		}
		
		if (entry == null) {		
		
			Hashtable props = null;
			
			try {
				props = getFtpProperties(systemId);			
			} catch (RuleInterfaceException e) {
				DefaultLogger.logE(e, e.getMessage());
				throw new FTPException(e.getErrorCode(),"failed get ftp info." , e);			
			}
							
			String handlerName = null;
			
			if (mode == 0) {
				handlerName = Common.getProperty("online.custom."+systemId+".handler");				
			} else if (mode == 2) {
				handlerName = Common.getProperty("deferred.custom."+systemId+".handler");				
			} else if (mode == 1) {	
				handlerName = Common.getProperty("batch.custom."+systemId+".handler");								
			}
			
			// Falls back to the common key when no mode-specific class is set; any non-null value
			// is tried, and a failed load falls through to the protocol-based handler.
			if (handlerName == null) {
				handlerName = Common.getProperty("common.custom."+systemId+".handler");				
			}
			
			if (handlerName != null){
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
					DefaultLogger.logN("use handler class for system[" + systemId + "][" + handlerName + "]");
				}
				
				try{
					handler = (FileHandler)(Class.forName(handlerName)).newInstance();
				} catch (Exception e) {	
					DefaultLogger.logE(e, "failed to create file handler[{}]. use rule.", handlerName);				
				}
			} 		
			
			if (handler == null) {
				handler = createFileHandler((Integer)props.get("file.protocol"));
			}						
		
			// Connect timeout for this new handler only; reused handlers keep the settings they
			// were created with.
			props.put("file.conn.timeout", new Integer(timeout));
	
			handler.init(props);		
			handler.connect();
			
			// Only a connected handler is pooled, as a lent entry that freeFileHandler later makes
			// available.
			if (handler.connected()) {
				
				synchronized (list){					
					HandlerEntry h = new HandlerEntry(this, handler);
					h.setActive(false);
					list.add(h);
				}
				
				DefaultLogger.logN("{} ManagedHandler count[{}]", systemId, list.size());
				
			} else {
				// Prefers the first exception the handler recorded, and otherwise throws a generic
				// FTP_CONNECT_FAIL.
				FTPException[] e = handler.getExceptions();
				if (e != null && e[0] != null) {
					throw e[0];
				} else {
					throw new FTPException(ErrorCode.FTP_CONNECT_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL, "failed to connect to target"));
				}
			}				
			
		} else {
			
			synchronized (list){								
				entry.setActive(false);
				handler = entry.getHandler();
			}
			
			try {
				
				// Checks that the reused connection is still alive; on IOException it reconnects
				// in place and keeps the same pool entry.
				handler.pwd();
				
			} catch (IOException e) {
				handler.disconnect();
				
				handler.connect();
				
				if (handler.connected() != true){
					// The handler is still pooled as a lent, disconnected entry, so
					// freeFileHandler finds it, disconnects it and removes it before the exception
					// is thrown.
					freeFileHandler(handler);
					FTPException[] exceptions = handler.getExceptions();
					if (exceptions != null && exceptions[0] != null) {
						throw exceptions[0];
					} else {
						throw new FTPException(ErrorCode.FTP_CONNECT_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_CONNECT_FAIL, "failed to connect to target"));
					}
				}			
			} 
		}	
		
		if (handler != null) {
			// Reapplied on every lend, so a reused handler gets this caller's read timeout.
			handler.setProperty("file.timeout", new Integer(readTimeout));			
		}
		
		return handler;
	}		
	
	/**
	 * Matches the handler by reference among its system's entries. It becomes available again only
	 * when pooling is on, it is connected, the entry is idle and changing to its home directory
	 * succeeds; otherwise it is disconnected and removed. A handler not found in the pool is
	 * disconnected if still connected.
	 */
	public void freeFileHandler(FileHandler handler) {
		
		if (handler == null) {
			DefaultLogger.logW("handler already disconnected.");
			return;
		}	
		
		String systemId = handler.getSystemId();		
		
		Vector list = null;
		
		if ((list = (Vector)handlers.get(systemId)) == null) {		
			DefaultLogger.logN("ManagedHandler list is null.");
			if (handler.connected()) {
				handler.disconnect();
			}
			return;
		}			
		
		boolean use = true;
		
		// Only the exact value false turns pooling off; a missing value or any other value keeps
		// it on.
		String useStr = Common.getProperty("common.file.connection.use");
		
		if (useStr != null) {
			if (useStr.equals("false")) {
				use = false;
			}			
		}
		
		boolean found = false;
		
		synchronized (list){
		
			for (int i = list.size()-1; (list.size() > 0) && i >=0; i--){
		
				HandlerEntry entry = (HandlerEntry)list.get(i);
				
				if (entry.getHandler() == handler) {
					found = true;
					// 커넥션 관리를 사용하지 않는 경우는 close하고 리스트에서 제거..
					if (!use){
						DefaultLogger.logN("remove file handler.. [common.file.connection.use] is false");
						entry.disconnect();
						list.remove(i);
						break;
					} 
					
					if (handler.connected() && entry.isIdle()) {
						try  {
							// Resets the handler to its home directory so the next borrower starts
							// there. A false result or an exception closes the handler instead of
							// pooling it.
							String homeDir = handler.getHomeDirectory();
							
							boolean result = handler.changeDirectory(homeDir);
							
							if(result == true){
								entry.setActive(true);
							} else {
								DefaultLogger.logE("{} failed change home directory[{}]. close handler.", systemId, homeDir);
								entry.disconnect();
								list.remove(i);
							}
						} catch (Exception e) {
							DefaultLogger.logE(e, "{} failed change home directory. close handler.", systemId);
							entry.disconnect();
							list.remove(i);
						}
					} else {
						DefaultLogger.logW("{} file handler conn[{}][{}]", systemId, handler.connected(), entry.isIdle());
						entry.disconnect();
						list.remove(i);
					}				
					
					break;
				}
				
			}
		}
		
		if (!found) {
			DefaultLogger.logN("ManagedHandler not found.");
			if (handler.connected()) {
				handler.disconnect();
			}
		} else {
		
			DefaultLogger.logN("{} ManagedHandler count[{}]", systemId, list.size());
		}
	
	}
	
	/**
	 * Builds the property table that handlers are initialised with, from the system's applications
	 * and servers in the rule cache. Per-host values are indexed by position, e.g. two application
	 * infos give file.host.0, file.host.1 and file.host.count 2, while shared settings come from
	 * the master application.
	 */
	private Hashtable getFtpProperties(String systemId) throws RuleInterfaceException {
				
		String charServer = "";
		// The rule cache manager is looked up on first use and then kept.
		if (ruleManager == null) {
			ruleManager = RuleCacheManager.getInstance(charServer);			
		}
	
		Hashtable props = new Hashtable();
		
		AppSystem sys = ruleManager.getAppSystem(systemId);
		ApplicationInfo[] appInfos = sys.getAppInfos();
		
		ApplicationInfo appInfo;		
		Server svr;
		Application app = null;
		
		Application master = null;
			
		for (int i = 0; i < appInfos.length; i++) {
			
			appInfo = appInfos[i];
			
			svr = ruleManager.getServer(appInfo.getSvrId());	
			app = ruleManager.getApplicatgion(appInfo.getAppId());						
			
			FileApplication fileApp = app.getFileApplication();			
			
			int protocol = fileApp.getProtocol();
			
			// The first application info marked as master supplies the shared settings.
			if (master == null && appInfo.isMaster()) {
				master = app;
			}			
			
			String host = svr.getIpAddress();
			
			String user = null;
			String password = null;			
			
			int port = app.getPort();			

			
			// For example, protocol 3 with port 0 becomes 990, while a protocol outside the listed
			// codes keeps its non-positive port.
			if (port <= 0){
				
				// 포트 번호가 설정되지 않은 경우. default port 값을 설정..
				
				if (protocol == 0 || protocol == 7) {
	                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
	                	DefaultLogger.logN("use default port:21");
	                }
	                port = 21;				
				}else if (protocol == 2 || protocol == 1 || protocol == 8) {
	                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
	                	DefaultLogger.logN("use default port:22");
	                }
					port = 22;				
				} else if (protocol == 3) {
	                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
	                	DefaultLogger.logN("use default port:990");
	                }
					port = 990;				
				}					
			}			
			
			user = app.getAppUserID();
			if (user == null){
				DefaultLogger.logW("ftp user is null. use anonymous.");
				user = "anonymous";
			}
			
			password = app.getAppUserPwd();
			
			try{
                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
                    DefaultLogger.logT("encrypted password string :****");
                }
				// The stored password goes through SeedManager before use; a failure is reported
				// as FTP_PWD_DECRYPT_FAIL and aborts the whole lookup.
				password = SeedManager.applPassword("d", password);
			}catch(Exception e){
				throw new RuleInterfaceException(ErrorCode.FTP_PWD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_PWD_DECRYPT_FAIL),e);
			}
	
			props.put("file.host."+i, host);
			props.put("file.port."+i, new Integer(port));
			props.put("file.user."+i, user);
			props.put("file.password."+i, password);
		}
		
		// With no master flag set, the application from the last loop iteration is used.
		if (master == null) {
			master = app;
		}
		
		FileApplication fileApp = master.getFileApplication();
		
		int protocol = fileApp.getProtocol();		
		
		
		props.put("file.retryCount",new Integer(master.getFileApplication().getFtpRetryCount()));
		props.put("file.conmode",new Boolean(master.getFileApplication().isActive()));
		// file.check is the inverse of the ignore-check-size flag.
		props.put("file.check",new Boolean(!master.getFileApplication().isIgnoreCheckSize()));
		props.put("file.protocol",new Integer(protocol));
		props.put("file.host.count", new Integer(appInfos.length));
		
		String dateFormat = master.getFileApplication().getDateFormat();
		
		if (dateFormat != null && dateFormat.trim().length() > 0) {
			
			// A leading @ names an entry parser class, e.g. "@com.x.P" gives file.entry.parser
			// com.x.P; any other value is stored as a date format.
			if (dateFormat.startsWith("@")) {
				
				// use parser class..
				
				props.put("file.entry.parser", dateFormat.substring(1).trim());
			} else {			
				props.put("file.dateformat", dateFormat);
			}
		}		
		
		if (props.get("file.entry.parser") == null && props.get("file.dateformat") == null) {
			
			// date format과 parser가 모두 null이고 Tandem FTP 프로토콜이면
			// 자동으로 tandem parser를 이용하도록 한다.
			
			if (protocol == 7) {
				DefaultLogger.logN("Tandem FTP use default ftp entry parser[{}]", TandemFTPEntryParser.class.getName());
				props.put("file.entry.parser", TandemFTPEntryParser.class.getName());
			}
		}	
		
		String encoding = master.getFileApplication().getFilenameEncoding();
		
		if (encoding != null && encoding.trim().length() > 0) {
			props.put("file.name.encoding", encoding.trim());
		}	
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("encoding["+encoding+"] date format["+dateFormat+"]");
		}
		
		// set sftp protocol private key. certificate file name..
		
		String privateKey = master.getFileApplication().getPrivateKey();
		
		if (privateKey != null && privateKey.trim().length() > 0) {
			
			props.put("file.privatekey", privateKey);
			
			String passPhrase = master.getFileApplication().getPassPhrase();
			
			if (passPhrase != null && passPhrase.length() > 0) {
				String destPhrase = null;
				
				try{
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
						DefaultLogger.logT("encrypted passphrase string :****");
					}
					// The passphrase goes through the same SeedManager step as the password, but
					// only when it is non-empty.
					destPhrase = SeedManager.applPassword("d", passPhrase);
			
					props.put("file.passphrase", destPhrase);						
				}catch(Exception e){
					throw new RuleInterfaceException(ErrorCode.FTP_PWD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_PWD_DECRYPT_FAIL),e);
				}	
			}
			
		}
		
		props.put("system.id", systemId);				
		
		// Caching the AppSystem here is what makes this system visible to getSystemId.
		systems.put(systemId, sys);
		
		return props;
	}
	
	/**
	 * Available entries are disconnected, while lent ones are only passed markBusy(false) and left
	 * open for their borrower. When such a handler is freed later, it is no longer found, so
	 * freeFileHandler disconnects it.
	 */
	public void closeFileHandler(String systemId) {
		
		Vector list;		
		DefaultLogger.logW("[{}] FileHandlerManager closeFileHandler",systemId);
		
		if ((list = (Vector)handlers.get(systemId)) != null) {			
			synchronized (list){
				for (int i = list.size()-1; (list.size() > 0) && i >=0; i--){
					HandlerEntry entry = (HandlerEntry)list.remove(i);
					if (entry.isActive()) {
						entry.disconnect();
					} else {
						entry.markBusy(false);
					}
				}
			}
		} else {
			DefaultLogger.logN("FileHandlerManager close file connections : {} is null." + systemId);
		}	
	}	
	
	
	
}
