package com.galtetia.common.handler;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

/**
 * Telnet Action에 대한 설정 정보
 *
 */
public class TelnetTaskInfo {
	private static RuleCacheManager ruleManager = null;

	/** Telnet 연결 프로토콜 */
	public static final int TASK_TELNET = 1;
	/** SSH 연결 프로토콜 */
	public static final int TASK_SSH = 2;
	/** Timeout 기본값 */
	public static final int DEFAULT_TIMEOUT = 180;
	/** Telnet Login 기본 시도 회수 */
	public static final int DEFAULT_LOGIN_COUNT = 3;

	private int type = TASK_TELNET;
	private String[] host = null;
	private int port = 0;
	private String[] user = null;
	private String[] password = null;
	private String[] prompt = null;
	private int timeout = DEFAULT_TIMEOUT;
	private String loginPrompt = "ogin:";
	private String passwordPrompt = "assword:";
	private int loginRetry = DEFAULT_LOGIN_COUNT;
	private String command = null;
	private String privatekey = null;
	private String passphrass = null;

	private TelnetTaskInfo() {
		// nothing.
	}

	/**
	 * Telnet 실행을 위한 정보 설정
	 * 
	 * @param host     Host 목록
	 * @param port     Port
	 * @param user     User ID 목록
	 * @param password Password 목록
	 * @param prompt   Prompt 목록
	 * @param timeout  Timeout 정보
	 * @param command  실행 명령어
	 */
	public TelnetTaskInfo(String host, String port, String user, String password, String prompt, String timeout,
			String command, String loginPrompt, String passwordPrompt) {
		// Each list is comma separated, so "h1,h2" gives two hosts; a non-numeric port or timeout
		// throws NumberFormatException.
		this.host = host.split(",");
		this.port = Integer.parseInt(port);
		this.user = user.split(",");
		this.password = password.split(",");
		this.prompt = prompt.split(",");
		this.timeout = Integer.parseInt(timeout);
		this.command = command;
		this.loginPrompt = loginPrompt;
		this.passwordPrompt = passwordPrompt;
	}

	/**
	 * Lines starting with "#$" are settings of the form key=value; all other non-blank lines are
	 * joined into the command with no separator between them.
	 */
	public static TelnetTaskInfo parseData(byte[] body, String appSystemId) {
		TelnetTaskInfo task = new TelnetTaskInfo();

		// The body is decoded with the platform default charset.
		String output = new String(body);
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			// 암호 및 키 값은 가려서 로그를 남긴다.
			DefaultLogger.logV(output.replaceAll(
					"(?m)^(\\s*#\\$(?:telnet\\.password|ssh\\.privatekey|ssh\\.passphrass)\\s*=).*$", "$1****"));

		String[] script = split(output);

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < script.length; i++) {
			if (!script[i].trim().startsWith("#$")) {
				sb.append(script[i]);
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					DefaultLogger.logT(script[i]);
				continue;
			}

			// The line is split at the first '=', so a value may itself contain '='.
			int idx = script[i].indexOf('=');
			if (idx < 0)
				continue;
			String[] val = new String[2];
			val[0] = script[i].substring(0, idx);
			val[1] = script[i].substring(idx + 1);

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT(val[0] + ":" + val.length);

			if (val.length <= 1)
				continue;

			if (val[0].equals("#$connect.type")) {
				String value = val[1].trim();
				// Any connect type other than SSH, ignoring case, leaves the default Telnet.
				if (value.toUpperCase().equals("SSH"))
					task.type = TASK_SSH;
			} else if (val[0].equals("#$telnet.user")) {
				task.user = val[1].trim().split(",");
			} else if (val[0].equals("#$telnet.password")) {
				task.password = val[1].trim().split(",");
			} else if (val[0].equals("#$telnet.prompt")) {
				task.prompt = val[1].trim().split(",");
			} else if (val[0].equals("#$telnet.host")) {
				task.host = val[1].trim().split(",");
			} else if (val[0].equals("#$telnet.port")) {
				// Port, timeout and retry values must be integers, or NumberFormatException is
				// thrown.
				task.port = Integer.parseInt(val[1].trim());
			} else if (val[0].equals("#$telnet.timeout")) {
				task.timeout = Integer.parseInt(val[1].trim());
			} else if (val[0].equals("#$telnet.login.prompt")) {
				task.loginPrompt = val[1].trim();
			} else if (val[0].equals("#$telnet.password.prompt")) {
				task.passwordPrompt = val[1].trim();
			} else if (val[0].equals("#$telnet.login.retry")) {
				task.loginRetry = Integer.parseInt(val[1].trim());
			}
			else if (val[0].equals("#$ssh.privatekey")) {
				task.privatekey = val[1].trim();
			}
			else if (val[0].equals("#$ssh.passphrass")) {
				task.passphrass = val[1].trim();
			}
		}
		task.command = sb.toString();

		// Without an application system id, only values from the script are used.
		if (appSystemId == null || appSystemId.trim().length() <= 0)
			return task;

		try {
			// The rule cache manager is fetched once and kept in a static field shared by all
			// tasks.
			if (ruleManager == null)
				ruleManager = RuleCacheManager.getInstance("");

			AppSystem appSystem = ruleManager.getAppSystem(appSystemId);
			ApplicationInfo[] appInfo = appSystem.getAppInfos();

			// 설정한 Server 및 User 정보의 수 만큼 설정 정보를 비워준다.
			boolean hostEmpty = false;
			boolean userEmpty = false;
			boolean passwordEmpty = false;
			
			boolean privatekey_empty = false;
			boolean passphrass_empty = false;
			
			// An empty list is replaced by one slot per application info, so host[i], user[i] and
			// password[i] line up with appInfo[i].
			if (task.host == null || task.host.length == 0) {
				task.host = new String[appInfo.length];
				hostEmpty = true;
			}
			if (task.user == null || task.user.length == 0) {
				task.user = new String[appInfo.length];
				userEmpty = true;
			}
			if (task.password == null || task.password.length == 0) {
				task.password = new String[appInfo.length];
				passwordEmpty = true;
			}
			
			// The key and passphrase are filled from rules only for SSH tasks.
			if(task.type == TASK_SSH)
			{
				if(task.privatekey == null || task.privatekey.length() == 0) privatekey_empty = true;
				if(task.passphrass == null || task.passphrass.length() == 0) passphrass_empty = true;
			}

			// 설정 정보가 없으면 Application System의 정보를 기반으로 설정값을 채워준다.
			for (int i = 0; i < appInfo.length; i++) {
				if (hostEmpty) {
					Server server = ruleManager.getServer(appInfo[i].getSvrId());
					task.host[i] = server.getIpAddress();
				}

				Application appInfo1 = ruleManager.getApplicatgion(appInfo[i].getAppId());

				if (userEmpty)
					task.user[i] = appInfo1.getAppUserID();
				if (passwordEmpty)
					task.password[i] = appInfo1.getAppUserPwd();
				
				// The private key and passphrase come only from the first application that has
				// file application info.
				if(i == 0 && appInfo1.getFileApplication() != null)
				{
					if(privatekey_empty)
						task.privatekey = appInfo1.getFileApplication().getPrivateKey();
					if(passphrass_empty)
						task.passphrass = appInfo1.getFileApplication().getPassPhrase();
				}
			}
		} catch (RuleInterfaceException e) {
			// On rule lookup failure, the task is returned with whatever was already set.
			DefaultLogger.logE(e, "failed get rule info.");
		}

		return task;
	}

	// 데이터를 라인별로 분할한다.
	private static String[] split(String data) {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("> AbstractAction.split(String)");

		// Empty lines are dropped, but whitespace-only lines are kept.
		BufferedReader br = new BufferedReader(new StringReader(data));
		Vector<String> lineTokens = new Vector<String>();
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				// 빈라인은 무시한다.
				if (line.length() == 0)
					continue;
				lineTokens.add(line);
			}
		} catch (IOException e) {
			DefaultLogger.logE(e, "failed to split data");
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("< AbstractAction.split(String)");

		return lineTokens.toArray(new String[0]);
	}

	/**
	 * User ID 목록을 리턴한다.
	 * 
	 * @return User ID 목록
	 */
	public String[] getUser() {
		return this.user;
	}

	/**
	 * Password 목록을 리턴한다.
	 * 
	 * @return Password 목록
	 */
	public String[] getPassword() {
		return this.password;
	}

	/**
	 * Telnet Prompt String 목록을 리턴한다.
	 * 
	 * @return Prompt String 목록
	 */
	public String[] getPrompt() {
		// With no prompt configured, "$" is the single default prompt.
		if (this.prompt == null)
			return new String[] { "$" };
		return prompt;
	}

	/**
	 * Telnet 접속 Server Host 목록을 리턴한다.
	 * 
	 * @return Telnet 접속 Server Host 목록
	 */
	public String[] getHost() {
		return this.host;
	}

	/**
	 * Socket 연결을 위한 Port값. Default 값은 23 (SSH일 경우 22).
	 * 
	 * @return Port
	 */
	public int getPort() {
		int port = this.port;
		// A port of zero or less falls back to 22 for SSH and 23 for Telnet.
		if (this.port <= 0)
			port = this.type == TASK_SSH ? 22 : 23;
		return port;
	}

	/**
	 * Socket 연결을 위한 timeout 값. Default 값은 180.
	 * 
	 * @return Socket 연결을 위한 timeout 값.
	 */
	public int getTimeout() {
		int timeout = this.timeout;
		// A timeout of zero or less falls back to 180.
		if (this.timeout <= 0)
			timeout = DEFAULT_TIMEOUT;
		return timeout;
	}

	/**
	 * Telnet Login 을 위한 Prompt String
	 * 
	 * @return Telnet Login 을 위한 Prompt String
	 */
	public String getLoginPrompt() {
		return loginPrompt;
	}

	/**
	 * Telnet Login Password 입력을 위한 Prompt String
	 * 
	 * @return Telnet Login Password 입력을 위한 Prompt String
	 */
	public String getPasswordPrompt() {
		return passwordPrompt;
	}

	/**
	 * Telnet Login 하기 위한 시도 회수를 리턴한다. default : 3
	 * 
	 * @return Telnet Login 하기 위한 시도 회수
	 */
	public int getLoginRetry() {
		int login = this.loginRetry;
		// A retry count of zero or less falls back to 3.
		if (this.loginRetry <= 0)
			login = DEFAULT_LOGIN_COUNT;
		return login;
	}

	/**
	 * Telnet Command
	 * 
	 * @return Remote Host에서 실행할 Command
	 */
	public String getCommand() {
		return command;
	}

	/**
	 * 명령을 수행할 Protocol 지정(Telnet:1일경우, SSH:2일 경우)
	 * 
	 * @return 명령을 수행할 Protocol (Telnet:1일경우, SSH:2일 경우)
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * SSH Private Key
	 * @return privatekey
	 */
	public String getPrivatekey()
	{
		return privatekey;
	}
	
	/**
	 * Pass Phrass
	 * @return passphrass
	 */
	public String getPassphrass()
	{
		return passphrass;
	}
}
