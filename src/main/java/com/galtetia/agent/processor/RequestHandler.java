/*
 * Frames a serialized AgentRunner into a request, sends it to an agent and turns the reply back
 * into an object; on the agent side it decodes a request, runs it through AgentProcessor and
 * frames the result. A request is an 8-byte length field inside a 320-byte header, then the
 * serialized runner and the end marker; a reply is the length field, the serialized result and the
 * end marker. The client uses a raw socket in the BW package and HTTP otherwise, and an Exception
 * found in a reply is thrown to the caller.
 */
package com.galtetia.agent.processor;

import com.galtetia.agent.util.AgentLog;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * DataInputStream을 통해 직렬화된 AgentRunner 객체를 전송받고 
 * DataOutputStream을 통해 그 명령을 실행한 결과를 전송한다.
 * 
 */

public class RequestHandler {

	/**
	 * Header size including the length field at bytes 0 to 7; the serialized runner always starts
	 * at this offset.
	 */
	private  final int HEADER_LENGTH = 320;
	/**
	 * Width of the length field at the start of every request and reply.
	 */
	private final int LENGTH = 8;
	/**
	 * End marker appended after each payload; both sides subtract its length when computing the
	 * payload size.
	 */
	private byte[] lastBytes = null;
	
	public RequestHandler() {
		lastBytes = "ZZ".getBytes();
		AgentLog.setDaemon(false);
	}
	
	/**
	 * 열린 스트림으로 요청을 보내고 결과를 받는다.
	 * @param is		-- inputstream 
	 * @param os		-- outputstream
	 * @param request	-- runner object
	 * @return 수행 결과
	 * @throws Exception
	 */
	public Object processRequest(DataInputStream is, DataOutputStream os, AgentRunner request) throws Exception {
		
		os.write(makeSendMessage(request));
		os.flush();

		byte[] returnLength = new byte[LENGTH];
		byte[] endBytes = new byte[lastBytes.length];
		
		// The reply length counts the length field, payload and marker, and these 8 bytes are
		// parsed as decimal text, so parseInt throws on anything else.
		is.read(returnLength);
		
		String re_len = new String(returnLength);
		int return_length = Integer.parseInt(re_len);
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN("return data size is " +return_length);

		// 메시지 전체 길이 - 종료 문자 길이 - 길이 필드 길이
		int return_real_size = return_length - lastBytes.length - LENGTH;
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN("return real msg length " +return_real_size);
		
		// Example: a 100-byte serialized result arrives with length 110, so 110 - 2 - 8 = 100
		// bytes are collected into buff.
		byte[] buff = new byte[return_real_size];
		
		// 들어온 데이터 size 비교
		int offset = 0;
		int bytesRead = 0;
		// One read may return fewer bytes than asked, so reads repeat until the payload is full,
		// each asking only for the bytes still missing.
		while( offset < buff.length ) {
			
			byte[] temp = new byte[(buff.length- offset)];
			
			// read  
			bytesRead = is.read(temp);
			
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				DefaultLogger.logV("read data size "+bytesRead);
			
			// 읽은 데이터 bytes .
			System.arraycopy(temp, 0, buff, offset, bytesRead);		
			offset += bytesRead;
		}
		
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN("data buffer length is "+buff.length);
		
		// read lastBytes
		bytesRead = is.read(endBytes);
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV("read remainings and skip");

		// endBytes is read only to drain the marker from the stream; its content is not compared.
		Object returnValue = null;
		// An empty payload leaves the result null, which the caller gets as the return value.
		if( buff.length > 0 ) {
			returnValue = Utility.getObject(buff);

			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("return data is" + (returnValue==null?"NULL":returnValue.getClass().getName()));
		}
		
		// client 측 return 처리
		if( returnValue instanceof Exception ) {
			// The agent side sends failures as an Exception object, so a remote failure surfaces
			// here as a thrown Exception carrying only the message.
			throw (Exception)returnValue;
		}

		return returnValue;
	}
	
	// BW 패키지는 소켓으로, 그 외에는 HTTP 로 요청한다.
	public Object processRequest(String host, int port, AgentRunner process) throws Exception {		
		
		if( Common.isPackageBW() ) {
			Socket s = null;
			DataOutputStream dos = null;
			DataInputStream dis = null;
			try {
				// connect to ISM Agent
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("connect to Web Agent with " + host + ":" + port);
				// 주소에 blank가 있으면 exception 발생함 trim
				if (host != null) host = host.trim();
				// One socket per call; it and both streams are closed in finally whether or not
				// the exchange succeeds.
				s = new Socket(host, port);
				dos = new DataOutputStream(s.getOutputStream());
				dis = new DataInputStream(s.getInputStream());
				// write request to ISM agent
				return processRequest(dis, dos, process);
			} catch (Exception e) {
				throw e;
			} finally {
				try {
	                if( s != null ) s.close();
	                if( dos != null ) dos.close();
	                if( dis != null ) dis.close();
				} catch (Exception e) {
				}
			}			
		}
		else {
			return processRequestHTTP(host, port, process);	
		}
		
	}
	
	// HTTP 로 Agent 에 요청을 보낸다.
	public Object processRequestHTTP(String host, int port, AgentRunner runner) throws Exception {
		
		InputStream is = null;
		OutputStream os = null;
		try {
			// connect to ISM Agent
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) DefaultLogger.logV("connect to Web Agent with " + host + ":" + port);
			byte[] rquestMsg = makeSendMessage(runner); // - pre-serialized

			// The agent is reached at the fixed path /ISMW/Agent, and setDoOutput lets the framed
			// bytes go out as the request body.
			URL url = new URL("http://"+host+":"+port+"/ISMW/Agent");
			URLConnection huc = url.openConnection();
			huc.setDoOutput(true);

			// Writing and sending the request
			os =  huc.getOutputStream();

			os.write(rquestMsg);
			os.flush();
            
			// 응답 상태 줄에서 return code 를 읽어 로그로 남긴다.
			String result = null;
			String returnCode = null;
	        ByteBuffer totalBuff = ByteBuffer.allocate(1024);
	        
			// getHeaderFields makes the connection send the request and read the response headers;
			// the entry with a null key holds the status line.
			Map<String, List<String>> response = huc.getHeaderFields();
	        // Print the return code for HTTP request 
			for(String key : response.keySet()) {
	        	Object value = response.get(key);
	        	// value is the header's List, so result reads like "[HTTP/1.1 200 OK]": the first
	        	// space is at index 9 and the next at 13, giving returnCode "200". result keeps
	        	// its value for later keys, so it is logged again for each header.
	        	if( key == null || key.equals("null")) result = value.toString(); 
				
				// return code parsing
				if( result != null && result.trim().length() > 0 ) {
					int idx1 = result.indexOf(" ");
					int idx2 = result.indexOf(" ", idx1+1);
					returnCode = idx2 < 0 ? result.substring(idx1+1) : result.substring(idx1+1, idx2);
				}
				if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			    	DefaultLogger.logN("return code : "+result +"," + returnCode);
			}
	    	
	        // Get the inputstream
			is = huc.getInputStream();
			int chunkLen = 80;
			int offset = 0;
			byte[] buff = new byte[chunkLen];
			int bytesRead = 0;
			
			// The body is read to end of stream in 80-byte chunks and appended to totalBuff;
			// unlike the socket path, the length field is not used to size the read.
			while( (bytesRead=is.read(buff)) >= 0 ) {
				
				byte[] temp = new byte[bytesRead];
				
				// 읽은 데이터 bytes .
				System.arraycopy(buff, 0, temp, 0, bytesRead );		
				
                totalBuff = Utility.put2(totalBuff, temp);

				if( bytesRead == -1 ) break;
			}
	        byte[] inputData = Utility.getBytes(totalBuff);
			
			// 메시지 전체 길이 - 종료 문자 길이 - 길이 필드 길이
			int return_real_size = inputData.length - lastBytes.length - LENGTH;
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("return real msg length " +return_real_size);
			
			// Payload size comes from the bytes actually received: 110 bytes give 110 - 2 - 8 =
			// 100, copied from offset 8 just past the length field.
			byte[] temp = new byte[return_real_size];
			System.arraycopy(inputData, 8, temp, 0, return_real_size);

			Object returnData = null;
			
			if( temp.length > 0 ) {
				
			    returnData = Utility.getObject(temp);
			    if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			    	DefaultLogger.logN("return data is" +returnData);
			}
	        
	        // A null result, from an empty payload or a serialized null, is logged and returned as
	        // null.
	        if( returnData == null ) {
	        	if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
    				DefaultLogger.logN("return data is null.");
	        }
			else if( returnData instanceof Exception )
		    	throw (Exception)returnData;
			else 
		    	return returnData;
			return null;
			
		} catch (Exception e) {
			throw e;
		} finally {
			if( is != null ) try { is.close(); } catch (Exception ignored) {}
			if( os != null ) try { os.close(); } catch (Exception ignored) {}
		}
	}
	
	/**
	 * Builds the request frame: zeroed header, serialized runner at offset 320, end marker after
	 * it, and the length field written last into bytes 0 to 7.
	 */
	private byte[] makeSendMessage(AgentRunner runner) {
		
		byte[] requstBytes = Utility.getBytes(runner);
		
		byte[] reqType = "S".getBytes();
		byte[] resType = "D".getBytes();
		byte[] reqTime = Utility.getFormattedDate("yyyyMMddHHmmssSS", new Date(), 16).getBytes();
		byte[] doTime = "".getBytes();
		byte[] doDate = Utility.getFormattedDate("yyyyMMdd", new Date()).getBytes();		
        
		byte[] totalMsg = new byte[HEADER_LENGTH+requstBytes.length+lastBytes.length];
		
		int offset = 0;
		// Fixed header slots: date at 8, response type at 64 (HEADER_LENGTH/5), request time at
		// 115 and request type at 131; header bytes outside these slots and the length field stay
		// zero.
		System.arraycopy(reqType, 0, totalMsg, 131, reqType.length);
		System.arraycopy(resType, 0, totalMsg, HEADER_LENGTH/5, resType.length);
		System.arraycopy(reqTime, 0, totalMsg, 115, reqTime.length);
		System.arraycopy(doTime, 0, totalMsg, 24, doTime.length);
		System.arraycopy(doDate, 0, totalMsg, 8, doDate.length);
		
		offset = HEADER_LENGTH;
		// AgentRunner 직렬화 데이터
		System.arraycopy(requstBytes, 0, totalMsg, offset, requstBytes.length);
		offset += requstBytes.length;
		
		// 종료 문자
		System.arraycopy(lastBytes, 0, totalMsg, offset, lastBytes.length);
		
		// write data size 
		byte[] lenBuff = Utility.createLengthAsByte((totalMsg.length-LENGTH), LENGTH);
		// The request length excludes its own 8 bytes, unlike the reply length: a 500-byte runner
		// gives an 822-byte frame whose length field carries 814.
		System.arraycopy(lenBuff, 0, totalMsg, 0, lenBuff.length);
	    
		return totalMsg;
		
	}
	
	/**
	 * Client 에서 보낸 Object 에 대한 처리 로직
	 * @param param		-- 처리할 요청 메시지 (헤더 + 직렬화된 Runner Object + 종료 문자)
	 * @return 길이 필드와 종료 문자를 포함한 응답 메시지
	 */
	public byte[] processResponse(byte[] param) {
		
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN("processing start....");
		
		// 헤더 길이를 빼고 실제 명령어 만 추출한다.
		byte[] inputData = new byte[param.length-lastBytes.length-HEADER_LENGTH];
	    // param is the whole request frame including the length field, so the runner is taken from
	    // offset 320 up to the marker: an 822-byte frame yields 822 - 2 - 320 = 500 bytes.
	    System.arraycopy(param, HEADER_LENGTH, inputData, 0, inputData.length);
		
		Object result = null;
		
	    try {
	    	AgentRunner runner = (AgentRunner) Utility.getObject(inputData);
	    	
	    	if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
	    		DefaultLogger.logN("processing ["+runner.getAgentType()+"]["+runner.getCommand() +"]");
	    	
			AgentProcessor proc = new AgentProcessor(runner);				
			result = proc.execute();
        }catch( Throwable t ) {
        	DefaultLogger.logE(t, "agent processing failed");
        	
            // A failure while deserializing, casting or executing becomes the result, so it
            // reaches the client inside a reply rather than propagating from this method.
            Throwable cause = t;
            // Method.invoke wraps the agent's own exception, so unwrapping sends the agent's
            // message rather than the wrapper's.
            if( cause instanceof InvocationTargetException ) {
                cause = ((InvocationTargetException)cause).getTargetException();
            }
        	
        	String msg = cause.getMessage();
        	if( msg == null ) msg = cause.toString();
        	// A plain Exception holding only the message is sent, so the client sees neither the
        	// original exception type nor its stack trace.
        	result = new Exception(msg);
 	    	DefaultLogger.logE(cause, "failed to process response");
        }
	    
		byte[] resultBytes = Utility.getBytes(result);
	    // 직렬화 결과가 null 인 경우
	    if( resultBytes == null ) 
	    	resultBytes = new byte[0];
		// Unlike the request, the reply length includes the length field: a 100-byte result is
		// framed as 110 bytes with 110 in the first 8.
		byte[] totalBytes = new byte[LENGTH + resultBytes.length+lastBytes.length]; 		

		byte[] lenBuff = Utility.createLengthAsByte(resultBytes.length+lastBytes.length+LENGTH, LENGTH);
		System.arraycopy(lenBuff, 0, totalBytes, 0, LENGTH);
		System.arraycopy(resultBytes, 0, totalBytes, LENGTH, resultBytes.length);
		System.arraycopy(lastBytes, 0, totalBytes, LENGTH + resultBytes.length, lastBytes.length);

        return totalBytes;
	}	
}
