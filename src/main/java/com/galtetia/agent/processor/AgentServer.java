package com.galtetia.agent.processor;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Agent side of AgentClient: listens on common.agent.model.port, reads each framed AgentRunner
 * (8-byte length, 320-byte header, serialized runner, "ZZ") and answers with
 * RequestHandler.processResponse, which runs it through AgentProcessor.
 */
public class AgentServer implements Runnable {

	private final Socket _socket;

	public AgentServer(Socket socket) {
		_socket = socket;
	}

	public static void serve(ServerSocket ss) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				new Thread(new AgentServer(s), "AgentServer-" + s.getPort()).start();
			} catch (Exception e) {
				if (!ss.isClosed()) DefaultLogger.logE(e, "failed to accept agent connection");
			}
		}
	}

	public void run() {
		RequestHandler handler = new RequestHandler();
		try {
			DataInputStream in = new DataInputStream(_socket.getInputStream());
			DataOutputStream out = new DataOutputStream(_socket.getOutputStream());
			byte[] message;
			while ((message = readFrame(in)) != null) {
				out.write(handler.processResponse(message));
				out.flush();
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "agent connection failed");
		} finally {
			try {
				_socket.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Reads one frame: an 8-byte length in text, then that many bytes; the frame is returned whole,
	 * length included. Null when the peer closed the connection before a frame.
	 */
	public static byte[] readFrame(DataInputStream in) throws Exception {
		byte[] len = new byte[8];
		try {
			in.readFully(len);
		} catch (EOFException eof) {
			return null;
		}
		int n = Integer.parseInt(new String(len).trim());
		byte[] message = new byte[8 + n];
		System.arraycopy(len, 0, message, 0, 8);
		in.readFully(message, 8, n);
		return message;
	}

	public static void main(String[] args) throws Exception {
		Common.init();
		ServerSocket ss = new ServerSocket(Common.getPropertyInt("common.agent.model.port"));
		DefaultLogger.logN("agent server listening on port " + ss.getLocalPort());
		serve(ss);
	}
}
