/*
 * Runs a process manager for child Java processes. One JVM started with pmgr start listens on a
 * TCP port; other runs of execute act as clients, translating an alias through
 * ProcessAliasRegistry and sending one text line per connection. The server passes that line to
 * command, which dispatches to start, stop, check or shutdown; start builds launch lines with
 * makeCommand and runs them in execProcess. processTable holds the live children by tracked name,
 * and a ProcessWaiter per child calls monitorCallback on exit, which removes the entry and may
 * relaunch the child.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ProcessController  implements com.galtetia.util.ismadmin.AdminExecuter {

	/**
	 * Allowed actions; execute rejects any second argument not listed here and relies on start
	 * sitting at index 0 to recognise pmgr start.
	 */
	public static final String JOB_TYPE[]        = {"start", "stop", "check", "shutdown", "stopall"};
	/**
	 * Allowed first arguments; index 0 must stay pmgr, since execute treats PROCESS[0] as the
	 * manager itself rather than an alias to translate.
	 */
	public static final String PROCESS[]         =  {"pmgr", "bs", "rulecache", "monitor", "log", "nc"};
	/**
	 * Resolved once when the class loads and used both to bind the server socket in startserver
	 * and to connect in sendCommand.
	 */
	private static String hostname = ISMAdmin.getHostName();

	/**
	 * Logical process name to main class; its keys drive the full status report in check and the
	 * startup properties read in startserver.
	 */
	private Hashtable classTable = new ProcessClassRegistry(this);
	/**
	 * Alias to logical name, read by getCommand; for example log maps to LogProcess.
	 */
	private Hashtable commands = new ProcessAliasRegistry(this);
    /**
     * Only names listed here may run more than one instance; start collapses a larger count to one
     * for any other name.
     */
    private String[] multiProcess = new String[]{"LogProcess"};

	private String newLine = ISMAdmin.LINE_SEPARATOR;
	/**
	 * Tracked name to live Process. An entry exists from launch in monitor until stop, shutdown or
	 * monitorCallback removes it, and prefix matches on these keys decide whether a name counts as
	 * started.
	 */
	private Hashtable processTable = new Hashtable();

	private ServerSocket server = null;
	/**
	 * Set by shutdown; ends the accept loop after the current request and stops monitorCallback
	 * from relaunching exited children.
	 */
	private boolean shutdown = false;

	/**
	 * Names being stopped on purpose; stop adds a name before destroying the process so
	 * monitorCallback skips the restart, and monitorCallback removes it afterwards.
	 */
	private Vector stopProcess = new Vector();

    /**
     * Prints usage text to standard error after ISMAdmin's help header.
     */
    public static void help() {
        ISMAdmin.printHelpHeader();
        StringBuilder buffer = new StringBuilder();
        buffer.append("control ISM process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("  pmgr start        : start ISM process manager.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("  pmgr stop         : stop ISM process manager.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("  pmgr shutdown     : stop all ISM processes.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   rulecache start  : start ISM rule cache process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   rulecache stop   : stop ISM rule cache process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   monitor start    : start monitor process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   monitor stop     : stop monitor process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   log start        : start log process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   log stop         : stop log process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   nc start         : start deferred numbering controller process.").append(ISMAdmin.LINE_SEPARATOR);
        buffer.append("   nc stop          : stop deferred numbering controller process.").append(ISMAdmin.LINE_SEPARATOR);
        System.err.println(buffer.toString());
    }

	/**
	 * Counts processTable keys that start with a name, so numbered instances such as LogProcess-0
	 * and LogProcess-1 count under LogProcess. With a null or empty target it reports each
	 * class-table name, otherwise only the given one; for example two LogProcess instances give
	 * the line LogProcess  started. [2], with a double space.
	 */
	public String check(String target) {

		StringBuffer buff = new StringBuffer();

		if(target == null || target.length() == 0) {

			Enumeration cenum = classTable.keys();
			Enumeration penum = null;

			String cls = null;
			String prc = null;

			int count = 0;

			while(cenum.hasMoreElements()) {

				cls = (String)cenum.nextElement();
				buff.append(cls).append(" ");

				count = 0;
				// The key enumeration is recreated for each class name because an Enumeration can
				// be walked only once.
				penum = processTable.keys();

				while(penum.hasMoreElements()) {
					prc = (String)penum.nextElement();
					if(prc.startsWith(cls)) {
						count ++;
					}
				}

				if(count > 0) {
					buff.append(" started. [").append(count).append("]").append(newLine);
				} else {
					buff.append(" not started.").append(newLine);
				}

			}

		} else {


			int count = 0;

			buff.append(target).append(" ");

			Enumeration penum = processTable.keys();
			String key = null;

			while(penum.hasMoreElements()) {
				key = (String)penum.nextElement();
				if(key.startsWith(target)) {
					count ++;
				}
			}

			if(count > 0) {
				buff.append(" started. [").append(count).append("]").append(newLine);
			} else {
				buff.append(" not started.").append(newLine);
			}

		}

		return buff.toString();
	}

	/**
	 * Interprets one request already split on spaces. A first token of stop, shutdown, stopall or
	 * check acts on the manager as a whole; otherwise the tokens are name, action and an optional
	 * count, where the name is a class-table key such as LogProcess, not an alias.
	 */
	public String command(String[] commands) {

		if(commands == null || commands.length == 0) {
			return "";
		}

		// stop refuses while anything is running, whereas shutdown and stopall destroy each
		// tracked child.
		if(commands[0].equals("stop")) {
			return shutdown(false);
		} else if(commands[0].equals("shutdown") || commands[0].equals("stopall")) {
			return shutdown(true);
		} else if(commands[0].equals("check")) {
			return check(null);
		}

		// Instance count used when no third token is given.
		int count = 1;

		if(commands[1].equals("start")) {

			String processName = commands[0];

			// A start is refused if any tracked key begins with the name, so a running
			// LogProcess-0 blocks another LogProcess start.
			boolean isStarted = false;
			Enumeration enm = processTable.keys();
			String key = null;

			while(enm.hasMoreElements()) {
				key = (String)enm.nextElement();
				if(key.startsWith(processName)) {
					isStarted = true;
					break;
				}
			}

			if(isStarted) {
				ISMAdmin.info(new StringBuilder().append("process[").append(processName).append("] already started.").toString());
				return "";
			}

			// A non-numeric count falls back to one instead of failing the request; for example
			// LogProcess start x starts a single instance.
			if(commands.length > 2) {
				try {
					count = Integer.parseInt(commands[2]);
				} catch(Exception ignore) {
					count = 1;
				}
			}

			return start(processName, count);

		} else if(commands[1].equals("stop")) {

			Enumeration enm = processTable.keys();
			String key = null;

			StringBuffer ret = new StringBuffer();

			String processName = commands[0];

			// Stops each tracked key with the prefix, so all numbered instances of a name are
			// stopped, one result line each.
			while(enm.hasMoreElements()) {
				key = (String)enm.nextElement();
				if(key.startsWith(processName)) {
					ret.append(stop(key)).append("\n");
				}
			}

			return ret.toString();

		} else if(commands[1].equals("check")) {

			return check(commands[0]);
		} else {
			return "";
		}
	}

	/**
	 * Client entry point. Validates the first argument against PROCESS and the second against
	 * JOB_TYPE, showing help on any mismatch. pmgr start turns this JVM into the server and blocks
	 * in startserver; other pmgr actions send the action word alone. For any other alias the name
	 * is translated and the remaining arguments are appended, so log start 2 is sent as LogProcess
	 * start 2.
	 */
	public void execute(String[] arguments) {

		int i = 0;
		boolean chck = false;

		if(arguments == null || arguments.length == 0) {
            ISMAdmin.error("input argument is null.");
			help();
			return;
		}

		for(i = 0; i < PROCESS.length; i++) {
			if(PROCESS[i].equals(arguments[0])) {
				chck = true;
				break;
			}
		}

		if(!chck) {
			help();
			return;
		}

		chck = false;

		for(i = 0; i < JOB_TYPE.length; i++) {
			if(JOB_TYPE[i].equals(arguments[1])) {
				chck = true;
				break;
			}
		}

		if(!chck) {
			help();
			return;
		}

		if(arguments[0].equals(PROCESS[0])) {
			if(arguments[1].equals(JOB_TYPE[0])) {
				// The same property and default port are read in sendCommand, so client and server
				// meet on one port.
				startserver(Common.getPropertyInt("common.pmgr.port", 40000));
			} else {
				sendCommand(arguments[1]);
			}
			return;
		}

		// An alias in PROCESS with no entry in the alias table yields null here and only prints
		// help.
		String command = getCommand(arguments[0]);
		if(command == null) {
			help();
			return;
		}

		StringBuffer buff = new StringBuffer(command);
		for(i = 1; i < arguments.length; i++) {
			buff.append(" ").append(arguments[i]);
		}

		sendCommand(buff.toString());
	}

	/**
	 * Opens one connection per request, writes the line, and collects reply lines until the END
	 * marker that startserver writes after each result, or until the stream ends. A failed connect
	 * is reported as pmgr not started; any later failure as a communication error.
	 */
	@SuppressWarnings("unused")
	public void sendCommand(String arg){

		Socket socket = null;
		OutputStream out = null;
		BufferedReader input = null;
		String line = null;
		StringBuffer buff = null;

		try {

			int port = Common.getPropertyInt("common.pmgr.port", 40000);

			try {
				socket = new Socket(hostname, port);
			} catch(Exception e) {
                ISMAdmin.error("Error : pmgr is not started.", e);
				return;
			}

			out = socket.getOutputStream();
			input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

			// The trailing newline is required because the server reads exactly one line with
			// readLine.
			out.write((arg +"\n").getBytes());

			buff = new StringBuffer();
			while((line = input.readLine()) != null) {
				if(line.equals("END")) {
					break;
				}
				buff.append(line).append(newLine);
			}

            ISMAdmin.info(buff.toString());

		}catch(Exception e) {
            ISMAdmin.error("Error : pmgr communication failed.", e);
			return;
		} finally {
			if(input != null) {
				try {
					input.close() ;
				} catch(Exception ignore) {
				}
			}
			if(out != null) {
				try {
					out.close() ;
				} catch (Exception ignore) {
				}
			}
			if(socket != null) {
				try {
					socket.close() ;
				} catch (Exception ignore) {
				}
			}
		}
	}


	/**
	 * With check false, refuses while processTable has any entry; otherwise, and also when nothing
	 * runs, sets the shutdown flag before destroying children, so the monitorCallback each
	 * destroyed child triggers sees it and does not relaunch.
	 */
	public String shutdown(boolean check){

		DefaultLogger.logN(new StringBuilder().append("shutdown process [").append(check).append("]").toString());

		if(!check) {
			if(!processTable.isEmpty()) {
				return "check process.. process is running.";
			}
		}

		shutdown = true;
		Process process = null;
		Enumeration enm = processTable.keys();

		String key = null;

		while(enm.hasMoreElements()) {
			key = (String)enm.nextElement();
			// Each entry is removed before its process is destroyed; monitorCallback later removes
			// the same key again, which a Hashtable ignores.
			process = (Process)processTable.remove(key);
			if(process != null) {
				DefaultLogger.logN(key + " process destory...");
				process.destroy();
			}
		}

		return "ISM Process shutdown.";

	}

	/**
	 * 지정된 프로세스 시작
	 * @param processName		프로세스 명
	 * @param nCnt				실행 프로세스 개수
	 * @return					실행 프로세스 메시지
	 */
	
	public String start(String processName, int nCnt) {

		// nCnt 가 2 이상이면 여러 프로세스들을 실행할 수 있는지 체크
		if(nCnt > 1) {
			// A count above one survives only for names in multiProcess; any other name gets -1,
			// which the clamp below turns into one. For example Monitor with 3 starts one process,
			// while LogProcess with 3 starts three.
			boolean bFound = false;

			for(int i=0; i<multiProcess.length; i++) {
				if(processName.equals(multiProcess[i])) {
					bFound = true;
				}

				if (bFound) {
					break;
				}
			}
			
			if(!bFound) {
				nCnt = -1;
			}
		}

		ISMAdmin.info(new StringBuilder().append("start process [").append(processName).append("][").append(nCnt).append("]").toString());

		if(processName == null || processName.length() == 0) {
			String buff = "process name is null or empty.";
			DefaultLogger.logE(buff);
			return buff;
		}

		Process process = null;
		// Requests above ten are rejected outright rather than clamped.
		if(nCnt > 10){
			String buff = "max start count is 10";
			DefaultLogger.logE(buff);
			return buff;
		}

		// Zero, negative counts and the -1 marker all become a single instance.
		if(nCnt <= 1) {
			nCnt = 1;
		}

		for(int i = 0; i<nCnt; i++) {
			process = null;
			try {
				// A single instance is tracked under the plain name with no process.prefix
				// property; multiple instances get the suffixes -0, -1 and so on, with the
				// matching index passed as process.prefix.
				if(nCnt <= 1) {
					String command = makeCommand(processName, -1);
					execProcess(processName, command, true);
				} else {
					String command = makeCommand(processName, i);
					execProcess(processName+ "-" + i , command, true);
				}
			} catch (Exception e) {
				String buff = new StringBuilder().append("start error[").append(processName).append("]").toString();
				DefaultLogger.logE(e, buff);
				return buff;
			}

		}

		return new StringBuilder().append("process[").append(processName).append("] start success.").toString();
	}

	/**
	 * 실행중인 프로세스 중지
	 * @param processName		중지할 프로세스명
	 * @return					중지된 프로세스명
	 */
	@SuppressWarnings("resource")
	public String stop(String processName) {
		DefaultLogger.logN(new StringBuilder().append("stop process [").append(processName).append("]").toString());

		// Removing the entry first makes check stop counting it at once, and a second stop of the
		// same name returns process is null.
		Process process = (Process)processTable.remove(processName);
		if(process == null) {
			String buff = "process is null.";
			DefaultLogger.logE(buff);
			return buff;
		}
		DefaultLogger.logN(processName + " process destory...");
		// Must happen before destroy, so the ProcessWaiter callback triggered by the exit finds
		// the name and skips any restart.
		stopProcess.add(processName);
        // For the name rulecache, a launch of the command built for that name plus a stopmonitor
        // argument is attempted without tracking; any failure is only logged.
        if (processName.equals("rulecache")) {

            try {
                String command = makeCommand(processName, -1);
                execProcess(processName, command + " stopmonitor", false);
            } catch (Exception ex) {
            	DefaultLogger.logE(ex, ex.getMessage());
            }
        }

		process.destroy();
		       
		return processName + " stop..";
	}

	/**
	 * Launches the command and, when isMonitor is set, registers it in processTable and starts a
	 * ProcessWaiter. Launch failures are logged and rethrown as IllegalStateException, which start
	 * turns into an error message. The child's three standard streams are closed right after
	 * launch, so nothing here reads its output.
	 */
	private void execProcess(String process, String command, boolean isMonitor) {
		DefaultLogger.logN(new StringBuilder().append("exec process[").append(process).append("][").append(command).append("]").toString());

		Process proc = null;
		
		InputStream errorStream = null;
		InputStream infoStream = null;
		OutputStream outStream = null;
		
		try {
			// Runtime.exec(String) splits the line on whitespace into arguments; on Windows the
			// line is just the path of the generated batch file.
			proc = Runtime.getRuntime().exec(command);
			errorStream = proc.getErrorStream();
			infoStream = proc.getInputStream();
			outStream = proc.getOutputStream();

		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			throw new IllegalStateException(e.getMessage(), e);
		} finally {
			if(errorStream != null) {
				try {
					errorStream.close();
				} catch(Exception ignore) {
				}
			}
			if(infoStream != null) {
				try {
					infoStream.close();
				} catch(Exception ignore) {
				}
			}
			
			if(outStream != null) {
				try {
					outStream.close();
				} catch(Exception ignore) {
				}
			}
		}
		
		if(isMonitor) {
			monitor(process, proc, command);
		}
		
	}

	/**
	 * Returns null for an unknown alias, which execute treats as a request for help.
	 */
	private String getCommand(String arg) {
		if(commands.containsKey(arg)) {
			return (String)commands.get(arg);
		}
		return null;
	}

	/**
	 * Builds a Windows class path with ism.jar under %ISM_LIB%, expanded by the batch interpreter,
	 * ahead of this JVM's own class path.
	 */
	private String getWindowClassPath(String process) {

		StringBuilder buff = new StringBuilder();
		buff.append("%ISM_LIB%\\ism.jar;").append(System.getProperty("java.class.path"));

		return buff.toString();
	}

	/**
	 * Builds the java launch line for a class-table name: options from common.pmgr.<name>.option,
	 * the ism.conf, ism.home, HOST and ism.process system properties copied from this JVM,
	 * Monitor-only settings, an optional process.prefix index and finally the main class. Unknown
	 * names throw IllegalStateException. On Windows the line is written into a temporary .bat file
	 * after setting CLASSPATH and the file path is returned; elsewhere the line itself is
	 * returned.
	 */
	private String makeCommand(String ismProcess, int index)  throws IOException{

		String os = System.getProperty("os.name");

		String jarCommand = (String)classTable.get(ismProcess);

		if(jarCommand == null) {
			throw new IllegalStateException(new StringBuilder().append("does not support [").append(ismProcess).append("]").toString());
		}

		StringBuffer buff = new StringBuffer();
		String command = "";
		String processOption = Common.getProperty(new StringBuilder().append("common.pmgr.").append(ismProcess).append(".option").toString() , "");
		String javacmd = new StringBuilder().append("java ").append(processOption).append(" ").toString();
		String configure = System.getProperty("ism.conf");
		String ismhome= System.getProperty("ism.home");
		String hostName= System.getProperty("HOST");
		// The properties directory comes from the ISM_PROPERTIES environment variable, else
		// ism.home plus properties; a separator is then appended if absent so monitor.xml can be
		// concatenated directly.
		String propertyRoot = System.getenv("ISM_PROPERTIES");
		if(propertyRoot == null || propertyRoot.length() == 0) {
			propertyRoot = ismhome + File.separator +"properties";
		}
		if(!propertyRoot.endsWith(File.separator)) {
			propertyRoot += File.separator;
		}
		
		if(os.startsWith("Window")) {
			command = ".bat";
			buff.append("@echo off").append(newLine);
			buff.append("setlocal").append(newLine);
		    buff.append("set CLASSPATH=").append(getWindowClassPath(ismProcess)).append(newLine);
		}

		StringBuilder commandline = new StringBuilder();
		commandline.append(javacmd).append(" -Dism.conf=").append(configure);
		commandline.append(" -Dism.home=").append(ismhome);
		commandline.append(" -DHOST=").append(hostName);
		commandline.append(" -Dism.process=").append(ismProcess).append(" ");

		if(ismProcess.equals("Monitor")) {
			commandline.append("-Dmonitor.conf=").append(propertyRoot).append("monitor.xml ");
			commandline.append("-Dmonitor.new=true ");
			commandline.append("-Dlicensed=true ");
		}

		// Only multi-instance launches pass an index; single launches and the stop path pass -1.
		if (index >= 0) {
			commandline.append(" -Dprocess.prefix=").append(index).append(" ");
		}
		String jcommandLine = (String)classTable.get(ismProcess);

		commandline.append(jcommandLine);

		buff.append(commandline.toString()).append(newLine);

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			DefaultLogger.logN(new StringBuilder().append("shell file content : [").append(buff).append("]").toString());
		}

		if(os.startsWith("Window")) {

			// The temp file name starts with ismp and ends with .bat, so Windows runs it as a
			// batch file.
			File file = File.createTempFile("ismp", command);
			FileOutputStream out = new FileOutputStream(file);
			out.write(buff.toString().getBytes());
			out.flush();
			out.close();

			DefaultLogger.logN(new StringBuilder().append("sh file [").append(file.getAbsolutePath()).append("]").toString());

			return file.getAbsolutePath();

		} else {
			return commandline.toString();
		}
	}

	/**
	 * Registers the process before starting its waiter thread, so the entry exists by the time
	 * monitorCallback can remove it.
	 */
	private void monitor(String processName, Process process, String command) {
		processTable.put(processName, process);

		ProcessWaiter waiter = new ProcessWaiter(this,process, processName, command);
		waiter.start();
	}	

	/**
	 * Binds to hostname only, auto-starts configured processes, then serves one connection at a
	 * time until shutdown is set. Each connection carries one request line, which is trimmed,
	 * split on single spaces and passed to command; the result is written followed by an END line.
	 * Errors on one connection are logged and the loop continues. Because accept blocks, the loop
	 * sees the flag only after finishing the request that set it.
	 */
	@SuppressWarnings("unchecked")	
	private void startserver(int port) {

		ISMAdmin.info(new StringBuilder().append("start ").append(getClass().getName()).append(" - port : ").append(port).toString());

		Socket socket = null;
		String command = null;
		String result = null;
		BufferedReader input = null;
		PrintStream out = null;

		try {
			// A backlog of 0 makes ServerSocket use its default queue length; a bind failure ends
			// startserver without serving anything.
			server = new ServerSocket(port, 0, InetAddress.getByName(hostname));
		}catch(IOException e) {
            ISMAdmin.error(new StringBuilder().append("ISM Process Server execute failed.[").append(e.getMessage()).append("]").toString(), e);
			return;
		}

		// process 자동 실행
		Enumeration chckEnm = classTable.keys();
		// For each class-table name, common.pmgr.<name>.startup decides whether to launch it and
		// common.pmgr.<name>.count how many; start applies its usual limits, so a count of 0 still
		// starts one.
		String chkPrc = null;
		boolean prcStart = false;
		while(chckEnm.hasMoreElements()) {
			chkPrc = (String)chckEnm.nextElement();
			prcStart = Common.getPropertyBoolean(new StringBuilder().append("common.pmgr.").append(chkPrc).append(".startup").toString());
			ISMAdmin.info(chkPrc + " startup ? " + prcStart);
			if(prcStart) {
				int cnt = Common.getPropertyInt(new StringBuilder().append("common.pmgr.").append(chkPrc).append(".count").toString());
				ISMAdmin.info(new StringBuilder().append("start ").append(chkPrc).append(" - ").append(cnt).toString());
				start(chkPrc, cnt);
			}
		}

		while(!shutdown) {

			try {
				socket = server.accept();
			} catch(Exception e) {
				DefaultLogger.logE(e, e.getMessage());
				continue;
			}

			try {
				input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				out = new PrintStream(socket.getOutputStream());

				// A connection closed without sending a line makes readLine return null; the
				// resulting exception is logged like any other request error.
				command = input.readLine().trim();

				DefaultLogger.log(new StringBuilder().append("command : ").append(command).toString());

				result = command(command.split(" "));

				DefaultLogger.log(new StringBuilder().append("command result : ").append(result).toString());

				out.println(result);
				out.println("END");

			} catch(Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			} finally {
				if(input != null) {
					try {
						input.close();
					}catch(Exception e){

					}
				}
				if(out != null) {
					try {
						out.close();
					}catch(Exception e){

					}
				}
				if(socket != null) {
					try {
						socket.close();
					}catch(Exception e){

					}
				}
			}
		}

		if(server != null) {
			try{
				server.close();
			}catch(Exception e){
			}
		}
	}

	/**
	 * Called from a ProcessWaiter thread when a child exits, including exits caused by stop or
	 * shutdown. The entry is removed, then the process is relaunched with the same command only if
	 * shutdown is not set, common.pmgr.<name>.monitor is true and the name is not in stopProcess;
	 * the relaunch is watched again, so restarts repeat on later exits. The property key uses the
	 * tracked name, which for numbered instances includes the -N suffix.
	 */
	void monitorCallback(String processName, int exitValue, String command) {

		DefaultLogger.logE(new StringBuilder().append(processName).append(" end.. [").append(exitValue).append("]").toString());
		processTable.remove(processName);

		boolean monitor = Boolean.parseBoolean(Common.getProperty(new StringBuilder().append("common.pmgr.").append(processName).append(".monitor").toString(), "false"));

		DefaultLogger.logN(new StringBuilder().append(processName).append(" monitor[").append(monitor).append("]").toString());

		if(!shutdown && monitor) {
			DefaultLogger.logE(new StringBuilder().append("monitor property is true. restart process..[").append(processName).append("] command[").append(command).append("]").toString());
			if(!stopProcess.contains(processName)) {
				execProcess(processName, command, true);
			}
		}

		// Cleared after each exit so a later start of the same name can be restarted on its next
		// exit.
		stopProcess.remove(processName);
	}
}
