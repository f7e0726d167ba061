package com.galtetia.batch.job;

import com.galtetia.agent.batch.BatchRequest;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.batch.exception.BatchJobException;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Batch server: listens where BatchAgent connects (first entry of batch.agent.port), hands each
 * framed BatchRequest to JobHandler and answers with JobHandler.makeReturn. A job accepted by
 * ProcessJob (not direct) is run by a JobManager whose send() goes through JobController and the
 * BatchRouter named by batch.router.class.
 */
public class BatchServer implements Runnable {

	private final String _projectName;
	private final Socket _socket;

	public BatchServer(String projectName, Socket socket) {
		_projectName = projectName;
		_socket = socket;
	}

	public static ServerSocket listen() throws Exception {
		String port = Common.getProperty("batch.agent.port").split(",")[0].trim();
		return new ServerSocket(Integer.parseInt(port));
	}

	public static void serve(final ServerSocket ss, final String projectName) {
		while (!ss.isClosed()) {
			try {
				Socket s = ss.accept();
				new Thread(new BatchServer(projectName, s), "BatchServer-" + s.getPort()).start();
			} catch (Exception e) {
				if (!ss.isClosed()) DefaultLogger.logE(e, "failed to accept batch agent connection");
			}
		}
	}

	public void run() {
		JobHandler handler = new JobHandler(_projectName);
		try {
			DataInputStream in = new DataInputStream(_socket.getInputStream());
			DataOutputStream out = new DataOutputStream(_socket.getOutputStream());
			byte[] message;
			while ((message = AgentServer.readFrame(in)) != null) {
				BatchRequest request = handler.execute(message);
				out.write(handler.makeReturn(request));
				out.flush();

				if (request.getMethod() == 2 && request.getProcessStatus() == 0 && !request.isDirect()) {
					startJob(request);
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "batch agent connection failed");
		} finally {
			try {
				_socket.close();
			} catch (Exception ignore) {
			}
		}
	}

	private void startJob(final BatchRequest request) {
		new Thread(new Runnable() {
			public void run() {
				try {
					new RouterJobManager(_projectName).execute(request.getBatchJobID(), request.getRuleID(),
							request.getBatchAgentID(), request.getLocalIP(), null);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to run job " + request.getBatchJobID());
				}
			}
		}, "BatchJob-" + request.getBatchJobID()).start();
	}

	/** JobManager whose transport is JobController (and so the configured BatchRouter). */
	static class RouterJobManager extends JobManager {

		private final String _domain;
		private JobController _controller;

		RouterJobManager(String projectName) throws RuleInterfaceException {
			super(projectName, null);
			_domain = projectName;
		}

		protected byte[] send(byte[] request) throws BatchJobException {
			try {
				if (_controller == null) _controller = new JobController(_domain);
			} catch (Exception e) {
				throw new BatchJobException(-1, "failed to create job controller", e);
			}
			String method = _controller.getMethod(request);
			if ("collect".equals(method)) return _controller.collect(request);
			if ("count".equals(method)) return _controller.count(request);
			if ("job".equals(method)) return _controller.task(request);
			if ("update".equals(method)) return _controller.update(request);
			throw new BatchJobException(-1, "unknown batch method " + method);
		}
	}

	/**
	 * @param args [project name]
	 */
	public static void main(String[] args) throws Exception {
		Common.init();
		String projectName = args.length > 0 ? args[0] : "";
		ServerSocket ss = listen();
		DefaultLogger.logN("batch server listening on port " + ss.getLocalPort());
		serve(ss, projectName);
	}
}
