/*
 * Command-line load tester that sends a file's bytes to a socket listener from several threads.
 * main parses the options into static fields, then starts _CLIENT_CNT threads, each running its
 * own SocketClient, and joins them. Each run opens one connection and sends the message
 * _MSG_SEND_CNT times with a 20 ms pause. When a MessageHandler class is given, that handler
 * rebuilds the request and reads the reply, and the reply time is logged. The static option fields
 * must be set before any thread starts, because every thread reads them.
 */
package com.galtetia.util.test.socket;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;

public class SocketClient implements Runnable {
	

	private static String _USAGE_STR_ = "socket data sender utility";
	private static String _MSG_FILE_NAME = null;	
	
	/**
	 * Parallel to _OPTION_DESC: index i of both arrays describes the same option, so keep them in
	 * the same order and length.
	 */
	private static String[] _OPTION_NAMES = {
		"-h",
		"-p",
		"-f",
		"-m",
		"-c",
		"-n",
		"-help"		
	};
	
	private static String[] _OPTION_DESC = {
		"socket listener process host",
		"socket listener process port",
		"input message file name",
		"message handler which  implements com.fiss.util.test.socket.MessageHandler",
		"request message count",
		"client thread count",
		"print usage"		
	};	
	
	
	/**
	 * _HOST stays null unless -h is given; the other defaults apply when their option is missing
	 * or unparsable.
	 */
	private static String _HOST = null;
	private static int _PORT = 9999;
	private static int _CLIENT_CNT = 1;
	private static String _MSG_HANDLER_CLASS_NAME = null;
	private static int _MSG_SEND_CNT = 1;
	
	public static void main(String[] args)
	{
		// Initialize Common System 		
		try 
		{
			// An initialization failure is only printed; the tool carries on.
			Common.init();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (args.length <= 0) {
			// print usage
			Utility.printUsage(_USAGE_STR_, _OPTION_NAMES, _OPTION_DESC);
			System.exit(0);;
		}		
		
		// Check arguments
		for(int i = 0; i < args.length; i++) {
			// An option takes the next argument as its value only when one exists and doesn't
			// start with "-"; otherwise the option is ignored and the default stays. A repeated
			// option overwrites the earlier value.
			if("-h".equals(args[i])) {
				if(i + 1 < args.length){
					if(!args[i + 1].startsWith("-")) {
						
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("input option : -i " + args[i + 1]);
						}
						
						_HOST = args[i + 1];
					}
				}
			}
			if("-p".equals(args[i])) {
				if(i + 1 < args.length){
					if(!args[i + 1].startsWith("-")) {
						
						try {
							// A non-numeric port is logged and the 9999 default is kept.
							_PORT = Integer.parseInt(args[i + 1]);
						} catch (Exception e) {
							DefaultLogger.logE(e, "failed to convert port value. [" + e.getMessage() + "]");
							DefaultLogger.logW("use default value - " + _PORT);
						}
					}
				}
			}
			if("-f".equals(args[i])) {
				if(i + 1 < args.length){
					if(!args[i + 1].startsWith("-")) {
						
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("input option : -f " + args[i + 1]);
						}
						
						_MSG_FILE_NAME = args[i + 1];
					}
				}
			}						
			if("-m".equals(args[i])) {
				if(i + 1 < args.length){
					if(!args[i + 1].startsWith("-")) {
						
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("e : -m " + args[i + 1]);
						}
						
						_MSG_HANDLER_CLASS_NAME = args[i + 1];
					}
				}
			}
			if("-c".equals(args[i])) {
				if(i + 1 < args.length){
					if(!args[i + 1].startsWith("-")) {
						
						try {	
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("request count : -c " + args[i + 1]);
							}
							_MSG_SEND_CNT = Integer.parseInt(args[i + 1]);
						} catch (Exception e) {
							DefaultLogger.logE(e, "failed to convert request count value. [" + e.getMessage() + "]");
							DefaultLogger.logW("use default value - " + _MSG_SEND_CNT);
						}
					}
				}
			}						
			if("-n".equals(args[i])) {
				if(i + 1 < args.length){
					if(!args[i + 1].startsWith("-")) {
						
						try {
							if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("client count : -n " + args[i + 1]);
							}
							// With -n 3 -c 5, three threads each send five requests, 15 in all.
							_CLIENT_CNT = Integer.parseInt(args[i + 1]);
						} catch (Exception e) {
							DefaultLogger.logE(e, "failed to convert client count value. [" + e.getMessage() + "]");
							DefaultLogger.logW("use default value - " + _CLIENT_CNT);
						}
					}
				}
			}									
			// "-help" prints usage and exits, alone or with a value.
			if("-help".equals(args[i])) {
				Utility.printUsage(_USAGE_STR_, _OPTION_NAMES, _OPTION_DESC);
				System.exit(0);;
			}									
		}  // end of argument parsing
		
		// A zero count starts no clients; a negative count makes this allocation throw.
		Thread[] threads = new Thread[_CLIENT_CNT];
		
		for(int i = 0; i < _CLIENT_CNT; i++) {
			SocketClient sc = new SocketClient();
			Thread t = new Thread(sc);
			t.start();
			
			threads[i] = t;
		}
		
		// main returns only after every client thread has finished; interrupts while joining are
		// ignored.
		for(int i = 0; i < _CLIENT_CNT; i++) {
			try {
				threads[i].join();
			} catch (Exception e) {
			}
		}		
	}
	
	/**
	 * Per-instance connection state; each thread has its own SocketClient, so these fields are not
	 * shared between threads.
	 */
	private Socket _socket;
	private boolean _isConnected = false;
	private InputStream _is;
	private OutputStream _os;
	
	public void run()
	{
		// Counts requests sent; the post-increment in the loop test makes it 1 on the first pass,
		// which is the number logged as "sent 1th request".
		int mcount = 0;
		
		try {

			// make connection
			if(!_isConnected) {
				try {
					
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("open socket to [" + _HOST + ":" + _PORT + "]");
					}
					
					// If connecting fails, the exception is printed, _isConnected stays false and
					// the send loop below is skipped.
					_socket = new Socket(_HOST, _PORT);
					_isConnected = true;
					
					_os = _socket.getOutputStream();
					_is = _socket.getInputStream();					
				} catch (Exception e) {
					throw(e);
				}
			}			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		// With -c 3, the test sees mcount as 0, 1 and 2, so the loop runs three times and stops at
		// 3.
		while(_isConnected && mcount++ < _MSG_SEND_CNT) {
			
			try { 

				MessageHandler msgHandler = null;
				
				// The file is re-read on every request; when a handler is named, its makeData
				// result replaces these bytes.
				byte[] data = readMessageFile();
				
				// use plugin
				if(_MSG_HANDLER_CLASS_NAME != null) {
					// A new handler is loaded by reflection for every request, so the class needs
					// a public no-arg constructor.
					Class plugin = Class.forName(_MSG_HANDLER_CLASS_NAME);
					msgHandler = (MessageHandler)plugin.newInstance();
				}
				
				if(msgHandler != null) {
					data = msgHandler.makeData(_MSG_FILE_NAME);
				}
				
				_os.write(data);				
				_os.flush();
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("sent " + (mcount) + "th request ");
				}
				
				// The timed span covers only reading the reply, not the write; with no handler it
				// is near zero.
				long lStart = System.currentTimeMillis();					
				if(_MSG_HANDLER_CLASS_NAME == null) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("handler class not defined. don't receive response");
					}
				}
				else {
					// The handler gets the raw stream and alone decides how much of the reply to
					// read.
					byte[] rtnData = msgHandler.receive(_is);
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("received data length " + rtnData.length);
					}
					
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logN("received data [" + new String(rtnData) + "]");
					}
				}					
				long lEnd = System.currentTimeMillis();
				String sStartTime = Utility.getFormattedDate("yyyyMMddHHmmss.SSS", new Date(lStart));
				String sEndTime = Utility.getFormattedDate("yyyyMMddHHmmss.SSS", new Date(lEnd));
				
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(sStartTime + "-" + sEndTime + "[" + (lEnd - lStart) + "]ms");
				}
				// Pause 20 ms between requests on this connection.
				Thread.sleep(20);
			}
			catch (Exception e) {
				// Any failure, including a handler class that can't be loaded, ends this thread's
				// requests; the socket is still closed below.
				e.printStackTrace();
				// stop sending after a failed request
				break;
			}
		}	
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("finished...");
		}
		
		// _socket is null only when the connect threw before it was assigned.
		if(_socket != null) {
			try {
				_socket.close();
				_isConnected = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole file named by -f into an array sized from its length. It returns null when
	 * the file can't be opened or read.
	 */
	private static byte[] readMessageFile() {
		byte[] data = null;
		
		try {
			File inputFile = new File(_MSG_FILE_NAME);
			FileInputStream fis = new FileInputStream(inputFile);
			
			data = new byte[(int)inputFile.length()];
			int offset = 0;
			int count;
			// Loops because a single read may return fewer bytes than asked; if read returns -1
			// early, the rest of the array stays zero.
			while (offset < data.length && (count = fis.read(data, offset, data.length - offset)) > 0) {
				offset += count;
			}
			
			fis.close();			
		}
		catch (Exception e) {
			DefaultLogger.logE(e, "failed to make data...");			
			return null;
		}
		
		return data;
	}	
}
