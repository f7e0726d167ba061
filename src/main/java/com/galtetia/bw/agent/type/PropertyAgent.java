package com.galtetia.bw.agent.type;

import com.galtetia.agent.rmi.RunTimeProperty;
import com.galtetia.agent.type.Agent;
import com.galtetia.agent.util.AgentLog;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.repository.Response;
import com.vitria.container.client.PortLib;

import java.util.ArrayList;
import java.util.List;

import javax.rmi.PortableRemoteObject;

/**
 * 프로그램명: PropertyAgent.java<p>
 * 프로그램설명: BW 런타임 속성 정보 수집<p>
 */
public class PropertyAgent implements Agent{
    /**
     * Binding name is this prefix plus the host; host "h1" gives "/ism/runtime/h1".
     */
    private static final String			RMI_PREFIX				= "/ism/runtime/";
    private RunTimeProperty _service;

    /**
     * 레퍼런스 조회
     * @param host 호스트명
     * @throws Exception
     */
    private void bind(String host) throws Exception {
    	try {
    		AgentLog.log("Binding " +RMI_PREFIX +host);
        	// Every public method binds again, so _service always refers to the last host
        	// requested.
        	_service = (RunTimeProperty) PortableRemoteObject.narrow(PortLib.getRMIBinding(RMI_PREFIX + host, null, RunTimeProperty.class), RunTimeProperty.class);
    	}
    	catch(Exception e) {
    		// Logged, then rethrown so the caller sees the binding failure.
    		AgentLog.logError("failed to connect to server : ", e);
    		throw e;
    	}
    }

    /**
     * 런타임 속성 조회
     * @param host 호스트명
     * @return 속성정보 리스트
     */
    public List getProperties(String host) throws Exception {
    	bind(host);
    	Request request = new Request();
		// The interface name selects the remote operation; requests and responses travel as
		// serialized bytes.
		request.setInterfaceName("get");
    	byte[] bytes = _service.get(Utility.getBytes(request));
    	Response res = (Response) Utility.getObject(bytes);

    	// The "props" response entry must be an ArrayList, or this cast throws.
    	return (ArrayList) res.getParam("props");
    }

  /**
   * System 속성정보 조회
   * @param host  서버ID
   * @return List 속성정보 리스트
   * @exception Exception
   */
    public List getSystemProperties(String host) throws Exception {
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("gets");
    	byte[] bytes = _service.get(Utility.getBytes(request));
    	Response res = (Response) Utility.getObject(bytes);

    	return (ArrayList) res.getParam("props");
    }

    /**
     * 서버 속성 조회
     * @param host 호스트명
     * @param unitName 유닛명
     * @return list 속성
     * @throws Exception
     */
    public List getServerProperties(String host, String unitName) throws Exception {
    	// A null unit name is sent as an empty string; the other methods pass their arguments
    	// unchanged.
    	if(unitName == null) unitName ="";
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("geti");
    	// The class list must match the parameter array entry for entry, in the same order.
    	request.setClazz(new Class[] {String.class, String.class});
    	request.setParams(new String[] { host, unitName });

    	byte[] bytes = _service.get(Utility.getBytes(request));
    	Response res = (Response) Utility.getObject(bytes);

    	return (ArrayList) res.getParam("props");
    }

    /**
     * 커넥터 속성 조회
     * @param host 호스트명
     * @param appName 애플리케이션명
     * @return list 속성
     * @throws Exception
     */
    public List getConnectorProperties(String host, String appName) throws Exception {
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("getc");
    	request.setClazz(new Class[] {String.class, String.class});
    	request.setParams(new String[] { host, appName });

    	byte[] bytes = _service.get(Utility.getBytes(request));
    	Response res = (Response) Utility.getObject(bytes);

    	return (ArrayList) res.getParam("props");
    }

    /**
     * 런타임 속성 설정
     * @param host 호스트명
     * @param props 속성
     * @return 설정결과
     * @throws Exception
     */
    public boolean setProperties(String host, List props) throws Exception {
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("set");
    	request.setClazz(new Class[] {String.class, List.class});
    	request.setParams(new Object[] { host, props });

    	// Setters return the remote boolean directly; no Response is decoded.
    	return _service.set(Utility.getBytes(request));
    }


    /**
     * 서버 속성 설정
     * @param host 호스트명
     * @param unitName 유닛명
     * @param props 속성
     * @return 설정결과
     * @throws Exception
     */
    public boolean setServerProperties(String host, String unitName, List props) throws Exception {
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("seti");
    	request.setClazz(new Class[] {String.class, String.class, List.class});
    	request.setParams(new Object[] { host, unitName, props });

    	return _service.set(Utility.getBytes(request));
    }

    /**
     * 커넥터 속성 설정
     * @param host 호스트명
     * @param unitName 유닛명
     * @param props 속성
     * @return 설정결과
     * @throws Exception
     */
    public boolean setConnectorProperties(String host, String unitName, List props) throws Exception {
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("setc");
    	request.setClazz(new Class[] {String.class, String.class, List.class});
    	request.setParams(new Object[] { host, unitName, props });

    	return _service.set(Utility.getBytes(request));
    }

    /**
     * System 속성 설정
     * @param host 호스트명
     * @param props 속성
     * @return 설정결과
     * @throws Exception
     */
    public boolean setSystemProperties(String host, List props) throws Exception {
    	bind(host);
    	Request request = new Request();
		request.setInterfaceName("sets");
    	request.setClazz(new Class[] {String.class, List.class});
    	request.setParams(new Object[] { host, props });

    	return _service.set(Utility.getBytes(request));
    }
}
