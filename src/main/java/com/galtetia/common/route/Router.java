/*
 * Routes a byte message to one of several domains loaded from a configured file, and leaves the
 * transport to subclasses through the abstract request and send methods. request reloads the
 * domains when fewer than DomainLoader.domainCount are held. Without a node index, XA calls try
 * local domains in order. Non-XA calls use a sticky active domain that moves round-robin on
 * failure and drops back to domain 0 after enough calls. With a node index, the domain whose ID
 * matches the index modulo 10 is used.
 */
package com.galtetia.common.route;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.domain.DomainLoader;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.exception.RuleInterfaceException;

public abstract class Router {
	private String errcode = "";
	
  private Domain[] _domains = null;
  /**
   * Limit on how many calls a non-zero active index survives before getSyncActiveDomain snaps it
   * back to 0; loadDomain sets it to 10.
   */
  private int _checkCount = 0;

  
  /**
   * Position in _domains of the domain used for non-XA failover routing, where 0 is the primary.
   */
  private int _syncActiveIndex = 0;
  /**
   * Counts getSyncActiveDomain calls made while the active index is not 0.
   */
  private int _syncHit = 0;

  private String localSystem;
  
	/**
	 * Saved by loadDomain so that request can reload the domains with the same arguments.
	 */
	private String _projectName;
	private Object _obj;
	
	public Router(){
	}
	
  public void loadDomain(String projectName, Object obj) throws RouteException {
      _projectName = projectName;
      _obj = obj;
      
      String fileName = Common.replaceEnv(Common.getProperty("common.domain.file"));
      _checkCount = 10;
     
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
  			DefaultLogger.logN("loading domain list from " + fileName);
      
      String domainClass = Common.getProperty("common.domain.loader");
      
      StringBuilder keyBuffer = new StringBuilder();
      // Builds the key online.project.<projectName>.localTarget. A target equal to its value is
      // flagged to subclasses as local, and an unset key yields the empty string.
      keyBuffer.append("online.project.").append(projectName).append(".localTarget");
      String key = keyBuffer.toString();
      localSystem = Common.getProperty(keyBuffer.toString(), "");
      if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
  			DefaultLogger.logN("DomainManager.localSystem - "+key+":"+localSystem);
      
      
      try {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		  			DefaultLogger.logN("DomainManager.loadDomain - "+domainClass);
				// The loader class comes from common.domain.loader. A RouteException passes
				// through unchanged; any other ISMException becomes ONL_ROUTE_NO_DOMAIN.
				_domains = ((DomainLoader)ISMClassLoader.newInstance(domainClass))
                  .loadDomain(fileName, projectName, obj);
			} catch (RouteException e) {
				throw e ;
			} catch (ISMException e) {
				throw new RouteException(ErrorCode.ONL_ROUTE_NO_DOMAIN, e) ;
			}
  }

	public abstract void setTimeout(int timeout);

  /**
   * Delegates with nodeIndex -1, which selects the failover path instead of a fixed domain.
   */
  public byte[] request(String logTag, byte[] msg, String target, int timeout, boolean isXA, int syncType, boolean isSerial, boolean isRequest) throws RouteException {
  	return request(logTag, msg, target, timeout, isXA, syncType, -1, isSerial, isRequest);
  }
  
	public byte[] request(String logTag, byte[] msg, String target, int timeout, boolean isXA, int syncType, int nodeIndex, boolean isSerial, boolean isRequest) throws RouteException {
		byte[]	result = null;
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
			DefaultLogger.logV(logTag+" ["+target+"]"+localSystem+" nodeIndex ["+nodeIndex+"] timeout["+timeout+"]");
		}
		setTimeout(timeout);
		Domain domain = null;
		// Reloads when the domains are missing or too few, and fails with ONL_ROUTE_ALL_TROUBLE if
		// the load still leaves none.
		if(_domains == null || _domains.length < DomainLoader.domainCount) loadDomain(_projectName, _obj);
		if(_domains == null) throw new RouteException(ErrorCode.ONL_ROUTE_ALL_TROUBLE, ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_ALL_TROUBLE));
		try{
			// Failover path: makes at most one attempt per domain slot and stops at the first
			// non-null reply. Internal timeouts are rethrown at once. Any other failure, or a null
			// reply, advances the active index. Example with 3 domains and active index 0: a
			// failure switches to 1, and the next pass asks domain 1.
			if(nodeIndex == -1){
				for (int i = 0; i < _domains.length; i++) {
					try {
						// XA requests skip non-local domains and take the remaining ones in array
						// order, without consulting the active index.
						if(isXA)
						{
							if(!_domains[i].isLocal()){
								continue;
							}
							domain=_domains[i];
						}
						else
						{
							domain = getSyncActiveDomain();
							
							if(domain == null)
								throw new RouteException(ErrorCode.ONL_ROUTE_ALL_TROUBLE, ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_ALL_TROUBLE));
						}
					
						if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
							DefaultLogger.logV("domain :"+domain+", domain.getObject() :"+domain.getData());
							DefaultLogger.logV("target :"+target+", isXA :"+isXA+", syncType :"+syncType+", isSerial :"+isSerial+", isRequest :"+isRequest);
						}
						long startTime = System.currentTimeMillis();
							result = request(domain, target, msg, target.equals(localSystem), isXA, syncType, isSerial, isRequest);
							if(result == null) switchSyncDomain();
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
								DefaultLogger.logN("request time["+target+"]" + (System.currentTimeMillis() - startTime));
							}
				 } catch (RouteException e){
						if ( e.getErrorCode() == ErrorCode.ONL_ROUTE_INTERNAL_TIMEOUT ){
							throw e;
						}
						DefaultLogger.logE(e, e.getMessage());
						switchSyncDomain();
				 } catch (Exception e){
						DefaultLogger.logE(e, e.getMessage());
						switchSyncDomain();
				 }
		
				if (result != null) break;
				}
	
			} else {
				
				try {
					domain = null;
					for (int i = 0; i < _domains.length; i++) {
						// Matches domain IDs against the last decimal digit of nodeIndex, so
						// nodeIndex 23 picks ID 3. The loop has no break, so the last matching
						// domain wins.
						if (_domains[i].getId() == nodeIndex%10) {
							domain = _domains[i];
						}
					}
					if(domain == null){
						throw new RouteException(ErrorCode.ONL_ROUTE_ALL_TROUBLE, ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_ALL_TROUBLE));
					}
					long startTime = System.currentTimeMillis();
					result = request(domain, target, msg, target.equals(localSystem), isXA, syncType, isSerial, isRequest);
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
						DefaultLogger.logN("request time["+target+"]" + (System.currentTimeMillis() - startTime));
						
					}
				} catch (RouteException e){
					if ( e.getErrorCode() == ErrorCode.ONL_ROUTE_INTERNAL_TIMEOUT ){
						throw e;
					}
					DefaultLogger.logE(e, e.getMessage());
				} catch (Exception e){
					DefaultLogger.logE(e, e.getMessage());
				}
	
			}
			
			if(result == null){
				throw new RouteException(ErrorCode.ONL_ROUTE_ALL_TROUBLE, ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_ALL_TROUBLE));
			}
		}catch(RouteException e){
			DefaultLogger.logW("RouteException !!!"+isXA+":"+isRequest+":"+e.getErrorCode());
			// For a non-XA, non-request call that ended in ONL_ROUTE_ALL_TROUBLE, the message is
			// handed once to send on the last domain chosen. The method then returns null instead
			// of throwing. Every other case rethrows.
			if(!isXA && !isRequest && e.getErrorCode() == ErrorCode.ONL_ROUTE_ALL_TROUBLE && domain != null){
				//once only
				send(domain,target,msg,isSerial);
			}else{
				throw e;
			}
		}
		return result;
	}

	public abstract byte[] request(Domain domain, String target, byte[] msg, boolean isLocalTarget, boolean isXA, int syncType, boolean isSerial, boolean isRequest) throws RouteException, RuleInterfaceException;
	
	protected abstract void send(Domain domain, String target, byte[] msg, boolean isSerial) throws RouteException;

	/**
	 * Keeps returning the current active domain until it has been handed out more than _checkCount
	 * times while not 0, then resets both fields so the primary is retried. Example with
	 * _checkCount 10, after a switch to 1 from a hit count of 0: calls 1 to 10 return domain 1,
	 * and call 11 returns domain 0.
	 */
	private Domain getSyncActiveDomain() 
	{
		if(_syncActiveIndex != 0)
		{
			_syncHit++;
			if(_syncHit > _checkCount)
			{
				_syncActiveIndex = 0;
				_syncHit = 0;
			}
		} 
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{	
			DefaultLogger.logN("active domain : " + _syncActiveIndex + " hit count : " + _syncHit);
		}	
		
		return _domains[_syncActiveIndex];
	}
	
	private void switchSyncDomain() 
	{
		// Moves round-robin and wraps at the end, so with 3 domains index 2 becomes 0. The hit
		// count is left as it is.
		_syncActiveIndex = (++_syncActiveIndex)%_domains.length;
	}
	public String getErrcode() {
		return this.errcode;
	}

	public void setErrcode(String code) {
		this.errcode = code;
	}
}
