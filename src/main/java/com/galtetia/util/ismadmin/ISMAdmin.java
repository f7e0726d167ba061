/*
 * Command-line entry point for ISM administration: main creates an instance whose execute
 * initializes Common, strips an optional leading -v debug flag and dispatches on the next word.
 * 'version' prints version classes looked up in the versions table; names listed in
 * ProcessController.PROCESS go to the process controller; other words are looked up in the
 * controllers table, and the named AdminExecuter class is loaded by reflection and given the
 * remaining arguments. The static info, error and debug helpers write each message to standard
 * error and to DefaultLogger.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.common.Common;
import com.galtetia.common.IVersion;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.util.Enumeration;
import java.util.Hashtable;

public class ISMAdmin {

	public static final int IMPORT_MODE_ASK = 3;
	public static final int IMPORT_MODE_QUIT = 4;
	public static final int IMPORT_MODE_SKIP = 1;

	public static final int IMPORT_MODE_UPDATE = 2;
	public static final int JOB_EXPORT = 1;

	public static final int JOB_IMPORT = 2;
	/**
	 * Platform line separator appended to every help line, including FetchFileController's help
	 * text.
	 */
	public static String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String BW_CONTROL_CLASS = "com.galtetia.bw.util.ismadmin.BWController";
	private static final String DEFERRED_CONTROL_CLASS = "com.galtetia.util.ismadmin.DeferredController";
	/**
	 * Maps a command word to a fully qualified AdminExecuter class name; a null or empty name is
	 * treated as an unknown command and shows help.
	 */
	private static Hashtable controllers = new ControllerRegistry();
	private static final String FETCH_FILE_CONTROL_CLASS = "com.galtetia.util.ismadmin.FetchFileController";
	/**
	 * Set only by a leading -v; it gates debug output and the extra version.info call.
	 */
	private static boolean isDebug = false;

	private static final String PROCESS_CONTROL_CLASS = "com.galtetia.util.ismadmin.ProcessController";
	private static final String RULE_CONTROL_CLASS = "com.galtetia.util.ismadmin.RuleController";
	private static final String SCHEMA_CONTROL_CLASS = "com.galtetia.util.ismadmin.SchemaController";

	/**
	 * Maps a package name to an IVersion implementation class name used by printVersion.
	 */
	private static Hashtable versions = new VersionRegistry();

	public static boolean isDebug() {
		return isDebug;
	}

	public static void debug(String msg) {
		if (isDebug) {
			System.err.println(msg);
			DefaultLogger.log(msg);
		}
	}

	public static void error(String msg) {
		System.err.println(msg);
		DefaultLogger.logE(msg);
	}

	/**
	 * The console line shows the throwable's message in brackets, while the logger receives the
	 * throwable itself; e must be non-null because getMessage is called on it.
	 */
	public static void error(String msg, Throwable e) {
		StringBuilder builder = new StringBuilder();
		String str = builder.append(msg).append("[").append(e.getMessage()).append("]").toString();
		System.err.println(str);
		DefaultLogger.logE(e, msg);
	}

	/**
	 * Sources are tried in order: the HOST system property, then the HOSTNAME environment
	 * variable, then Utility.getHostName; a null or empty value falls through to the next source.
	 */
	public static String getHostName() {

		String hostName = System.getProperty("HOST");
		if (hostName != null && hostName.length() > 0) {
			return hostName;
		}
		hostName = System.getenv("HOSTNAME");
		if (hostName != null && hostName.length() > 0) {
			return hostName;
		}
		hostName = Utility.getHostName();

		return hostName;
	}

	public static void help() {

		printHelpHeader();

		StringBuilder builder = new StringBuilder();

		builder.append("For help on specific component type, run 'ismadmin <Component Type> help'.").append(LINE_SEPARATOR);

		builder.append("List of supported component types:").append(LINE_SEPARATOR);
		builder.append("    version       : print ISM version.").append(LINE_SEPARATOR);
		builder.append("    rule          : export / import Rule infomation.").append(LINE_SEPARATOR);
		builder.append("    schema        : export / import db schema.").append(LINE_SEPARATOR);
		builder.append("    bw            : control BW project.").append(LINE_SEPARATOR);
		builder.append("    deferred      : control deferred job.").append(LINE_SEPARATOR);
		builder.append("    fetch         : clear fetch file.").append(LINE_SEPARATOR);
		builder.append("    pmgr          : start / stop process manager process.").append(LINE_SEPARATOR);
		builder.append("      rulecache   : start / stop rule cache process.").append(LINE_SEPARATOR);
		builder.append("      monitor     : start / stop monitor process.").append(LINE_SEPARATOR);
		builder.append("      bs          : start / stop batch scheduler process.").append(LINE_SEPARATOR);
		builder.append("      log         : start / stop log handler process.").append(LINE_SEPARATOR);

		System.err.println(builder.toString());
	}

	public static void info(String msg) {
		System.err.println(msg);
		DefaultLogger.log(msg);
	}

	public static void main(String arg[]) {

		ISMAdmin admin = new ISMAdmin();
		admin.execute(arg);

	}

	public static void printHelpHeader() {

		StringBuilder builder = new StringBuilder();

		builder.append("********************************************************************************").append(LINE_SEPARATOR);
		builder.append(" ISM Admin Command Help").append(LINE_SEPARATOR);
		builder.append("********************************************************************************").append(LINE_SEPARATOR);
		builder.append(LINE_SEPARATOR);

		System.err.println(builder.toString());
	}

	private static boolean isProcessCommand(String cmd) {
		for (int i = 0; i < ProcessController.PROCESS.length; i++) {
			if (ProcessController.PROCESS[i].equals(cmd)) {
				return true;
			}
		}
		return false;
	}

	public ISMAdmin() {
	}

	private void execute(String args[]) {

		// Initialization runs before any argument check, so even a bare help request needs
		// Common.init to succeed.
		try {
			Common.init();
		} catch (Exception e) {
			error("failed initialize.", e);
			help();
			return;
		}

		if (args.length == 0) {
			help();
			return;
		}

		int index = 0;
		// -v is only recognised as the very first argument. Example: '-v fetch batch' sets debug,
		// cmd becomes fetch and params is {batch}.
		if (args[index].equals("-v")) {
			isDebug = true;
			index++;
		}

		// Catches a lone -v, which would otherwise leave no command word.
		if (index >= args.length) {
			help();
			return;
		}

		String cmd = args[index];
		index++;
		String params[] = new String[args.length - index];
		System.arraycopy(args, index, params, 0, params.length);
		String controllerName = null;
		// version is matched case-insensitively, while the controllers lookup below uses the word
		// exactly as typed.
		if (cmd.equalsIgnoreCase("version")) {
			if (params.length == 0) {
				printVersion();
			} else {
				for (int i = 0; i < params.length; i++) {
					printVersion(params[i]);
				}
			}
			return;
		}
		try {
			// Process commands are checked before the controllers table, and that controller
			// receives the original args rather than params, so it also sees the command word and
			// any -v.
			if (isProcessCommand(cmd)) {
				AdminExecuter executer = (AdminExecuter) Class.forName(PROCESS_CONTROL_CLASS).newInstance();
				executer.execute(args);
				return;
			}
			controllerName = (String) controllers.get(cmd);
			if (controllerName == null || controllerName.length() == 0) {
				help();
				return;
			}
			// Failures from Class.forName, newInstance, the cast, or any exception thrown by the
			// controller itself all reach the catch below, which logs the error and prints help.
			AdminExecuter executer = (AdminExecuter) Class.forName(controllerName).newInstance();
			executer.execute(params);
			return;
		} catch (Exception e) {
			StringBuilder builder = new StringBuilder();
			String msg = builder.append("execute failed.[").append(e.getMessage()).append("]").toString();
			error(msg, e);
			help();
			return;
		}
	}

	private void printVersion() {
		// Hashtable enumeration order is unspecified, so versions may print in any order.
		Enumeration enums = versions.keys();
		while (enums.hasMoreElements()) {
			String key = (String) enums.nextElement();

			printVersion(key);
		}
	}

	private void printVersion(String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		String versionClass = (String) versions.get(name);
		if (versionClass == null || versionClass.isEmpty()) {
			StringBuilder builder = new StringBuilder();
			String msg = builder.append("package name [").append(name).append("] error.").toString();
			info(msg);
			return;
		}
		try {
			IVersion version;
			// In debug mode version.info runs after printConsole; otherwise only printConsole
			// runs.
			if (isDebug) {
				version = (IVersion) Class.forName(versionClass).newInstance();
				version.printConsole();
				version.info();
			} else {
				version = (IVersion) Class.forName(versionClass).newInstance();
				version.printConsole();
			}
		} catch (ClassNotFoundException e) {
			// A missing version class is only reported when the logger level is at least TRACE;
			// otherwise that name is skipped without output.
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				error("failed create version class.", e);
			}
		} catch (IllegalAccessException e) {
			error("failed create version class : IllegalAccessException", e);
		} catch (InstantiationException e) {
			error("failed create version class : InstantiationException", e);
		} catch (Exception e) {
			error("failed create version class : Exception", e);
		}
	}
}
