/*
 * Runs one shell command on a remote host over either SSH or telnet and returns its output, exit
 * code and any failure in a TelnetResultInfo. execute picks the path from the task type: the SSH
 * path logs in with JSch, trying each host in turn, and reads an exec channel until it closes; the
 * telnet path connects with Commons Net, drives the login dialogue with send and talk, detects the
 * shell, runs the command, then echoes the exit status and parses it out of the reply. The
 * instance also serves as JSch's logger, and getShellName may rewrite the exit-status command held
 * on the instance, so it must run before that command is sent.
 */
package com.galtetia.common.handler;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.SSHUserInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * Implements JSch's Logger so loginSSH can register the handler itself as the library-wide log
 * sink.
 */
public class TelnetHandler implements Logger {
    
    /**
     * Job id prefixed to the SSH exec log lines.
     */
    String jobId;
    String ruleId;
    
    /**
     * Timeout in seconds used by both paths whenever the task gives zero or less; multiplied by
     * 1000 where a millisecond value is needed.
     */
    private static int defaultTimeout = 180; //second
    /**
     * Sent after the telnet command to read its exit status; getShellName replaces it with "echo
     * $status" for a C shell, and the new value stays on this instance for later calls.
     */
    private String echo_command = "echo $?";// command for checking exit code
    private String echo_shell = "echo $SHELL"; // command for getting opened shell name
    
    public TelnetHandler(String jobId, String ruleId) {
        super();
        this.jobId = jobId;
        this.ruleId = ruleId;
    }

	/**
	 * Returns a connected JSch session for the first host in host that accepts the login, or
	 * throws ISMException with the last per-host failure as cause. port and timeout (milliseconds)
	 * are shared by all hosts. An empty host array skips the loop and returns null, which
	 * executeSSH treats as a failed attempt.
	 */
	private Session loginSSH(String host[], int port, String id[], String password[], String pkeyFile, String passphrase, final int timeout) throws ISMException
	{
		Session session = null;
		Exception ex = null;
		
		try {
			// try each host until one accepts the connection
			for (int i = 0; i < host.length; i++) {
				
				// Checked inside the loop, so the resulting ISMException reaches the generic catch
				// below and is rewrapped with its own message.
				if (id == null || id.length == 0) {
					throw new ISMException(ErrorCode.TELNET_CONNECT_ERROR, "user id info is null.");
				}
				
				String sshId = null;
				String sshPwd = null;
				
				//user id
				if (id.length == host.length) {
					// Ids pair with hosts by index only when both arrays are the same length; any
					// other length uses the first id for every host, e.g. 3 hosts with 2 ids all
					// log in as id[0].
					sshId = id[i];
				} else {
					sshId = id[0];
				}
				
				//check user name
				if (sshId == null || sshId.length() == 0) {
					throw new ISMException(ErrorCode.TELNET_CONNECT_ERROR, "ssh user id is null.");
				}
					
				//pwd
				if (password == null || password.length == 0) {
					// No password list means an empty password; key-based login can still succeed.
					sshPwd = "";
				} else {
					// Same pairing rule as ids; the chosen entry goes through
					// SeedManager.applPassword before being handed to SSHUserInfo.
					if (password.length == host.length) {
						sshPwd = SeedManager.applPassword("d", password[i]);
					} else {
						sshPwd = SeedManager.applPassword("d", password[0]);
					}
				}
				
				//passphrase
				String passperm = "";
				if (passphrase != null && passphrase.trim().length() > 0) {
					passperm = SeedManager.applPassword("d", passphrase);
				}
					
				try {
					SSHUserInfo sshUser = new SSHUserInfo();
					sshUser.setPassword(sshPwd);
					sshUser.setPassphrase(passperm);
					
					//log jsch
					JSch.setLogger(this);
					// JSch.setLogger is static, so the registration just above affects every JSch
					// instance in the process and is repeated on each host attempt.
					JSch jsch = new JSch();
					
					String userhomeDir = null;
					// The known hosts file is taken from user.home, falling back to the ISM_DATA
					// environment location when the property is missing or blank.
					if ((userhomeDir = System.getProperty("user.home")) == null || userhomeDir.trim().length() == 0) {
						userhomeDir = Common.replaceEnv("$ISM_DATA");
					}
					
					jsch.setKnownHosts(userhomeDir + "/.ssh/known_hosts");

					
					if (pkeyFile != null && pkeyFile.trim().length() > 0) {
						
						String ismData = Common.replaceEnv("$ISM_DATA");
						
						// The key path is resolved relative to ISM_DATA; a missing, unreadable or
						// directory path is only logged and the login continues with password or
						// passphrase alone.
						File pkey = new File(ismData + "/" + pkeyFile);
						if (pkey.exists() && pkey.canRead() && !pkey.isDirectory()) {

							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("use private key file [" + pkey.getPath() + "] to connect");
							}
							
							jsch.addIdentity(pkey.getAbsolutePath());
						} else {
							DefaultLogger.logE("private key file assigned but file doesn't exist or incorrect : " + pkey.getPath());
						}
					}
					
					session = jsch.getSession(sshId, host[i], port);
					session.setUserInfo(sshUser);
					// connect takes the timeout in milliseconds; executeSSH passes the task
					// timeout already scaled.
					session.connect(timeout);
					
					//ssh connection success
					ex = null;
					// Clearing ex just above is what marks success; the loop stops at the first
					// host that connects.
					break;
				} catch (Exception ex2) {
					DefaultLogger.logE(ex2, "failed to connect ssh[" + host[i] + "]");
					ex = ex2;
					continue;
				}	
			}
			
			// Reached with ex set only when every host failed; rethrowing sends it to the catches
			// below, which turn it into ISMException.
			if (ex != null) {

				throw ex;
			}
		} catch (JSchException e) {
			
			if (session != null) {
				session.disconnect();
			}
			
			// JSch failures get the fixed message 4103 rather than the library text; ex is
			// attached as the cause.
			throw new ISMException(ErrorCode.TELNET_CONNECT_ERROR, ErrorMessage.getMessage(4103), ex);
		} catch( Exception e ) {
			
			if (session != null) {
				session.disconnect();
			}
			
			// Exceptions thrown before the per-host try, such as the id checks, arrive here; in
			// that case ex may still be null.
			throw new ISMException(ErrorCode.TELNET_CONNECT_ERROR, e.getMessage(), ex);
		}
		
		return session;
	}

	/**
	 * Reporting every level as enabled passes all JSch messages to log, which does the level
	 * filtering itself.
	 */
	@Override
	public boolean isEnabled(int level) {
		return true;
	}

	/**
	 * JSch messages are written as "[level][message]" at verbose output only when the
	 * DefaultLogger level is NORMAL or above.
	 */
	@Override
	public void log(int level, String message) {

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logV(new StringBuilder("[").append(level).append("][").append(message).append("]").toString());}
	}
	
	/**
	 * Runs the task command on an SSH exec channel. Exceptions raised inside the try are not
	 * thrown; they come back as exitCode -1 with the exception and its message as the result text.
	 * The channel and session are disconnected in finally on every path.
	 */
	private TelnetResultInfo executeSSH(final TelnetTaskInfo task) throws Exception {

		TelnetResultInfo result = new TelnetResultInfo();
		// Stays -1 unless the channel closes and reports a status.
		result.exitCode = -1;

		Session session = null;
		ChannelExec channel = null;
		try {
			// Like the telnet path, the SSH path replaces a task timeout of zero or less with
			// defaultTimeout.
			final int timeout = (task.getTimeout() > 0 ? task.getTimeout() : defaultTimeout) * 1000;
			Exception ex = null;
			
			//connection retry
			for (int i = 0 ; i < task.getLoginRetry() ; i++) {
				
				// Each attempt runs loginSSH over the full host list, so getLoginRetry 3 with 2
				// hosts can make up to 6 connection tries; a retry count of zero or less leaves
				// session null and fails below.
				try {
					session = this.loginSSH(task.getHost(), task.getPort(), task.getUser(), task.getPassword(), task.getPrivatekey(), task.getPassphrass(), timeout);
					
					//connect success
					break;
				} catch( Exception ex2) {
					ex = ex2;
					DefaultLogger.logE(ex, ErrorMessage.getMessage(ErrorCode.TELNET_CONNECT_ERROR));
					session = null;
					continue;
				}
			}
			
			if (session == null) {

				throw new ISMException(ErrorCode.TELNET_CONNECT_ERROR, "failed to ssh login to " + task.getHost(), ex);
			}

			// The exec channel carries one command and gets no stdin.
			channel = (ChannelExec) session.openChannel("exec");
			
			channel.setCommand(task.getCommand());
			channel.setInputStream(null);
			// stderr is copied to the process's own System.err and is not part of result.result;
			// only stdout is collected.
			channel.setErrStream(System.err, true);
			InputStream in = channel.getInputStream();

			//add timeout
			channel.connect(timeout);
			
			//get result
			ByteBuffer result_stream = ByteBuffer.allocate(4 * 1024);
			// Polls without blocking: reads whatever is available, otherwise checks whether the
			// channel closed, otherwise sleeps 100 ms. Reading comes first in each pass, so output
			// still buffered when the channel closes is drained before the exit status is taken.
			byte[] buf = new byte[1024];
			for (;;) {
				if (in.available() > 0) {
					int len = in.read(buf, 0, 1024);
					if (len >= 0) {
						byte[] ret = new byte[len];
						System.arraycopy(buf, 0, ret, 0, len);
						
						// Keeps whichever buffer Utility.put2 returns in place of the old one.
						result_stream = Utility.put2(result_stream, ret);
						continue;
					}
				}
				if (channel.isClosed()) {
					
					// getExitStatus is read only after isClosed is true, when the remote status is
					// known.
					result.exitCode = channel.getExitStatus();
					DefaultLogger.logN("[" + jobId + "] SSH Exec command exit-status[{}] : {}", task.getCommand(), result.exitCode);
					
					break;
				}
				try{Thread.sleep(100);}catch(Exception ee){}
			}

			// Output is decoded with the platform default charset and trimmed; no output gives "".
			if (result_stream.position() == 0) {
				result.result = "";
			} else {
				result.result = (new String(Utility.getBytes(result_stream))).trim();
			}
			
			// Any non-zero status marks the result failed, using the command output as the
			// exception message.
			if (result.exitCode != 0) {
				result.exception = new Exception(result.result);
			}
			
			DefaultLogger.logN("[" + jobId + "] SSH Exec command result [{}]", new Object[]{null});
			
		} catch ( Exception ex ){
			// Overrides any exit status already read, so a late failure also reports -1.
			result.exitCode = -1;
			result.exception = ex;
			result.result = ex.getMessage();
		} finally {
			if (channel != null) {channel.disconnect();}
			if (session != null) {session.disconnect();}
		}

		return result;
	}
	
	// execute command in the server; accepts user, password, prompt and host lists
	private TelnetResultInfo executeTelnet(final TelnetTaskInfo task) throws Exception {
		
		// Runs the command over telnet. Validation errors and a failure to connect to every host
		// are thrown; failures after connecting come back in the result with exit code 255, and
		// exit-code parsing failures leave -1 with the exception recorded.
		TelnetResultInfo result = new TelnetResultInfo();

		int exit_code = -1;
		String result_data = "";
		InputStream in = null;
		OutputStream out = null;
		String passwd =  null;
		
		int port = task.getPort();
		// Port defaults to 23 and timeout to defaultTimeout; timeout stays in seconds here and is
		// scaled to milliseconds only for the client.
		if (port <= 0) {port = 23;} 				//default port is 23
		int timeout = task.getTimeout();
		if (timeout <= 0) {timeout = defaultTimeout;} //default timeout

		TelnetClient client = new TelnetClient();
		
		//multiple login information
		String[] host_list = task.getHost();
		String[] user_list = task.getUser();
		String[] pass_list = task.getPassword();
		String[] prompt_list = task.getPrompt();
			
		//check host name
		if (host_list == null || host_list.length <= 0 ) {throw new ISMException(ErrorCode.TELNET_HOST_ERROR, "host name list invalid");}

		//check user name
		if (user_list == null || user_list.length <= 0 ) {throw new ISMException(ErrorCode.TELNET_USER_ERROR, "user name list invalid");}

		//check password
		if (pass_list == null || pass_list.length <= 0 ) {throw new ISMException(ErrorCode.TELNET_PASSWORD_ERROR, "password value list invalid");}

		if (prompt_list == null || prompt_list.length <= 0 ) {throw new ISMException(ErrorCode.TELNET_PROMPT_ERROR, "prompt value list invalid");}

		//clear strings if they have some spaces or tab characters 
		for (int i = 0; i < host_list.length; i++) {host_list[i] = host_list[i].trim();}
		// Entries are trimmed in place in the arrays returned by the task, so an all-blank entry
		// becomes empty and is rejected below once chosen.
		for (int i = 0; i < user_list.length; i++) {user_list[i] = user_list[i].trim();}
		for (int i = 0; i < pass_list.length; i++) {pass_list[i] = pass_list[i].trim();}
		for (int i = 0; i < prompt_list.length; i++) {prompt_list[i] = prompt_list[i].trim();}
		
		TelnetSpyStream spy = new TelnetSpyStream(this);
		//connect telnet server based on host_list
		int list_pos;
		// Hosts are tried in order; a failed connect moves on, and the failure on the last host is
		// rethrown. On success list_pos keeps the index of the connected host for choosing user,
		// password and prompt.
		for (list_pos = 0; list_pos < host_list.length; list_pos++) {
			try {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("connect to host[" + list_pos + "]" + host_list[list_pos]);}
				// setDefaultTimeout is applied before connect to bound the connect itself;
				// setSoTimeout is applied after, once the socket exists, to bound each read that
				// talk makes.
				client.setDefaultTimeout(timeout*1000);
				client.connect(host_list[list_pos], port);
				client.setSoTimeout(timeout*1000);
				client.registerSpyStream(spy);
				
				break;
			} catch (IOException ioe) {
				DefaultLogger.logE(ioe, "failed to connect to server[" + host_list[list_pos] + "]");
				if (list_pos == host_list.length -1) {
					throw ioe;
				} else {
					if (DefaultLogger.getLevel() > 0) {DefaultLogger.logW("try to connect to next host");}
				}
			}
		}

		String user = null;
		//get login information; lists shorter than the host list reuse their last entry
		try {
			// Lists shorter than the host list fall back to their last entry: with 3 hosts, users
			// {a, b} and host index 2 connected, user_list.length 2 <= 2 picks b.
			if (user_list.length <= list_pos) {
				user = user_list[user_list.length-1];
			} else {
				user = user_list[list_pos];
			}

			if ( user.length() <= 0 ) {
				throw new ISMException( ErrorCode.TELNET_USER_ERROR, "user name is invalid[" + user + "]");
			}

			if (pass_list.length <= list_pos) {
				passwd = pass_list[pass_list.length-1];
			} else {
				passwd = pass_list[list_pos];
			}
			
			if (passwd.length() <= 0){
				throw new ISMException(ErrorCode.TELNET_PASSWORD_ERROR, "password is invalid[" + passwd + "]");
			}

			// Applied only after the emptiness check; an exception here other than ISMException
			// reaches the outer catch and becomes the "failed dec password" error.
			passwd = SeedManager.applPassword("d", passwd);
			
			String prompt = null;
			if (prompt_list.length <= list_pos) {
				prompt = prompt_list[prompt_list.length-1];
			} else {
				prompt = prompt_list[list_pos];
			}
			
			if ( prompt.length() <= 0 ) {
				throw new ISMException(ErrorCode.TELNET_PROMPT_ERROR, "prompt is invalid[" + prompt + "]");
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {DefaultLogger.logV("user="+user+",password=****"+",prompt="+prompt+",host="+host_list[list_pos]+",port="+port+",timeout="+task.getTimeout());}

			try {
				in = client.getInputStream();
				out = client.getOutputStream();
				
				// Login, shell detection, the command and the exit-code echo share one stream and
				// must run in this order, since each talk consumes output up to the next prompt.
				this.loginTelnet(task.getLoginPrompt(), task.getPasswordPrompt(), timeout, user, passwd, prompt, in, out, host_list[list_pos], task.getLoginRetry());
				
				//check and change shell
				this.getShellName(prompt, timeout, in, out);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("send command [" + task.getCommand() + "]");}
				send(out, task.getCommand());
				
				//get result after command processing
				result_data = talk(in, prompt, timeout);
				// Split only for verbose logging; result.result keeps the unsplit text.
				String result_array[] = result_data.split("\n");
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					for (int i = 0 ; i < result_array.length ; i++) {
						DefaultLogger.logV("result array[" + i + "][" + result_array[i] + "]");
					}
				}
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("check exit code. [" + echo_command + "]");}
				send(out, echo_command);
				
				// With prompt "$", a reply "echo $?\r\n0\r\n$" loses the echoed command to give
				// "0\r\n$", then the prompt to give "0", which getExitCode returns as is. The echo
				// is removed first because it contains the prompt character.
				String exit_data = talk(in, prompt, timeout);
				try {
					String tmp_result = getExitCode(trim(replaceAll(replaceAll(exit_data, echo_command, ""), prompt, "")));
					// A reply with no digits yields "-1" from getExitCode, so parseInt succeeds
					// and the result reports exit code -1 with a non-zero ISMException.
					exit_code = Integer.parseInt(tmp_result.trim());
					result.exitCode = exit_code;
					
					if (exit_code != 0) {
						DefaultLogger.logW("exit code is not 0. set ISM exception");
						result.exception = new ISMException(exit_code, "exit code is not 0.[" + exit_code+ "]");
					}
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to convert exit code");
					result.exception = e;
				}
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("command execute result : [" + exit_code + "]");}
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to process [" + host_list[list_pos] + "]");
				// Any failure after connecting, including login, the shell check or a talk
				// timeout, is reported as exit code 255 rather than thrown.
				exit_code = 255;
				result.exception = e;
				result.exitCode = 255;
			} finally {
				try {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("close telnet connection...");}
					// The connection is closed on every path through the inner try, before the
					// result fields are filled.
					client.disconnect();
				} catch (IOException e) {
					DefaultLogger.logE(e, "failed to disconnect from server[" + e.toString() + "]");
				}
			}
			
			// Rewrites exitCode from exit_code, which is still -1 when parsing failed; result_data
			// holds the command output ending with the prompt.
			result.exitCode = exit_code;
			result.result = result_data;
		} catch (ISMException e) {
			// ISMExceptions pass through unchanged; only other exceptions are mapped to the
			// password error below.
			throw e;
		} catch (Exception e) {
			throw new ISMException(ErrorCode.TELNET_CONNECT_ERROR, "failed dec password");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.execute2(String, String, String, String, String, String, String, String, String)");}

		return result;
	}
	
	/**
	 * TASK_SSH goes to executeSSH, any other type to executeTelnet. The two paths report errors
	 * differently: SSH failures are returned in the result, while telnet validation and connect
	 * failures are thrown.
	 */
	public TelnetResultInfo execute(TelnetTaskInfo task) throws Exception {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.execute2(String, String, String, String, String, String, String, String, String)");}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {DefaultLogger.logV("user="+task.getUser()+",password=****"+",prompt="+task.getPrompt()+",host="+task.getHost()+",port="+task.getPort()+",timeout="+task.getTimeout()+",retry="+task.getLoginRetry());}
		
		if (task.getType() == TelnetTaskInfo.TASK_SSH) {
			return this.executeSSH(task);
		} else {
			return this.executeTelnet(task);
		}
	}
	
	/**
	 * do login for telnet server. internal logic will check the process error.
	 * if error occurred, it retries the login based on retry count
	 * @param login_prompt
	 * @param id_prompt
	 * @param timeout
	 * @param id
	 * @param password
	 * @param prompt
	 * @param in
	 * @param out
	 * @param failed_server
	 * @param retry_count
	 * @throws Exception
	 */
	private void loginTelnet(String login_prompt, String id_prompt,
								   int timeout, String id, String password,
								   String prompt, InputStream in, OutputStream out, String failed_server, int retry_count) throws Exception
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.login(String, String, int, String, String, String, InputStream, OutputStream, String)");}

		// The login prompt is awaited only on the first attempt; later attempts send the id
		// straight away, relying on the server having shown a new login prompt after the failure.
		// A retry_count of zero or less sends nothing and returns without error.
		for (int i = 0 ; i < retry_count ; i++) {
			try {
				if (i == 0) {talk(in, login_prompt, timeout); }

				send(out, id);
				talk(in, id_prompt, timeout);
				send(out, password);
				talk(in, prompt, timeout);
				break;
			} catch (Exception e) {
				if (i == 0) {
					DefaultLogger.logE(e, (i+1) + "st failed to login to server");
				} else if (i == 1){
					DefaultLogger.logE(e, (i+1) + "nd failed to login to server");
				} else if (i == 2){
					DefaultLogger.logE(e, (i+1) + "rd failed to login to server");
				} else {
					DefaultLogger.logE(e, (i+1) + "th failed to login to server");
				}

				// Only the last attempt's failure is thrown; earlier ones are logged and retried
				// after a 100 ms pause.
				if (i == retry_count-1) {
					throw new ISMException( ErrorCode.TELNET_CONNECT_ERROR, "failed to login to "+ failed_server +" with " + id + "(" + e.getMessage() + ")");
				}
			}
			try{Thread.sleep(100);}catch(Exception ee){}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.login(String, String, int, String, String, String, InputStream, OutputStream, String)");}
	}

	/**
	 * check shell of host by using environmental parameter named 'SHELL'. If shell is C shell, system will use 'echo $status' otherwise 'echo $?'
	 * @param prompt
	 * @param timeout
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private void getShellName(String prompt, int timeout, InputStream in, OutputStream out) throws IOException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.getShellName(String, int, InputStream, OutputStream)");}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("check shell");}
		
		String result_data = null;
		String shellname = null;
		
		// Must run before the exit-status echo, since it may change echo_command. The reply is
		// searched for "/sh", "/ksh", "/csh" and "/bash" in that order; only "/csh" changes
		// anything beyond the log text.
		send(out, echo_shell);
		result_data = talk(in, prompt, timeout);

		if (result_data.trim().indexOf("/sh") != -1) {
			shellname = "bourne shell";
	    } else if (result_data.trim().indexOf("/ksh") != -1) {
        	shellname = "korn shell";
	    } else if (result_data.trim().indexOf("/csh") != -1) {
	    	shellname = "c shell";
	    	echo_command = "echo $status";
	    } else if (result_data.trim().indexOf("/bash") != -1) {
	    	shellname = "bash shell";
	    } else {
	    	shellname = "unknown...[" + result_data + "]";
	    }

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("shell used by the user is [" + shellname + "][echo command isnot changed" + "]");}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.getShellName(String, int, InputStream, OutputStream)");}
	}
	
	/**
	 * fetch exit code by using data parser
	 * @param data
	 * @return
	 */
	private String getExitCode(String data) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.getExitCode(String)");}
		String exit_code = null;

		// Extracts the first run of decimal digits. "rc=127 ok" gives "127"; "ok" has no digits,
		// so s_pos and e_pos stay -1, their difference is 0 and "-1" is returned. Null input
		// returns null.
		if (data != null) {
			char[] data_char = data.toCharArray();

			// if data length is 1 byte, just return the value
			if (data_char.length >= 2) {
				boolean found = false;
				int s_pos = -1;
				int e_pos = -1;

				// finding start position of exit code
				for (int i = 0; i < data_char.length; i++) {
					if (data_char[i] >= '0' && data_char[i] <= '9') {
						if (found == false) {
							found = true;
							s_pos = i;
						}
					} else {
						if (found == true) {
							e_pos = i;
							break;
						}
					}
				}
				
				// digits run up to the end of data
				if (found && e_pos == -1) {
					// Without this, digits ending the string would leave e_pos -1 and be reported
					// as "-1"; "x42" gives s_pos 1, e_pos 3 and "42".
					e_pos = data_char.length;
				}
				
				if ((e_pos - s_pos) <=  0) {
					exit_code = "-1";
				} else {
					char[] codes = new char[e_pos - s_pos];
					System.arraycopy(data_char, s_pos, codes, 0, codes.length);
					exit_code = new String(codes);
				}
			} else {
				// Strings of length 0 or 1 are returned unchanged, so "0" stays "0", while "" or a
				// single non-digit makes parseInt throw in the caller.
				exit_code = data;
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.getExitCode(String)");}
		
		return exit_code;
	}
	
	/**
	 * send command through stream
	 * @param out
	 * @param cmd
	 * @throws IOException
	 */
	private static void send(OutputStream out, String cmd) throws IOException
	{
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){DefaultLogger.logT("> TelnetHandler.send(OutputStream, String)");}
		
		// Each command is terminated with CRLF, encoded with the platform default charset and
		// flushed so the server sees it at once.
		cmd += "\r\n";
		out.write(cmd.getBytes());
		out.flush();
		
		 if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ){DefaultLogger.logT("< TelnetHandler.send(OutputStream, String)");}
		
	}

	/**
	 * read data from telnet server and compare request data and result string. retry the same process
	 * until the result data has same string with request data.
	 * @param in
	 * @param expectMsg
	 * @param timeout
	 * @return
	 * @throws IOException
	 */
	private static String talk(InputStream in, String expectMsg, int timeout) throws IOException {
		
		// Reads until the accumulated text, trimmed and lower-cased, ends with expectMsg compared
		// case-insensitively. A chunk that ends with "ogin:" is accepted only when the buffered
		// text plus that chunk contains " login:" with a leading space; otherwise it throws "login
		// failed", which loginTelnet treats as a failed attempt.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.talk(InputStream, String, int)");}
		
		boolean 	processing 		= true;
		byte[] 		buf 			= null;
		StringBuffer talk_buffer 	= new StringBuffer();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {DefaultLogger.logV("waiting [" + expectMsg + "]");}
		
		long oldtime = System.currentTimeMillis();
		//loop for read and compare
		// if-exist check received string contains the string of request data
		// process until matched. or process error. or over process timeout.
		while (processing) {
			// A fresh 4096-byte buffer per read; each read blocks up to the socket timeout set by
			// executeTelnet, and a read timeout surfaces as an IOException from read.
			buf = new byte[4096];
			//if any error occur while reading data, exception be thrown
			int count = in.read(buf);
			//if connection closed by telnet server, return exception to main executor
			if (count < 0) {
				DefaultLogger.logW("connection closed...");
				throw new IOException("Connection Closed by server");
			}
			
			String receive_string = new String(buf, 0, count);
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("[" + receive_string.trim() + "]");}
			
			if (expectMsg != null && expectMsg.length() > 0) {
				// Compares the lower-cased chunk with expectMsg as given, so an upper-case prompt
				// only matches through the buffer check below. Either match ends the loop after
				// this chunk is appended.
				if (receive_string.toLowerCase().trim().endsWith(expectMsg)) {
					processing = false;
				} else
				if (receive_string.toLowerCase().trim().endsWith("ogin:")) {
					String temp_string = talk_buffer.toString(); //in case 'login:' is broken by delimiters
					String buffer = temp_string + receive_string;
					
					if (buffer.toLowerCase().indexOf(" login:") != -1) {
						//OK..received string is the login prompt...
					} else {
						throw new IOException("login failed");
					}
					
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("get login prompt like message. but it is not login prompt. ignore.[" + receive_string + "]");}
				}
				// in case the data read from stream has delimiters
				talk_buffer.append(receive_string);
				
				// pattern matching between result from buffer and request command
				if (talk_buffer.toString().toLowerCase().trim().endsWith(expectMsg.toLowerCase())) {
					//log
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("found expected string[" + expectMsg + "]");}
					
					processing = false;
				}
			} else {
				// With a null or empty expectMsg one chunk is read and discarded, and an empty
				// string is returned.
				break;
			}

			long currtime = System.currentTimeMillis();
			// checking process timeout
			if (((currtime - oldtime)/1000) >= timeout) {
				// Elapsed time is checked only after a read returns, in whole seconds: with
				// timeout 180, a chunk arriving 180.4 s after the start gives 180 >= 180 and
				// throws even if it completes the prompt.
				throw new IOException("process timeout occurred. process not finished until timeout");
			}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("return ["+talk_buffer.toString()+"]");}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.talk(InputStream, String, int)");}
		
		return talk_buffer.toString();
	}
	
	private static String replaceAll(String src, String reg, String rep) {

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.replaceAll(String, String, String)");}
		
		// Literal, not regex, replacement of every occurrence of reg, followed by trim; ("a$b$",
		// "$", "") gives "ab". Callers pass the echo command or the prompt, both non-empty.
		int position = 0;
		int pos = 0;
		int len = reg.length();
		StringBuffer ret = new StringBuffer();
		while ( true ){
			position = src.indexOf(reg, pos);
			if ( position != -1 ){
				ret.append(src.substring(pos, position)).append(rep);
				pos = position + len;
				position = pos;
			}
			if ( position == -1){
				break;
			}
		}
		
		ret.append(src.substring(pos));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.replaceAll(String, String, String)");}
		
		return trim(ret.toString());
	}
	
	/**
	 * removes space characters from result string. 
	 * @param data
	 * @return
	 */
	private static String trim(String data)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("> TelnetHandler.trim(String)");}
		
		// Strips only spaces, CR and LF from both ends; tabs and other whitespace are kept. For "
		// 12\r\n" s_pos is 2, e_pos is 3 and "12" is returned.
		char[] data_chars = data.toCharArray();
		
		int s_pos = -1;
		int e_pos = -1;
		
		for (int i = 0; i < data_chars.length; i++) {
			if ((data_chars[i] == ' ') || (data_chars[i] == '\n') || (data_chars[i] == '\r')) {
				if (s_pos == -1) continue;
			} else {
				if (s_pos == -1) 
					s_pos = i;
			}
		}
		
		for (int i = data_chars.length -1; i >= 0; i--) {
			if ((data_chars[i] == ' ') || (data_chars[i] == '\n') || (data_chars[i] == '\r')) {
				continue;
			} else {
				e_pos = i;
				break;
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {DefaultLogger.logV("original [" + data + "]");}
		
		String value = null;
		// Both indexes stay -1 only when data is empty or all spaces, CR and LF; then the input is
		// returned unchanged, so "\r\n" comes back as "\r\n".
		if (s_pos == -1 && e_pos == -1) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {DefaultLogger.logN("no data trimmed");}
			value = data;
		} else {
			value = new String(data.toCharArray(), s_pos, e_pos + 1 - s_pos);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {DefaultLogger.logV("changed from [" + data + "][" + value + "]");}
		}
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {DefaultLogger.logT("< TelnetHandler.trim(String)");}
		
		return value;
	}
}
