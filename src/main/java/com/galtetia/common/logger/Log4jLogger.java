/*
 * Writes log lines to log4j rolling files and picks a file for each context type read from the
 * runtime context. The first time getLogger sees a type, it reads that type's level, file, size
 * and backup properties. If the type names a file, it gets its own file logger; if not, it shares
 * the root logger, which is built from the common.log.* properties unless setTarget built it
 * first. Levels are kept per type in loglevels, and rootlevel is the fallback. Each logger has its
 * own Hierarchy and a "%m%n" layout, so each message is written exactly as passed.
 */
package com.galtetia.common.logger;

import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.util.Utility;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.RootLogger;

public class Log4jLogger implements Logger {
	/**
	 * Number of stack frames printed for a throwable whose trace is longer than this; shorter
	 * traces go to log4j whole. Read once, when the class loads.
	 */
	private static int MAX_TRACE_COUNT =Common.getPropertyInt("common.log.stackCount",30);
	private static final String STR_TAB = "    ";
	private static final String NEW_LINE = Utility.getLineSeparator();
	private static final String DEFAULT_LAYOUT = "%m%n";
	private static final String KEY_DEFAULT_LOGGER = "default";

	/**
	 * Maps a context type to its log4j logger; several types may map to the same shared root
	 * logger.
	 */
	private Hashtable log4js = new Hashtable();
	private Hashtable loglevels = new Hashtable();

	private static org.apache.log4j.Logger rootlogger = null;
	/**
	 * Level that getLevel returns for types with no entry in loglevels.
	 */
	private static int rootlevel = 2;
	/**
	 * Static lock held while createLogger looks up and stores a type, so concurrent first calls
	 * for one type build a single appender.
	 */
	private static Object createLocker = new Object();

	/**
	 * Only the first call takes effect: once rootlogger exists, from here or from getLogger, later
	 * calls are ignored even if they name another file.
	 */
	public void setTarget(String file, long size, int backup) {
		try {
			if (rootlogger == null) {
				rootlogger = createLogger(KEY_DEFAULT_LOGGER, file, size, backup);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the type is already cached, the cached logger is returned and file, size and backup are
	 * ignored.
	 */
	private org.apache.log4j.Logger createLogger(String type, String file, long size, int backup) {
		PatternLayout layout = new PatternLayout(DEFAULT_LAYOUT);
		RollingFileAppender appender;
		org.apache.log4j.Logger logger = null;
		try {
			synchronized (createLocker) {
				if (type == null || type.length() == 0) {
					type = KEY_DEFAULT_LOGGER;
				}
				logger = (org.apache.log4j.Logger) log4js.get(type);
				if (logger == null) {
					String _file = file;
					// Drops one trailing slash, so "/logs/app.log/" becomes "/logs/app.log".
					if ( _file.endsWith("/")){
						_file = _file.substring(0, _file.lastIndexOf('/'));
					}
					appender = new RollingFileAppender(layout, _file, true);
					// Size goes to log4j as a decimal byte count, for example 1048576 becomes
					// "1048576".
					appender.setMaxFileSize(Long.toString(size));
					appender.setMaxBackupIndex(backup);
					// A new Hierarchy gives this logger its own root, apart from log4j's global
					// repository and its appenders; INFO lets the info and error calls through.
					Hierarchy hr = new Hierarchy(new RootLogger(Level.INFO));
					logger = hr.getRootLogger();
					logger.addAppender(appender);
					logger.info(new Date() + "create logger [" + type + "]");
					if (type == null || type.length() == 0) {
						type = KEY_DEFAULT_LOGGER;
					}
					log4js.put(type, logger);
				}
			}
		} catch(IOException e) {
			// On an I/O error this prints and returns a logger with no appender, so its output is dropped.
			e.printStackTrace();
			logger = new Hierarchy(new RootLogger(Level.INFO)).getRootLogger();
		}
		return logger;
	}

	/**
	 * Stream targets are accepted but ignored; output goes only to files.
	 */
	public void setTarget(OutputStream os) {}
	
	public void setTarget(PrintWriter pw) {}


	/**
	 * Stored under the current context type; when no type is set, it also becomes rootlevel, which
	 * every type without its own entry follows.
	 */
	public void setLevel(int level) {
		String type = null;
		type = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.CONTEXT_TYPE);
		if (type == null || type.length() == 0) {
			type = KEY_DEFAULT_LOGGER;
			rootlevel = level;
		}
		loglevels.put(type, level);
	}

	public void setLevel(String type, int level) {
		loglevels.put(type, level);
	}

	/**
	 * Example: type "batch" has no entry and rootlevel is 3, so this returns 3.
	 */
	public int getLevel() {
		String type = null;
		type = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.CONTEXT_TYPE);
		if (type == null || type.length() == 0) {
			type = KEY_DEFAULT_LOGGER;
		}
		Integer level = (Integer) loglevels.get(type);
		if (level == null) {
			return rootlevel;
		} else {
			return level.intValue();
		}
	}

	public void log(String message) {
		org.apache.log4j.Logger logger = getLogger();
		Object type = RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.CONTEXT_TYPE);
		StringBuffer sb = new StringBuffer("");
		// Prefixes the context type in brackets; with no type set, this appends "[null]".
		sb.append("[").append(type).append("]").append(message);
		logger.info(sb.toString());
	}
	
	/**
	 * Writes the throwable's message, then the message with its trace; a trace of 45 frames with a
	 * limit of 30 is cut to 30 tab-indented lines. Only the direct cause gets the same treatment
	 * here.
	 */
	public void log(String message, Throwable t) {
		org.apache.log4j.Logger logger = getLogger();
		if (t != null) {
			logger.error(t.getMessage());
			if ( t.getStackTrace().length > MAX_TRACE_COUNT ){
				StackTraceElement [] traces = t.getStackTrace();
				StringBuffer buff = new StringBuffer();
				for ( int i = 0; i < MAX_TRACE_COUNT; i++ ){
					buff.append(STR_TAB).append(traces[i].toString()).append(NEW_LINE);
				}
				logger.error(message); 
				logger.error(buff); 
			} else {
				logger.error(message, t);
			}
			if ((t = t.getCause()) != null) {
				logger.error(new StringBuilder("Caused by ").append(t.getMessage()).toString());
				if ( t.getStackTrace().length > MAX_TRACE_COUNT ){
					StackTraceElement [] traces = t.getStackTrace();
					StringBuffer buff = new StringBuffer();
					for ( int i = 0; i < MAX_TRACE_COUNT; i++ ){
						buff.append(STR_TAB).append(traces[i].toString()).append(NEW_LINE);
					}
					logger.error(message); 
					logger.error(buff); 
				} else {
					logger.error(message, t);
				}
			}
		} else {
			logger.error(message);
		}
	}

	/**
	 * Resolves and caches a logger on the first call for each type; later calls are a plain
	 * lookup.
	 */
	private org.apache.log4j.Logger getLogger() {
		org.apache.log4j.Logger logger = null;
		String type = null;
		type = (String) RuntimeContextFactory.getRuntimeContext().get(RuntimeContext.CONTEXT_TYPE);
		if (type == null || type.length() == 0) {
			type = KEY_DEFAULT_LOGGER;
		}
		logger = (org.apache.log4j.Logger) log4js.get(type);
		if (logger == null) {
			int level = Common.getPropertyInt("common.log.level", 2);
			// A per-type property such as common.log.batch.level overrides common.log.level.
			setLevel(type, Common.getPropertyInt("common.log." + type + ".level", level));
			String file = Common.getProperty("common.log." + type + ".file");

			if (file != null && file.length() != 0) {
				file = Common.replaceEnv(file);
				long size = Utility.getFileSize(Common.getProperty("common.log." + type + ".size", "10m"));
				int backup = Common.getPropertyInt("common.log." + type + ".backup", 10);
				logger = createLogger(type, file, size, backup);
			} else {
				// Builds the shared root logger from the common.log.* properties only if neither
				// setTarget nor an earlier type has built it.
				if (rootlogger == null) {
					String defaultFile = Common.getProperty("common.log.file","$ISM_LOG/ism-webconsole.log");
					defaultFile = Common.replaceEnv(defaultFile);
					long size = Utility.getFileSize(Common.getProperty("common.log.size", "10m"));
					int backup = Common.getPropertyInt("common.log.backup", 10);
					rootlogger = createLogger(type,defaultFile, size, backup);
				}
				logger = rootlogger;
				// Caches the root logger under this type, so its properties are not read again.
				log4js.put(type, logger);
			}
		}
		return logger;
	}
}
