/*
 * Test socket listener that accepts connections and gives each one to a processor class named on
 * the command line. main parses the options into static fields, opens a ServerSocket on the given
 * host and port, then loops in acceptConnections. For every accepted socket, a new processor is
 * created by reflection and initialized with the socket, operation type and relay address. It then
 * runs on its own thread.
 */
package com.galtetia.util.test.socket;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketServer {

	private static String _LISTEN_HOST = null;
	/**
	 * The ports and operation type are 0 when their options are absent.
	 */
	private static int _LISTEN_PORT;
	private static int _OPERATION_TYPE;
	private static String _PROCESSOR_CLASS = null;
	private static String _RELAY_HOST = null;
	private static int _RELAY_PORT;
	private static ServerSocket _SERVER_SOCKET;	

	public static void main(String[] args)
	{
		try
		{
			Common.init();
			
			if(args.length <= 0) {
				StringBuffer usage = new StringBuffer();
				usage.append("********************************************************\n");
				usage.append("option list\n");
				usage.append("-h  : listening host\n");
				usage.append("-p  : listening port\n");
				usage.append("-rh : relay host\n");
				usage.append("-rp : relay port\n");
				usage.append("-o  : operation type 1 = sync return, 2 = async and forward, 3 = async with ack and forward\n");
				usage.append("-c  : socket server class name extends AbstractProcessor\n");
				usage.append("********************************************************\n");

				System.out.println(usage);			
				System.exit(0);			
			}
		
			// Args Parse
			for(int i = 0; i < args.length; i++) {
				
				if("-h".equals(args[i])) {
					if(i + 1 < args.length){
						if(!args[i + 1].startsWith("-")) {
							_LISTEN_HOST = args[i + 1];
						}
					}
				}
				if("-p".equals(args[i])) {
					if(i + 1 < args.length){
						if(!args[i + 1].startsWith("-")) {
							// A non-numeric port or type throws NumberFormatException, which the
							// outer catch prints, so the server never starts.
							_LISTEN_PORT = Integer.parseInt(args[i + 1]);
						}
					}
				}
				if("-rh".equals(args[i])) {
					if(i + 1 < args.length){
						if(!args[i + 1].startsWith("-")) {
							_RELAY_HOST = args[i + 1];
						}
					}
				}
				if("-c".equals(args[i])) {
					if(i + 1 < args.length){
						if(!args[i + 1].startsWith("-")) {
							_PROCESSOR_CLASS = args[i + 1];
						}
					}
				}				
				if("-rp".equals(args[i])) {
					if(i + 1 < args.length){
						if(!args[i + 1].startsWith("-")) {
							_RELAY_PORT = Integer.parseInt(args[i + 1]);
						}
					}
				}				
				if("-o".equals(args[i])) {
					if(i + 1 < args.length){
						if(!args[i + 1].startsWith("-")) {
							_OPERATION_TYPE = Integer.parseInt(args[i + 1]);
						}
					}
				}
			}
			
			new SocketServer();

			// Open the listening socket.
			try {
				InetSocketAddress sockAddress = new InetSocketAddress(_LISTEN_HOST, _LISTEN_PORT);
				InetAddress listenAddress = sockAddress.getAddress();
				// A backlog of 1 asks the OS to queue only about one pending connection while
				// accept isn't waiting.
				_SERVER_SOCKET = new ServerSocket(_LISTEN_PORT, 1, listenAddress);		
				
				System.out.println("Waiting at " + _SERVER_SOCKET.getInetAddress().getHostAddress() +  ":" + _SERVER_SOCKET.getLocalPort());			
			} catch (Exception e) {
				// On failure _SERVER_SOCKET stays null, and acceptConnections below throws on its
				// first accept, ending main.
				DefaultLogger.logE(e, "failed to start listener");
			}

			acceptConnections();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	private static void acceptConnections()
	{
		try
		{
			while (true)
			{
				// Blocks until a client connects; any exception leaves the loop and stops
				// accepting.
				Socket socket = _SERVER_SOCKET.accept();
				
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("accepted connection from " + socket);					
				}
				
				// Loaded and instantiated for each connection, so the class needs a public no-arg
				// constructor and must implement ISocketProcessor. init must come before the
				// thread starts, because run reads the socket that init sets.
				Class plugin = Class.forName(_PROCESSOR_CLASS);
				ISocketProcessor processor = (ISocketProcessor)plugin.newInstance();
				processor.init(socket, _OPERATION_TYPE, _RELAY_HOST, _RELAY_PORT);
				Thread t = new Thread(processor);
				t.start();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
