/*
 * Serves one NotificationServer client socket on its own thread, reading length-prefixed text
 * commands in a loop. Each request is a 4-byte length, then that many bytes decoded with the
 * platform default charset. The command edits server.clients, keyed by "hostname.port": register
 * and resume add the socket, pause removes it, and close closes the stored socket and removes it.
 * Any exception, including end of stream, removes the key and ends the thread.
 */
package com.galtetia.rule.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

final class ConnectionHandler implements Runnable{

	private Socket socket = null;
	private NotificationServer server = null;
	
	public ConnectionHandler(NotificationServer server,Socket socket){
		this.server = server;
		this.socket = socket;  
	}
	
	public final void run(){
		
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			DefaultLogger.logN("run a new processor for "+socket);
		}
		
		// The loop ends only through an exception; after "close", the next read fails on the
		// closed socket and exits here.
		while(true){
			try{
				readRequest();
			}catch(Exception ex){
				DefaultLogger.logE(ex,"failed to process request... from "+socket);
				
				server.clients.remove(socket.getInetAddress().getHostName()+"."+socket.getPort());
				break;
			}
		}
	}
	
	private void readRequest() throws IOException{
		InputStream is = socket.getInputStream();

		// 4바이트 길이 헤더 뒤에 메시지 본문이 온다.
		byte[] tmp = new byte[4];  
		int read = 0;
		// read may return fewer bytes than asked, so this repeats until all four header bytes
		// arrive.
		while( read < tmp.length ){
			int size = is.read(tmp, read, tmp.length - read);
			if( size < 0 ){
				throw new EOFException("connection closed by "+socket);
			}
			read += size;
		}
		
		int length = Utility.Byte2Int(tmp);
		// Zero is allowed: the buffers get size 0, the body loop is skipped and the message is "".
		if( length < 0 ){
			throw new IOException("invalid message length "+length+" from "+socket);
		}
		
		// Buffers are capped at 1024 so a large declared length is not allocated up front; a
		// length of 3000 is read in chunks of at most 1024, 1024, then 952.
		ByteArrayOutputStream pack = new ByteArrayOutputStream(Math.min(length, 1024));
		byte[] buf = new byte[Math.min(length, 1024)];
		int remaining = length;
		while( remaining > 0 ){
			int size = is.read(buf, 0, Math.min(buf.length, remaining));
			if( size < 0 ){
				throw new EOFException("connection closed by "+socket);
			}
			pack.write(buf, 0, size);
			remaining -= size;
		}
		String message = new String(pack.toByteArray());
		
		if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			DefaultLogger.logN("received request ["+message+"] from "+socket);
		}
		
		// 클라이언트는 "호스트명.포트"로 구분한다.
		String key = socket.getInetAddress().getHostName()+"."+socket.getPort();
		// Messages other than these four commands change nothing.
		if( "register".equals(message) ) {
			server.clients.put(key,socket);
		}
		if( "pause".equals(message) ) {
			server.clients.remove(key);
		}
		if( "resume".equals(message) ) {
			server.clients.put(key,socket);
		}
		if( "close".equals(message) ) {
			// Only a socket currently stored under this key is closed; after a pause none is
			// stored.
			Socket s = (Socket)server.clients.get(key);
			if (s != null) {
				try{
					s.close();
				}catch(Exception e){
					DefaultLogger.logE(e,"failed to close socket");
				}
			}
			server.clients.remove(key);
		}
	}
}
