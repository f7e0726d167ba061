package com.galtetia.util.test.socket;

import com.galtetia.common.logger.DefaultLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Base for per-connection handlers: each instance serves one accepted socket on its own thread and
 * keeps answering until read returns null.
 */
public abstract class AbstractProcessor implements ISocketProcessor {
	
	public final static int OPTYPE_SYNC = 1;
	public final static int OPTYPE_ASYNC = 2;
	public final static int OPTYPE_ACK = 3;
	
	protected Socket _socket;
	protected int _opType;
	protected String _relayHost;
	protected int _relayPort;
	
	public AbstractProcessor()
	{
		
	}
	
	/**
	 * 
	 * @param socket
	 * @param opType 1 = sync, 2 = async, 3 = async with ack 
	 * @param relayHost async일 경우 메세지를 전달할 서버
	 * @param relayPort async일 경우 메세지를 전달할 서버의 포트
	 */
	public AbstractProcessor(Socket socket, int opType, String relayHost, int relayPort)
	{
		_socket = socket;
		_opType = opType;
		_relayHost = relayHost;
		_relayPort = relayPort;
		_opType = opType;
	}

	/**
	 * Mirrors the four-argument constructor so an instance built by reflection through the
	 * no-argument constructor can be set up afterwards.
	 */
	public void init(Socket socket, int opType, String relayHost, int relayPort)
	{
		_socket = socket;
		_opType = opType;
		_relayHost = relayHost;
		_relayPort = relayPort;
		_opType = opType;
	}
	
	public abstract byte[] makeReturn(byte[] in) throws IOException;
	

	public abstract byte[] read(InputStream pis) throws IOException;
	
	public abstract void write(OutputStream pos, byte[] pData) throws IOException;
	
	
	public void run() {
		try {
			InputStream is = _socket.getInputStream();
			OutputStream os = _socket.getOutputStream();
			
			byte[] readData;
			
			// A null from read ends the loop; the connection is not closed here, so closing is
			// left to the subclass or to the peer.
			while ((readData = read(is)) != null) {

				// A return type of -1 from the message means "no per-message type", so the type
				// configured at start-up applies instead.
				int nOpType = getReturnType(readData);
				if (nOpType == -1) nOpType = _opType;
				
				// The reply is built for every message, even in the async case where it is never
				// sent.
				byte[] returnData = makeReturn(readData);
				
				// sync: send the reply back on the same connection
				if (nOpType == OPTYPE_SYNC) {
					write(os, returnData);
				}
				
				// async: forward the received message to the relay host
				if (nOpType == OPTYPE_ASYNC) {

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("connect to relay host[" + _relayHost + ":" + _relayPort + "]" );
					}
					
					// A fresh relay connection is opened per message; it is closed once the
					// write is done.
					Socket fwSocket = new Socket(_relayHost, _relayPort);
					OutputStream fwos = fwSocket.getOutputStream();
					
					try {
						write(fwos, readData);
					} catch (IOException ioe) {
						DefaultLogger.logE(ioe, "failed to write reply");
					} finally {
						fwSocket.close();
					}					
				}
				
				// async with ack: reply on the same connection, then forward to the relay host
				if (nOpType == OPTYPE_ACK) {
					// Unlike the sync branch, the ack is written straight to the stream, bypassing
					// any framing done in write.
					os.write(returnData);

					Socket fwSocket = new Socket(_relayHost, _relayPort);
					OutputStream fwos = fwSocket.getOutputStream();					
					try {
						write(fwos, readData);
					} catch (IOException ioe) {
					} finally {
						fwSocket.close();
					}						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
}
