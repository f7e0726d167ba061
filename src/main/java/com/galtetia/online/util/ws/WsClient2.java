/*
 * Sends a byte payload to a SOAP endpoint with Axis2 and returns the bytes decoded from the reply.
 * execute wraps the payload as Base64 text in an input element inside a call element of a fixed
 * namespace, sends it and waits for the reply, then Base64-decodes the text of the reply's last
 * child element. Failures become target exceptions chosen by their cause, and the client transport
 * is released in the finally block.
 */
package com.galtetia.online.util.ws;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.util.base64.Base64Utils;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;

public class WsClient2{

	private EndpointReference targetEPR = null;
	
	/**
	 * The timeout is in seconds, so 30 becomes 30000 ms. A null message fails at message.length
	 * and comes out as a TargetException with SOC_COMMON.
	 */
	public byte[] execute(String endpointUrl, byte[] message, int timeout) throws ISMException{
        ServiceClient sender = null;
        try {
            
            targetEPR = new EndpointReference(endpointUrl);
            
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) 
            	DefaultLogger.logN("only default operation name - call - and parameter name - input is supported");
            
            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            	DefaultLogger.logN("only default target namespace - http://ism.service/xsd is supported");
            
            OMFactory fac = OMAbstractFactory.getOMFactory();
            OMNamespace omNs = fac.createOMNamespace("http://ism.service/xsd", "ns");
            OMElement method = fac.createOMElement("call", omNs);
            // The input element is created without a namespace, unlike the call element that wraps
            // it.
            OMElement value = fac.createOMElement(QName.valueOf("input"));

            value.addChild(fac.createOMText(Base64Utils.encode(message, 0, message.length)));
            method.addChild(value);
            Options options = new Options();
            options.setTimeOutInMilliSeconds(timeout * 1000);
            sender = new ServiceClient();

            options.setTo(targetEPR);
            sender.setOptions(options);
            OMElement result = sender.sendReceive(method);            

            // Each pass overwrites strValue, so only the text of the last child element is kept;
            // with no child elements strValue stays null.
            Iterator iter = result.getChildElements();
            String strValue = null;
            
            while(iter.hasNext()){
                OMElement element = (OMElement) iter.next();
                strValue = element.getText();
            }

            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            	DefaultLogger.logV("result string [" + strValue + "]");
            
            byte[] decoded = Base64Utils.decode(strValue);
            
            return decoded;
        } catch (Exception e) {
        	// The Throwable returned by Utility.findCause picks the error code, while the original
        	// exception e is kept as the cause of the thrown exception.
        	Throwable cause = Utility.findCause(e);
        	
        	if( cause instanceof ConnectException)
        		throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, e);
        	else if( cause instanceof SocketTimeoutException)
        		throw new TargetException(ErrorCode.SOC_CONNECT_RECEIVE_TIMEOUT, e);
            throw new TargetException(ErrorCode.SOC_COMMON, e);
        } finally {
            // sender is still null when the failure came before it was built, for example while
            // creating the endpoint reference; cleanup errors are swallowed so they do not replace
            // the returned value or the exception already thrown.
            if (sender != null) {
                try {
                    sender.cleanupTransport();
                    sender.cleanup();
                } catch (Exception ignore) {
                }
            }
        }
	}
}
