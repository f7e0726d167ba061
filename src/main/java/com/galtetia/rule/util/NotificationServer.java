/*
 * Pushes serialized TransportObject messages to the clients whose sockets are held in clients. run
 * listens on the configured rule address and repository port and hands each accepted socket to a
 * ConnectionHandler on its own thread. send writes the framed message to every stored socket and
 * drops those that fail with a SocketException. One shared instance is reached through
 * getInstance.
 */
package com.galtetia.rule.util;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *	<p> 
 *	keep-alive socket을 유지하고 있는 클라이언트에게 TransportObject를 전송한다. <p>
 */
public final class NotificationServer implements Runnable {
	
	/**
	 * for singleton pattern
	 */
	private static NotificationServer instance = null;
	
	/**
	 * Creates the one instance on the first call and returns it afterward.
	 */
	public static NotificationServer getInstance() {
		if( instance == null ) {
			instance = new NotificationServer();
		}
		return instance;
	}
	
	/**
	 * key is "hostname.port" of client
	 * value is socket of client
	 */
	Hashtable clients = new Hashtable();
	
	private NotificationServer() {
		
	}
	
	public final void send(TransportObject to){
		
		// Serialized once and reused for every client.
		byte[] messageBytes = Utility.getBytes(to);
		
		for( Enumeration e = clients.keys() ; e.hasMoreElements() ;){
			Object key = e.nextElement();
			Socket s = (Socket)clients.get(key);
			OutputStream os;
			try{
				os = s.getOutputStream();
				// Each message is written as its byte count from intToByteArray, followed by the
				// bytes themselves.
				os.write(Utility.intToByteArray(messageBytes.length));
				os.write(messageBytes);
				os.flush();
			
				if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ){
					DefaultLogger.logN("send notification message to "+s);
				}
			}catch(Exception ex){
				DefaultLogger.logE(ex,"failed to send message to "+s);
				
				// Only a SocketException removes the client; other failures leave it in place for
				// the next send.
				if( ex instanceof SocketException ){
					DefaultLogger.logE(ex,"connection from "+s+" is closed.");
					clients.remove(key);
				}
			}
		}
	}
	
	public final void run() {
		ServerSocket so = null;
		Socket s = null;
		try{
			// listens at the rule address (rule.ip) on the repository port (rule.repository.port)
			so = new ServerSocket(Common.getPropertyInt(Common._KEY_REPOSITORY_PORT), 0, InetAddress.getByName(Common.getProperty(Common._KEY_RULE_IP)));
			// Runs until setup or accept throws; run then logs and returns, and no further
			// connections are accepted.
			while(true){
				s = so.accept();
				
				if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
					DefaultLogger.logN("received connection from "+s);
				}
				
				// Each connection gets its own thread, so one client does not block the accept
				// loop.
				ConnectionHandler ch = new ConnectionHandler(this,s);
				Thread t = new Thread(ch);
				t.start();
			}
		}catch(Exception ex){
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
				DefaultLogger.logN("failed to accept connection... from "+s);
			}
		}
	}
}
