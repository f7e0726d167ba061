/*
 * Routes batch requests to remote batch targets across a list of domains loaded once from the file
 * named by common.domain.file. The public request either walks the domains in order or calls a
 * single domain directly; while walking, it moves to the next domain when the private request
 * marks the failure as a failover case. The private request looks up the CORBA binding
 * /ism/batch/<name> in the domain's directory context and sends the serialized Request, retrying
 * once against the same domain on OBJECT_NOT_EXIST. When common.monitor.appdynamics is set, the
 * request is wrapped with an AppDynamics correlation header. requestToOnlineSource and send offer
 * RMI and queue delivery.
 */
package com.galtetia.bw.router.batch;

import batch.batch_request;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.apm.appagent.api.ITransactionDemarcator;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.batch.job.BatchRouter;
import com.galtetia.bw.appdynamics.AppdynamicsObject;
import com.galtetia.bw.util.QueueMessenger;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.domain.DomainLoader;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.vitria.container.client.PortLib;
import com.vitria.fc.diag.DiagError;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.object.OBJECT_NOT_EXIST;
import com.vitria.roi.exchange.CallData;
import com.vitria.roi.exchange.CallEnv;
import com.vitria.types.GenericService;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.rmi.PortableRemoteObject;

/**
 * Batch router that sends batch requests to the targets of the loaded domains,
 * optionally wrapped with an AppDynamics correlation header.
 */

public class AppdynamicsBatchRouter implements BatchRouter {
    
    /**
     * Directory context of the domain used last; the private request replaces it with the chosen
     * domain's context.
     */
    private Context _dirCtx;
    /**
     * Call timeout in seconds: 7200 times 1000 sets 7,200,000 ms, that is two hours, on the
     * current call data.
     */
    private int _defaultTimeout = 7200;
    /**
     * Static, so the domains loaded by the first successful loadDomain are shared by every
     * instance.
     */
    private static Domain[] _domains = null;
    /**
     * Index of the domain being tried during failover, used in log messages and returned by
     * getActiveIndex.
     */
    private int  _syncActiveIndex = 0;
    /**
     * Set by the private request when a failure should move on to the next domain; the public
     * request reads it after each attempt.
     */
    private boolean failover_required=false;
       
    /**
     * Constructor
     */
    public AppdynamicsBatchRouter() 
    {
        
    }
    
    
    /* (non-Javadoc)
     * @see com.galtetia.batch.job.BatchRouter#loadDomain(String, Object)
     */
    public void loadDomain(String tenantId,Object ctx) throws RouteException 
    { 
        // Once domains are loaded, later calls return at once, so tenantId and ctx only matter on
        // the first load.
        if(_domains != null) {
            // already loaded
            return;
        }
        
        String fileName = Common.getProperty("common.domain.file");
        fileName=Common.replaceEnv(fileName);
        
        if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE)
        {
            DefaultLogger.logV("domain list : "+ fileName );
        }
        
        if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
        {
            DefaultLogger.logN("loading domain list from " + fileName);
        }
        
        // The loader class is instantiated by name; localSys below is only logged.
        String loaderClass = Common.getProperty("common.domain.loader");
        
        String localSysKey = "online.project." +tenantId + ".localTarget";
        String localSys = Common.getProperty("online.project."+tenantId + ".localTarget", "");
        
        if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL)
        {
            DefaultLogger.logN("DomainManager.localSystem - "+localSysKey+ ":" +localSys);
            DefaultLogger.logN("DomainManager.loadDomain - "+loaderClass);
        }
        
        try {
            DomainLoader loader = (DomainLoader)ISMClassLoader.newInstance(loaderClass);
            _domains = loader.loadDomain(fileName,tenantId,ctx);
        }
        catch(RouteException rexp) {
            throw rexp;
        }
        catch(ISMException ismExp) {
            // Route exceptions pass through unchanged, and other ISM exceptions become
            // ONL_ROUTE_NO_DOMAIN.
            throw new RouteException(ErrorCode.ONL_ROUTE_NO_DOMAIN, ismExp);
        }
        
    }

    public int getActiveIndex()
    {
       return _syncActiveIndex;
    }
    
    /**
     * domainName is a domain index, with -1 meaning that every domain is tried in order.
     */
    public byte[] request(String name, Request request, int msgType,int domainName) throws BatchJobException {
        byte[] retBytes = null;
        try {
        	// Cleared at the start so a flag left from an earlier call does not affect this one.
        	failover_required=false;        	
            if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
                DefaultLogger.logV("target : " + name );
            }
            
            boolean lastDomain = false;
            
            if(_dirCtx == null) {
                _dirCtx = DirLib.createInitialContext();
            }   
            
            try {
                loadDomain("",null);
            }catch(RouteException rexp) 
            {
                throw new BatchJobException(rexp.getErrorCode(), "failed to load domain info", rexp);
            }
            
            boolean failover=Common.getPropertyBoolean("batch.router.targetfailover");	            
            // All domains are tried in order when failover is enabled, no index is given, or the
            // interface is collect, compared ignoring case.
            if(failover || domainName==-1 || "collect".equalsIgnoreCase(request.getInterfaceName()))
            {
            	for(int i=0;i<_domains.length;++i)
            	{
            		 // On the last domain failover is switched off, so its failure is thrown
            		 // instead of skipped.
            		 if(i == _domains.length-1) {
            		  failover_required=false;
            		  lastDomain = true;
            		}
            		
            		 //this is for active server index .. 
                	// This is used to SET Failover /Monitoring 
                	_syncActiveIndex = i;
          
                	try
                	{
                		retBytes=request(name, request, msgType, (String)request.getParams()[0],i,lastDomain);
                	}
                	catch(BatchJobException e)
                	{
                		// With three domains, a NameNotFoundException on domain 0 sets
                		// failover_required, the exception is caught here and domain 1 is tried;
                		// if domain 1 answers, its bytes are returned.
                		if(failover_required){
                			continue;
                		}
                		else
                		{
                			throw e;
                		}
                	}
                	
            		if(failover_required)
            		{
            			continue;
            		}
            		else	
            		{	
            			return retBytes;
            		}
            	}
            }
            else
            {
            	// The first request parameter is passed as the tenant id, and only the given
            	// domain index is used.
            	retBytes=request(name, request, msgType, (String)request.getParams()[0],domainName,false);
            }
            
        }catch (Exception e) {
            // Every failure is logged; a BatchJobException keeps its code and anything else is
            // wrapped with -1.
            DefaultLogger.logE(e, "failed to request to server");
            if(e instanceof BatchJobException) {
                throw (BatchJobException)e;
            }else {
                throw new BatchJobException(-1, ErrorMessage.getMessage(-1, e.getMessage()), e);
            }
        }
        
        // Reached after the single-domain call, or with null when the failover loop has no domains
        // to try.
        return retBytes;
   }
    
    /**
     * Sends to one domain index; lastDomain stops failover from being requested for the final
     * domain.
     */
    private byte[] request(String name, Request request, int msgType,String tenantId,int domainName, boolean lastDomain)  throws BatchJobException
    {
    	byte[] retBytes=null;
    	// Limits the OBJECT_NOT_EXIST retry to one repeat per call.
    	boolean retried=false;
    	
    	while(true)
    	{	
        
	        Object target = null;
	        try {
	            loadDomain("",null);
	        }catch(RouteException rexp) 
	        {
	            throw new BatchJobException(rexp.getErrorCode(), "failed to load domain info", rexp);
	        }
	        
	        try { 
	        	// -1 is mapped to the first domain.
	        	if(domainName==-1)
	        		domainName=0;
	        	
	        	// The domain's context replaces _dirCtx, so _dirCtx keeps the context of the last
	        	// domain tried.
	        	_dirCtx =_domains[domainName].getContext();        
	        			        
	            target = null; // reset
	            // The binding is looked up again on every pass, so a retry resolves the target
	            // afresh.
	            target = PortLib.getCorbaBinding("/ism/batch/"+name, _dirCtx);               
	            batch_request req = (batch_request) target;
	            CallData callData = CallEnv.current();
	            // The timeout applies to the current call data, so it is set again before each
	            // remote call.
	            callData.milliTimeout(_defaultTimeout*1000);    
	                        
	            if(Common.getPropertyBoolean("common.monitor.appdynamics")) 
	            {
	                
	                ITransactionDemarcator transactionDemarcator = AgentDelegate.getTransactionDemarcator();
	                   try{             
	                         // The external call is opened with the target name as both names, and
	                         // the finally block closes it even when the remote request throws.
	                         String correlationHeader = transactionDemarcator.beginExternalCall(name, name, true);
	                     // the correlation header travels with the serialized request
	                      AppdynamicsObject appdynamicsObject = new AppdynamicsObject();
	                      // The Request is serialized first and carried inside the
	                      // AppdynamicsObject next to the header, and that wrapper is serialized
	                      // again as the payload.
	                      appdynamicsObject.setSerializedObject(Utility.getBytes(request));
	                      appdynamicsObject.setCorrelationHeader(correlationHeader);
	                      byte[]  appreq = Utility.getBytes(appdynamicsObject);
	                      retBytes = req.request(appreq);               
	                  }finally{
	                       transactionDemarcator.endExternalCall(false, null);
	                  }
	                                
	            }else{
	            	retBytes = req.request(Utility.getBytes(request));
	            }
	            
	            // Success clears the flag so the public request returns these bytes.
	            failover_required=false;
	            break;
	       
	        } catch(Exception e) {
	            DefaultLogger.logE(e, "failed to send request to target "+name);
	            // A missing name marks failover unless this is the last domain, and is reported as
	            // ROUTING_TARGET_FAIL either way.
	            if (e instanceof NameNotFoundException) {
	                DefaultLogger.logE(e, "not found on "+_syncActiveIndex+" server");
	                if(!lastDomain) {
	                	failover_required=true;
	                }
	                throw new BatchJobException(ErrorCode.ROUTING_TARGET_FAIL,
	                        ErrorMessage.getMessage(ErrorCode.ROUTING_TARGET_FAIL, name));
	            }else if(((Object) e) instanceof DiagError) {
	                String msg = e.getMessage();
	                // A DiagError whose message contains connection, in any case, is treated like
	                // a missing target; other DiagErrors may still get the single OBJECT_NOT_EXIST
	                // retry.
	                if(msg!= null && msg.toLowerCase().indexOf("connection") != -1) {
	                	if(!lastDomain) {
	                		failover_required=true;
	                	}
	                	
	                	DefaultLogger.logE(e, "failed on "+_syncActiveIndex+" server");
	                	throw new BatchJobException(ErrorCode.ROUTING_TARGET_FAIL,
	                             ErrorMessage.getMessage(ErrorCode.ROUTING_TARGET_FAIL, name));
	                }
	                // OBJECT_NOT_EXIST leads to a single retry against the same domain.
	                if (((Object) e) instanceof OBJECT_NOT_EXIST && !retried) {
	                	retried=true;
	                	continue;
	                }
	                throw new BatchJobException(ErrorCode.ROUTING_TARGET_FAIL,
	                        "failed to send request to target "+name,  e);
	            }else if (((Object) e) instanceof OBJECT_NOT_EXIST && !retried) {
	            	// The first OBJECT_NOT_EXIST repeats the loop on the same domain; a second one
	            	// reaches the final throw.
	            	retried=true;
	            	continue;
	            } else {
	               throw new BatchJobException(ErrorCode.ROUTING_TARGET_FAIL,
	                       "failed to send request to target "+name,  e);
	            }
	        }
    	}
        
        return retBytes;
    }

    /**
     * Calls the online source target SRC2_<name> over RMI with the same two-hour timeout and
     * returns its reply bytes; every failure becomes a BatchJobException with code -1.
     */
    public byte[] requestToOnlineSource(String name, byte[] message) throws BatchJobException {
        try {
            if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
                DefaultLogger.logN("target : /ism/target/SRC2_"+ name );
            }
            
            if(_dirCtx == null) {
                _dirCtx = DirLib.createInitialContext();
            }
            
            Object target = null; // reset
            target = PortLib.getRMIBinding("/ism/target/SRC2_"+name, null, GenericService.class);
            // The remote reference is narrowed to GenericService through PortableRemoteObject
            // rather than cast directly.
            GenericService service = (GenericService) PortableRemoteObject.narrow(target,
                    GenericService.class);
            
            CallData callData = CallEnv.current(); 
            callData.milliTimeout(_defaultTimeout*1000);
            
            byte[] response = service.invoke(message);
            
            return response;
        }catch (Exception e) {
            DefaultLogger.logE(e, "failed to request to server");
            throw new BatchJobException(-1, e);
        }
    }

    /**
     * Puts data on the queue that QueueMessenger maps to name.
     */
    public void send(String name, byte[] data) throws BatchJobException {
        try {
            String queueName = QueueMessenger.findQueueName(name);
            // An unknown name is reported as BAT_TARGET_COMMON; other failures get the same code
            // and carry the original exception.
            if(queueName == null) {
                DefaultLogger.logE("failed to find queue with name ["+name+"]["+queueName+"]");
                throw new BatchJobException(ErrorCode.BAT_TARGET_COMMON);
            }
            QueueMessenger.putMessage(queueName, data);
        }catch (Exception e) {
            if(e instanceof BatchJobException) {
                throw (BatchJobException)e;
            }
            throw new BatchJobException(ErrorCode.BAT_TARGET_COMMON, e);
        }
    }


}
