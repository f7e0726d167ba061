package com.galtetia.agent.opm;

import com.galtetia.agent.processor.AgentRunner;
import com.galtetia.agent.processor.RequestHandler;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

/**
 * Server Process Agent 를 사용하는 Client 용 객체
 * Agent Server 에 접속하여 명령을 전달하고 전달한 명령을 수행하여 
 * 그 결과를 받아오는 역할을 수행한다.
 * 이 클래스를 이용하기 위해 다음의 속성이 필요하다.
 * common.agent.model.port		Web Agent 의 요청을 수신하는 포트
 * 
 */
public class AgentClient {
	
	/**
	 * 해당 서버에 있는 Agent 에 Process 하나를 전달한다.
	 * 
	 * @param host Agent 서버 Host ("host:port" 형식이면 포트를 함께 지정)
	 * @param process AgentRunner 를 상속받은 Process Class
	 * @return Agent 에서 수행한 결과
	 * @throws Exception
	 */
	public static Object send(String host, AgentRunner process) throws Exception {
		
		RequestHandler reqHandler = new RequestHandler();
		int port = Common.getPropertyInt("common.agent.model.port");
		// "host:port" 형식이면 host 와 port 를 분리한다.
		String[] params = host.split(":");
		if (params.length>1) {
			host = params[0];
			port = Integer.parseInt(params[1]);
		}
		return reqHandler.processRequest(host, port, process);
	}
	
	/**
	 * 해당 서버에 List로 담겨져있는 AgentRunner 를 상속받은 Object 를 전송한다.
	 * 해당 메서드를 사용시에는 Socket이 생성되고, DataInputStream 과 DataOutputStream 이 생성된다.
	 * 하지만 여러개의 Agent Runner들을 하나의 소켓으로 전송할 수 있음 
	 *  
	 * @param host Socket 서버 Host ("host:port" 형식이면 포트를 함께 지정)
	 * @param processes AgentRunner 를 상속받은 Process Class List
	 * @throws Exception
	 */  
	public static void send(String host, List processes) throws Exception {
		
		RequestHandler reqHandler = new RequestHandler();
		int port = Common.getPropertyInt("common.agent.model.port");
		
		// "host:port" 형식이면 host 와 port 를 분리한다.
		String[] params = host.split(":");
		if (params.length>1) {
			host = params[0];
			port = Integer.parseInt(params[1]);
		}
		Socket s = null;
		DataOutputStream dos = null;
		DataInputStream dis = null;
		try {
			// connect to ISM Agent
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("connect to Web Agent with " + host + ":" + port);
			// 주소에 blank가 있으면 exception 발생함 trim
			if (host != null) host = host.trim();
			s = new Socket(host, port);
			dos = new DataOutputStream(s.getOutputStream());
			dis = new DataInputStream(s.getInputStream());
			// write request to ISM agent
			AgentRunner process = null;
			for (Iterator itr = processes.iterator(); itr.hasNext();) {
				process = (AgentRunner) itr.next();
				reqHandler.processRequest(dis, dos, process);
			}
		} catch (Exception e) {
			throw e;
		} finally {			
			if (dos != null) try { dos.close(); } catch (Exception ignored) {}
			if (dis != null) try { dis.close(); } catch (Exception ignored) {}
			// Socket 통신 종료
			if (s != null) try { s.close(); } catch (Exception ignored) {}
		}	
	}
}
