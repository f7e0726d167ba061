/*
 * Sends one batch job request to a remote job manager and reports how it ended. Command-line
 * arguments and the config file are parsed first, then one of the configured agent hosts is
 * connected, a job id is obtained when none was given, and the job is submitted and polled until
 * it leaves the running state. Subclasses supply the transport through connect, send and
 * disconnect, and each request carries a method code set just before send. In direct mode the
 * agent closes its server link and copies the file itself between file servers or the local disk.
 * It then reconnects and reports the transfer result.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.DefaultFileNameGenerator;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FTPHandler;
import com.galtetia.common.file.FTPReplyCode;
import com.galtetia.common.file.FTPSHandler;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.file.FilenameGenerator;
import com.galtetia.common.file.SCPFileHandler;
import com.galtetia.common.file.SFTPFileHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ConnectException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public abstract class AbstractBatchAgent {
	/**
	 * Set at most once per JVM by parseRequest, which checks it outside and again inside hookLock
	 * so that only one ShutdownHook is registered even when several agent instances parse a pid.
	 */
	private static boolean addShutdownHook = false;
	private static final Object hookLock = new Object();
	/**
	 * parseArguments treats any token starting with this dash as an option key, so an option value
	 * that itself starts with a dash is read as a new key and the option gets an empty value.
	 */
	public static final String PREFIX_DASH = "-";
	
	public static final String PREFIX_CONF = PREFIX_DASH + "conf";

	public static final String PREFIX_RULEID = PREFIX_DASH + "i";

	public static final String PREFIX_BATCHID = PREFIX_DASH + "j";

	public static final String PREFIX_SOURCEFILE = PREFIX_DASH + "f";

	public static final String PREFIX_TARGETFILE = PREFIX_DASH + "t";

	public static final String PREFIX_QUERY = PREFIX_DASH + "s";

	public static final String PREFIX_PRE = PREFIX_DASH + "b";
	
	public static final String PREFIX_POST = PREFIX_DASH + "a";

	public static final String PREFIX_CHECKOPTION = PREFIX_DASH + "c";

	public static final String PREFIX_PID = PREFIX_DASH + "p";

	public static final String PREFIX_VERBOSE = PREFIX_DASH + "v";
	
	public static final String PREFIX_LOCAL_PUT = PREFIX_DASH + "l";
	
	public static final String PREFIX_LOCAL_GET = PREFIX_DASH + "g";
	
	public static final String PREFIX_VERSION = PREFIX_DASH + "version";

	public static final String PREFIX_NO_SYSOUT = PREFIX_DASH + "nosysout";

	public static final String PREFIX_RESULT = PREFIX_DASH + "result";
	
	public static final String EMPTY_STRING = "";

	/**
	 * Status codes stored in BatchRequest and returned by execute; PROCESS_CONTINUE means the job
	 * is still running and keeps execute's polling loop going.
	 */
	public static final int PROCESS_OK = 0;

	public static final int PROCESS_CONTINUE = 1;

	public static final int PROCESS_FAIL = 9;
	
	/**
	 * Job failure codes; getStatusString maps each one to a message from the resource bundle for
	 * the summary box.
	 */
	public static final int COUNT_FAIL = 10;

	public static final int COLLECT_FAIL = 11;

	public static final int UPDATE_FAIL = 12;
	
	public static final int PRE_FAIL = 13;
	
	public static final int POST_FAIL = 14;
	
	public static final int RULE_FAIL = 15;

	/**
	 * Request and setup failure codes; of these, execute sets JOB_REQUEST_FAIL when no host
	 * connects and RESULT_CHECK_TIMEOUT when polling runs out.
	 */
	public static final int PROPERTY_READ_ERROR = 90;
	
	public static final int INVALID_PROPERTIES = 91;

	public static final int INVALID_OPTIONS = 92;
	
	public static final int JOB_REQUEST_FAIL = 93;
	
	public static final int INVALID_SOURCEFILE = 94;

	public static final int INVALID_TARGETFILE = 95;

	public static final int INVALID_CONF = 96;

	public static final int INVALID_RULE = 97;

	public static final int RESULT_CHECK_TIMEOUT = 98;

	public static final int RESULT_CHECK_FAIL = 99;

	public static final int INVALID_SOURCEPATH = 100;

	public static final int INVALID_TARGETPATH = 101;

	/**
	 * makeBatchMessage places the serialized request right after this many header bytes;
	 * TOTAL_LENGTH is the width of the length field written at offset 0.
	 */
	protected static final int HEADER_LENGTH = 320;

	protected static final int TOTAL_LENGTH = 8;

	protected static final int LAST_LENGTH = 2;

	protected static ResourceBundle rb = null;

	static {
		// Picks the message bundle once per class load from the JVM's user.language; Korean gets
		// Messages_ko, every other language falls back to Messages with the English locale.
		String language = System.getProperty("user.language");

		Locale locale = null;
		if (language.equalsIgnoreCase("ko")) {
			locale = Locale.KOREAN;
		} else if (language.equalsIgnoreCase("en")) {
			locale = Locale.ENGLISH;
		} else {
			locale = Locale.ENGLISH;
		}

		// Reference comparison is enough here because locale is only ever assigned one of the two
		// Locale constants above.
		if (locale == Locale.KOREAN) {
			rb = ResourceBundle.getBundle(Messages_ko.class.getName(), locale);
		} else {
			rb = ResourceBundle.getBundle(Messages.class.getName(), locale);
		}
	}
	
	/**
	 * main message display on console.
	 */
	private String resultMessage = null;

	/**
	 * process message with full format
	 */
	private String fullMessage = null;
	
	/**
	 * error code of failed job.
	 */
	private int errorCode = -1;
	
	/**
	 * job execution result code
	 */
	protected int result = PROCESS_OK;
	
	/**
	 * additional information for log message
	 */
	private String pid = null;

	/**
	 * Filled by loadProperties from comma-separated properties; ports holds either one entry
	 * shared by all hosts or one entry per host index, as connect(int) reads it.
	 */
	private String[] hosts = null;

	private String[] ports = null;
	
	/**
	 * Replaced by loadProperties only when the matching property is non-blank, with each entry
	 * trimmed and blank entries dropped.
	 */
	protected String[] user = null;

	protected String[] pass = null;

	/**
	 * wait for job result
	 */
	private boolean isWaitResult = true;
	
	/**
	 * local get flag
	 */
	private boolean isLocalGet = false;
	
	/**
	 * local put flag
	 */
	private boolean isLocalPut = false;
	
	/**
	 * print message to console
	 * if true, print message to console. 
	 */
	private boolean consolePrint = true;

	/**
	 * get result only
	 */
	private boolean isGetResult = false;
	
	/**
	 * command line parameters
	 */
	private Hashtable _params = null;
	
	/**
	 * Null until execute has finished at least once; afterwards holds the boxed summary built by
	 * getResultMessage.
	 */
	public String getFullMessage() {
		return fullMessage;
	}
	
	/**
	 * help message for command line usage.
	 */
	public static void help() {
		// Printed when execute gets no arguments and when parseRequest finds no config file or
		// rule id; option texts come from the bundle chosen in the static block.
		System.out
				.println("Usage : eaiBatch.sh -conf <config filename> -i <InterfaceID> [-s <SQL> -f <Source File> -t <Target File> -a <Pre Parameters> -b <Post Parameters> -j <JobID> -c <yes|no>]");
		System.out.println("Option:");
		System.out.println("    -conf <config filename> : "+ rb.getString("job.param.conf"));
		System.out.println("    -i <rule id> : "+ rb.getString("job.param.id"));
		System.out.println("    -s <query parameter> : "+ rb.getString("job.param.sql"));
		System.out.println("    -f <Source File> : "+ rb.getString("job.param.source"));
		System.out.println("    -t <Target File> : "+ rb.getString("job.param.target"));
		System.out.println("    -a <Post Parameters> : "+ rb.getString("job.param.post"));
		System.out.println("    -b <Pre Parameters> : "+ rb.getString("job.param.pre"));
		System.out.println("    -j <JobID> : "+ rb.getString("job.param.jobid"));
		System.out.println("    -c <yes|no> : "+ rb.getString("job.param.check"));
		System.out.println();
	}
	
	/**
	 * execute job request
	 * @param args command line parameter
	 * @return result code of the job request.
	 */
	public int execute(String[] args) {
		// A null or empty argument list prints the usage text and fails before any config is read
		// or any connection is tried.
		if (args == null || args.length == 0) {
			help();
			return PROCESS_FAIL;
		}

		long startTime = System.currentTimeMillis();

		// Per-call state is reset so a second execute on the same instance does not report the
		// previous job's message, result or error code.
		resultMessage = "no message";
		result = PROCESS_OK;
		errorCode = -1;
		BatchRequest request = null;
		
		try {
			/**
			 * parse command line parameter
			 */
			request = parseRequest(args);
			// Taken from -j; null or empty means the server must create the id in the loop below.
			String jobID = request.getBatchJobID();

			/**
			 * connection manager
			 */
			int connCount = -1;
			// Holds the index of the host that answered, so that a forward reply can continue with
			// the next host in the list.
			if ((connCount = connect(0)) < 0) {
				result = JOB_REQUEST_FAIL;
				throw new ConnectException(rb.getString("connect.fail.all"));
			}

			/**
			 * create batch id when no job id is given.
			 */
			if (jobID == null || jobID.length() == 0) {
				// Limits how often a forward reply is honoured when only one host is configured;
				// with several hosts the loop walks the host list instead and stops when no later
				// host connects.
				int forwardCount = Common.getPropertyInt(
						"batch.agent.conn.forwardcount", 3);
				while (true) {
					result = createID(request);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						logN("return code of create id operation  [" + result
								+ "]");
					}
					/*
					 * 17: server asks to forward job id creation to another node.
					 */
					if (result == 17) {
						disconnect();

						// Example: with hosts A, B and C connected at index 0, a forward
						// reconnects from index 1; if the last host forwards, connect starts past
						// the end of the list, returns -1 and the job fails.
						if (hosts.length > 1) {
							logW("return code : PROCESS_FORWARD. try next ["
									+ connCount + "]");
							if ((connCount = connect(connCount + 1)) < 0) {
								throw new ConnectException(rb
										.getString("connect.fail.all"));
							}
						} else {
							// With the default of 3, the single host is reconnected up to three
							// times and a fourth forward reply throws.
							if (forwardCount <= 0) {
								// no more forward count
								throw new ConnectException(rb
										.getString("connect.fail.all"));
							}
							logW("return code : PROCESS_FORWARD. try to create batch id. "
									+ forwardCount + " try remains");

							// connect to same node
							if ((connCount = connect(0)) < 0) {
								// lost connection
								throw new ConnectException(rb
										.getString("connect.fail.all"));
							}
							forwardCount--;
						}
					} else {
						// Every code except the forward code ends the loop, failures included;
						// result keeps that code, and the job is then submitted only when it is
						// PROCESS_OK.
						log("server assigned job id[" + request.getBatchJobID()
								+ "]");
						break;
					}
				}
			} else {
				log("user assigned job id[" + jobID + "]");
			}

			/**
			 * start process
			 */
			if (result == PROCESS_OK && !isGetResult) {
				request = processJob(request);
				result = request.getProcessStatus();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					logN("return code of process job operation  [" + result
							+ "]");
				}

				/**
				 * return without waiting for the job result.
				 */
				if (!isWaitResult) {
					// 0, 1 status
					if (result == PROCESS_OK || result == PROCESS_CONTINUE) {
						resultMessage = rb.getString("send.success") + "["
								+ request.getBatchJobID() + "]";
						log(resultMessage);
					} else {
						resultMessage = request.getMessage();
						log(resultMessage);
					}

					long endTime = System.currentTimeMillis();

					fullMessage = getResultMessage(request, resultMessage,
							startTime, endTime);
					log(fullMessage);
					return result;
				}
			}

			/**
			 * check job manager return code. if job manager return failure
			 * status, no need further code.
			 */
			if (result == PROCESS_OK || result == PROCESS_CONTINUE) {
				// In direct mode processJob has already transferred the file and reported the
				// status, so no polling is done.
				if (!request.isDirect()) {
					// The interval property is in seconds; with the defaults of 3 s and 100 checks
					// the agent waits about 300 s before declaring a timeout.
					long timeout = 1000 * Common.getPropertyInt(
							"batch.agent.resultcheck.interval", 3);
					int count = Common.getPropertyInt(
							"batch.agent.resultcheck.count", 100);

					/**
					 * retrial to retrieve job result
					 */
					if (isWaitResult) {
						// Polls while the status is PROCESS_CONTINUE and stops at the first other
						// code; an interrupted sleep is logged and polling goes on.
						for (int i = 0; i < count; i++) {
							request = getResult(request);
							result = request.getProcessStatus();

							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								logN("return code of get result operation  ["
										+ result + "]");
							}

							if (result == PROCESS_CONTINUE) {
								try {
									Thread.sleep(timeout);
								} catch (InterruptedException e) {
									logE("InterruptedException : "
											+ e.getMessage());
								}
							} else {
								break;
							}
						}
					} else {
						// Only reached with -result and -c no together, so the status is read
						// exactly once.
						request = getResult(request);
						result = request.getProcessStatus();

						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							logN("return code of get result operation  ["
									+ result + "]");
						}
					}

					// Still running after the last check: a normal run is marked
					// RESULT_CHECK_TIMEOUT, while -result only reports that the job is not
					// complete and keeps PROCESS_CONTINUE.
					if (result == PROCESS_CONTINUE) {
						if (!isGetResult) {
							request.setProcessStatus(RESULT_CHECK_TIMEOUT);
							resultMessage = "Timeout. check ["
									+ System.getProperty("ism.conf")
									+ "]: batch.agent.resultcheck - count & interval";
						} else {
							resultMessage = "The job[" + request.getBatchJobID() + "] did not complete.";
						}
					} else if (result == PROCESS_OK) {
						resultMessage = "Success";
					} else {
						request.setProcessStatus(result);
						resultMessage = request.getMessage();
					}
				} else {
					/**
					 * direct transfer mode
					 */
					if (result == PROCESS_OK) {
						resultMessage = "Success";
					}
				}
			} else {
				// The job manager rejected id creation or submission, so its own message is
				// reported.
				resultMessage = request.getMessage();

				log("return message from job manager  [" + resultMessage + "]");
			}

			if (result != PROCESS_OK) {
				logE("[" + request.getRuleID() + "]["
						+ request.getBatchJobID() + "]" + resultMessage);
			}
		} catch (Exception oe) {
			// Every exception, including bad arguments, config errors and lost connections,
			// becomes PROCESS_FAIL; the message falls back to toString when the exception carries
			// none.
			logE("failed to request batch job", oe);
			resultMessage = oe.getMessage();

			if (resultMessage == null) {
				resultMessage = oe.toString();
			}

			if (request != null) {
				request.setProcessStatus(PROCESS_FAIL);
			}

			result = PROCESS_FAIL;
		} finally {
			// Runs on every path, including the early return above and a failed connect, so
			// disconnect implementations are called when no link is open.
			disconnect();
		}

		long endTime = System.currentTimeMillis();

		// request is null when parsing failed; getResultMessage then prints a PROCESS_FAIL status
		// without id rows.
		fullMessage = getResultMessage(request, resultMessage, startTime,
				endTime);

		if (request != null) {
			int tempResultCode = request.getProcessStatus();

			if (tempResultCode != PROCESS_OK) {
				logE("job result[" + request.getBatchJobID() + "]"
						+ " result code : " + tempResultCode + ", error code : "
						+ errorCode);
			}
		}

		log(fullMessage);

		return result;
	}
	
	/*
	 * connect to hosts specified in "host" property.
	 * returns the index of the connected host, or -1 if no host is reachable.
	 */
	private int connect(int seqno) {
		// Tries each host from seqno to the end of the list in every round, and sleeps between
		// rounds; non-positive retry properties fall back to 3 rounds and 1 second.
		boolean success = false;
		
		int conn_retry_count = Common.getPropertyInt("batch.agent.conn.retrycount", 3);
		int conn_retry_interval = Common.getPropertyInt("batch.agent.conn.retryinterval", 1);
		
		if (conn_retry_count <= 0) {
			conn_retry_count = 3;
		}
		if (conn_retry_interval <= 0) {
			conn_retry_interval = 1;
		}
		
		int seq = seqno;
		// Example: 2 hosts and 3 rounds give up to 6 attempts and 3 one-second sleeps before -1 is
		// returned.
		for (int j = 0; j < conn_retry_count; j++) {
			for (seq = seqno; seq < hosts.length; seq++) {
				// A single configured port is shared by all hosts; otherwise the port at the
				// host's own index is used, and a non-numeric port throws NumberFormatException
				// out to execute's catch.
				if (ports.length == 1) {
					if ((success = connect(
							hosts[seq],
							Integer.parseInt(ports[0]),
							seq)) == true) {
						break;
					}
				} else {
					if ((success = connect(
							hosts[seq],
							Integer.parseInt(ports[seq]),
							seq)) == true) {
						break;
					}
				}
			}

			if (success) {
				break;
			} else {
				try {
					Thread.sleep(conn_retry_interval * 1000);
				} catch (Exception e) {
				}
			}
		}

		if (!success) {
			return -1;
		}

		// seq still points at the host that connected, because the inner loop breaks before
		// incrementing it.
		return seq;
	}

	/**
	 * Returns true when the link to host and port is open; seq is the host's index in the
	 * configured list.
	 */
	protected abstract boolean connect(String host, int port, int seq);

	/**
	 * Transmits the request with its current method code and returns the server's answer as a new
	 * BatchRequest.
	 */
	protected abstract BatchRequest send(BatchRequest br)
			throws ISMException;

	/**
	 * Must tolerate being called with no open link, since execute calls it in finally and before
	 * retries.
	 */
	protected abstract void disconnect();

	/*
	 * request create job id
	 */
	protected int createID(final BatchRequest request)
			throws ISMException {
		// create id
		request.setMethod(1);

		// The response's agent id, status and job id are copied into the request that execute
		// keeps using; the message is copied only when non-null, so an earlier message survives.
		BatchRequest response = send(request);
		request.setBatchAgentID(response.getBatchAgentID());

		if (response.getMessage() != null) {
			request.setMessage(response.getMessage());
		}

		request.setProcessStatus(response.getProcessStatus());
		request.setBatchJobID(response.getBatchJobID());

		return response.getProcessStatus();
	}

	/*
	 * request run.
	 */
	protected BatchRequest processJob(final BatchRequest request)
			throws ISMException {
		// Method code for running the job; the response object, not the request, is returned and
		// becomes execute's request.
		request.setMethod(2);

		BatchRequest response = send(request);

		request.setBatchJobID(response.getBatchJobID());
		request.setBatchJobIDCreateDate(response.getBatchJobIDCreateDate());
		request.setErrorCode(response.getErrorCode());
		request.setMessage(response.getMessage());
		request.setProcessStatus(response.getProcessStatus());

		// A failed submission returns right away, without any direct transfer.
		if (response.getProcessStatus() == PROCESS_FAIL) {
			request.setErrorCode(response.getErrorCode());
			request.setMessage(response.getMessage());
			request.setProcessStatus(response.getProcessStatus());

			return response;
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("BatchRequest.isDirect ? " + response.isDirect());
		}

		// The server link is dropped during the transfer and reopened with connect(0) afterwards;
		// a transfer failure does not throw but is recorded as UPDATE_FAIL so the server hears of
		// it through the status update below.
		if (response.isDirect()) {
			/*
			 * direct transfer mode transfer file and send message.
			 */
			disconnect();

			try {
				FTPInfo target = sendFileDirect(response);

				// The returned FTPInfo carries the file size set during the transfer, which the
				// server receives with the status update.
				response.setSource(target);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					logN("source file size after transfer : "
							+ target.getFileSize());
				}

				response.setErrorCode(0);
			} catch (Exception e) {
				logE("failed to transfer file... [" + e.getMessage() + "]", e);

				// Example: an ISMException with message "A" whose root cause says "B" yields "AB";
				// any other exception yields only "B", and "" when the cause is the exception
				// itself or has no message.
				Throwable cause = Utility.findCause(e);

				String message = "";
				if (cause != null && !cause.equals(e)) {
					if (cause.getMessage() != null) {
						message = (cause.getMessage());
					}
				} else {
					message = "";
				}

				if (e instanceof ISMException) {
					message = e.getMessage() + message;
				}

				response.setErrorCode(UPDATE_FAIL);
				response.setMessage(message);
				response.setProcessStatus(UPDATE_FAIL);
				request.setMessage(message);
			}

			int count = -1;
			// Reconnect failure throws, which execute turns into PROCESS_FAIL; the transfer
			// outcome is then not reported to the server.
			if ((count = connect(0)) < 0) {
				logE(rb.getString("connect.fail.all"));
				throw new ISMException(ErrorCode.BAT_COMMON, rb
						.getString("connect.fail.all"));
			}

			/*
			 * direct transfer mode request update job status.
			 */
			response.setMethod(7);

			// The reply to the status update is discarded, so the status in response stays as set
			// by the transfer.
			send(response);

			// Marks the response as direct so that execute skips polling.
			response.setDirect(true);
		}

		return response;
	}
	
	/**
	 * make batch request message.
	 * @param request BatchRequest
	 * @return byte array of request.
	 */
	protected byte[] makeBatchMessage(BatchRequest request) {
		// Frame layout: the first TOTAL_LENGTH bytes hold a length, fixed header fields follow at
		// set offsets, the serialized request starts at HEADER_LENGTH and the trailer string
		// closes the frame; header bytes not written stay zero.
		byte[] sendByte = Utility.getBytes(request);
		
		String ipChecker = "S";
		String intfCode = ipChecker;
		String sendDatetime = Utility.getFormattedDate(
				"yyyyMMddHHmmssSS", new Date(), 16);

		String ptrnTypcd = intfCode;
		String sysCode = Common.getProperty(
				"batch.agent.interface.system", 
				"EAI");
		String intfDate = Utility.getFormattedDate("yyyyMMdd", new Date());

		/**
		 * initialize header bytes
		 */
		String header13 = "ZZ";
		
		byte[] header13Byte = header13.getBytes();
		byte[] ipCheckerByte = ipChecker.getBytes();
		byte[] ptrnTypcdByte = ptrnTypcd.getBytes();
		byte[] sendDatetimeByte = sendDatetime.getBytes();
		byte[] sysCodeByte = sysCode.getBytes();
		byte[] intfDateByte = intfDate.getBytes();

		// Example: a 100-byte request body gives a 320 + 100 + 2 = 422 byte frame.
		byte[] param = new byte[HEADER_LENGTH
		                        + sendByte.length + header13Byte.length];

		/**
		 * set header
		 */
		System.arraycopy(ipCheckerByte, 0, param, 
				131,
						ipCheckerByte.length);
		System.arraycopy(ptrnTypcdByte, 0, param, 64,
				ptrnTypcdByte.length);
		System.arraycopy(sendDatetimeByte, 0, param,
				115,
						sendDatetimeByte.length);
		System.arraycopy(sysCodeByte, 0, param, 24,
				sysCodeByte.length);
		System.arraycopy(intfDateByte, 0, param, 8,
				intfDateByte.length);

		System.arraycopy(sendByte, 0, param, 
				HEADER_LENGTH,
						sendByte.length);

		/**
		 * set footer
		 */
		System.arraycopy(header13Byte, 0, param, HEADER_LENGTH
								+ sendByte.length, header13Byte.length);

		// The length field counts every byte after itself; for the 422-byte frame above it holds
		// 414.
		byte[] lenByte = Utility.createLengthAsByte(param.length
				- TOTAL_LENGTH, TOTAL_LENGTH);

		// set total length
		System.arraycopy(lenByte, 0, param, 0, lenByte.length);

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("[" + request.getRuleID() + "]["
					+ request.getBatchJobID() + "]["
					+ request.getMethod() + "] send message. message length=["
					+ param.length + "][request length ="
					+ sendByte.length + "]");
		}
		
		return param;
	}
	
	/**
	 * print console message based on console print flag.
	 * @param message message
	 */
	protected void log(String message) {
		// The console gets the bare message, while the log file gets it prefixed with "[pid]" when
		// -p was given.
		if (consolePrint) {
			System.out.println(message);
		}
		if (pid != null) {
			message = "[" + pid + "]" + message;
		}
		DefaultLogger.logN(message);
	}

	/**
	 * warning log. 
	 * @param message
	 */
	protected void logW(String message) {
		// Warnings are logged at any logger level above zero and never printed to the console.
		if (DefaultLogger.getLevel() > 0) {
			if (pid != null) {
				message = "[" + pid + "]" + message;
			}
			DefaultLogger.logW(message);
		}
	}

	protected void logN(String message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			if (pid != null) {
				message = "[" + pid + "]" + message;
			}
			DefaultLogger.logN(message);
		}
	}


	protected void logV(String message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			if (pid != null) {
				message = "[" + pid + "]" + message;
			}
			DefaultLogger.logV(message);
		}
	}


	protected void logT(String message) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			if (pid != null) {
				message = "[" + pid + "]" + message;
			}
			DefaultLogger.logT(message);
		}
	}

	protected void logE(String message) {
		if (consolePrint) {
			System.err.println(message);
		}
		if (pid != null) {
			message = "[" + pid + "]" + message;
		}
		DefaultLogger.logE(message);
	}

	/**
	 * Lets a caller keep an error out of stderr regardless of the -nosysout flag.
	 */
	protected void logE(String message, boolean consoleLogging) {
		if (consoleLogging) {
			System.err.println(message);
		}
		if (pid != null) {
			message = "[" + pid + "]" + message;
		}
		DefaultLogger.logE(message);
	}

	/**
	 * The console line adds the exception message in brackets, while the log file gets the full
	 * throwable.
	 */
	protected void logE(String message, Throwable e) {
		if (consolePrint) {
			if (e != null) {
				System.err.println(message + " [" + e.getMessage() + "]");
			} else {
				System.err.println(message);
			}
		}

		if (pid != null) {
			message = "[" + pid + "]" + message;
		}

		DefaultLogger.logE(e, message);
	}

	protected void logE(String message, Throwable e, boolean consoleLogging) {
		if (consoleLogging) {
			if (e != null) {
				System.err.println(message + " [" + e.getMessage() + "]");
			} else {
				System.err.println(message);
			}
		}

		if (pid != null) {
			message = "[" + pid + "]" + message;
		}

		DefaultLogger.logE(e, message);
	}
	
	/**
	 * parse command line parameter and build BatchRequest.
	 * @param args command line parameter
	 * @return BatchRequest instance
	 * @throws ISMException ISM Exception
	 */
	protected BatchRequest parseRequest(String[] args) throws ISMException {
		// Options are parsed before anything else because -version, -conf and the flags decide how
		// the rest of the request is read.
		_params = parseArguments(args);
		
		// -version prints the package implementation version and exits the JVM with status 1
		// before any other option is checked.
		if (_params.get(AbstractBatchAgent.PREFIX_VERSION) != null) {
			String ver = this.getClass().getPackage().getImplementationVersion();
			System.err.println("ISM BatchAgent["
					+ this.getClass().getName() + "] Version : " + ver);
			System.exit(1);
		}
		
		String conf = (String) _params.get(AbstractBatchAgent.PREFIX_CONF);
		
		String ruleid = (String) _params.get(AbstractBatchAgent.PREFIX_RULEID);

		String sql = (String) _params.get(AbstractBatchAgent.PREFIX_QUERY);

		String sourceFile = (String) _params.get(AbstractBatchAgent.PREFIX_SOURCEFILE);

		String targetFile = (String) _params.get(AbstractBatchAgent.PREFIX_TARGETFILE);

		String prev = (String) _params.get(AbstractBatchAgent.PREFIX_PRE);

		String post = (String) _params.get(AbstractBatchAgent.PREFIX_POST);

		String jobID = (String) _params.get(AbstractBatchAgent.PREFIX_BATCHID);

		// Absent -c keeps waiting on; a given -c value is turned into a boolean by
		// Utility.getBooleanValue.
		if (_params.get(AbstractBatchAgent.PREFIX_CHECKOPTION) != null) {
			isWaitResult = Utility.getBooleanValue((String) _params.get(AbstractBatchAgent.PREFIX_CHECKOPTION));
		}

		// The pid prefixes every log line written by this instance and turns on the shutdown hook
		// below.
		pid = (String) _params.get(AbstractBatchAgent.PREFIX_PID);
		
		/**
		 * local put flag
		 */
		if (_params.get(AbstractBatchAgent.PREFIX_LOCAL_PUT) != null) {
			isLocalPut = true;
		}

		/**
		 * local get flag
		 */
		if (_params.get(AbstractBatchAgent.PREFIX_LOCAL_GET) != null) {
			isLocalGet = true;
		}
		
		/**
		 * set console print flag
		 */
		if (_params.get(AbstractBatchAgent.PREFIX_NO_SYSOUT) != null) {
			consolePrint = false;
		}

		/**
		 * set get result flag.
		 */
		if (_params.get(AbstractBatchAgent.PREFIX_RESULT) != null) {
			isGetResult = true;
		}
		
		/**
		 * config file is required parameter.
		 */
		if (conf != null) {
			// -conf overrides the ism.conf system property; without -conf a value set at JVM start
			// is accepted.
			System.setProperty("ism.conf", conf);
		}

		if (System.getProperty("ism.conf") == null) {
			System.err.println("no config filename");
			help();
			throw new IllegalArgumentException(
					rb.getString("job.param.conf.invalid"));
		}

		long s = System.currentTimeMillis();
		// read system properties from config file
		Common.init();

		long e = System.currentTimeMillis();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("config initialize time[" + (e - s) + "]ms");
		}
		
		if (ruleid == null || ruleid.trim().length() == 0) {
			logE("no RuleID");
			help();
			throw new IllegalArgumentException(
					rb.getString("job.param.ruleid.invalid"));
		}
		
		// read agent connection properties
		loadProperties();
		
		// 주소값 검사
		if (sourceFile != null && sourceFile.trim().length() == 0) {
			logE("source file name should contain at least one more letter other than blank");
			logE("ignore input source file name");
			sourceFile = null;
		}
		
		// A directory part containing "../" is refused only when batch.file.path.parent is present
		// and false; when the property is absent, parent paths are allowed.
		String sourceDir = Utility.getDirectoryNameOnly(sourceFile);
		if (sourceDir.indexOf("../") != -1) {
			String value = Common
				.getProperty("batch.file.path.parent");

			if (value != null
				&& !Common
				.getPropertyBoolean("batch.file.path.parent")) {
				logE("source file directory can not contain parent directory indicator ");
				throw new IllegalArgumentException(
						rb.getString("job.param.sourcepath.invalid"));
			}
		}

		
		// A blank target name is dropped rather than rejected, the same as a blank source name
		// above.
		if (targetFile != null && targetFile.trim().length() == 0) {
			logE("target file name should contain at least one more letter other than blank ");
			logE("ignore input target file name");
			targetFile = null;
		}

		String targetDir = Utility.getDirectoryNameOnly(targetFile);
		if (targetDir.indexOf("../") != -1) {
			String value = Common
				.getProperty("batch.file.path.parent");

			if (value != null
				&& !Common
				.getPropertyBoolean("batch.file.path.parent")) {
				logE("target file directory can not contain parent directory indicator ");
				throw new IllegalArgumentException(
						rb.getString("job.param.targetpath.invalid"));
			}
		}

		BatchRequest request = new BatchRequest();

		// jobID can be null when starting new job
		request.setBatchJobID(jobID);
		request.setRuleID(ruleid);
		request.setSQLParameters(sql);
		request.setSourceFilename(sourceFile);
		request.setTargetFilename(targetFile);
		request.setPre(prev);
		request.setPost(post);

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN(rb.getString("param.list"));

			for (int i = 0; i < args.length; i++) {
				logN("args[" + i + "] - '" + args[i] + "'");
			}
		}

		// Only runs with -p; the hook keeps a reference to this agent for the life of the JVM.
		if (pid != null) {
			if (!addShutdownHook) {
				synchronized (hookLock) {
					if (!addShutdownHook) {
						Runtime.getRuntime().addShutdownHook(new Thread(
								new ShutdownHook(this)));
						addShutdownHook = true;
					}
				}
			}
		}

		return request;
	}
	
	/*
	 * parse argument and return hashtable store information.
	 */
	private Hashtable parseArguments(String[] args) {
		// Example: -i R1 -v -f a.txt gives {-i=R1, -v="", -f=a.txt}; tokens without a leading dash
		// are skipped, and a repeated option keeps its last value.
		Hashtable params = new Hashtable();

		// parse command line arguments
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null || !args[i].startsWith(PREFIX_DASH)) {
				continue;
			}

			// A trailing option, or one followed by another option, gets EMPTY_STRING so that flag
			// checks only test for presence.
			if (i + 1 < args.length) {
				if (args[i + 1] == null || args[i + 1].startsWith(PREFIX_DASH)) {
					params.put(args[i], EMPTY_STRING);

					continue;
				}

				params.put(args[i], args[i + 1]);
			} else {
				params.put(args[i], EMPTY_STRING);
			}
		}

		return params;
	}

	private void loadProperties() throws ISMException {
		String property1 = Common.getProperty("batch.agent.host");
		String property2 = Common.getProperty("batch.agent.port");
		String property3 = Common.getProperty("batch.agent.user");
		String property4 = Common.getProperty("batch.agent.pass");

		/*
		 * read batch.agent.host & port
		 */
		try {
			// Both properties are split before either field is set, so a missing host or port
			// property throws here and neither field is assigned; the exception is only logged.
			String[] tmpHost = property1.split(",");
			String[] tmpPort = property2.split(",");

			/*
			 * check host
			 */
			List hostlist = new ArrayList();
			List portlist = new ArrayList();

			// Host and port entries are kept untrimmed, and only blank ones are dropped.
			for (int i = 0; i < tmpHost.length; i++) {
				if (tmpHost[i] == null || tmpHost[i].trim().length() == 0) {
					continue;
				}

				hostlist.add(tmpHost[i]);
			}
			hosts = (String[]) hostlist.toArray(new String[0]);

			for (int i = 0; i < tmpPort.length; i++) {
				if (tmpPort[i] == null || tmpPort[i].trim().length() == 0) {
					continue;
				}

				portlist.add(tmpPort[i]);
			}
			ports = (String[]) portlist.toArray(new String[0]);

			/*
			 * read and check user and password set
			 */
			if (property3 != null && property3.trim().length() != 0) {
				String[] tmpUser = property3.split(",");
				List userlist = new ArrayList();
				
				for (int i = 0; i < tmpUser.length; i++) {
					if (tmpUser[i] == null
							|| tmpUser[i].trim().length() == 0) {
						continue;
					}
					
					userlist.add(tmpUser[i].trim());
				}
				user = (String[]) userlist.toArray(new String[0]);
			}

			if (property4 != null && property4.trim().length() != 0) {
				String[] tmpPass = property4.split(",");
				List passlist = new ArrayList();
				
				for (int i = 0; i < tmpPass.length; i++) {
					if (tmpPass[i] == null
							|| tmpPass[i].trim().length() == 0) {
						continue;
					}
					
					passlist.add(tmpPass[i].trim());
				}
				pass = (String[]) passlist.toArray(new String[0]);
			}
		} catch (Exception e) {
			logE(e.getMessage(), e);
		}
	}

	/**
	 *
	 * @param request
	 * @return FTPInfo return FTPInfo with updated file size.
	 * @throws BatchAgentException
	 * @throws FTPException
	 */
	protected FTPInfo sendFileDirect(BatchRequest request)
			throws BatchAgentException, FTPException {
		// Local put is checked before local get, so it wins when both flags are given; otherwise
		// the file is copied from one remote server to each target server.
		if (isLocalPut) {
			logN("local put mode.");
			return sendFileDirectPut(request);
		}
		if (isLocalGet) {
			logN("local get mode.");
			return sendFileDirectGet(request);
		}
		FTPInfo source = request.getSource();
		FTPInfo[] targets = request.getTargets();
		// Only the first application of the source decides the protocol, and the same holds for
		// each target below.
		int protocol = source.getApps()[0].getFileApplication().getProtocol();
		
		Hashtable prop = getProperties(source);
		prop.put("file.protocol", new Integer(protocol));

		FileHandler handler = getFileHandler(
				protocol, prop);
		handler.setProperty("job.id", request.getBatchJobID());
		handler.connect();

		// When the connect fails the first recorded exception is thrown; if none is recorded the
		// method carries on with the handler as it is.
		if (!handler.connected()) {
			FTPException[] ex = handler.getExceptions();

			if (ex != null && ex[0] != null) {
				throw ex[0];
			}
		}

		boolean hasFile = false;
		try {
			// An IOException and a plain false both end in FTP_FILE_NOT_FOUND_ERROR, with the
			// source handler disconnected first.
			hasFile = handler.fileExists(source.getPath());
		} catch (IOException ie) {
			handler.disconnect();
			throw new BatchAgentException(
					ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
					rb.getString("file.source.notfound") + "["
							+ source.getPath() + "]", ie);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("source file exists..." + hasFile);
		}
		
		if (!hasFile) {
			handler.disconnect();
			throw new BatchAgentException(
					ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
					rb.getString("file.source.notfound") + "["
							+ source.getPath() + "]");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("send file to targets ..." + targets.length);
		}

		// The source handler stays open across all targets, while each target gets its own
		// handler, which is closed in the finally below.
		for (int i = 0; i < targets.length; i++) {			
			protocol = targets[i].getApps()[0].getFileApplication()
					.getProtocol();
			Hashtable properties = getProperties(targets[i]);
			properties.put("file.protocol", new Integer(protocol));

			FileHandler handler2 = getFileHandler(
					protocol, properties);
			handler2.setProperty("job.id", request.getBatchJobID());
			handler2.connect();

			// A failed target connect closes the source handler before rethrowing; this is outside
			// the try, so the finally never sees handler2.
			if (!handler2.connected()) {
				FTPException[] ex = handler2.getExceptions();

				if (ex != null && ex[0] != null) {
					handler.disconnect();
					throw ex[0];
				}
			}

			try {
				Service service = targets[i].getService();
				FileService fileService = service.getFileService();
				
				log("source file " + source.getPath()
						+ " target file : " + targets[i].getPath());

				/**
				 * if target file exists, overwrite.
				 */
				int overwriteOption = fileService.isOverwrite();

				/**
				 * 파일 명을 시스템에서 생성할 것인지 유무 지정
				 */
				boolean useMakeName = fileService.isUseSendFileName();

				// The copy is driven by the source handler, so the reply code and text checked
				// below come from the source server.
				FileInfo fi = handler.retrieveRemote(
						source.getPath(), handler2,
						targets[i].getPath(), overwriteOption,
						useMakeName, targets[i].getPermission());

				int responseCode = handler.getReplyCode();
				String responseMessage = handler.getReplyString();
				
				// Reply text containing "no such file", in any case, always means not found;
				// otherwise it is FTP_GET_FAIL. Example: 550 "Permission denied" gives a message
				// ending "[550][Permission denied]".
				if (!FTPReplyCode.isSuccess(responseCode)) {
					log("reply from source ftp server : " + responseCode);
					
					if (responseCode != 550
							&& responseCode != 450) {
						if (responseMessage != null && 
								responseMessage.toLowerCase().indexOf("no such file") != -1) {
							// 파일이 없는 타입으로 에러를 던진다.
							logE("reply message from source ftp server contains  no such file ....");
							throw new FTPException(
									ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
									ErrorMessage.getMessage(
											ErrorCode.FTP_FILE_NOT_FOUND_ERROR, 
											"[" + handler.getCurrentHost() + "]" + source.getPath()));
						} else {
							// 파일이 없는 타입이 아니면 source파일에 대한 에러이다. 열 수 없는 에러를 던진다.
							throw new FTPException(
									ErrorCode.FTP_GET_FAIL,
									ErrorMessage.getMessage(ErrorCode.FTP_GET_FAIL, "[" + handler.getCurrentHost() + "]" + responseMessage));
						}
					} else {
						if (responseMessage != null && 
								responseMessage.toLowerCase().indexOf("no such file") != -1) {
							// 파일이 없는 타입으로 에러를 던진다.
							logE("reply message from source ftp server contains  no such file ....");
							throw new FTPException(
									ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
									ErrorMessage.getMessage(
											ErrorCode.FTP_FILE_NOT_FOUND_ERROR, 
											"[" + handler.getCurrentHost() + "]" + source.getPath()));
						} else {
							// 모든 타입이 아니면 열 수 없는 에러이다.
							throw new FTPException(
									ErrorCode.FTP_GET_FAIL,
									ErrorMessage.getMessage(
											ErrorCode.FTP_GET_FAIL, 
											"[" + handler.getCurrentHost() + "]"
													+ source.getPath()) 
							+ "[" + responseCode + "][" + responseMessage + "]");
						}
					}
				}

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					logN("reply from remote handler " + responseCode + " "
							+ responseMessage);
				}

				/**
				 * controlled flow
				 */
				if (!FTPReplyCode.isSuccess(responseCode)) {
					throw new FTPException(
							ErrorCode.FTP_PUT_ERROR,
							ErrorMessage.getMessage(
									ErrorCode.FTP_PUT_ERROR,
									"[" + handler2.getCurrentHost() + "]" + responseMessage));
				}

				int permission = targets[i].getPermission();

				log("set file permission " + targets[i].getPath() + "["
						+ permission + "]");


				log("file sent [" + source.getPath() + "] to ["
						+ targets[i].getPath() + "] size : "
						+ fi._originalSize);

				/**
				 * it is final size of sent file. this file size is used to make
				 * information for the next interface.
				 */
				source.setFileSize(fi._originalSize);
				
				/**
				 * target result file is used to mark that target of transfer is done.
				 */
				String targetFileName = targets[i]
					.getPath();
				// A blank target path falls back to the name the handler reported for the sent
				// file.
				if (targetFileName == null
						|| targetFileName.trim().length() == 0) {
					targetFileName = fi._name;
				}
				// getTargetResultFileName returns null unless the target service defines both a
				// result path and a result name, and then no marker file is written.
				String targetResultFile = 
					getTargetResultFileName(targetFileName, fileService.getResultPath(), 
										fileService.getResultName(), fileService.getFileNameManagerClass());
				if (targetResultFile != null) {
					/*
					 * make target result file
					 */
					String tempResultFile = null;
					
					String resultFileContent = 
						Common.getProperty("batch.file.resultfile.content");
					String resultFileLog = null;
					
					// batch.file.resultfile.content chooses the marker text: unset, empty or SIZE
					// gives the transferred byte count; RULEID, JOBID and FILENAME give the rule
					// id, job id or target path.
					if (resultFileContent == null
							|| resultFileContent.length() == 0
							|| resultFileContent.equalsIgnoreCase("SIZE")) {
						resultFileLog = ""+fi._transferredSize;
					} else if (resultFileContent.equalsIgnoreCase("RULEID")) {
						resultFileLog = request.getRuleID();
					} else if (resultFileContent.equalsIgnoreCase("JOBID")) {
						resultFileLog = request.getBatchJobID();
					} else if (resultFileContent.equalsIgnoreCase("FILENAME")) {
						resultFileLog = targets[i].getPath();
					}
					// The marker is written to a local temp file first and then uploaded to the
					// target server with the service's permission.
					tempResultFile = makeResultFile(request.getBatchJobID(), resultFileLog);
					int permString = fileService.getFilePermission();			
					handler2.directPut(tempResultFile, targetResultFile, permString);
				}

				// The source-side marker is written once, after the last target, through the
				// source handler.
				if (i == targets.length - 1) {
					Service sourceService = source.getService();
					FileService sourceFileService = sourceService.getFileService();
					
					/**
					 * source file result make.
					 */
					String sourceResultFile = 
						getTargetResultFileName(source.getPath(), 
								sourceFileService.getResultPath(), 
								sourceFileService.getResultName(), 
								sourceFileService.getFileNameManagerClass());
					if (sourceResultFile != null) {
						String tempResultFile = null;
						/**
						 * target result file
						 */
						String resultFileContent = 
							Common.getProperty("batch.file.resultfile.content");
						String resultFileLog = null;
						
						if (resultFileContent == null
								|| resultFileContent.length() == 0
								|| resultFileContent.equalsIgnoreCase("SIZE")) {
							resultFileLog = ""+fi._transferredSize;
						} else if (resultFileContent.equalsIgnoreCase("RULEID")) {
							resultFileLog = request.getRuleID();
						} else if (resultFileContent.equalsIgnoreCase("JOBID")) {
							resultFileLog = request.getBatchJobID();
						} else if (resultFileContent.equalsIgnoreCase("FILENAME")) {
							resultFileLog = source.getPath();
						}
						tempResultFile = makeResultFile(request.getBatchJobID(), resultFileLog);
						int permString = sourceFileService.getFilePermission();

						handler.directPut(tempResultFile, sourceResultFile, permString);
					}

					
				}
			} catch (FTPException fe) {
				// FTP failures keep their own error code; any other exception is reported as
				// FTP_PUT_ERROR naming the target path.
				throw new BatchAgentException(fe.getErrorCode(), fe.getMessage());
			} catch (Exception e) {
				if (e instanceof FTPException) {
					throw new BatchAgentException(((FTPException) e).getErrorCode(), 
							rb.getString("file.send.fail") + "[" + targets[i].getPath() + "]", e);
				}
				throw new BatchAgentException(
							ErrorCode.FTP_PUT_ERROR, 
							rb.getString("file.send.fail") + "[" + targets[i].getPath() + "]", e);
			} finally {
				handler2.disconnect();
			}

			/**
			 * delete source file option.
			 */
			int jobID = source.getService().getFileService()
					.getSentFileJob();

			logN("Sent file option : " + jobID);

			// The source is removed or moved only after the last target has received it.
			if (i == targets.length - 1 && jobID == 2) {
				try {
					handler.remove(new String[] { source.getPath() });
					String reply = handler.getReplyString();

					logN("delete sent file reply from handler : {} "
							+ reply);
				} catch (Exception ex) {
					logE(ex.getMessage(), ex, false);
					handler.disconnect();
					throw new BatchAgentException(
							ErrorCode.FTP_SOURCE_SENT_FILE_JOB_ERROR,
							"failed to remove ["
									+ source.getPath() + "]", ex);
				}
			} else if (i == targets.length - 1 && jobID == 1) {
				/**
				 * move sent file
				 */
				Service sourceService = source.getService();
				FileService fileService = sourceService.getFileService();
				String moveDir = source.getService()
						.getFileService().getMovePath();
				String moveName = source.getService()
						.getFileService()
						.getMoveName();
				String targetName = getSourceMoveFileName(source
						.getPath(), moveDir, moveName, fileService
						.getFileNameManagerClass());
				
				if (targetName == null) {
					logW("failed get rename file name. skip.");
				} else {
					try {
						logN("rename file : " + source.getPath()
								+ " -> " + targetName);
						handler.move(source.getPath(),
								targetName);
					} catch (FTPException fe) {
						handler.disconnect();
						throw new BatchAgentException(
								ErrorCode.FTP_SOURCE_SENT_FILE_JOB_ERROR, 
								"failed rename ["
								+ source.getPath() + "]", fe);
					}
				}
			}

		}

		// Reached only when every target succeeded, since every failure above throws.
		handler.disconnect();
		
		return source;
	}

	private String getTargetResultFileName(String target, 
			String resultDir, 
			String resultName,
			String ruleClass) {
		// Both the result path and the result name must be set; otherwise no marker file is
		// wanted.
		if (resultDir == null || resultName == null) {
			return null;
		}

		logN("result target file name [" + target
				+ "][" + resultDir + "][" + resultName + "]");

		String name = null;
		String fileNameOnly = null;
		int index = target.lastIndexOf("/");
		if (index < 0) {
			name = target;
		} else {
			name = target.substring(index + 1);
		}

		// apply Rule
		index = name.lastIndexOf(".");
		// A name without a dot is used whole for ${filenameonly}; only the last dot counts, so
		// a.tar.gz gives a.tar.
		if (index < 0) {
			fileNameOnly = name;
		} else {
			fileNameOnly = name.substring(0, index);
		}
		String lastNoName = null;
		// Example: target /data/in/a.txt, name "${filenameonly}.ok" and dir /data/done give
		// "/data/done/a.ok"; ${filename} does not match inside ${filenameonly} because the brace
		// differs.
		lastNoName = resultName.replace("${filename}",
				name);
		lastNoName = lastNoName.replace(
				"${filenameonly}", fileNameOnly);
		
		String tempName = null;

		if (resultDir.endsWith("/")) {
			tempName = resultDir + lastNoName;
		} else {
			tempName = resultDir + "/" + lastNoName;
		}
		
		FilenameGenerator fnm = null;
		if (ruleClass != null && ruleClass.trim().length() > 0) {
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					logV("use file name generator class : " + ruleClass);
				}
				// A generator class that cannot be loaded falls back to DefaultFileNameGenerator
				// instead of failing the transfer.
				fnm = (FilenameGenerator) ISMClassLoader
				.newInstance(ruleClass);
			} catch (Exception ie) {
				logE("use file name generator class : "
						+ DefaultFileNameGenerator.class.getName());
				fnm = new DefaultFileNameGenerator();
			}
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				logV("use file name generator class : "
						+ DefaultFileNameGenerator.class.getName());
			}
			fnm = new DefaultFileNameGenerator();
		}
		String tempFilename = fnm.generate(tempName);

		logN("data : " + target + "  rule : " + tempName
				+ ", result file : " + tempFilename);

		return tempFilename;
	}
	
	/**
	 * make result file to be uploaded to ftp.
	 * @return file name of result file in local file system.
	 */
	private String makeResultFile(String jobID, String content) throws Exception {
		// File.createTempFile needs a prefix of at least three characters, so a job id shorter
		// than that throws IllegalArgumentException here.
		File file = File.createTempFile(jobID, ".filesize");
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			fw.write(content);
			
			// if configed to use new line option.
			if (Common
					.getPropertyBoolean("common.file.resultfile.newline")) {
				fw.write(Utility.getLineSeparator());
			}
		} catch (Exception ie) {
			logE(ie.getMessage(), ie, false);
			throw new BatchAgentException(ErrorCode.BAT_COMMON, ie.getMessage(), ie);
		} finally {
			if (fw != null) {
				fw.close();
			}
			// The file is only marked for deletion at JVM exit, so it still exists when the caller
			// uploads it after this method returns.
			file.deleteOnExit();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 전송된 파일 처리(이동 또는 삭제)를 위해 보내고자 하는 파일의 이름을 계산
	 * 
	 * @param data
	 *            source file path
	 * @param target
	 *            move directory
	 * @param targetName
	 *            move file name
	 * @param ruleClass
	 *            file name generator class
	 * @return 처리하고자 하는 파일
	 */
	private String getSourceMoveFileName(String data, String target,
			String targetName, String ruleClass) {
		// An empty move directory means nothing is moved; callers log a warning and leave the file
		// in place.
		if (target == null || target.trim().length() == 0) {
			logW("move directoy is empty. skip.");
			return null;
		}

		String renameFile = null;

		// A blank move name defaults to the source file's own name, e.g. /in/a.txt with dir /arch
		// gives /arch/a.txt.
		if (targetName == null || targetName.trim().length() == 0) {
			String fileName = null;
			// path contains folder name.
			fileName = data;
			int index = data.lastIndexOf("/");
			if (index >= 0) {
				fileName = fileName.substring(index + 1);
			}
			targetName = fileName;
		}

		// Still blank when the source path ends in "/", leaving no file name to move.
		if (targetName == null || targetName.trim().length() == 0) {
			logW("move file name is empty. skip.");
			return null;
		}

		String name = null;
		String fileNameOnly = null;
		int index = data.lastIndexOf("/");
		if (index < 0) {
			name = data;
		} else {
			name = data.substring(index + 1);
		}

		// apply Rule
		index = name.lastIndexOf(".");
		if (index < 0) {
			fileNameOnly = name;
		} else {
			fileNameOnly = name.substring(0, index);
		}
		String lastNoName = null;
		// Example: name "${filenameonly}_done.txt" for /in/a.txt with dir /arch becomes
		// /arch/a_done.txt before the generator runs.
		lastNoName = targetName.replace("${filename}", name);
		lastNoName = lastNoName.replace("${filenameonly}",
				fileNameOnly);

		String tempName = null;

		if (target.endsWith("/")) {
			tempName = target + lastNoName;
		} else {
			tempName = target + "/" + lastNoName;
		}

		FilenameGenerator fnm = null;
		if (ruleClass != null && ruleClass.trim().length() > 0) {
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					logV("use file name generator class : " + ruleClass);
				}
				fnm = (FilenameGenerator) ISMClassLoader
						.newInstance(ruleClass);
			} catch (Exception ie) {
				logE(ie.getMessage(), ie, false);
				logE("use file name generator class : "
						+ DefaultFileNameGenerator.class.getName());
				fnm = new DefaultFileNameGenerator();
			}
		} else {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				logV("use file name generator class : "
						+ DefaultFileNameGenerator.class.getName());
			}
			fnm = new DefaultFileNameGenerator();
		}
		renameFile = fnm.generate(tempName);

		return renameFile;
	}
	
	private String[] getLocalFiles(String sourcePath) {
		File f = null;
		String filePath = null;
		String regName = null;
		if (sourcePath != null) {
			// check wild case
			int index = sourcePath.indexOf('/');
			if (index != -1) {
				filePath = sourcePath.substring(0, sourcePath.lastIndexOf('/'));
			} else {
				filePath = ".";
			}
			
			index = sourcePath.lastIndexOf('/');
			if (index != -1) {
				regName = sourcePath.substring(sourcePath.lastIndexOf('/') + 1);
			} else {
				regName = sourcePath;
			}
			
			regName = regName.replaceAll("\\*", "\\.*");
		}
		log("fname = " + regName);
		
		WildCardFilter filter = new WildCardFilter(pid, regName);
		f = new File(filePath);
		// listFiles returns null when the directory cannot be read, and then null is returned; an
		// empty array means nothing matched.
		File[] files = f.listFiles(filter);
		String[] sourceFiles = null;
		if (files != null) {
			sourceFiles = new String[files.length];
		}
		
		for (int i = 0; files != null && i < files.length; i++) {
			sourceFiles[i] = files[i].getPath();
		}
		
		return sourceFiles;
	}
	
	/**
	 * local put
	 * @param request BatchRequest
	 * @return FTPInfo
	 * @throws BatchAgentException
	 * @throws FTPException
	 */
	private FTPInfo sendFileDirectPut(BatchRequest request)
	throws BatchAgentException, FTPException {
		FTPInfo source = request.getSource();
		FTPInfo[] targets = request.getTargets();
		Service sourceService = source.getService();
		FileService fs = sourceService.getFileService();
		String filePath = source.getPath();
		// Source patterns and each target's path list are both comma-separated and matched by
		// position n, so every target path list needs at least as many entries as there are source
		// patterns.
		String[] sourceFiles = filePath.split(",");
		for (int n = 0; n < sourceFiles.length; n++) {
			String[] localFiles = getLocalFiles(sourceFiles[n]);
			// A pattern with no matching local files aborts the whole put, even after earlier
			// patterns were sent.
			if (localFiles == null || localFiles.length <= 0) {
				throw new BatchAgentException(
						ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
						rb.getString("file.source.notfound") + "["
								+ source.getPath() + "]");
			}
			log("send file to targets ... file count " + localFiles.length + " target count = " + targets.length);
			
			for (int i = 0; i < targets.length; i++) {			
				String[] targetFiles = targets[i].getPath().split(",");
				
				int protocol = targets[i].getApps()[0].getFileApplication()
						.getProtocol();
				Hashtable properties = getProperties(targets[i]);
				properties.put("file.protocol", new Integer(protocol));

				FileHandler handler2 = getFileHandler(
						protocol, properties);
				handler2.connect();

				try {
					Service service = targets[i].getService();
					FileService fileService = service.getFileService();
					
					log("source file " + source.getPath()
							+ " target file : " + targets[i].getPath());

					// When -t gave a target file name it drives the remote name; otherwise the
					// local file name is kept.
					boolean keepFileName = true;

					// if request contains target file name. target file name should be used to generate remote
					// file name.
					if (request.getTargetFilename() != null) {
						keepFileName = false;
					}
					
					for (int j = 0; j < localFiles.length; j++) {
						log("send file " + localFiles[j]
								+ " target file : " + targetFiles[n]);

						FileInfo targetFile = handler2.createRemoteFilename(
								keepFileName, targetFiles[n],
								fileService.getFilePath(), fileService.getFileName());
						
						FileInfo fi = handler2.put(
								localFiles[j], targetFile, fileService.getFilePermission(),
								fileService.isOverwrite(), fileService.isUseTempFileName());
						int responseCode = 0;
						
						// Any reply other than success after a put throws, with the reply code
						// itself used as the error code.
						if (!FTPReplyCode.isSuccess(responseCode = handler2.getReplyCode())) {
							throw new FTPException(
									responseCode,
									"failed to transfer files[" + handler2.getReplyString() + "]");
						}
						
						/**
						 * it is final size of sent file. this file size is used to make
						 * information for the next interface.
						 */
						log("file sent [" + localFiles[j]
								+ " to " + targetFiles[n]
								+ " size : " + fi._originalSize);
						// last sent file size
						source.setFileSize(fi._originalSize);
					}
				} catch (FTPException fe) {
					throw new BatchAgentException(fe.getErrorCode(), "failed to send file[" + targetFiles[n] + "]", fe);
				} catch (Exception e) {
					if (e instanceof FTPException) {
						throw new BatchAgentException(((FTPException) e).getErrorCode(), 
								"failed to send file[" + targetFiles[n] + "]", e);
					}
					throw new BatchAgentException(
							ErrorCode.FTP_PUT_ERROR, "failed to send file[" + targetFiles[n] + "]", e);
				} finally {
					handler2.disconnect();
				}
			}
			
			/**
			 * delete source file option.
			 */
			if (fs.getSentFileJob() == 2) {
				log("source file remove option is checked. remove source files. file count = " + localFiles.length);
				for (int j = 0; j < localFiles.length; j++) {
					log("source file remove option is checked. remove file " + localFiles[j]);
					File f2 = new File(localFiles[j]);
					f2.deleteOnExit();
				}
			} else if (fs.getSentFileJob() == 1) {
				// this is local file system.
				String moveDir = fs.getMovePath();
				String moveName = fs.getMoveName();
				
				for (int j = 0; j < localFiles.length; j++) {
					String targetName = getSourceMoveFileName(localFiles[j],
							moveDir, moveName, fs.getFileNameManagerClass());
				
					if (targetName == null) {
						logW("failed get rename file name. skip.");
					} else {
						File f2 = new File(localFiles[j]);
						// A failed local rename throws FTP_COMMON and stops any remaining
						// patterns.
						boolean success = f2.renameTo(new File(targetName));
				
						if (!success) {
							throw new BatchAgentException(
									ErrorCode.FTP_COMMON, 
									"failed rename ["
									+ source.getPath() + "]");
						}
					}
				}
			}
		}
		return source;
	}
	
	/**
	 * local get
	 * @param request BatchRequest
	 * @return FTPInfo
	 * @throws BatchAgentException
	 * @throws FTPException
	 */
	private FTPInfo sendFileDirectGet(BatchRequest request)
			throws BatchAgentException, FTPException {
		FTPInfo source = request.getSource();
		FTPInfo[] targets = request.getTargets();
		
		// Local get writes to one local path, so exactly one target is accepted.
		if (targets.length != 1) {
			logE("ftp direct get : target system count is not 1."
					+"[" + targets.length + "]", false);
			throw new BatchAgentException(ErrorCode.FTP_COMMON, "ftp direct get : target system count is not 1."
					+"[" + targets.length + "]");
		}
		
		int protocol = source.getApps()[0].getFileApplication()
				.getProtocol();
		
		Hashtable prop = getProperties(source);
		prop.put("file.protocol", new Integer(protocol));

		FileHandler handler = getFileHandler(
				protocol, prop);

		handler.setProperty("job.id", request.getBatchJobID());
		handler.connect();

		if (!handler.connected()) {
			FTPException[] ex = handler.getExceptions();

			if (ex != null && ex[0] != null) {
				throw ex[0];
			}
		}

		boolean hasFile = false;
		try {
			hasFile = handler.fileExists(source.getPath());
		} catch (IOException ie) {
			handler.disconnect();
			throw new BatchAgentException(
					ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
					rb.getString("file.source.notfound") + "["
							+ source.getPath() + "]");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("source file exists... ? " + hasFile);
		}
		
		if (!hasFile) {
			handler.disconnect();
			logE("source file does not exists : " + source.getPath());
			throw new BatchAgentException(
					ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
					rb.getString("file.source.notfound") + "["
							+ source.getPath() + "]");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("send file to targets ... " + targets.length);
		}

		try {
			String target = targets[0].getPath();
			Service service = targets[0].getService();
			FileService fileService = service.getFileService();
			
			log("source file " + source.getPath()
					+ " target file : " + target);

			/**
			 * if target file exists, overwrite.
			 */
			int overwriteOption = fileService.isOverwrite();

			// The file comes from the source server straight into the local target path, and
			// overwriteOption comes from the target's service.
			FileInfo fi = handler.directGet(source.getService()
					.getFileService().getFilePath(),
					source.getPath(), target, overwriteOption);
			
			int responseCode = handler.getReplyCode();
			String responseMessage = handler.getReplyString();
			
			// Reply classification follows the same rules as the remote-to-remote copy in
			// sendFileDirect.
			if (!FTPReplyCode.isSuccess(responseCode)) {
				log("reply from source ftp server : " + responseCode);
				if (responseCode != 550
						&& responseCode != 450) {
					if (responseMessage != null && 
							responseMessage.toLowerCase().indexOf("no such file") != -1) {
						// 파일이 없는 타입으로 에러를 던진다.
						logE("reply message from source ftp server contains  no such file ....");
						throw new FTPException(
								ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
								ErrorMessage.getMessage(
										ErrorCode.FTP_FILE_NOT_FOUND_ERROR, 
										"[" + handler.getCurrentHost() + "]" + source.getPath()));
					} else {
						// 파일이 없는 타입이 아니면 source파일에 대한 에러이다. 열 수 없는 에러를 던진다.
						throw new FTPException(
								ErrorCode.FTP_GET_FAIL,
								ErrorMessage.getMessage(ErrorCode.FTP_GET_FAIL, "[" + handler.getCurrentHost() + "]" + responseMessage));
					}
				} else {
					if (responseMessage != null && 
							responseMessage.toLowerCase().indexOf("no such file") != -1) {
						// 파일이 없는 타입으로 에러를 던진다.
						logE("reply message from source ftp server contains  no such file ....");
						throw new FTPException(
								ErrorCode.FTP_FILE_NOT_FOUND_ERROR,
								ErrorMessage.getMessage(
										ErrorCode.FTP_FILE_NOT_FOUND_ERROR, 
										"[" + handler.getCurrentHost() + "]" + source.getPath()));
					} else {
						// 에러이다. 열 수 없는 에러를 던진다.
						throw new FTPException(
								ErrorCode.FTP_GET_FAIL,
								ErrorMessage.getMessage(
										ErrorCode.FTP_GET_FAIL, 
										"[" + handler.getCurrentHost() + "]"
												+ source.getPath()) 
						+ "[" + responseCode + "][" + responseMessage + "]");
					}
				}
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				logN("reply from remote handler " + responseCode + " "
						+ responseMessage);
			}

			if (!FTPReplyCode.isSuccess(responseCode)) {
				throw new FTPException(
						ErrorCode.FTP_GET_ERROR,
						ErrorMessage.getMessage(
								ErrorCode.FTP_GET_ERROR,
								"[" + handler.getCurrentHost() + "]" + responseMessage));
			}

			// set file permission of the target file using chmod, except on Windows
			int permission = targets[0].getPermission();
			// chmod runs only for a positive permission and not on Windows; the int is passed as
			// its decimal text, e.g. 644, and an exec failure is only logged.
			if (permission > 0) {
				log("set file permission " + target
						+ "[" + permission + "]");

				String osName = System.getProperty("os.name");
				
				if (osName.indexOf("Window") == -1) {
					String chmod = "/usr/bin/chmod";
					
					if (osName.indexOf("Linux") != -1) {
						chmod = "/bin/chmod";
					} 
					
					try {
						Runtime.getRuntime().exec(new String[] { chmod, String.valueOf(permission), target });
					} catch (IOException ie) {
						logE("failed to change mode - execution failed : " + target, ie, false);
					}
				}
			}

			log("file get [" + source.getPath() + "] to ["
					+ target + "] size : " + fi._originalSize);

			// transferred size of the file retrieved from the source
			source.setFileSize(fi._transferredSize);

			/**
			 * delete source file option.
			 */
			int jobID = source.getService().getFileService()
					.getSentFileJob();
			Service sourceService = source.getService();
			FileService sourceFileService = sourceService.getFileService();
			// Removal here does not check the reply code, which is only logged; a failed move
			// throws with the handler's own error code.
			if (jobID == 2) {
				handler.remove(new String[] { source.getPath() });
				int replyCode = handler.getReplyCode();
				String reply = handler.getReplyString();
				logN("delete sent file reply from handler [" + replyCode + "] "
						+ reply);
			} else if (jobID == 1) {
				/**
				 * move sent file
				 */
				String moveDir = source.getService()
						.getFileService().getMovePath();
				String moveName = source.getService()
						.getFileService()
						.getMoveName();
				String targetName = getSourceMoveFileName(source
						.getPath(), moveDir, moveName, sourceFileService
						.getFileNameManagerClass());
				
				if (targetName == null) {
					logW("failed get rename file name. skip.");
				} else {
					try {
						logN("move file : " + source.getPath()
								+ " -> " + targetName);
						handler.move(source.getPath(),
								targetName);
					} catch (FTPException fe) {
						throw new BatchAgentException(
								fe.getErrorCode(), 
								"failed rename ["
								+ source.getPath() + "]", fe);
					}
				}
			}

		} catch (FTPException fe) {
			throw new BatchAgentException(fe.getErrorCode(), fe.getMessage());
		} catch (Exception e) {
			if (e instanceof FTPException) {
				throw new BatchAgentException(((FTPException) e).getErrorCode(), 
						rb.getString("file.send.fail") + "[" + source.getPath() + "]", e);
			}
			throw new BatchAgentException(
						ErrorCode.FTP_GET_ERROR, 
						rb.getString("file.send.fail") + "[" + source.getPath() + "]", e);
		} finally {
			// The source handler is closed on every path, success or failure.
			handler.disconnect();
		}
		return source;
	}

	/**
	 * retrieve process properties
	 * 
	 * @param info
	 * @return
	 */
	private Hashtable getProperties(FTPInfo info)
			throws BatchAgentException {
		// One entry set is built per server index n (host, port, user, decrypted password);
		// connection mode, size check, retry count and SFTP key values are shared keys, so the
		// last server's values win.
		Hashtable prop = new Hashtable();

		String privateKey = null;
		String passPhrase = null;
		
		boolean useActive = true;
		
		boolean doCheckFileSize = true;
		
		ApplicationInfo[] applInfos = info.getAppInfos();
		
		Application[] applications = info.getApps();
		
		Server[] servers = info.getServers();

		// applInfos decides the server count, and servers and applications are indexed by the same
		// n, so they need at least as many entries.
		if (applInfos == null || applInfos.length == 0) {
			throw new BatchAgentException(ErrorCode.FTP_NO_SERVER_INFO, 
					ErrorMessage.getMessage(ErrorCode.FTP_NO_SERVER_INFO));
		}

		// need to determine host count to get connection retry
		prop.put("file.host.count", new Integer(applInfos.length));
		
		String[] tempPasswords = new String[applInfos.length];
		
		for (int n = 0; n < applInfos.length; n++) {
			Server server = servers[n];
			Application application = applications[n];
			
			String ip = server.getIpAddress();

			int port = application.getPort();
			
			useActive = application.getFileApplication().isActive();
			
			doCheckFileSize = !application.getFileApplication().isIgnoreCheckSize();

			// A port of zero or less falls back to 21.
			if (port <= 0) {
				log("use default port:21");
				port = 21;
			}
			
			String userID = application.getAppUserID();
			if (userID == null) {
				throw new BatchAgentException(ErrorCode.FTP_COMMON, "user id cannot be null");
			}

			String userPassword = application.getAppUserPwd();
			tempPasswords[n] = userPassword;
			
			String decryptedPasswd = null; 
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					logV("encrypted password string : ****");
				}
				// Each stored password is decrypted before it is handed to the file handler; a
				// decrypt failure throws FTP_PWD_DECRYPT_FAIL.
				decryptedPasswd = SeedManager
				.applPassword("d", userPassword);
			} catch (Exception e) {
				throw new BatchAgentException(ErrorCode.FTP_PWD_DECRYPT_FAIL, 
						ErrorMessage.getMessage(ErrorCode.FTP_PWD_DECRYPT_FAIL), e);
			}

			// host info
			prop.put("file.host." + n, ip);
			prop.put("file.port." + n,
							new Integer(port));
			prop.put("file.user." + n, userID);
			prop.put("file.password." + n,
								decryptedPasswd);
			
			// file log information
			privateKey = application.getFileApplication().getPrivateKey();
			passPhrase = application.getFileApplication().getPassPhrase();
			
			// retry count used to reconnect for common location host
			int isfcnt = application.getFileApplication().getFtpRetryCount();
			prop.put("file.retryCount", new Integer(isfcnt));
		}

		/**
		 * for sftp
		 */
		if (privateKey != null && privateKey.trim().length() > 0) {
			prop.put("file.privatekey", privateKey);
			if (passPhrase != null && passPhrase.trim().length() > 0) {
				try {
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						logT("encrypted passphrase string : ****");
					}
					passPhrase = SeedManager.applPassword(
							"d", passPhrase);
				} catch (Exception e) {
					throw new BatchAgentException(ErrorCode.FTP_PWD_DECRYPT_FAIL, 
							ErrorMessage.getMessage(ErrorCode.FTP_PWD_DECRYPT_FAIL), e);
				}
				prop.put("file.passphrase", passPhrase);
			}
		}
		
		// connection type flag
		prop.put("file.conmode", new Boolean(useActive));
		
		// file size check flag
		prop.put("file.check", new Boolean(doCheckFileSize));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			logN("connection mode is active ? " + useActive);
		}
		
		// timeout information
		prop.put("file.timeout", new Integer(info.getTimeout()));

		// transfer mode : binary or ascii
		prop.put("file.mode", new Boolean(info.isBinary()));
		
		/**
		 * log connection info without decrypted passwords
		 */
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			int count = prop.size();
			int max = count - 1;
			StringBuffer buffer = new StringBuffer();
			String key = null;
			Object value = null;
			Iterator keys = prop.entrySet().iterator();
			buffer.append("{");
			for (int index = 0; index <= max; index++) {
				Map.Entry me = (Map.Entry) keys.next();
				key = (String) me.getKey();
				value = me.getValue();
				/**
				 * hide passwords in connection info log
				 */
				if (key.toString().indexOf("file.password.") == -1) {
					buffer.append(key + "=" + value);
					if (index < max)
						buffer.append(", ");
				}
			}
			for (int index = 0; index < tempPasswords.length; index++) {
				buffer.append("file.password." + index).append(
						"=").append(tempPasswords);
			}
			buffer.append("}");
			logV("FTP connection info [" + buffer.toString() + "]");
		}

		return prop;
	}
	
	/**
	 * Codes without a case, such as JOB_REQUEST_FAIL or RESULT_CHECK_FAIL, get the default text,
	 * which is the same as the text for PROCESS_CONTINUE.
	 */
	protected String getStatusString(int status) {
		switch (status) {
		case PROCESS_OK:
			return rb.getString("job.success");
			
		case PROCESS_CONTINUE:
			return rb.getString("job.continue");
			
		case PROCESS_FAIL:
			return rb.getString("job.fail");
			
		case COUNT_FAIL:
			return rb.getString("job.count.fail");

		case COLLECT_FAIL:
			return rb.getString("job.collect.fail");

		case UPDATE_FAIL:
			return rb.getString("job.update.fail");
			
		case PRE_FAIL:
			return rb.getString("job.pre.fail");
			
		case POST_FAIL:
			return rb.getString("job.post.fail");
			
		case RULE_FAIL:
			return rb.getString("job.rule.fail");
			
		case RESULT_CHECK_TIMEOUT:
			return rb.getString("job.timeout");

		default:
			return rb.getString("job.continue");
		}
	}
	
	public String getResultMessage() {
		return resultMessage;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * retrieve job result.
	 * @param request job request
	 * @return BatchRequest updated BatchRequest object
	 * @throws ISMException ISM Exception
	 */
	protected BatchRequest getResult(final BatchRequest request)
			throws ISMException {
		// Each poll also stores the server's error code in errorCode, which execute logs; the
		// response is returned so that execute continues with the server's view of the job.
		request.setMethod(3);

		BatchRequest br2 = send(request);

		errorCode = br2.getErrorCode();
		
		return br2;
	}
	
	/**
	 * summary job result.
	 * @param request BatchRequest
	 * @param resultMessage job result message
	 * @param startTime process start time
	 * @param endTime process end time
	 * @return job result string
	 */
	protected String getResultMessage(
			BatchRequest request,
			String resultMessage, long startTime, long endTime) {
		// Builds the summary box: a row of 80 stars, the id, rule and status rows, the message,
		// the elapsed time and the parameters, then the closing row.
		StringBuffer sb = new StringBuffer();
		long gap = endTime - startTime;

		String prefix = null;
		String message = null;
		
		String line = Utility.formatString("*",
				80, (short) 0, '*');
		
		sb.append("\n" + line).append("\n");

		if (request != null) {
			prefix = Utility.formatString("* " + rb.getString("batch.id"), 20,
					(short) 0);
			message = Utility.formatString(request.getBatchJobID(), 50, (short) 0);
			sb.append(prefix + message).append("\n");

			prefix = Utility.formatString("* " + rb.getString("rule.id"), 20,
					(short) 0);
			message = Utility.formatString(request.getRuleID(), 50, (short) 0);
			sb.append(prefix + message).append("\n");
			
			prefix = Utility.formatString("* " + rb.getString("process.result"), 20,
					(short) 0);
			message = Utility.formatString(getStatusString(request
					.getProcessStatus()), 30, (short) 0);
			sb.append(prefix + message).append("\n");
		} else {
			prefix = Utility.formatString("* " + rb.getString("process.result"), 20,
					(short) 0);
			message = Utility.formatString(getStatusString(PROCESS_FAIL), 30, (short) 0);
			sb.append(prefix + message).append("\n");
		}

		prefix = Utility.formatString("* " + rb.getString("job.message"), 20,
				(short) 0);

		// A null message falls back to the last execute message, then to the request's message,
		// then to "".
		if (resultMessage == null) {
			resultMessage = this.resultMessage;
			
			if (resultMessage == null) {
				resultMessage = request.getMessage();
				if (resultMessage == null) {
					resultMessage = "";
				}
			}
		}
		
		// The width is the message's byte length plus one, sized to the bytes of the message.
		message = Utility.formatString(resultMessage,
				resultMessage.getBytes().length + 1, (short) 0);
		sb.append(prefix + message).append("\n");

		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis(startTime);
		
		prefix = Utility.formatString("* " + rb.getString("job.time.start"), 20,
				(short) 0);

		String startTimeString = Utility.getFormattedDate(
				"HH:mm:ss.SS", calendar.getTime(),
				11);

		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(endTime);
		prefix = Utility.formatString("* " + rb.getString("job.time.end"), 20,
				(short) 0);

		String endTimeString = Utility.getFormattedDate(
				"HH:mm:ss.SS", calendar.getTime(),
				11);

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(2);
		// Example: a gap of 1234 ms prints as 1.23 in the default locale's number format, with at
		// most two fraction digits.
		String elapsedSec = formatter.format(((double) gap)
				/ ((double) 1000));

		prefix = Utility.formatString("* " + rb.getString("process.time"), 20,
				(short) 0);
		message = Utility.formatString(elapsedSec
				+ rb.getString("process.sec") + " (" + startTimeString + " ~ "
				+ endTimeString + ")", 60, (short) 0);
		
		sb.append(prefix + message).append("\n");

		String title = Utility.formatString("* " + rb.getString("job.parameter"), 20,
				(short) 0);
		// The parameter list starts on the title row; later lines are indented to the same column
		// by formatParameters.
		sb.append(title).append(formatParameters(20));
		
		sb.append(line).append("\n");

		return sb.toString();
	}

	/**
	 * Lists the parsed options except -conf and -p, in Hashtable order and not argument order;
	 * each key is padded to 7 columns and each value to 50.
	 */
	private String formatParameters(int start) {
		boolean isFirst = true;
		StringBuffer sb = new StringBuffer();
		String paramKey = null;
		String paramValue = null;
		
		Enumeration enu = _params.keys();
		boolean isCmd = false;
		while (enu.hasMoreElements()) {
			paramKey = (String) enu.nextElement();
			
			if (PREFIX_CONF.equals(paramKey) || PREFIX_PID.equals(paramKey)) {
				continue;
			}
			
			paramValue = (String) _params.get(paramKey);
			isCmd = true;

			paramKey = Utility.formatString(" " + paramKey, 7, (short) 0);
			paramValue = Utility.formatString(paramValue, 50, (short) 0);
			
			if (!isFirst) {
				sb.append(Utility.formatString("*", start, (short) 0, ' '));
			}
			
			if (isFirst) {
				isFirst = false;
			}
			
			sb.append(paramKey + paramValue).append("\n");
		}
		
		// With no listed options, a newline still ends the title row.
		if (!isCmd) {
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * set print message to console
	 * @param flag if true print job message to console
	 */
	public void setConsolePrint(boolean flag) {
		// parseRequest sets this flag to false when -nosysout is given, which overrides an earlier
		// call.
		this.consolePrint = flag;
	}
	
	/**
	 * instantiate file handler.
	 * @param protocol file transfer protocol.
	 * @param properties
	 * @return
	 * @throws BatchAgentException
	 */
	private FileHandler getFileHandler(int protocol, Hashtable properties) throws BatchAgentException {
		FileHandler handler = null;
		
		// Protocol 0 builds FTPHandler, 1 and 8 build SFTPFileHandler, 2 builds SCPFileHandler and
		// 3 builds FTPSHandler; any other value throws FTP_GET_ERROR.
		if (protocol == 0) {
			handler = new FTPHandler(properties);
		} else if (protocol == 1 || protocol == 8) {
			handler = new SFTPFileHandler(properties);
		} else if (protocol == 2) {
			handler = new SCPFileHandler(properties);
		} else if (protocol == 3) {
			handler = new FTPSHandler(properties);
		} else {
			throw new BatchAgentException(ErrorCode.FTP_GET_ERROR,
						"Source FTP protocol[" + protocol + "]" + 
						". Direct transfer is not implemented");
		}
		// init runs here, so callers only need to set properties and connect.
		handler.init();
		
		return handler;
	}
}
