/*
 * Routes a byte payload to a named target, either in-process through BWTargetSync or remotely
 * through a sync proxy cached per naming context, and publishes one-way messages to channel
 * queues. The remote path of request suspends the caller's transaction for non-XA calls and gets
 * the proxy from findProxy. When AppDynamics monitoring is enabled it wraps the payload with a
 * correlation header, then it either sends or requests and resumes the transaction. Failures
 * become RouteException codes, and every RouteException raised there evicts the cached proxy so
 * the next call looks it up again. send builds the queue name through findQueue and hands the
 * bytes to putMessage, which reuses a publisher cached per queue name. The proxies and queues
 * tables and the cached BServ name are static, so all instances share them.
 */
package com.galtetia.bw.router.online;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.apm.appagent.api.ITransactionDemarcator;
import com.galtetia.bw.appdynamics.AppdynamicsObject;
import com.galtetia.bw.domain.ProxyMap;
import com.galtetia.bw.online.target.BWTargetObject;
import com.galtetia.bw.online.target.BWTargetSync;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.Router;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.container.client.PortLib;
import com.vitria.container.exception.ProjectNotRunningInContainerException;
import com.vitria.fc.diag.DiagError;
import com.vitria.fc.object.NO_RESPONSE;
import com.vitria.fc.object.OBJECT_NOT_EXIST;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;
import com.vitria.roi.exchange.CallData;
import com.vitria.roi.exchange.CallEnv;

import iss.async;
import iss.sync;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class AppdynamicsRealtimeRouter extends Router {
	
	/**
	 * Prepended to the target name to form both the naming path and the proxy-cache key, so target
	 * "orders" becomes "/ism/target/orders".
	 */
	public static final String SYNC_PREFIX = "/ism/target/";
	
	private async send_event = null;
	
	/**
	 * Filled from the process context on the first send and then reused by every instance for all
	 * later queue names.
	 */
	private static String bservName = null;

	// *** Static Variables *** //
    
    // proxy map manage by naming context
    private static Hashtable proxies = new Hashtable();
    
    // cache channel publisher
    private static Hashtable queues = new Hashtable();
    
    /**
     * Applies the timeout to the current call environment, converting seconds to milliseconds: 30
     * becomes 30000.
     */
    @Override
    public void setTimeout(int timeout) {
		CallData data = CallEnv.current();
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("set timeout in routerImpl ["+timeout +"] " + "on "+data);
		}
		data.milliTimeout(timeout * 1000);
	}

    /**
     * Call a target referenced by the sync protocol.
     */
    public byte[] request(Domain domain, String target, byte[] contents, boolean local, int pChannelType, boolean serial, boolean request) throws RouteException, RuleInterfaceException {    	
    	// just request(core interface)
    	return request(domain, target, contents, local, false, pChannelType, serial, request);
    }
    
    /**
     * Returns the target's reply, or the input bytes themselves for a one-way send (pChannelType
     * 1). The local branch runs the target in-process. The remote branch goes through the cached
     * proxy and the transaction handling below.
     */
    @Override
    public byte[] request(Domain domain, String target, byte[] pMsgByte, boolean local, boolean xa, int pChannelType, boolean serial, boolean request) throws RouteException, RuleInterfaceException {
    	if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
    		DefaultLogger.logN("isLocal : " + local + ", isXA : " + xa + ", syncType : " + pChannelType + ", isSerial : " + serial + ", isRequest : " + request);
    	}
    	
    	// The context is used on both branches: it supplies the xid on the local branch and the
    	// transaction manager for suspend and resume on the remote branch.
    	ProcessModelContext ctx = ((BWTargetObject)domain.getData()).getContext();
    	
    	// local target
    	if(local && domain.getData()!=null) {
    		byte[] resultByte = null;
    		BWTargetSync target_sync = new BWTargetSync(domain.getData(), domain.getName());
    		
    		// The xid stays empty when there is no current transaction or when reading it fails;
    		// such a failure is only logged and the local call still runs.
    		String xid = "";
    		try {
    			if(ctx != null && ctx.getTransactionManager()!=null && ctx.getTransactionManager().getTransaction()!=null) {
    	    		xid = ""+ctx.getTransactionManager().getTransaction();
    			}
    		} catch (Exception e) {
    			DefaultLogger.logE(e, "Fail to get xid");
    		}
    		
    		resultByte = target_sync.process(pMsgByte, false, xid);
    		
    		return resultByte;
    	} else {
    		Transaction trans = null;
            try {
              byte[] result;
              
              // For non-XA calls the caller's transaction is suspended so the remote call runs
              // outside it. With no current transaction only a warning is logged and trans stays
              // null, which makes the finally block skip the resume.
              if(!xa) {
              	if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
              		DefaultLogger.logN("suspend transaction to split transaction for non-2pc transaction");
              	}
              	trans = ctx.getTransactionManager().getTransaction();
              	if(trans==null) {
              		if(DefaultLogger.getLevel()>0) {
              			DefaultLogger.logW("Transaction is null.");
              		}
              	} else {
              		ctx.getTransactionManager().suspend();
              	}
              }
              
              try
              {
                sync corbaCompObj = findProxy(target, domain.getContext(), xa);
                                
                // With monitoring on, the receiver gets the serialized AppdynamicsObject, which
                // carries both the original bytes and the correlation header, instead of the raw
                // message.
                if(Common.getPropertyBoolean("common.monitor.appdynamics")) {
            		ITransactionDemarcator demarcator = AgentDelegate.getTransactionDemarcator();
                	try {
                		String corrHeader = demarcator.beginExternalCall(target, target, true);
                		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                			DefaultLogger.logN("[appdynamics]add appdynamics correlation header before request "+corrHeader);
                		}
                		
                		AppdynamicsObject appdObj = new AppdynamicsObject();
                		appdObj.setSerializedObject(pMsgByte);
                		appdObj.setCorrelationHeader(corrHeader);
                		// Type 1 is a fire-and-forget send whose result is the request bytes; any
                		// other type waits for the target's reply.
                		if(pChannelType==1) {
                			corbaCompObj.send(Utility.getBytes(appdObj), serial);
                        	result = pMsgByte;
                		} else {
                			result = corbaCompObj.request(Utility.getBytes(appdObj));
                		}
                	} finally {
                		// Runs whether the send or request succeeded or threw, so each begun
                		// external call is ended.
                		demarcator.endExternalCall(false, null);
                	}
                } else {
                	if(pChannelType==1) {
                		corbaCompObj.send(pMsgByte, serial);
                    	result = pMsgByte;
                	} else {
                		result = corbaCompObj.request(pMsgByte);
                	}
                }
              }
              catch(Exception e)
              {
            	// A RouteException, for example from findProxy, is rethrown unchanged. DiagError,
            	// a project not running in the container, an unresolved name and a missing object
            	// all map to target-down. NO_RESPONSE maps to an internal timeout, and anything
            	// else maps to the common target code.
            	if(e instanceof RouteException) {
            		throw (RouteException)e;
            	} if(e instanceof DiagError) {
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target, e.getMessage()));
            	} else if(e instanceof ProjectNotRunningInContainerException) {
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target), e);            		
            	} else if(e instanceof NameNotFoundException){
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target), e);
            	} else if(e instanceof NO_RESPONSE){
            		throw new RouteException(ErrorCode.ONL_ROUTE_INTERNAL_TIMEOUT, 
           					ExUtil.params(target, e.getMessage()));
            	} else if(e instanceof OBJECT_NOT_EXIST){
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target, e.getMessage()));
            	} else {
            		throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
   					ExUtil.params(target), e);
            	}
              }
              finally {
            	  // Runs on success and on failure, and resumes only when a transaction was
            	  // actually suspended.
            	  if(!xa) {
          			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
          				DefaultLogger.logN("resume transaction for non-2pc transaction");
          			}
          			
          			if(trans!=null) {
          				ctx.getTransactionManager().resume(trans);
          			}
                  }
              }
              
              return result;
            } catch(SystemException syse) {
            	// Transaction-manager failures from getTransaction, suspend or resume are wrapped
            	// with the common target code and do not evict the cached proxy.
            	throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
     					ExUtil.params(target, syse.toString()), syse);
             } catch(InvalidTransactionException ite) {
            	throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
     					ExUtil.params(target, ite.toString()), ite);
            } catch(RouteException rex) {
            	// 라우팅시 target의 context가 변경되었을 경우 checking 및 target remove
            	String targetObjRef = SYNC_PREFIX + target;

            	if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
            		DefaultLogger.logN("remove target reference for ["+targetObjRef+"] on "+domain.getContext().toString());
            	}
            	
            	// checking context
            	Context nctx = domain.getContext();
            	// If reading the namespace name fails, the error is logged and the eviction below
            	// uses this empty default as the key.
            	String ctxName = "";
            	try{
            		ctxName = nctx.getNameInNamespace();
                } catch(Exception ex) {
					DefaultLogger.logE(ex, ex.getMessage());
                }
            	// Dropping the cached binding forces the next findProxy for this target and
            	// context to do a fresh naming lookup.
            	ProxyMap pm = (ProxyMap)proxies.get(ctxName);
            	if (pm != null) {
            		pm.removeProxy(targetObjRef);
            	}
            	
            	// The original exception is rethrown after the eviction, so callers see the same
            	// error code.
            	throw rex;
            }
    	}
    }
    

    /**
     * Get a proxy object from the cache or from the naming service.
     */
    private sync findProxy(String targetName, Context context, boolean xa) throws RouteException {
        Object target = null;
        try {
        	String targetObjRef = SYNC_PREFIX + targetName;
        	
            // The namespace name selects the ProxyMap, so the same target under two different
            // contexts is cached separately.
            String nctx = context.getNameInNamespace();
            
            ProxyMap pm = null;
            pm = (ProxyMap)proxies.get(nctx);
            // A new map is registered empty, so the first call for a context always falls through
            // to the naming lookup.
            if (pm == null) {
            	pm = new ProxyMap();
            	pm.setContext(context);
            	proxies.put(nctx, pm);
            } else {
                target = pm.getProxy(targetObjRef);
                
                if (target != null) {
                	return (sync)target;
                }
            }
            
            // naming lookup by context
            target = PortLib.getCorbaBinding(SYNC_PREFIX + targetName, context);  
            // A null binding is reported as ONL_TARGET_NULL and is not cached.
            if (target == null) {
            	throw new RouteException(ErrorCode.ONL_TARGET_NULL, ExUtil.params("Server not found"));
            }
            
            // Later calls with the same context and target return this binding without a lookup
            // until request evicts it.
            pm.addProxy(targetObjRef, target);
            
        } catch (NamingException e) {
            // Naming failures surface as ONL_TARGET_NAME_ERROR with the full lookup path in the
            // message.
            throw new RouteException(ErrorCode.ONL_TARGET_NAME_ERROR, 
            		ExUtil.params("Error looking up object in LDAP at " + SYNC_PREFIX + targetName), e);
        }

        return (sync) target;
    }

    // jct library function
    @Override
    public void send(Domain domain, String target, byte[] contents, boolean serial) throws RouteException {
        // The queue name is findQueue's "<BServ>/<target>" plus "QS" for serial or "Q" otherwise,
        // so BServ "B", target "orders" and serial give "B/ordersQS". Every failure becomes a
        // RouteException with the common target code.
        try {
        	// final target server name
            ProcessModelContext ctx = ((BWTargetObject)domain.getData()).getContext();
            String targetObjRef = findQueue(ctx, target);
            putMessage((serial?targetObjRef+"QS":targetObjRef+"Q"), contents);
        } catch (Exception e) {
        	if(e instanceof DiagError) {
        		throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
       					ExUtil.params(e.toString()), e);
        	} else if(e instanceof NameNotFoundException){
        		throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
       					ExUtil.params(e.toString()), e);
        	} else {
        		throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
       					ExUtil.params(e.toString()), e);
        	}
        }
    }

    private void putMessage(String target, byte[] contents) throws Exception {
    	
    	if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
    		DefaultLogger.logN("QueueName "+target);
    	}
    	
    	QueuePublisher pub = null;
        
        try {
            // A publisher is created, cached and started only on the first put to a queue name and
            // is reused afterwards. Its name includes the hash code of the thread that created it.
            pub = (QueuePublisher) queues.get(target);
            if (pub == null) {
                pub = ChanFlowLib.queuePublisher(target, "PUB"+Thread.currentThread().hashCode(), false);
                
                queues.put(target, pub);
                
                pub.startEvents();
            }
            
            // The encoder is built on every call from the publisher of this call's target queue.
            // create automatic encoder for async
            async event = (async) EventLib.createEncoder(pub, "iss.async");

            event.send(contents);
            
        } catch (Exception e) {
        	// Failures are logged and rethrown, so send() reports them; evicting the
        	// publisher makes the next put build a new one.
        	DefaultLogger.logE(e, "failed put message.[{}]", target);
            if (target != null) {
            	queues.remove(target);
            }
            throw e;
        } 
    }
    
    private String findQueue(ProcessModelContext ctx, String targetName) throws Exception {
    	// the BServ name is looked up once and cached
    	if(bservName==null) {
    		bservName = ctx.getJndiBServName();
    	}
    	
        // Returns "<BServ>/<target>" without a suffix; send appends Q or QS.
        return bservName+"/"+targetName;
    }
}
