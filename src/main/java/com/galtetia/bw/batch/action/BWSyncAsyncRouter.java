/*
 * Sends a byte payload from a batch action either to a request/reply port or to a one-way send
 * port on a parent object, and reports which of the two a target uses by reading the rule cache.
 * The constructor finds the port getters by reflection over the parent's public methods. sync and
 * async call those getters on every invocation and pass the payload on. isSync looks up the
 * integration service for the context's rule ID, then its service template, then the service at
 * the target index, and reads that service's sync type.
 */
package com.galtetia.bw.batch.action;

import batch.batch_request;
import batch.batch_send;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.vitria.bpe.process.ProcessModelContext;

import java.lang.reflect.Method;

public class BWSyncAsyncRouter {
	/**
	 * Shared by all instances; created on first use through initRule by isSync or async.
	 */
	private static RuleCacheManager _manager;
    ProcessModelContext pmctx;
    Object parent;
    Method _syncMethod;
    Method _asyncMethod;
    
    public BWSyncAsyncRouter(Object parent, ProcessModelContext pmctx) {
        this.parent = parent;
        this.pmctx = pmctx;
        
        /*port init*/
        initPorts();
    }

    public byte[] sync(ActionContext context, byte[] in) throws Exception {
        byte[] tmp = null;
        
        // The parent must expose a public getOutSync method, otherwise _syncMethod stays null and
        // this call throws NullPointerException; the port is fetched again on each call.
        batch_request bt = (batch_request) _syncMethod.invoke(parent, null);
        tmp = bt.request(in);
        
        return tmp;
    }

    public void async(ActionContext context, byte[] in) throws Exception {
		if (_manager == null) {
			initRule();
		}
		
        batch_send bt = (batch_send) _asyncMethod.invoke(parent, null);
        bt.send(in);
    }

    private void initPorts() {
    	Method[] methods = parent.getClass().getMethods();
    	
        // If several public methods share a name, the last one getMethods returns is kept, and
        // getMethods gives no fixed order.
        for(int i=0; i<methods.length; i++) {
        	String methodName = methods[i].getName();
        	
            if("getOutSync".equals(methodName)) {
                _syncMethod = methods[i];
            }
            if("getOutAsync".equals(methodName)) {
                _asyncMethod = methods[i];
            }
        }
    }
    
	public boolean isSync(ActionContext context) throws Exception {
		if (_manager == null) {
			initRule();
		}
		
		String methodName = context.getMethod();
		
		// The "count" and "job" methods are always routed synchronously, before any rule lookup.
		if("count".equals(methodName)) {
			return true;
		}
		if("job".equals(methodName)) {
			return true;
		}
		
		int targetIdx = context.getTargetIndex();
		IntegrationService is = null;
		String stId = null;
		ServiceTemplete st = null;
		ServiceEntity[] services = null;
		ServiceEntity service = null;
		
		is = _manager.getIntegrationService(context.getRuleID());
		stId = is.getServiceTempleteId();
		st = _manager.getServiceTemplete(stId);
		services = st.getServices();
		// The target index must be a valid position in the template's service array, or this
		// throws ArrayIndexOutOfBoundsException.
		service = services[targetIdx];
		
		// sync type 1 is asynchronous, everything else (0, 2) is synchronous
		int pattern = service.getSyncType();

		DefaultLogger.logN("target["+service.getServiceId()+"] interface pattern is sync?["+pattern+"]. sync = "+"0"+"|2"+", async = 1");
		// Only sync type 1 gives false; 0, 2 or any other value falls through to true.
		if(pattern == 1) {
			
			return false;
		}
		
		return true;
	}

	private void initRule() throws Exception {
		if (_manager == null) {
			_manager = RuleCacheManager.getInstance("");
		}
	}
}
