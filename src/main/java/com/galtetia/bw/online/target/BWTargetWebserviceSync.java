/*
 * Sends a synchronous message to an HTTP target and returns the reply in the same Message. The
 * constructor unwraps a BWTargetObject and keeps the object it carries as parent. initModel then
 * records the parent's getOutPort and getOutSource methods on the BWTargetObject by reflection.
 * process and processHealth pass that BWTargetObject to the inherited action and healthAction.
 * sendToConnector resolves the application, server and service from the rule cache, builds the
 * target URL, posts the payload through sendToHttp2, and raises any failure as a TargetException
 * or TargetConnectorException.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.online.target.pattern.Sync;
import com.galtetia.online.util.http.HttpLib;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.connectors.http.types.HTTPRequest;
import com.vitria.connectors.http.types.HTTPResponse;
import com.vitria.fc.data.DocumentReference;
import com.vitria.fc.data.DocumentReferenceFactory;
import com.vitria.msg.CommonMessages;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @see Sync
 */
public class BWTargetWebserviceSync extends Sync implements ITargetStarter {
    
    /**
     * The object carried by the BWTargetObject; initModel reflects over its public methods.
     */
    protected Object parent = null;
    /**
     * The constructor argument cast to BWTargetObject; it receives the reflected methods and is
     * what makePlatformInfo hands to action and healthAction.
     */
    protected BWTargetObject obj = null;
    
    /**
     * The argument must be a BWTargetObject whose getObj result is non-null, since the trace below
     * and initModel both call getClass on it; parent has to be set before initModel runs.
     */
    public BWTargetWebserviceSync(Object o, String projectName)
            throws RuleInterfaceException {
        super(projectName);
        
        obj = (BWTargetObject) o;
        parent = obj.getObj();

        CommonMessages.logGenericTrace("-------------- constructor 2 -----------------------" + parent.getClass().getName());
        
        initModel();
    }

    @Override
    protected Message sendToConnector(Message message, ApplicationInfo msgInfo, Object connectorObj) throws TargetException            
    {   
        Application app = null;
        Server server = null;  
                
        try {
            // A RuleInterfaceException from either lookup becomes a TargetException with
            // ONL_ROUTE_COMMON before any timeout check or send.
            app = _rMgr.getApplicatgion(msgInfo.getAppId());
            server = _rMgr.getServer(msgInfo.getSvrId());
        }  
        catch (RuleInterfaceException e) {
            throw new TargetException(ErrorCode.ONL_ROUTE_COMMON,e);
        }
        
        byte bytes[] = null;
        try
        {
            // The call is refused when the message timeout is not larger than the target timeout;
            // for example 30 and 30 give 0, so ONL_TARGET_TIMEOUT is thrown and nothing is sent.
            if ((message.getTimeout() - _targetTimeOut) <= 0) {
                throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT);
            }
    
            String uri= null;
            String svcName = null;
    
            // get proxy service name
            String proxyName = (app).getOnlineApplication().getProxyService();
            
            // A blank or whitespace-only proxy service name leaves uri unset here.
            if (proxyName != null && proxyName.trim().length() > 0) {
                uri = proxyName;
            }
            // The target service comes from the message's target service id, not from msgInfo.
            Service svc = _rMgr.getService(message.getTgtSvcId());
            String singleService = svc.getSvcName();
            
            DefaultLogger.logN("##proxyName[" + proxyName + "]");
            DefaultLogger.logN("##singleService[" + singleService + "]");
            
            // a service name of the form "SERVICE:<path>" overrides the proxy service
            if (singleService != null && singleService.startsWith("SERVICE:") ) {
                // Everything after the first colon becomes the path, so "SERVICE:orders/submit"
                // gives "orders/submit", and this replaces any proxy name chosen above.
                svcName = singleService.substring(singleService.indexOf(':') + 1);
    
                uri = svcName;
                
                DefaultLogger.logN("##target service[" + uri + "]");
            }
            
            String hostName      = server.getIpAddress();
            int    targetPortNo  = app.getPort();
            
            byte[] request = message.getMessage(); 
            StringBuffer targetUrl = new StringBuffer();
                         targetUrl.append("http://");
                         targetUrl.append(hostName);
                         targetUrl.append(":");
                         targetUrl.append(targetPortNo);
                         targetUrl.append("/");
                         targetUrl.append(uri);
            
            DefaultLogger.logN("##target url[" + targetUrl.toString() + "]");
            // Any exception from the post, and also the ONL_TARGET_TIMEOUT TargetException thrown
            // above, is handled by the catch blocks below.
            bytes = sendToHttp2( targetUrl.toString(), request );
        }
        catch (IllegalArgumentException e) {
            CommonMessages.logGenericTrace("IllegalArgumentException catch ---");
            throw new TargetException(-1, e);
        }
        catch (IllegalAccessException e) {
            CommonMessages.logGenericTrace("IllegalAccessException catch ---");
            throw new TargetException(-1, e);
        }
        catch (InvocationTargetException e) {
            CommonMessages.logGenericTrace("InvocationTargetException catch ---");
            throw new TargetException(-1, e);
        }
        catch (UndeclaredThrowableException ue) {
            
            // The cause of an UndeclaredThrowableException is rethrown as is when it is already a
            // TargetConnectorException or TargetException, and is otherwise wrapped in a
            // TargetConnectorException carrying its message. The outer exception itself is wrapped
            // only when it has no cause.
            Throwable e = null;
            
            if (ue.getCause() != null) {
                e = ue.getCause();
                if (e instanceof TargetConnectorException) {
                    CommonMessages.logGenericTrace("TargetConnectorException catch ---");
                    throw (TargetConnectorException) e;
                }
                else if (e instanceof TargetException) {
                    CommonMessages.logGenericTrace("TargetException catch ---");
                    throw (TargetException) e;
                }
                else {
                    CommonMessages.logGenericTrace("TargetConnectorException new catch ---");
                    throw new TargetConnectorException(-1, 
                                                       ExUtil.params(e.getMessage()), e);
                }
            }
            
            CommonMessages.logGenericTrace("UndeclaredThrowableException catch ---");
            throw new TargetException(-1, ue);    
            
        }
        catch (Exception e) {
            // TargetConnectorException and TargetException, such as the timeout thrown inside the
            // try block, pass through unchanged; any other exception is wrapped with code -1.
            CommonMessages.logGenericTrace("Exception catch ---");
            if(e instanceof TargetConnectorException)
                throw (TargetConnectorException)e;
            else if(e instanceof TargetException)
                throw (TargetException)e;
            else
                throw new TargetException(-1, e);
        }
        
        // A null or zero-length reply is treated as an invalid message rather than returned.
        if (bytes == null || bytes.length == 0)
            throw new TargetException(ErrorCode.ONL_INVALID_MESSAGE,
                               ExUtil.params("empty return message"));

        
        //set send data 
        message.setMessage(bytes);
        // The same Message instance is returned with its payload replaced by the reply bytes.
        return message;
    }
    
    /**
     * Lazily obtains the rule cache for the project name given to the constructor, then scans the
     * parent's public methods, including inherited ones.
     */
    protected void initModel() throws RuleInterfaceException {
        
        if (_rMgr == null) {
            _rMgr = RuleCacheManager.getInstance(_projectName);
        }

        Method[] m = parent.getClass().getMethods();
        Vector vecMethod = new Vector();
        
        for (int i = 0; i < m.length; i++) {
            // Any method whose name contains getOutPort counts as a target method, while the
            // source method must be named getOutSource, ignoring case.
            if (m[i].getName().indexOf("getOutPort") != -1) {
                // add target method
                vecMethod.add(m[i]);
            }
            else if (m[i].getName().equalsIgnoreCase("getOutSource")) {
                obj.setSourceMethod(m[i]);
            }
            // Each pass stores the matches collected so far, so after the loop the BWTargetObject
            // holds every getOutPort method in getMethods order.
            obj.setTargetMethod((Method[]) vecMethod.toArray(new Method[vecMethod.size()]));
        }
        
    }
    
   /**
    * Returns the existing BWTargetObject rather than building a new object.
    */
   public Object makePlatformInfo()
   {
       return obj;
   }
   
   /**
    * receive the message
    * @param msg byte[]
    * @param ttl boolean
    * @return byte[]
    */
   public byte[] process(byte[] msg,boolean ttl,String object)
   {
      // Passes the BWTargetObject, payload and object name to the inherited action and returns its
      // byte result.
      return action(makePlatformInfo(),msg,object);
   }
   
   /**
    * receive the health check request
    * @param hasMsg HealthCheckRequest
    * @return byte[]
    */
   public byte[] processHealth(HealthCheckRequest hasMsg)
   {
      // Runs the inherited health action and returns only the bytes of the resulting message.
      return healthAction(makePlatformInfo(),hasMsg).getMessage();
   }   
   
    /**
     * @param obj context
     * @param data byte[] 
     * @return doc
     * @throws Exception 
     */
    private DocumentReference createPayLoad(ProcessModelContext obj, byte[] data) throws Exception   
    {
           DocumentReference doc = null;
           // The document factory is looked up by name in the given process context and wraps the
           // raw bytes as a document.
           DocumentReferenceFactory docFactory = (DocumentReferenceFactory)obj.lookupLocal(
                                                                      "java:system/CacheDocRefFactory");
           
           doc =  docFactory.createDocument(data);
           
           return doc;
    }
    
    private byte[]sendToHttp2(String url, byte[] data) throws Exception {

        Hashtable param = new Hashtable();
        Hashtable htPost = new Hashtable();
        // The whole payload is sent as the single form parameter data, converted to text with the
        // platform default charset.
        param.put("data", new String(data));
        htPost.put("Content-Type", new String[] { "application/x-www-form-urlencoded" });
        
        DefaultLogger.logN("##send data with post method");
        
        // The bytes HttpLib returns are passed back unchanged; sendToConnector rejects a null or
        // empty result.
        byte[] retVal = HttpLib.doHttpPost(url, param);
        
        return retVal;
    }
    
    /**
     * Posts through the HTTP connector instead: the first target method recorded by initModel is
     * invoked on parent to obtain an HTTPRequest, and the body is built as data= followed by the
     * payload text.
     */
    private byte[]sendToHttp3(BWTargetObject bwTargetObj, String url, byte[] data) throws Exception {
        
        Hashtable param = new Hashtable();
        
        String xmlStr = "data="+ new String(data);
        Hashtable htPost = new Hashtable();
        htPost.put("Content-Type", new String[] { "application/x-www-form-urlencoded" });
        
        Method m = bwTargetObj.getTargetMethod(0);      
        // Passing null as the argument array invokes the method with no arguments.
        HTTPRequest httpReq = (HTTPRequest)m.invoke(parent, null);
        DocumentReferenceFactory docFactory = (DocumentReferenceFactory) bwTargetObj.getContext().lookupLocal(
                "java:system/CacheDocRefFactory");
        
        CommonMessages.logGenericTrace("**** Ticket Request XML : " + xmlStr);
                
        DocumentReference reqDoc = docFactory.createDocument(xmlStr.getBytes());
        
        byte[] retbyte = null;
        int length;
        
        
        //send to http 
        HTTPResponse resp = httpReq.httpPOST(url, htPost, new HashMap() , reqDoc);
        // The response size is read from the payload document; a size that is not positive makes
        // this method return null instead of an empty array.
        DocumentReference doc = resp.getPayload();
        length = (int) doc.getSize();
        
        if (length > 0) {
            retbyte = new byte[length];
            doc.getInputStream().read(retbyte);
            CommonMessages.logGenericTrace("**** Response XML content is:" + new String(retbyte));
        }
        else {
            retbyte = null;
        }
        
        return retbyte;
    }


}
