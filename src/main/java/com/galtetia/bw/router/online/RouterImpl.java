/*
 * Routes a byte payload to a named target, either in-process through BWTargetSync or remotely
 * through a sync proxy cached per naming context, and publishes one-way messages to channel
 * queues. The remote path of request suspends the caller's transaction for non-XA calls and gets
 * the proxy from findProxy. It then sends one-way or waits for a reply, depending on the integer
 * passed as clientTimeOut, and resumes the transaction. Failures become RouteException codes, and
 * every RouteException raised there evicts the cached proxy so the next call looks it up again.
 * send resolves the queue name, including its Q or QS suffix, through findQueue and passes the
 * bytes to putMessage, which reuses a publisher cached per queue name in a static table.
 */
package com.galtetia.bw.router.online;

import com.galtetia.bw.domain.ProxyMap;
import com.galtetia.bw.online.target.BWTargetObject;
import com.galtetia.bw.online.target.BWTargetSync;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.Router;
import com.galtetia.common.route.domain.Domain;
import com.galtetia.common.route.exception.RouteException;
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

public class RouterImpl extends Router {
	
	/**
	 * Prepended to the target name to form both the naming path and the proxy-cache key, so target
	 * "orders" becomes "/ism/target/orders".
	 */
	public static final String SYNC_PREFIX = "/ism/target/";
	
	private async send_event = null;
	
	// *** Static Variables *** //
    
    // proxy map manage by naming context
    private static Hashtable _proxies = new Hashtable();
    
    // cache channel publisher
    private static Hashtable _queues = new Hashtable();
    
    /**
     * Converts seconds to milliseconds on the current call environment: 30 becomes 30000.
     */
    @Override
    public void setTimeout(int timeout) {
		// set timeout in routerImpl
		CallData data = CallEnv.current();
		data.milliTimeout(timeout * 1000);
	}

    /**
     * Call a target referenced by the sync protocol.
     */
    public byte[] request(Domain domain, String target, byte[] contents, boolean local, int clientTimeOut, boolean serial, boolean request) throws RouteException, RuleInterfaceException {    	
    	// just request(core interface)
    	return request(domain, target, contents, local, false, clientTimeOut, serial, request);
    }
    
    /**
     * Returns the target's reply, or the input bytes for a one-way send. The local branch runs the
     * target in-process. The remote branch uses the cached proxy and suspends the transaction
     * around non-XA calls.
     */
    @Override
    public byte[] request(Domain domain, String target, byte[] contents, boolean local, boolean xa, int clientTimeOut, boolean serial, boolean request) throws RouteException, RuleInterfaceException {
    	
    	if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) {
    		DefaultLogger.logN("Target["+ target 
    				+ "] Local["+local+"] XA["+xa+"] SyncType["
    				+clientTimeOut+"] Serial["+serial+"] Request["+request+"]");
    	}
    	
    	// The context supplies the xid on the local branch and the transaction manager on the
    	// remote branch.
    	ProcessModelContext ctx = ((BWTargetObject)domain.getData()).getContext();
    	
    	// local target
    	if(local && domain.getData()!=null) {
    		byte[] resultByte = null;
    		BWTargetSync target_sync = new BWTargetSync(domain.getData(), domain.getName());
    		
    		// The xid stays empty when there is no transaction or reading it fails; such a failure
    		// is logged and the local call still proceeds.
    		String xid = "";
    		try {
    			if(ctx != null && ctx.getTransactionManager()!=null && ctx.getTransactionManager().getTransaction()!=null) {
    	    		xid = ""+ctx.getTransactionManager().getTransaction();
    			}
    		} catch (Exception e) {
    			DefaultLogger.logE(e, "Fail to get xid");
    		}
    		
    		resultByte = target_sync.process(contents, false, xid);
    		
    		return resultByte;
    	} else {
    		Transaction trans = null;
            try {
              byte[] result;
              
              if(!xa) {
            	// Only an existing transaction is suspended. Otherwise trans stays null and the
            	// finally block skips the resume.
            	if ( (trans=ctx.getTransactionManager().getTransaction())==null){
            		DefaultLogger.logN("Transaction is null");
            	}
            	else {
            		if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
            			DefaultLogger.logV("suspend transaction to split transaction for non-2pc transaction");
            		}
            		ctx.getTransactionManager().suspend();
            	}
              }
              try
              {
                sync corbaCompObj = findProxy(target, domain.getContext());
                                
                // Despite its name, clientTimeOut picks the call style: 1 or 2 send one-way and
                // return the input bytes, while any other value, such as 0, waits for the reply.
                if(clientTimeOut==1 || clientTimeOut==2) {
                  corbaCompObj.send(contents, serial);
                	result = contents;
                } else {
                  result = corbaCompObj.request(contents);
                }
              }
              catch(Exception e)
              {
            	// A RouteException is rethrown unchanged. DiagError, NO_RESPONSE and
            	// OBJECT_NOT_EXIST are logged before wrapping; NO_RESPONSE maps to an internal
            	// timeout and the others to target-down or the common code.
            	if(e instanceof RouteException) {
            		throw (RouteException)e;
            	} if(e instanceof DiagError) {
            		DefaultLogger.logE(e, e.getMessage());
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target, e.getMessage()));
            	} else if(e instanceof ProjectNotRunningInContainerException) {
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target), e);            		
            	} else if(e instanceof NameNotFoundException){
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target), e);
            	} else if(e instanceof NO_RESPONSE){
            		DefaultLogger.logE(e, e.getMessage());
            		throw new RouteException(ErrorCode.ONL_ROUTE_INTERNAL_TIMEOUT, 
           					ExUtil.params(target, e.getMessage()));
            	} else if(e instanceof OBJECT_NOT_EXIST){
            		DefaultLogger.logE(e, e.getMessage());
            		throw new RouteException(ErrorCode.ONL_ROUTE_TARGET_DOWN, 
           					ExUtil.params(target, e.getMessage()));
            	} else {
            		throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
   					ExUtil.params(target), e);
            	}
              }
              finally {
            	  // Runs on success and on failure, and resumes only what was suspended above.
            	  if(!xa && trans!=null) {
                	  if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
                		  DefaultLogger.logV("resume transaction for non-2pc transaction");
                	  }
            		  ctx.getTransactionManager().resume(trans);
            	  }
              }
              
              return result;
            } catch(SystemException syse) {
            	// Failures from getTransaction, suspend or resume are wrapped with the common
            	// target code and leave the proxy cache untouched.
            	throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
     					ExUtil.params(target, syse.toString()), syse);
             } catch(InvalidTransactionException ite) {
            	throw new RouteException(ErrorCode.ONL_TARGET_COMMON, 
     					ExUtil.params(target, ite.toString()), ite);
            } catch(RouteException rex) {
            	// 라우팅시 target의 context가 변경되었을 경우 checking 및 target remove
            	String targetObjRef = SYNC_PREFIX + target;
            		// This warning is written regardless of log level.
            		DefaultLogger.logW("remove target reference for ["+targetObjRef+"] on "+domain.getContext().toString());
            	// checking context
            	Context nctx = domain.getContext();
            	String ctxName = "";
            	try{
            		// A failure to read the namespace name is ignored and the lookup below uses
            		// the empty default key.
            		ctxName = nctx.getNameInNamespace();
                } catch(Exception ex) {
                }
            	// Removing the binding makes the next findProxy for this target and context do a
            	// fresh naming lookup.
            	ProxyMap pm = (ProxyMap)_proxies.get(ctxName);
            	if (pm != null) {
            		pm.removeProxy(targetObjRef);
            	}
            	
            	throw rex;
            }
    	}
    }
    

    /**
     * Get a proxy object from the cache or from the naming service.
     */
    private sync findProxy(String target, Context context) throws RouteException {
        Object obj = null;
        try {
        	String targetObjRef = SYNC_PREFIX + target;
        	
            // The namespace name selects the ProxyMap, so identical target names in different
            // contexts are cached apart. A newly created map is empty, so its first request always
            // reaches the naming lookup.
            String nctx = context.getNameInNamespace();
            
            ProxyMap pm = (ProxyMap)_proxies.get(nctx);
            if (pm == null) {
            	pm = new ProxyMap();
            	pm.setContext(context);
            	_proxies.put(nctx, pm);
            }
        	obj = pm.getProxy(targetObjRef);
            if (obj == null) {
            	// A null binding is reported as ONL_TARGET_NULL and never cached. A found binding
            	// is stored, so later calls return it until request evicts it.
            	obj = PortLib.getCorbaBinding(SYNC_PREFIX + target, context);
                if (obj == null) {
                	throw new RouteException(ErrorCode.ONL_TARGET_NULL, ExUtil.params("Server not found"));
                }
                pm.addProxy(targetObjRef, obj);
            }
        } catch (NamingException e) {
            // Naming failures surface as ONL_TARGET_NAME_ERROR with the full lookup path in the
            // message.
            throw new RouteException(ErrorCode.ONL_TARGET_NAME_ERROR, 
            		ExUtil.params("Error looking up object in LDAP at " + SYNC_PREFIX + target), e);
        }

        return (sync) obj;
    }

    // jct library function
    @Override
    public void send(Domain domain, String target, byte[] contents, boolean serial) throws RouteException {
        // Every failure, from resolving the name or from publishing, is wrapped as a
        // RouteException with the common target code.
        try {
        	// final target server name
        	ProcessModelContext ctx = ((BWTargetObject)domain.getData()).getContext();
                   putMessage(findQueue(ctx, target, serial), contents);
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
    	
    	if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE) {
    		DefaultLogger.logV("RouterImpl.putMessage QueueName : "+target);
    	}
    	
    	QueuePublisher pub = null;
        
        try {
            // A publisher is created, cached and started only on the first put to a queue name.
            // Its name includes the creating thread's hash code.
            pub = (QueuePublisher) _queues.get(target);
            if (pub == null) {
                pub = ChanFlowLib.queuePublisher(target, "PUB"+Thread.currentThread().hashCode(), false);
                
                _queues.put(target, pub);
                
                pub.startEvents();
            }
            
            // Built on every call from the publisher of this call's target queue.
            // create automatic encoder for async
            async event = (async) EventLib.createEncoder(pub, "iss.async");

            event.send(contents);
            
        } catch (Exception e) {
            // Errors are rethrown to the caller; evicting the publisher makes the next put
            // create a new one.
            if (target != null) {
                _queues.remove(target);
            }
            throw e;
        } 
    }
    
    // appends QS or Q to the queue name depending on serial
    private String findQueue(ProcessModelContext ctx, String target, boolean serial) throws Exception {
        // Reads the BServ name from the context on every call. BServ "B", target "orders" and
        // serial true give "B/ordersQS"; with serial false the result is "B/ordersQ".
        StringBuilder queue_builder = new StringBuilder();
        queue_builder.append(ctx.getJndiBServName()).append("/").append(target);
        if (serial) {
                queue_builder.append("QS");
        } else {
        	queue_builder.append("Q");
        }
        return queue_builder.toString();
    }
}
