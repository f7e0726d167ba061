/*
 * Runs one batch job from the command line: it parses dash options, loads configuration through
 * Common, opens a TCP connection to one of the configured host and port pairs, and trades
 * length-framed serialized BatchRequest messages with the server. The steps must run in order:
 * parseRequest (which calls loadProperties) fills the network fields and _request; connect opens
 * _socket/_in/_out; createID and processJob each send _request and copy the reply back into it;
 * getResult is polled until the status stops being PROCESS_CONTINUE. When the server marks a job
 * as direct, processJob moves the files itself over FTP (or from local disk with -l) and reports
 * the outcome back. display then formats the final state into _printMessage, which execute prints
 * and returns through the web-console entry point.
 */
package com.galtetia.agent.batch;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FTPHandler;
import com.galtetia.common.file.FTPReplyCode;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.system.ApplicationInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Instance fields carry one run's state from parsing to display, while _args and printUsage are
 * static and so are shared by every instance in the JVM.
 */
public class BatchAgentBak {
	// parameter name prefix
	public static final String PREFIX_DASH = "-";
	/**
	 * Each key is matched exactly against a whole argument token by parseArguments, and its value
	 * is the comma-joined list of the tokens that follow it up to the next dash token.
	 */
	public static final String PREFIX_CONF = "-conf";
	public static final String PREFIX_RULEID = "-i";
	public static final String PREFIX_BATCHID = "-j";
	public static final String PREFIX_SOURCEFILE = "-f";
	public static final String PREFIX_TARGETFILE = "-t";
	/**
	 * The -s value is stored on the request as its SQL parameters, in the local variable named
	 * filename inside parseRequest.
	 */
	public static final String PREFIX_QUERY = "-s";	// SQL parameter
	/**
	 * -b is stored as the request's pre value and -a as its post value.
	 */
	public static final String PREFIX_PRE = "-b";
	public static final String PREFIX_POST = "-a";
	/**
	 * The -c value goes through Utility.getBooleanValue; when -c is absent, isResultCheck keeps
	 * its default of true.
	 */
	public static final String PREFIX_CHECKOPTION = "-c";
	/**
	 * The -p value prefixes every logger line and is passed to WildCardFilter when local files are
	 * listed.
	 */
	public static final String PREFIX_PID = "-p";
	/**
	 * -v and -l are presence flags: any tokens after them are collected by parseArguments but
	 * never read.
	 */
	public static final String PREFIX_VERBOSE = "-v";
	public static final String PREFIX_LOCAL = "-l";

	// process status
	public static final int PROCESS_OK = 0;
	/**
	 * PROCESS_CONTINUE in a server reply makes execute sleep and poll again; PROCESS_OK and
	 * PROCESS_FAIL end the poll loop.
	 */
	public static final int PROCESS_CONTINUE = 1;
	public static final int PROCESS_FAIL = 9;

	/**
	 * parseRequest returns these codes, and execute turns each validation code into an
	 * IllegalArgumentException with a localized message, so the process ends with PROCESS_FAIL
	 * rather than the code itself.
	 */
	public static final int PROPERTY_READ_ERROR = 90;
	public static final int INVALID_PROPERTIES = 91;
	public static final int INVALID_OPTIONS = 92;
	public static final int JOB_REQUEST_FAIL = 93;
	public static final int INVALID_SOURCEFILE = 94;
	public static final int INVALID_TARGETFILE = 95;
	public static final int INVALID_CONF = 96;
	public static final int INVALID_RULE = 97;
	/**
	 * Put on the request when every poll attempt still answered PROCESS_CONTINUE.
	 */
	public static final int RESULT_CHECK_TIMEOUT = 98;
	public static final int RESULT_CHECK_FAIL = 99;

	public static final int INVALID_SOURCEPATH = 100;
	public static final int INVALID_TARGETPATH = 101;

	// job stage status
	public static final int COUNT_FAIL = 10;
	public static final int COLLECT_FAIL = 11;
	public static final int UPDATE_FAIL = 12;
	public static final int PRE_FAIL = 13;
	public static final int POST_FAIL = 14;
	public static final int RULE_FAIL = 15;

	// network
	private String[] _hostArray;
	/**
	 * Hosts and ports come from comma-separated properties, and connect tries every host with
	 * every port, e.g. "hostA,hostB" with "7001,7002" gives four attempts.
	 */
	private int[] _portArray;
	private int _port;
	/**
	 * Seconds, multiplied by 1000 in connect2 for the socket read timeout; loadProperties defaults
	 * it to 600.
	 */
	private int _timeout;

	// job
	private String _agentHost;
	/**
	 * Poll count and the seconds between polls, defaulting to 100 and 3, so the wait for a result
	 * is bounded at roughly 300 seconds plus round trips.
	 */
	private int _retryCount;
	private int _retryInterval;

	// request
	private BatchRequest _request;

	// session objects
	private Socket _socket;
	/**
	 * Replaced by every successful connect2 and released only through disconnect closing _socket.
	 */
	private DataInputStream  _in;
	private DataOutputStream _out;

	// internal use
	private String _printMessage = null;

	// option
	private boolean isResultCheck = true; // default result check

	/**
	 * Set from -p; when null, log lines get no prefix.
	 */
	private String pid = null;

	/**
	 * When true, display also shows the job id, the rule id and a message for a successful job.
	 */
	private boolean verbose = false;
	
	/**
	 * Static so that main can see it after execute: it is set when the config file or rule id is
	 * missing, and main then prints help after the summary.
	 */
	private static boolean printUsage = false;

	/**
	 * Holds the arguments of the last parseArguments call; formatParameters reads it again when
	 * the summary is built.
	 */
	private static Hashtable _args;
	
	/**
	 * With -l, files are taken from the local disk by sendFileDirect2 instead of being fetched
	 * from the source FTP server.
	 */
	private boolean isLocal = false;
	
	/**
	 * Record which host and port pair connect2 last reached, so that connectToBackup can resume
	 * the search right after it.
	 */
	private int _currentHostIndex;
	private int _currentPortIndex;
	
	/**
	 * Loaded once per class load and used for all user-facing text.
	 */
	static ResourceBundle rb;
	
	static {
		// The bundle follows the JVM's user.language: only "ko" selects the Korean bundle, and
		// every other language gets the English one.
		String language = System.getProperty("user.language");

	    Locale loc = null;

	    if (language.equalsIgnoreCase("ko")) loc = Locale.KOREAN;
	    else if (language.equalsIgnoreCase("en")) loc = Locale.ENGLISH;
	    else loc = Locale.ENGLISH;	// default locale

		if (loc == Locale.KOREAN) {
			rb = ResourceBundle.getBundle(Messages_ko.class.getName(), loc);
		} else {
			rb = ResourceBundle.getBundle(Messages.class.getName(), Locale.ENGLISH);
		}
	}

	/**
	 * Prints usage to stdout, with each option description taken from the bundle picked in the
	 * static block.
	 */
	public static void help() {
		System.out.println("Usage : batch.sh -conf <config filename> -i <InterfaceID> [-s <SQL> -f <Source File> -t <Target File> -a <Pre Parameters> -b <Post Parameters> -j <JobID> -c <yes|no>]");
		System.out.println("Option:");
		System.out.println("    -conf <config filename> : " + rb.getString("job.param.conf"));
		System.out.println("    -i <rule id> : " + rb.getString("job.param.id"));
		System.out.println("    -s <query parameter> : " + rb.getString("job.param.sql"));
		System.out.println("    -f <Source File> : " + rb.getString("job.param.source"));
		System.out.println("    -t <Target File> : " + rb.getString("job.param.target"));
		System.out.println("    -a <Post Parameters> : " + rb.getString("job.param.post"));
		System.out.println("    -b <Pre Parameters> : " + rb.getString("job.param.pre"));
		System.out.println("    -j <JobID> : " + rb.getString("job.param.jobid"));
		System.out.println("    -c <yes|no> : " + rb.getString("job.param.check"));
		System.out.println();
	}

	/**
	 * Runs the job and returns the formatted summary instead of the exit code; when args are
	 * empty, execute returns before setting any message, so whatever _printMessage held is
	 * returned, null on a fresh instance.
	 */
	public String excuteWithWebConsole(String[] args) {
		execute(args);

		return _printMessage;
	}

	/**
	 * Drives the whole run and returns a process status or PROCESS_FAIL; connection, protocol and
	 * validation errors are all caught here, and the socket is closed in finally on every path,
	 * including the early return when result checking is off.
	 */
	public int execute(String[] args) {
		int returnCode = -1;
		String message = "no message";
		// Set before parseRequest loads any configuration, so Common sees it during init.
		System.setProperty("cache.local", "true");
		// With no arguments it prints help and fails without reading configuration or opening a
		// connection.
		if (args == null || args.length == 0) {
			help();
			return PROCESS_FAIL;
		}

		long startTime = 0;
		long endTime = 0;

		try {

			boolean isForward = false;

			startTime = System.currentTimeMillis();

			// parseRequest returns 0 on success; each invalid code is thrown as an
			// IllegalArgumentException, and the catch below turns it into PROCESS_FAIL with the
			// localized text as the message.
			if ((returnCode = parseRequest(args)) == INVALID_PROPERTIES) {
				throw new IllegalArgumentException(rb.getString("argument.invalid"));
			} else if (returnCode == INVALID_OPTIONS) {
				throw new IllegalArgumentException(rb.getString("argument.invalid"));
			} else if (returnCode == INVALID_RULE) {
				throw new IllegalArgumentException(rb.getString("job.param.ruleid.invalid"));
			} else if (returnCode == INVALID_CONF) {
				throw new IllegalArgumentException(rb.getString("job.param.conf.invalid"));
			} else if (returnCode == INVALID_SOURCEFILE) {
				throw new IllegalArgumentException(rb.getString("job.param.source.invalid"));
			} else if (returnCode == INVALID_TARGETFILE) {
				throw new IllegalArgumentException(rb.getString("job.param.target.invalid"));
			} else if (returnCode == INVALID_TARGETPATH) {
				throw new IllegalArgumentException(rb.getString("job.param.targetpath.invalid"));
			} else if (returnCode == INVALID_SOURCEPATH) {
				throw new IllegalArgumentException(rb.getString("job.param.sourcepath.invalid"));
			}

			log("Batch Agent " + rb.getString("job.start"), true);

			// connect
			connect();

			// create batch job id
			String processId = _request.getBatchJobID();
			// Logs the -j value before the server may replace it.
			log("user assigned job id[" + processId + "]", true);

			// The server is asked for an id only when -j was not given; with a user id, returnCode
			// is still 0 from parseRequest, so the job is submitted directly.
			if (processId == null || processId.length() == 0) {
				returnCode = createID();
			}

			// server returned forward response
			if (returnCode == 17) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("server returns forward response");
				connectToBackup();
				returnCode = createID();
			}

			log("server assigned job id[" + _request.getBatchJobID() + "]", true);
			log("return code of create id operation  [" + returnCode + "]", true);

			// The job is submitted only after id creation succeeded, or when a user id left
			// returnCode at 0.
			if (returnCode == PROCESS_OK) {
				// send batch request
				returnCode = processJob(isForward);
				log("return code of process job operation  [" + returnCode + "]", true);

				// Without result checking, the summary is only a send-success line with the job
				// id, and display is skipped.
				if (!isResultCheck) {
					_printMessage = rb.getString("send.success") + "[" + _request.getBatchJobID() + "]";
					return returnCode;
				}
			}

			// PROCESS_CONTINUE from processJob also starts polling, because the job is still
			// running on the server.
			if (returnCode == PROCESS_OK || returnCode == PROCESS_CONTINUE) {
				// Direct jobs are not polled, since processJob has already done the transfer and
				// copied the final status into _request.
				if (!_request.isDirect()) {
					// wait, get result
					long time = _retryInterval * 1000;
					// The loop stops at the first status other than PROCESS_CONTINUE; an
					// interrupted sleep is ignored and polling goes on.
					for (int inx = 0; inx < _retryCount; inx++) {
						returnCode = getResult();
						log("return code of get result operation  [" + returnCode + "]", true);
						if (returnCode == PROCESS_CONTINUE) {
							try {
								Thread.sleep(time);
							} catch (InterruptedException ie) {
							}
						} else {
							break;
						}
					}

					// When the retries run out, returnCode stays PROCESS_CONTINUE, but the request
					// shows RESULT_CHECK_TIMEOUT in the summary.
					if (returnCode == PROCESS_CONTINUE) {
						_request.setProcessStatus(RESULT_CHECK_TIMEOUT);
					}

					message = "finished";
				}
			} else {
				// Id creation or submission failed, so the server's message explains why.
				message = _request.getMessage();
				log("return message from job manager  [" + message + "]", true);
			}

			// After polling, _request is the server's last reply, so any status other than
			// PROCESS_OK replaces the generic "finished" with the server's message.
			if (_request.getProcessStatus() != PROCESS_OK) {
				message = _request.getMessage();
			}
			
		} catch (Exception e) {
			// Every exception, parse errors included, ends as PROCESS_FAIL; toString is used when
			// the exception carries no message.
			DefaultLogger.logE(e, "failed to request batch job");

			message = e.getMessage();
			if (message == null)
				message = e.toString();
			returnCode = PROCESS_FAIL;
			_request.setProcessStatus(PROCESS_FAIL);
		} finally {
			// Runs before display, so the summary is produced after the socket has been closed.
			disconnect();
		}

		endTime = System.currentTimeMillis();

		// display fills _printMessage, which is printed and logged with a leading newline.
		display(_request, message, startTime, endTime);

		System.out.println(_printMessage);
		
		log("\n" + _printMessage, true);

		return returnCode;
	}

	/**
	 * Validates the options and fills a new _request; it returns 0 or one of the INVALID_* codes
	 * and calls loadProperties as a side effect, so a config file has been loaded before the rule
	 * id and paths are checked.
	 */
	private int parseRequest(String[] args) throws ISMException {
		int returnCode = 0;
		Hashtable batchargs = parseArguments(args);

		String conffilename = (String)batchargs.get(BatchAgentBak.PREFIX_CONF);
		String ruleID = (String)batchargs.get(BatchAgentBak.PREFIX_RULEID);
		// Despite its name, this holds the -s SQL parameter string.
		String filename = (String)batchargs.get(BatchAgentBak.PREFIX_QUERY);
		String sourcefile = (String)batchargs.get(BatchAgentBak.PREFIX_SOURCEFILE);
		String targetfile = (String)batchargs.get(BatchAgentBak.PREFIX_TARGETFILE);
		String pre = (String)batchargs.get(BatchAgentBak.PREFIX_PRE);

		String post = (String)batchargs.get(BatchAgentBak.PREFIX_POST);
		String jobid = (String)batchargs.get(BatchAgentBak.PREFIX_BATCHID);

		// result check option
		if (batchargs.get(BatchAgentBak.PREFIX_CHECKOPTION) != null) {
			// Only an explicit -c can turn result checking off.
			isResultCheck = (Utility.getBooleanValue((String)batchargs.get(BatchAgentBak.PREFIX_CHECKOPTION)));
		}

		// process id
		pid = (String)batchargs.get(BatchAgentBak.PREFIX_PID);
		
		// A flag's presence is enough, since parseArguments stores an empty string when nothing
		// follows it.
		if (batchargs.get(BatchAgentBak.PREFIX_VERBOSE) != null) {
			verbose = true;
		}
		
		if (batchargs.get(BatchAgentBak.PREFIX_LOCAL) != null) {
			isLocal = true;
		}

		// Created before any validation, so that execute's catch block always has a request whose
		// status it can set.
		_request = new BatchRequest();

		// Without -conf, the ism.conf system property is used; when both are missing, the run
		// stops with INVALID_CONF and the usage text.
		if (conffilename == null) {
			conffilename = System.getProperty("ism.conf");
			if (conffilename == null || conffilename.length() == 0) {
				System.err.println("no config filename");
				printUsage = true;
				return INVALID_CONF;
			}
		}
		// Written back so that loadProperties, which reads only this property, uses the chosen
		// file.
		System.setProperty("ism.conf", conffilename);

		// Must run before the path checks below, because they read batch.file.path.parent from
		// Common.
		loadProperties();

		// A missing or all-blank rule id stops the run and asks main to print usage.
		if (ruleID == null || ruleID.trim().length() <= 0) {
			log("no RuleID", true);
			printUsage = true;
			return INVALID_RULE;
		}

		// An all-blank source name is treated as absent instead of as an error.
		if (sourcefile != null && sourcefile.trim().length() <= 0) {
			log("source file name should contain at least one more letter other than blank ", true);
			log("ignore input source file name", true);
			sourcefile = null;
		}

		String dir = Utility.getDirectoryNameOnly(sourcefile);

		// "../" is rejected only when batch.file.path.parent is present and false; when the
		// property is missing, parent references pass. For example, "-f ../in/a.txt" with the
		// property false returns INVALID_SOURCEPATH.
		if (dir.indexOf("../") != -1) {
			String parent = Common.getProperty("batch.file.path.parent");
			if (parent != null) {
				boolean value = Common.getPropertyBoolean("batch.file.path.parent");

				if (!value) {
					log("source file directory can not contain parent directory indicator ", true);
					// Path errors leave printUsage false, so main does not print the usage text
					// for them.
					printUsage = false;
					return INVALID_SOURCEPATH;
				}
			}
		}

		if (targetfile != null && targetfile.trim().length() <= 0) {
			log("target file name should contain at least one more letter other than blank ", true);
			log("ignore input target file name", true);
			targetfile = null;
		}

		dir = Utility.getDirectoryNameOnly(targetfile);

		if (dir.indexOf("../") != -1) {
			String parent = Common.getProperty("batch.file.path.parent");
			if (parent != null) {
				boolean value = Common.getPropertyBoolean("batch.file.path.parent");

				if (!value) {
					log("target file directory can not contain parent directory indicator ", true);
					printUsage = false;
					return INVALID_TARGETPATH;
				}
			}
		}

		// The request is filled only after every check has passed, so a failed validation leaves
		// only a blank request.
		_request.setBatchJobID(jobid);
		_request.setRuleID(ruleID);
		_request.setSQLParameters(filename);
		_request.setSourceFilename(sourcefile);
		_request.setTargetFilename(targetfile);
		_request.setPre(pre);
		_request.setPost(post);

		log(rb.getString("param.list"), true);
		
		// Each raw token is logged with its index, ahead of any connection attempt.
		for (int inx = 0; inx < args.length; inx++) {
			log("args[" + inx + "] - '" + args[inx] + "'", true);
		}

		return returnCode;
	}

	// parsing arguments.
	public static Hashtable parseArguments(String[] args) {
		// Every token starting with "-" becomes a key, and the non-dash tokens after it are joined
		// with commas. For example, ["-i","R1","-f","a","b","-v"] gives {-i=R1, -f=a,b, -v=""}.
		// Tokens before the first dash are dropped, a repeated key keeps its last value, and a
		// value that itself begins with "-" becomes a new key.
		_args = new Hashtable();

		int inx;

		for (inx = 0; inx < args.length; inx++ ) {
			if (args[inx] != null && args[inx].startsWith(BatchAgentBak.PREFIX_DASH)) {
				String key = args[inx];
				StringBuffer buffer = new StringBuffer();

				int cnt = 0;
				// inx is advanced inside this loop, so the consumed value tokens are skipped by
				// the outer loop.
				while (inx + 1 < args.length && args[inx + 1] != null && !args[inx + 1].startsWith(BatchAgentBak.PREFIX_DASH)) {
					if (cnt != 0)
						buffer.append(",");

					buffer.append(args[inx + 1]);
					cnt++;
					inx++;
				}
				_args.put(key, buffer.toString());
			}
		}

		return _args;
	}

	/**
	 * Returns the part of the trimmed name before its last '/', e.g. "/opt/ism/conf/ism.xml" gives
	 * "/opt/ism/conf"; a name without '/' comes back unchanged, and a null or blank name is
	 * returned as given.
	 */
	private String getPath(String filename) {
		if (filename == null || filename.trim().length() <= 0) {
			return filename;
		}

		String name = Utility.trimPath(filename);

		if (name.lastIndexOf('/') != -1) {
			return name.substring(0, name.lastIndexOf('/'));
		}

		return name;
	}

	/**
	 * Uses ism.dat, kept beside the config file, as a cache of Common's tables: the cache is read
	 * only when it exists and is newer than the config file; otherwise Common.init parses the
	 * config and the cache is rewritten afterwards. It then reads the host, port, timeout and
	 * polling settings that connect and execute use.
	 */
	private void loadProperties() throws ISMException {
		long startTime = System.currentTimeMillis();
		boolean hasFile = false;

		// Set by parseRequest before this call, so it is the chosen config file.
		String filename = System.getProperty("ism.conf");
		String path = getPath(filename);
		File file = new File(path + "/ism.dat");

		File config = new File (filename);

		// A newer modification time on the config file makes the cache stale, so the next run
		// reparses it.
		if (file.exists() && file.lastModified() > config.lastModified()) {
			try {
				FileInputStream fin = new FileInputStream(file);

				// The whole file is read with one read call into a buffer sized by the file
				// length.
				byte[] data = new byte[(int)file.length()];
				fin.read(data);
				fin.close();

				// The cache holds a Hashtable with four keys, envkeys, dbs, env and properties,
				// which are the same keys written out below.
				Hashtable object = (Hashtable)Utility.getObject(data);

				Common._envKeys = (String[])object.get("envkeys");
				Common._dbs = (Hashtable)object.get("dbs");
				Common._env = (Hashtable)object.get("env");
				Common._properties = (Hashtable)object.get("properties");

				// The cache path configures the logger from the cached properties, with defaults
				// of level 2, a 10m size and 10 backups.
				String clzName = Common.getProperty("common.log.class", ConsoleLogger.class.getName());
	        	int level = Common.getPropertyInt("common.log.level", 2);
	        	String target = Common.getProperty("common.log.file", "$ISM_LOG/ism.log");
	        	String size = Common.getProperty("common.log.size", "10m");
	        	int count = Common.getPropertyInt("common.log.backup", 10);

	        	DefaultLogger.createLogger(clzName);
	        	DefaultLogger.setLevel(level);
	        	DefaultLogger.setTarget(target, size, count);

			} catch (Exception e) {
				// An unreadable cache falls back to a full Common.init; hasFile stays false, so
				// the cache is not rewritten in this run.
				System.out.println("failed to load data from backup file [" + e.getMessage() + "]");
				Common.init();
			}
		} else {
			// hasFile means the cache must be written after the properties are read, not that a
			// cache exists.
			hasFile = true;
			Common.init();
		}
        
		String target = Common.getProperty("common.log.file");
		target = Common.replaceEnv(target);
		        
		if (target.endsWith("/") || target.endsWith("\\")) {
			target = target.substring(0, target.length() - 1);
		}

		// Splitting is literal, with no trimming, so a space after a comma stays in the host name.
		_hostArray = split(Common.getProperty("batch.agent.host"), ",");
		try {
			// A port that isn't a number stops the parse with a printed stack trace, and the
			// remaining port slots keep the value 0.
			String[] ports = split(Common.getProperty("batch.agent.port"), ",");
			_portArray = new int[ports.length];
			
			for ( int inx = 0; ports != null && inx < ports.length; inx++) {
				_portArray[inx] = Integer.parseInt(ports[inx]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// network //
		_timeout = Common.getPropertyInt("batch.agent.timeout", 10 * 60);		
		_agentHost = Common.getProperty("batch.agent.interface.system");
		// With the default 3 seconds and 100 tries, execute waits about 300 seconds for a result.
		_retryInterval = Common.getPropertyInt("batch.agent.resultcheck.interval", 3);
		_retryCount = Common.getPropertyInt("batch.agent.resultcheck.count", 100);


		long endTime = System.currentTimeMillis();

		// save properties
		if (hasFile) {
			// Serializes the same four Common tables under the keys the read path expects, so the
			// next run can use the cache while the config file stays unchanged.
			Hashtable hash = new Hashtable();
			hash.put("envkeys", Common._envKeys);
			hash.put("dbs", Common._dbs);
			hash.put("env", Common._env);
			hash.put("properties", Common._properties);

			try {
				FileOutputStream fout = new FileOutputStream(file);
				fout.write(Utility.getBytes(hash));
				fout.close();
				
				// On systems other than Windows, the cache is limited to owner read and write with
				// chmod 600, using /bin on Linux and /usr/bin elsewhere; the command is started
				// but not waited for.
				String os = System.getProperty("os.name");

				if(os.indexOf("Window") != -1) {
					// not used
				} else {
					String command = "/usr/bin/chmod 600 " + file.getAbsolutePath();
					if (os.indexOf("Linux") != -1) command = "/bin/chmod 600 " + file.getAbsolutePath();

					try {
						Runtime.getRuntime().exec(command);
					} catch (IOException e) {
						DefaultLogger.logE(e, "failed to change mode - execution failed ");
					}
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to save environment variables");
			}
		}

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        	DefaultLogger.logN("load properties elapsed time[" + (endTime - startTime) + "]ms");
        }

	}
	/**
	 * Splits on a literal delimiter, not a regular expression, and keeps empty fields: "a,,b"
	 * gives ["a","","b"] and "a," gives ["a",""]. The loop ends only when q is -1, so the trailing
	 * segment is always added.
	 */
	private String[] split(String src, String delimeter) {
		int p = 0;
		int q = src.indexOf(delimeter);
		int len = delimeter.length();
		Vector v = new Vector();

		while (q >= 0) {
			v.add(src.substring(p, q));
			p = q + len;
			q = src.indexOf(delimeter, p);
		}

		if (q < src.length())
			v.add(src.substring(p));

		return (String[])v.toArray(new String[0]);
	}

	///////////////////////////////////////////////
	// socket
	///////////////////////////////////////////////
	public void connect() throws ConnectException {
		// Hosts form the outer loop and ports the inner loop; the first pair that connects stops
		// both, each failure is logged and skipped, and ConnectException is thrown when no pair
		// works.
		boolean isConnect = false;
		for (int inx = 0; inx < _hostArray.length; inx++) {
			for(int ix = 0; ix < _portArray.length; ix++) {
				try {
					isConnect = connect2(inx, ix);
				
				} catch (Exception e) {
					logE(rb.getString("connect.fail") + "[" + _hostArray[inx] + ":" + _portArray[ix] + "]",e, true);
					continue;
				}

				// Reached only when connect2 returned without throwing.
				break;
			}

			if(isConnect) break;
		}

		if (!isConnect)
			throw new ConnectException(rb.getString("connect.fail.all"));
	}

	/**
	 * Opens the socket, sets the read timeout, wraps the streams and records both endpoints on
	 * _request, so later messages carry them. It then saves the indices for connectToBackup and
	 * returns true; it never returns false.
	 */
	private boolean connect2(int inx, int ix) throws UnknownHostException, IOException, SocketException {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("connect to " + _hostArray[inx] + ":" + _portArray[ix]);

		// connect to server
		_socket = new Socket(_hostArray[inx], _portArray[ix]);
		// With the default 600, a read blocks for at most 600000 ms before an IOException is
		// thrown.
		_socket.setSoTimeout(_timeout * 1000);

		// set stream
		_out = new DataOutputStream(_socket.getOutputStream());
		_in = new DataInputStream(_socket.getInputStream());

		// set local and remote information
		_request.setRemoteIP(_socket.getInetAddress().getHostAddress());
		// These endpoint fields are serialized into every following request.
		_request.setRemotePort(_socket.getPort());
		_request.setLocalIP(_socket.getLocalAddress().getHostAddress());
		_request.setLocalPort(_socket.getLocalPort());
		
		// Saved only on success, so the indices always point at a pair that did connect.
		_currentHostIndex = inx;
		_currentPortIndex = ix;
		
		return true;
	}
	/**
	 * Continues the host and port search after the pair currently in use: the current host is
	 * tried from the next port, and later hosts from port 0. For example, hosts [A,B], ports
	 * [p1,p2] and a connection on A:p2 lead to trying B:p1 and then B:p2.
	 */
	public void connectToBackup() throws ConnectException {
		boolean isConnect = false;
		for (int inx = _currentHostIndex; inx < _hostArray.length; inx++) {
			// _currentPortIndex + 1 skips the pair that returned the forward status.
			for(int ix = _currentPortIndex + 1; ix < _portArray.length; ix++) {
				try {
					isConnect = connect2(inx, ix);
				
				} catch (Exception e) {
					logE(rb.getString("connect.fail") + "[" + _hostArray[inx] + ":" + _portArray[ix] + "]",e, true);
					continue;
				}

				break;
			}

			if(isConnect) break;

			// -1 makes the next host's inner loop start at port 0.
			_currentPortIndex = -1;
		}

		if (!isConnect)
			throw new ConnectException(rb.getString("connect.fail.all"));
	}
	

	/**
	 * Closing the socket also releases _in and _out; exceptions from close are ignored.
	 */
	public void disconnect() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends _request with method 1 and copies the agent id, status, job id and any non-null
	 * message from the reply into _request; the reply's status is returned.
	 */
	public int createID() throws IOException {
		// send and receive id create
		_request.setMethod(1);
		// makeBatchMessage serializes _request as it is now, so the method must be set first.
		send(makeBatchMessage(_request));
		BatchRequest request = receive();

		_request.setBatchAgentID(request.getBatchAgentID());

		// A null message in the reply keeps any message already on _request.
		if (request.getMessage() != null)
			_request.setMessage(request.getMessage());
		_request.setProcessStatus(request.getProcessStatus());
		_request.setBatchJobID(request.getBatchJobID());

		return request.getProcessStatus();
	}

	/**
	 * Sends _request with method 2 and copies the job id, its creation date, error code, message
	 * and status from the reply. A PROCESS_FAIL reply returns at once. A direct reply triggers the
	 * file transfer, and its outcome goes back to the server in the same reply object with method
	 * 7; no answer to that message is read.
	 */
	public int processJob(boolean isForward) throws IOException {

		// Reuses the socket opened by connect or connectToBackup, so it must follow createID or a
		// user-supplied job id.
		_request.setMethod(2);
		send(makeBatchMessage(_request));
		BatchRequest request = receive();

		_request.setBatchJobID(request.getBatchJobID());
		_request.setBatchJobIDCreateDate(request.getBatchJobIDCreateDate());
		_request.setErrorCode(request.getErrorCode());
		_request.setMessage(request.getMessage());
		_request.setProcessStatus(request.getProcessStatus());

		// send file direct
		// check file
		if (request.getProcessStatus() == PROCESS_FAIL) {
			_request.setErrorCode(request.getErrorCode());
			_request.setMessage(request.getMessage());
			_request.setProcessStatus(request.getProcessStatus());
			return request.getProcessStatus();
		} else {
			// Direct means this agent moves the files itself, over FTP or locally with -l.
			if (request.isDirect()) {
				// execute file direct
				try {
					FTPInfo source = sendFileDirect(request);
					request.setSource(source);
					log("source file size after transfer : " + source.getFileSize(), true);
					// Error code 0 tells the server that the transfer succeeded.
					request.setErrorCode(0);
				} catch (Exception e) {
					logE("failed to transfer file... [" + e.getMessage() + "]", e, true);
					// The message is the root cause's text when the cause differs from e, prefixed
					// with e's own text for an ISMException. For example, "send fail" caused by
					// "timeout" gives "send failtimeout", with no separator.
					Throwable cause = Utility.findCause(e);
					String message = "";
					if (cause != null && !cause.equals(e)) {
						if(cause.getMessage() != null) {
							message = cause.getMessage();
						}
					}
					
					if (e instanceof ISMException) {
						message = e.getMessage() + message;
					}
					
					// 12 is also the value of UPDATE_FAIL, so getStatus shows the update-fail text
					// for a failed transfer.
					request.setErrorCode(12);
					request.setMessage(message);
					request.setProcessStatus(12);
					_request.setMessage(message);
				}
				// The reply object, now carrying the transfer outcome, is sent back as the report.
				request.setMethod(7);
				send(makeBatchMessage(request));
				
				// Marking _request as direct makes execute skip polling, and its status follows
				// the reply as changed above.
				_request.setDirect(true);
				_request.setProcessStatus(request.getProcessStatus());
			}
		}

		return request.getProcessStatus();
	}

	/**
	 * Connects to the source FTP server, checks that the source path exists, lists the files
	 * matching the service name pattern, and then, for each target in turn, opens an FTP
	 * connection and relays every listed file from source to target with retrieveRemote, checking
	 * the reply codes on both sides. Any failure is thrown as a BatchAgentException carrying an
	 * ErrorCode. The returned source holds the size of the last file transferred.
	 */
	private FTPInfo sendFileDirect(BatchRequest request) throws BatchAgentException, FTPException {

		// With -l, the source files are read from the local disk instead of the source FTP server.
		if (isLocal) {
			String message = "local mode. check file from local server";
			log(message, false);
			return sendFileDirect2(request);
		}
		
		// connect to source ftp server
		FTPInfo source = request.getSource();
		Service destinationService = source.getService();
		FileService srcService = destinationService.getFileService();

		FTPInfo[] targets = request.getTargets();

		FileHandler file = new FTPHandler();
		file.init(getProperties(source));
		file.connect();

		FTPException[] exceptions = null;

		// When the connection failed, the first recorded FTPException is thrown; if none was
		// recorded, execution goes on with a handler that is not connected.
		if (!file.connected() && (exceptions = file.getExceptions()) != null && exceptions[0] != null) {
			throw exceptions[0];
		}

		boolean pass = false;
		try {
			// An IOException during the existence check is reported the same way as a missing
			// file.
			pass = file.fileExists(source.getPath());
		} catch (IOException e) {
			throw new BatchAgentException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, rb.getString("file.source.notfound") + "[" + source.getPath() + "]");
		}
		
		log("source file exists..." + pass, true);

		if (!pass) {
			throw new BatchAgentException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, rb.getString("file.source.notfound") + "[" + source.getPath() + "]");
		}

		String rootpath = source.getService().getFileService().getFilePath();
		String fname = source.getService().getFileService().getFileName();
		// A non-blank fname on the source replaces the service's file name pattern for the
		// listing.
		if (source.getFname() != null && source.getFname().trim().length() > 0) {
			fname = source.getFname(); // overrided file name
		}

		FileInfo[] sourcefiles = file.count(rootpath, fname);

		// The reply code of the listing decides success; batch.file.count.ignoreerror changes only
		// the message, not the outcome.
		int returnCode = file.getReplyCode();
		if (!FTPReplyCode.isSuccess(returnCode)) {
			if (Common.getPropertyBoolean("batch.file.count.ignoreerror")) {
				throw new BatchAgentException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, "failed to check file exists. but ignore count error is true. use local mode. reply code from source = [" + returnCode + "]");
			} else {
				throw new BatchAgentException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, rb.getString("file.source.notfound") + "[" + source.getPath() + "]");
			}
		}

		// An empty or null listing goes to the not-found branch at the end.
		if (sourcefiles != null && sourcefiles.length > 0) {
			
			log("send file to targets ... file count = " + sourcefiles.length + " target count = " + targets.length, true);

			// connect to remote host
			for (int inx = 0; inx < targets.length; inx++) {

				// connect to target ftp server
				FileHandler remote = new FTPHandler();
				remote.init(getProperties(targets[inx]));
				remote.connect();

				FTPException[] rException = null;

				if (!remote.connected() && (rException = remote.getExceptions()) != null && rException[0] != null) {
					throw rException[0];
				}
				// send file one by one
				String path = "";
				boolean multiple = false;
				if (targets[inx].getPath() != null && targets[inx].getPath().trim().length() > 0) {
					if (targets[inx].getPath().indexOf("*") != -1) {
						multiple = true;
						path = targets[inx].getPath();
						path = path.substring(0, path.lastIndexOf("/"));
					}
				}
				
				try {
					for (int fileIndex = 0; sourcefiles != null && fileIndex < sourcefiles.length; fileIndex++) {

						Service targetService = targets[inx].getService();
						FileService targetFileService = targetService.getFileService();

						// The target's fname and path are rewritten for each file, so after the
						// loop they name the last file sent.
						if (multiple == true) {
							targets[inx].setFname(sourcefiles[fileIndex]._name);
							// Avoids a doubled separator when the directory already ends in '/'.
							if (path != null && path.endsWith("/")) {
								targets[inx].setPath(path + sourcefiles[fileIndex]._name);
							} else {
								targets[inx].setPath(path + "/" + sourcefiles[fileIndex]._name);
							}
						}
						
						log("source file " + sourcefiles[fileIndex].getFullname() + " target file : " + targets[inx].getPath(), true);

						// The target service's overwrite option is passed straight to
						// retrieveRemote.
						int overwriteOption = targetFileService.isOverwrite();

						// send file each sourcefiles
						FileInfo sIfo = file.retrieveRemote(sourcefiles[fileIndex]._name, remote, targets[inx].getPath(), overwriteOption);
						// The source reply is checked before the target reply, so a failed fetch
						// is reported as a get failure even when the put side would also fail.
						returnCode = file.getReplyCode();
						String resultMessage = file.getReplyString();

						if (!FTPReplyCode.isSuccess(returnCode)) {
							// For codes other than 550 and 450, a reply containing "no such file"
							// becomes not-found, and any other reply becomes a get failure with
							// the reply text; for 550 and 450, the same text test applies, and
							// otherwise the get failure carries both the code and the text.
							log("reply from source ftp server : " + returnCode, true);

							// error
							if (returnCode != 550 && returnCode != 450) {
								if (resultMessage != null
										&& resultMessage.toLowerCase().indexOf("no such file") != -1) {
									log("reply message from source ftp server contains  no such file ....", true);
									throw new FTPException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, "[" + file.getCurrentHost() + "]" + source.getPath()));
								}
								
								throw new FTPException(ErrorCode.FTP_GET_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_GET_FAIL, "[" + file.getCurrentHost() + "]" + resultMessage));
							}

							if (resultMessage != null
									&& resultMessage.toLowerCase().indexOf("no such file") != -1) {
								
								log("reply message from source ftp server contains  no such file ....", true);
								
								throw new FTPException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, "[" + file.getCurrentHost() + "]" + source.getPath()));
							}
							

							throw new FTPException(ErrorCode.FTP_GET_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_GET_FAIL, "[" + file.getCurrentHost() + "]" + source.getPath()) + "[" + returnCode + "][" + resultMessage + "]");
						}

						// The target handler's own reply decides whether the put succeeded.
						returnCode = remote.getReplyCode();

						resultMessage = remote.getReplyString();

						if (!FTPReplyCode.isSuccess(returnCode)) {
							throw new FTPException(ErrorCode.FTP_PUT_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_PUT_ERROR, "[" + remote.getCurrentHost() + "]" + resultMessage));
						} else {
							log("reply from remote handler " + returnCode + " " + resultMessage, true);
						}

						log("set file permission " + targets[inx].getPath(), true);

						log("file sent [" + sourcefiles[fileIndex] + " to " + targets[inx].getPath()
								+ " size : " + sIfo._originalSize, true);

						// Overwritten for each file, so after the loops it holds the transferred
						// size of the last file.
						source.setFileSize(sIfo._transferredSize);
					}
				} catch (FTPException e) {
					// Keeps the FTP error code; any other exception becomes FTP_PUT_ERROR with the
					// target path in the message.
					throw new BatchAgentException(e.getErrorCode(), e.getMessage());
				} catch (Exception e) {
					if (e instanceof FTPException) {
						throw new BatchAgentException(((FTPException)e).getErrorCode(), rb.getString("file.send.fail") + "[" + targets[inx].getPath() + "]", e);
					} else {
						throw new BatchAgentException(ErrorCode.FTP_PUT_ERROR, rb.getString("file.send.fail") + "[" + targets[inx].getPath() + "]", e);
					}
				} finally {
					// Each target connection is closed whether its transfers succeeded or not.
					if (remote.connected()) {
						remote.disconnect();
					}
				}
			}

			if (srcService.getSentFileJob() == 2) {
				log("source file remove option is checked. remove source files. file count = " + sourcefiles.length, true);
				for (int inx = 0; inx < sourcefiles.length; inx++) {
					log("source file remove option is checked. remove file " + sourcefiles[inx].getFullname(), true);

					String path = source.getService().getFileService().getFilePath();
					if (path != null && path.trim().length() != 0) {
						path = Utility.trimPath(path);
					}
				}
			}

		} else {
			// A listing that matched nothing is reported as a missing source file.
			throw new BatchAgentException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, rb.getString("file.source.notfound") + "[" + source.getPath() + "]");
		}

		// The source connection is closed here only when the method reaches its normal end.
		if (file.connected())
			file.disconnect();

		return source;
	}

	/**
	 * Local mode: the source path is a comma-separated list of local patterns, and each target
	 * path is a comma-separated list that lines up with it by index. The i-th pattern's files go
	 * to the i-th entry of every target. For example, source "/d/a*.txt,/d/b.txt" and target
	 * "/r/x,/r/y" send the a*.txt matches to /r/x and b.txt to /r/y. Each target connection is
	 * opened and closed per pattern.
	 */
	private FTPInfo sendFileDirect2(BatchRequest request) throws BatchAgentException, FTPException {
		FTPInfo source = request.getSource();
		FTPInfo[] targets = request.getTargets();

		Service srcservice = source.getService();
		FileService srcService = srcservice.getFileService();

		String sourcePath = source.getPath();
		// String.split takes a regular expression, but "," has no special meaning in one.
		String[] sourceFiles = sourcePath.split(",");

		for (int fileIndex = 0; fileIndex < sourceFiles.length; fileIndex++) {
			String[] files = getLocalFiles(sourceFiles[fileIndex]);
			
			// A pattern that matches nothing, or a directory that can't be listed, fails the whole
			// request.
			if(files == null || files.length <= 0) {
				throw new BatchAgentException(ErrorCode.FTP_FILE_NOT_FOUND_ERROR, rb.getString("file.source.notfound") + "[" + source.getPath() + "]");
			}

			log("send file to targets ... file count " + files.length + " target count = " + targets.length, true);

			// connect to remote host
			for (int inx = 0; inx < targets.length; inx++) {

				// connect to target ftp server
				FTPInfo target = targets[inx];
				String targetPath = target.getPath();
				// Must have at least as many entries as the source list, because it is indexed by
				// fileIndex.
				String[] targetPathes = targetPath.split(",");

				FileHandler remote = new FTPHandler();
				remote.init(getProperties(target));
				remote.connect();

				// send file one by one
				try {
					Service targetService = target.getService();
					FileService targetFileService = targetService.getFileService();

					log("source file " + source.getPath() + " target file : " + targets[inx].getPath(), true);

					// make remote file
					boolean autorename = true;
					// Automatic renaming is used only when the user did not name a target file
					// with -t.
					if (_request.getTargetFilename() != null) {
						autorename = false;
					}
					
					for (int ix = 0; ix < files.length; ix++) {

						log("send file " + files[ix] + " target file : " + targetPathes[fileIndex], true);

						// The remote name is built from the target path entry together with the
						// target service's path and file name.
						FileInfo targetFile = remote.createRemoteFilename(autorename, targetPathes[fileIndex], targetFileService.getFilePath(), targetFileService.getFileName());
						// send file each sourcefiles
						FileInfo sIfo = remote.put(files[ix], targetFile,
								targetFileService.getFilePermission(), targetFileService.isOverwrite(), false);

						// A non-success reply becomes an FTPException carrying the reply code
						// itself as its error code.
						int returnCode = remote.getReplyCode();

						if (!FTPReplyCode.isSuccess(returnCode)) {
							throw new FTPException(returnCode, "failed to transfer files[" + remote.getReplyString() + "]");
						} else {
							log("file sent [" + files[ix] + " to " + targetPathes[fileIndex]
									+ " size : " + sIfo._originalSize, true);
						}

						// Records the original size, not the transferred size that the FTP path
						// records.
						source.setFileSize(sIfo._originalSize);
					}
				} catch (FTPException e) {
					throw new BatchAgentException(e.getErrorCode(), "failed to send file[" + targetPathes[fileIndex] + "]", e);
				} catch (Exception e) {
					if (e instanceof FTPException) {
						throw new BatchAgentException(((FTPException)e).getErrorCode(), "failed to send file[" + targetPathes[fileIndex] + "]", e);
					} else {
						throw new BatchAgentException(ErrorCode.FTP_PUT_ERROR, "failed to send file[" + targetPathes[fileIndex] + "]", e);
					}
				} finally {
					if (remote.connected()) {
						remote.disconnect();
					}
				}
			}

			// A sent-file job value of 2 marks each local source file for deletion when the JVM
			// exits; main's System.exit is a normal exit, so the files are removed then.
			if (srcService.getSentFileJob() == 2) {
				log("source file remove option is checked. remove source files. file count = " + files.length, true);
				for (int inx = 0; inx < files.length; inx++) {
					log("source file remove option is checked. remove file " + files[inx], true);

					// delete original file
					File file = new File(files[inx]);
					file.deleteOnExit();
				}
			}
		}

		return source;
	}

	/**
	 * Lists the local files matching a path pattern and returns their paths, or null when the
	 * directory can't be listed.
	 */
	private String[] getLocalFiles(String path) {
		String dir = null;
		String name = null;

		if (path != null) {
			String fname;
			// The pattern is split at its last '/'; without one, the current directory is
			// searched. "*" is then turned into ".*" for WildCardFilter, e.g. "/data/in/a*.txt"
			// gives the directory "/data/in" and the pattern "a.*.txt".
			if (path.indexOf('/') != -1) {
				dir = path.substring(0, path.lastIndexOf('/'));
				fname = path.substring(path.lastIndexOf('/') + 1);
			} else {
				dir = ".";
				fname = path;
			}
			// convert wildcard to regular expression
			name = fname.replaceAll("\\*", "\\.*");
		}

		log("fname = " + name, true);

		// The pid is passed along with the pattern and may be null when -p is absent.
		WildCardFilter filefilter = new WildCardFilter(pid, name);

		File root = new File(dir);

		File[] list = root.listFiles(filefilter);
		String[] buf = null;
		// buf stays null when listFiles fails, and sendFileDirect2 treats that as file not found.
		if (list != null) buf = new String[list.length];

		for (int inz = 0; list != null && inz < list.length; inz++) {
			buf[inz] = list[inz].getPath();
		}
		
		return buf;
	}
	/**
	 * Builds the property table that FTPHandler.init reads: file.host.count, indexed
	 * file.host/port/user/password entries for each server, then the connection mode, timeout and
	 * transfer mode. The apps and servers arrays must line up with infos by index, and the active
	 * flag comes from the last application read.
	 */
	private Hashtable getProperties(FTPInfo target) throws BatchAgentException {
		Hashtable prop = new Hashtable();
		Service targetService = target.getService();
		FileService targetFileService = targetService.getFileService();
		boolean isactive = true;	// default value true

		// Only infos is checked for emptiness, yet servers and apps are indexed with its length.
		ApplicationInfo[] infos = target.getAppInfos();
		Application[] apps = target.getApps();
		Server[] servers = target.getServers();

		if (infos == null || infos.length == 0)
			throw new BatchAgentException(ErrorCode.FTP_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.FTP_NO_SERVER_INFO));

		prop.put("file.host.count", new Integer(infos.length));

		String[] buffs = new String[infos.length];
		
		// Each index i gives one set of keys, e.g. two servers give file.host.0 and file.host.1.
		for (int inx = 0; inx < infos.length; inx++) {
			Server server = servers[inx];
			Application application = apps[inx];

			String host = (server).getIpAddress();
			int port = (application).getPort();
			isactive = (application).getFileApplication().isActive();

			// A port of zero or below falls back to 21, the standard FTP control port.
			if (port <= 0) {
				log("use default port:21", true);
				port = 21;
			}
			// user id and password
			String userid = application.getAppUserID();
			if (userid == null)
				throw new BatchAgentException(ErrorCode.FTP_COMMON, "user id cannot be null");

			String password = application.getAppUserPwd();

			// buffs keeps each password as stored, before the SeedManager call, for the
			// connection-info log line.
			buffs[inx] = password;

			// seed decoding
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					log("encrypted password string :******", true);
				// The stored value is passed through SeedManager.applPassword with mode "d"; any
				// exception becomes FTP_PWD_DECRYPT_FAIL.
				password = SeedManager.applPassword("d", password);

			} catch (Exception e) {
				throw new BatchAgentException(ErrorCode.FTP_PWD_DECRYPT_FAIL, ErrorMessage.getMessage(ErrorCode.FTP_PWD_DECRYPT_FAIL), e);
			}

			prop.put("file.host." + inx, host);
			prop.put("file.port." + inx, new Integer(port));
			prop.put("file.user." + inx, userid);
			prop.put("file.password." + inx, password);
		}

		// The last application read decides active or passive mode for all hosts.
		prop.put("file.conmode", new Boolean(isactive));
		log("connection mode is active ? " + isactive, true);
		prop.put("file.timeout", new Integer(target.getTimeout()));
		prop.put("file.mode", new Boolean(target.isBinary()));

		// The entry count is taken after every key has been added, so the loop below visits each
		// entry once.
		int maxkey = prop.size() - 1;

		StringBuffer buffer = new StringBuffer();
		Iterator it = prop.entrySet().iterator();
		buffer.append("{");

		for (int inx = 0; inx <= maxkey; inx++) {
			Map.Entry entry = (Map.Entry)it.next();
			Object key = entry.getKey();
			Object value = entry.getValue();

			// Password keys are left out of this pass; a second loop appends a file.password entry
			// for each host.
			if (key.toString().indexOf("file.password.") == -1) {
				buffer.append((key == this ? "(this Map)" : key) + "=" + (value == this ? "(this Map)" : value));

				if (inx < maxkey)
					buffer.append(", ");
			}
		}
		// password
		for (int inx = 0; inx < buffs.length; inx++) {
			buffer.append("file.password." + inx).append("=").append(buffs);
		}

		buffer.append("}");

		log("FTP connection info [" + buffer.toString() + "]", true);

		return prop;
	}

	/**
	 * Sends _request with method 3, then replaces _request with the reply, so later polls and
	 * display use the server's latest view of the job.
	 */
	public int getResult() throws IOException {
		// send and receive job result
		_request.setMethod(3);
		send(makeBatchMessage(_request));
		BatchRequest request = receive();

		int status = request.getProcessStatus();
		int errorCode = request.getErrorCode();

		// A failed job prints "<jobid> <status>.<errorCode>" to stdout, e.g. "J1 9.12".
		if (status == PROCESS_FAIL) {
			System.out.println(request.getBatchJobID() + " " + status + "." + errorCode);
		}

		// A single poll replaces the whole _request, so any local field the reply lacks, such as a
		// user -t name, is no longer visible.
		_request = request;

		return request.getProcessStatus();
	}

	///////////////////////////////////////////////
	// helper method
	///////////////////////////////////////////////
	private void log(String message) {
		log(message, false);
	}
	/**
	 * Despite the name, isError true sends the message only to DefaultLogger, while false also
	 * prints it to stdout.
	 */
	private void log(String message, boolean isError) {
		if (!isError)
			System.out.println(message);
		// The pid prefix is added after the console print, so only logger lines carry it.
		if (pid != null)
			message = "[" + pid + "]" + message;

		DefaultLogger.log(message);
	}
	/**
	 * The message and stack trace reach stderr only when isError is false; the logger always
	 * receives them.
	 */
	private void logE(String message, Throwable t, boolean isError) {
		if (!isError) {
			System.err.println(message);
			t.printStackTrace();
		}

		// Same pid prefixing as log, applied only to the logger copy.
		if (pid != null)
			message = "[" + pid + "]" + message;
		DefaultLogger.logE(t, message);
	}

	/**
	 * Frames a request as a 320-byte header, then the serialized request, then "ZZ". The header
	 * holds an 8-byte length at 0, the yyyyMMdd date at 8, the agent host at 24, "S" at 64, a
	 * 16-character timestamp at 115 and "S" at 131; every other header byte stays zero.
	 */
	private byte[] makeBatchMessage(BatchRequest request) {
		long start = System.currentTimeMillis();
		byte[] data = Utility.getBytes(request);

		byte[] method = "S".getBytes();
		byte[] logtp = "S".getBytes();
		// Formatted with a length of 16, which matches the 16-byte timestamp slot that ends where
		// the byte at 131 begins.
		byte[] logtm = Utility.getFormattedDate("yyyyMMddHHmmssSS", new Date(), 16).getBytes();
		byte[] logga = _agentHost.getBytes();
		byte[] termnl = Utility.getFormattedDate("yyyyMMdd", new Date()).getBytes();
		byte[] end = "ZZ".getBytes();

		// For example, a 500-byte serialized request gives an 822-byte block.
		byte[] block = new byte[320 + data.length + end.length];

		// 0-7 length
		System.arraycopy(method, 0, block, 131, method.length);
		// Copies method.length bytes, which equals logtp's length because both are "S".
		System.arraycopy(logtp, 0, block, 64, method.length);
		System.arraycopy(logtm, 0, block, 115, logtm.length);
		System.arraycopy(logga, 0, block, 24, logga.length);
		System.arraycopy(termnl, 0, block, 8, termnl.length);

		// The payload starts right after the fixed 320-byte header.
		System.arraycopy(data, 0, block, 320, data.length);

		// add end tag
		System.arraycopy(end, 0, block, 320 + data.length, end.length);

		// The length excludes its own 8 bytes, so the 822-byte example carries 814.
		byte[] len = Utility.createLengthAsByte(block.length - 8, 8);

		System.arraycopy(len, 0, block, 0, len.length);

		log("[" + request.getRuleID() + "][" + request.getBatchJobID() + "][" + request.getMethod() + "] send  message. message length=[" + block.length + "][request length =" + data.length + "]", true);
		long end2 = System.currentTimeMillis();

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        	DefaultLogger.logN("batch request generation " + (end2 - start));
		}


		return block;
	}

	/**
	 * Writes the whole frame and flushes it; an IOException is logged and rethrown to the caller's
	 * handler.
	 */
	public void send(byte[] data) throws IOException {
		try {
			_out.write(data);
			_out.flush();
		} catch (IOException e) {			
			DefaultLogger.logE(e, "failed to send request");
			throw e;
		}
	}

	/**
	 * Reads an 8-byte decimal length, a body of that length minus 10 bytes, and a 2-byte end
	 * marker, then deserializes the body as a BatchRequest. For example, a length of "00000110"
	 * reads a 100-byte body.
	 */
	private BatchRequest receive() throws IOException {
		byte[] data = new byte[8];
		byte[] end = new byte[2];

		// read length
		int byteLen = _in.read(data);
		// A single read that returns fewer than 8 bytes is treated as failure, not retried.
		if (byteLen < data.length)
			throw new IOException("fail to read length.");

		// A length that isn't decimal text throws NumberFormatException.
		int len = getLength(data);

		// create data to read
		data = new byte[len - data.length - end.length];

		// read data
		int total = 0;
		// Reads repeat until the body is full, since one read can return only part of it.
		int left = data.length;
		// End of stream before the body is complete throws an IOException instead of looping
		// forever.
		while (true) {
			// Each pass allocates a buffer the size of the bytes still missing.
			byte[] buffer = new byte[left];
			byteLen = _in.read(buffer);

			if (byteLen < 0)
				throw new IOException("fail to read data.");

			System.arraycopy(buffer, 0, data, total, byteLen);

			total += byteLen;
			left = data.length - total;

			if (total == data.length)
				break;

		}

		// read end string
		byteLen = _in.read(end);
		// The 2-byte end marker must arrive whole; its content is not checked.
		if (byteLen < end.length)
			throw new IOException("fail to read END string.");

		// deserialize request
		Object object = Utility.getObject(data);

		return (BatchRequest)object;
	}

	/**
	 * The 8 length bytes are parsed as decimal text, so padding must be digits and not spaces.
	 */
	private int getLength(byte[] length) {
		return Integer.parseInt(new String(length));
	}

	/**
	 * Builds the boxed summary into _printMessage: rows between 80-star lines, with the job and
	 * rule id shown only when verbose, the result always, the message always on failure, then the
	 * elapsed seconds with start and end times and the parsed parameters.
	 */
	private void display(BatchRequest request, String message, long startTime, long endTime) {
		StringBuffer buffer = new StringBuffer();

		long delta = endTime - startTime;
		String label = null;
		String value = null;
		String start = null;
		String end = null;

		// The fourth argument is the fill character, which makes the delimiter a full row of
		// stars.
		String delimiter = Utility.formatString("*", 80, (short) 0, '*');

		buffer.append(delimiter).append("\n");

		if (request != null) {
			label = Utility.formatString("* " + rb.getString("batch.id"), 20, (short) 0);
			value = Utility.formatString(request.getBatchJobID(), 50, (short) 0);
			// Job and rule id rows are formatted in every case but appended only in verbose mode.
			if(verbose) buffer.append(label + value).append("\n");

			label = Utility.formatString("* " + rb.getString("rule.id"), 20, (short) 0);
			value = Utility.formatString(request.getRuleID(), 50, (short) 0);
			if(verbose) buffer.append(label + value).append("\n");

			label = Utility.formatString("* " + rb.getString("process.result"), 20, (short) 0);
			value = Utility.formatString(getStatus(request.getProcessStatus()), 30, (short) 0);
			buffer.append(label + value).append("\n");

		}

		label = Utility.formatString("* " + rb.getString("job.message"), 20, (short) 0);

		// A null message is shown as empty.
		if (message == null) message = "";

		// Width is the byte length plus one, so a message with multibyte characters such as Korean
		// text is not cut short.
		value = Utility.formatString(message, message.getBytes().length + 1, (short) 0);

		int code = request.getProcessStatus();
		// A successful status hides the message unless verbose is on; every other status shows it.
		if (code == 0) {
			if(verbose) buffer.append(label + value).append("\n");
		} else {
			buffer.append(label + value).append("\n");
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);

		String title = Utility.formatString("* " + rb.getString("job.time.start"), 20, (short) 0);
		start = Utility.getFormattedDate("HH:mm:ss.SS", cal.getTime(), 11);

		cal = Calendar.getInstance();
		cal.setTimeInMillis(endTime);

		title = Utility.formatString("* " + rb.getString("job.time.end"), 20, (short) 0);
		end = Utility.getFormattedDate("HH:mm:ss.SS", cal.getTime(), 11);

		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(2);

		// Elapsed milliseconds become seconds with at most two decimals, e.g. 1234 ms gives
		// "1.23".
		String timetxt = formatter.format(delta / 1000.0);

		label = Utility.formatString("* " + rb.getString("process.time"), 20, (short) 0);

		value = Utility.formatString(timetxt + rb.getString("process.sec") + " (" + start + " ~ " + end + ")", 60, (short) 0);

		buffer.append(label + value).append("\n");

		label = Utility.formatString("* " + rb.getString("job.parameter"), 20, (short) 0);
		// formatParameters continues the label's row, so its first entry sits beside the label.
		buffer.append(label).append(formatParameters(20));

		buffer.append(delimiter).append("\n");
		// Overwrites the send-success text from execute, because display runs only when result
		// checking is on.
		_printMessage = buffer.toString();
	}

	/**
	 * Writes one line per stored argument key, with the first on the label's row and later ones
	 * indented by space columns of padding; the order follows Hashtable enumeration and is not
	 * fixed.
	 */
	private String formatParameters(int space) {
		StringBuffer buffer = new StringBuffer();

		boolean firstLine = true;
		int count = 0;

		// _args is static, so the parameters shown are those of the last parseArguments call in
		// this JVM.
		for (Enumeration enm = _args.keys();enm.hasMoreElements();) {
			String key = (String)enm.nextElement();

			// ignore config file name and process id
			if ("-conf".equals(key) || "-p".equals(key)) {
				// The config file and process id are left out of the summary.
				continue;
			}

			String value = (String)_args.get(key);

			String name = Utility.formatString(" " + key, 7, (short) 0);
			String val = Utility.formatString(value, 50, (short) 0);
			// Padding aligns later lines under the first parameter.
			if (!firstLine) {
				buffer.append(Utility.formatString("*", space, (short) 0, ' '));
			}

			if (firstLine) {
				firstLine = false;
			}
			buffer.append(name).append(val).append("\n");
			count++;
		}

		// With nothing to show, a newline still ends the label row.
		if (count == 0)
			buffer.append("\n");

		return buffer.toString();
	}

	/**
	 * Maps a status to localized text; codes not listed, such as the parse codes 90–101, fall
	 * through to the "continue" text.
	 */
	private String getStatus(int status) {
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
		}

		// Any status not matched above, e.g. 95, is shown with the "continue" text.
		return rb.getString("job.continue");
	}

	/**
	 * Runs one job and exits the JVM with execute's return value as the process exit code.
	 */
	public static void main(String[] args) {
		BatchAgentBak agent = new BatchAgentBak();

		// The exit code is the raw status, e.g. 0 for success, 1 for a poll timeout and 9 for
		// failure.
		int code = agent.execute(args);
		
		// Usage is printed after the summary, and only when the config file or rule id was
		// missing.
		if (printUsage) help();

		System.exit(code);
	}

	/**
	 * Returns the summary built by the last display call, or the send-success line when result
	 * checking was off.
	 */
	public String getPrintMessage() {
		return _printMessage;
	}
}
