/*
 * Calls a configured SOAP operation through Axis2, building the request from the XML held in a
 * Message and returning a flattened copy of the reply. execute takes the operation name and target
 * namespace from the WebService, copies the children of the message's root element into an
 * operation element, using appendChildren for deeper levels, and sends it with the message's
 * timeout. When packetFlag is set, getChildren turns the reply into an XML-like string whose bytes
 * are returned. Errors are classified by their cause into connector, timeout and interface
 * exceptions.
 */
package com.galtetia.online.util.ws;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.online.target.exception.TargetConnectorException;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.entity.service.WebService;

import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WsClient_Axis2{

	private EndpointReference targetEPR = null;

	public byte[] execute(Message message, 
			String rowBegin, 
			String rowNum, 
			WebService service, 
			boolean packetFlag, 
			String urlOfWebservice) throws ISMException{
		
		ServiceClient sender = null;

		try {
			// Built first, so the finally block can clean it up whichever later step fails.
			sender = new ServiceClient();
			DefaultLogger.logN("endpoint = " + urlOfWebservice);
			targetEPR = new EndpointReference(urlOfWebservice);

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
				DefaultLogger.logN("operation = " + service.getOperationName());
				DefaultLogger.logN("target name space = " + service.getTns());
			}

			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMNamespace omNs = fac.createOMNamespace(service.getTns(), "ns");
			OMElement method = fac.createOMElement(service.getOperationName(), omNs);

			byte[] messageTrans = message.getMessage();

			DefaultLogger.logN("transformed message to be sent[" + new String(messageTrans) + "]");

			// The message bytes must parse as XML; the root element itself is dropped and only its
			// children go under the operation element.
			Document doc = XMLUtil.getDocument(messageTrans);
			Element element = doc.getDocumentElement();
			NodeList nodes = element.getChildNodes();

			for(int i = 0; i < nodes.getLength(); i++){
				Node node = nodes.item(i);

				// Text directly under the root, whitespace included, is copied after
				// convertAsciiToXml; elements with no child nodes, such as an empty element, are
				// left out, and attributes are never copied.
				if(node.getNodeType() == Node.TEXT_NODE){
					method.addChild(fac.createOMText(Utility.convertAsciiToXml(getNodeValue(node))));
				}else{	    		  
					if(node.hasChildNodes()){
						OMElement childElement = fac.createOMElement(QName.valueOf(node.getNodeName()));	          		  
						appendChildren(node, childElement);
						method.addChild(childElement);
					}
				}
			}
			DefaultLogger.logN(method.toString());

			Options options = new Options();

			// The message timeout is in seconds, so 10 becomes 10000 ms.
			options.setTimeOutInMilliSeconds(message.getTimeout() * 1000);
			options.setTo(targetEPR);
			options.setCallTransportCleanup(true);

			// Asks Axis2 to send the request without a SOAPAction header.
			options.setProperty("disableSoapAction", "true");
			sender.setOptions(options);

			OMElement result = sender.sendReceive(method);

			// Without packetFlag the reply is not read and an empty array is returned.
			if(packetFlag){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				result.serialize(baos);
				DefaultLogger.logN("return from server is [" + new String(baos.toByteArray()) + "]");         

				String body = getChildren(result);

				// getBytes uses the platform default charset.
				byte[] response = body.getBytes();
				
				return response;
			}else{
				return (new byte[]{});
			}
		} catch (AxisFault e) {
			// Exceptions thrown in this clause are not caught by the generic clause below, since
			// sibling catch clauses do not cover each other.
			Throwable cause = Utility.findCause(e);
			
			if( cause instanceof ConnectException ){
				throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, cause);
			}else if( cause instanceof SocketTimeoutException ){
				String msg = cause.getMessage();
				
				// A timeout counts as a connect timeout when its message contains "connect" in any
				// case: "connect timed out" gives SOC_CONNECT_TIMEOUT, while "Read timed out"
				// gives ONL_TARGET_TIMEOUT.
				if(msg != null && msg.toLowerCase().indexOf("connect") != -1){
					throw new TargetConnectorException(ErrorCode.SOC_CONNECT_TIMEOUT, cause);
				}else{
					throw new TargetException(ErrorCode.ONL_TARGET_TIMEOUT, cause);					
				}
			}else{
				// Only the fault's message text is carried on, wrapped in a new Exception.
				throw new ISMException(ErrorCode.ONL_TARGET_INTERFACE_ERROR, new Exception(e.getMessage()));
			}
		} catch (Exception e) {
			// Errors other than AxisFault, such as XML parsing failures, are mapped the same way
			// as in the plain Base64 client.
			Throwable cause = Utility.findCause(e);
			
			if( cause instanceof ConnectException){
				throw new TargetConnectorException(ErrorCode.SOC_CONNECT_FAIL, e);
			}else if( cause instanceof SocketTimeoutException){
				throw new TargetException(ErrorCode.SOC_CONNECT_RECEIVE_TIMEOUT, e);
			}

			throw new TargetException(ErrorCode.SOC_COMMON, e);
		} finally{
			if(sender != null){
				try{sender.cleanup();}catch(Exception e2){}
			}
		}
	}

	/**
	 * Copies item's children into childElement by the same rules as the top-level loop, recursing
	 * into each element that has children; each new element is attached to its parent before it is
	 * filled.
	 */
	private void appendChildren(Node item, OMElement childElement){

		OMFactory fac = OMAbstractFactory.getOMFactory();
		NodeList nodeList = item.getChildNodes();

		for (int i=0; i < nodeList.getLength(); i++) {
			Node current = nodeList.item(i);

			if (current.getNodeType() == Node.TEXT_NODE) {
				childElement.addChild(fac.createOMText(Utility.convertAsciiToXml(getNodeValue(current))));
			}else if (current.hasChildNodes()){    			
				OMElement elem = fac.createOMElement(QName.valueOf(current.getNodeName()));
				childElement.addChild(elem);
				appendChildren(current, elem);
			}	
		}
	}

	/**
	 * Rebuilds the element as tag text using local names only, without namespaces or attributes
	 * and without escaping text; an element's own text is added only when it has no child
	 * elements. Example: <r><a>1</a><b>2</b></r> gives that same string, while text standing
	 * beside <a> inside <r> is dropped.
	 */
	private String getChildren(OMElement resultElement){
		StringBuffer bf = new StringBuffer();
		bf.append("<").append(resultElement.getLocalName()).append(">");
		Iterator iterResult = resultElement.getChildElements();
		boolean isText = false;

		while(iterResult.hasNext()){
			OMElement node = (OMElement)iterResult.next();
			int type = node.getType();

			if(type == XMLStreamReader.START_ELEMENT){
				bf.append(getChildren(node));
			}else if(type == XMLStreamReader.CHARACTERS){
				bf.append(node.getText());
			}else if(type == XMLStreamReader.SPACE){}
			else if(type == XMLStreamReader.CDATA){
				bf.append(node.getText());
			}

			// Becomes true as soon as one child element is seen, which suppresses the parent's own
			// text below.
			if(!isText)
				isText = true;
		}

		if(!isText){
			bf.append(resultElement.getText());
		}

		bf.append("</").append(resultElement.getLocalName()).append(">");

		return bf.toString();
	}

	/**
	 * Returns an empty string in place of a null node value, so convertAsciiToXml is never handed
	 * null from these call sites.
	 */
	private String getNodeValue(Node node){
		String nodeValue = node.getNodeValue();

		if(nodeValue == null)
			nodeValue = "";

		return nodeValue;
	}
}
