package com.galtetia.common.logger;

import com.galtetia.common.Common;
import com.galtetia.common.util.Utility;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * Logger 구현을 위한 Base 클래스. 
 */
public class DefaultLogger {
	/** Levels tested by logN, logV and logT. */
	public static final int NORMAL = 2;
	public static final int VERBOSE = 3;
	public static final int TRACE = 4;

	/**
	 * Shared by every caller in the JVM; null until first use, when any log or level call creates
	 * it lazily from properties.
	 */
	private static Logger _logger = null;
	
	private static final TimeZone JAVA_TIME_ZONE = TimeZone.getDefault();
	private static final Locale JAVA_LOCALE = Locale.getDefault();
	/**
	 * Starts with the full date format; createLogger(String) sets it again from the package type.
	 */
	private static FastDateFormat FDF = FastDateFormat.getInstance("yyyyMMddHHmmss.SSS");
	
	private static String nodePrefix = null;

	/**
	 * Logger 를 초기화 한다.
	 */
	protected void initLogger() {
		// Only clears the shared logger; the next static call rebuilds it from properties.
		if (_logger != null) _logger = null;
	}

	/**
	 * Logger 를 생성한다.
	 * 문제 발생시 ConsoleLogger로 대치한다.
	 */
	public static synchronized void createLogger(String className) {
		// Catches Throwable, so a missing class, a failing constructor or a class that is not a
		// Logger all fall back to ConsoleLogger.
		try {
			// A logger that already exists is kept; only the node prefix and date format below are
			// recomputed.
			if (_logger == null) {
				Class<?> loggerClass = Class.forName(className);
				_logger = (Logger) loggerClass.newInstance();
			}
		} catch(Throwable t) {
			System.err.println("failed create logger.[" + className + "][" + t.getMessage() + "]");
			System.err.println("use : " + ConsoleLogger.class.getName());
			_logger = new ConsoleLogger();
		}
		// The announcement is skipped for ConsoleLogger, including the fallback case.
		if (!(_logger instanceof ConsoleLogger)) {
			_logger.log("create logger : " + _logger.getClass().getName());
		}
		
		
		//Application Type에 따라 구현 (필요시에만 추가)
		String pkgType = Common.getProperty("common.packageType");
		//jboss7인 경우 nodePrefix 설정
		if(Common._KEY_PKG_TYPE_JBOSS_7.equals(pkgType)){
			// The brackets are added here, and the String-only log methods wrap the prefix again,
			// giving a doubled "[[node]]" form.
			nodePrefix = "[" + System.getProperty("jboss.node.name")+"]";
		}
		
		//일시, 시간을 FastDateFormat으로 생성
		//BW인 경우 yyyyMMdd는 출력하지 않음
		if(Common._KEY_PKG_TYPE_BW.equals(pkgType)){
			// For the BW package type the timestamp holds the time only, e.g. "134501.250";
			// otherwise it looks like "20240131134501.250".
			FDF = FastDateFormat.getInstance("HHmmss.SSS");
		}
		else {
			FDF = FastDateFormat.getInstance("yyyyMMddHHmmss.SSS");
		}
	}

	/**
	 * Logger 를 생성한다.
	 * 문제 발생시 에러를 표시하고 ConsoleLogger로 대치한다.
	 * @param isSetLogger	기존 Logger가 존재해도 새로 등록되도록 처리한다.
	 */
	public static void createLogger(String className, boolean isSetLogger) {
		try {
			// Without isSetLogger a logger that already exists is kept.
			if (_logger != null && !isSetLogger) return;
			Class<?> loggerClass = Class.forName(className);
			_logger = (Logger) loggerClass.newInstance();
		} catch(Exception e) {
			System.err.println("failed create logger.[" + className + "][" + e.getMessage() + "]");
			System.err.println("use : " + ConsoleLogger.class.getName());
			_logger = new ConsoleLogger();
		}
		if (!(_logger instanceof ConsoleLogger)) {
			_logger.log("create logger : " + _logger.getClass().getName());
		}
	}
	
	/**
	 * Logger 를 설정한다.
	 * @param logger Logger
	 */
	public static void setLogger(Logger logger) {
		// The level moves from the old logger to the new one. Without an old logger, 2 is used,
		// which allows N but not V or T.
		int level = 2;
		if (_logger != null) {
			level = _logger.getLevel();
		}
		_logger = logger;
		// Passing null for logger throws a NullPointerException here.
		_logger.setLevel(level);
		
	}

	/**
	 * Logger 를 생성한다.
	 * 참고: setTarget 함수 호출시 자동으로 createLogger 함수가 호출됨으로 여기서 생성되는
	 *       로거는 ConsoleLogger가 사용될 수 있다.
	 */
	private static void createLogger() {
		// When no class is configured, ConsoleLogger is used.
		String className = Common.getProperty("common.log.class", ConsoleLogger.class.getName());
		int logLevel = Common.getPropertyInt("common.log.level", 2);
		
		String processCode = System.getProperty("ism.process");
		// A per-process key, "common.log.<ism.process>.level", overrides the global level when the
		// system property is set.
		if ( processCode != null && processCode.length() > 0 ){
			logLevel = Common.getPropertyInt("common.log." + processCode + ".level", logLevel);
		}
		
		// This must run before setLevel, which otherwise would recurse back here because _logger
		// is still null.
		createLogger(className);
		setLevel(logLevel);
	}

	/**
	 * Logger 의 저장공간을 설정한다.
	 * @param file			파일명
	 * @param size			파일의 최대크기
	 * @param backup		백업 파일 개수(rolling count)
	 */
	public static void setTarget(String file, String size, int backup) {
		if (_logger == null) {
			createLogger();
		}
		// A trailing slash is stripped, e.g. "/var/log/" becomes "/var/log".
		file = Common.replaceEnv(file);
		if ( file.endsWith("/")){
			file = file.substring(0, file.length() -1);
		}
		// The size string goes through Utility.getFileSize before it is handed on as a byte count.
		_logger.setTarget(file, Utility.getFileSize(size), backup);
	}

	/** 로깅 레벨을 조회한다. */
	public static int getLevel() {
		if (_logger == null) {
			createLogger();
		}
		return _logger.getLevel();
	}

	/** 로깅 레벨을 설정한다. */
	public static void setLevel(int level) {
		if (_logger == null) {
			createLogger();
		}
		_logger.setLevel(level);
	}

	/** 로깅 레벨을 설정한다. */
	public static void setLevel(String type, int level) {
		if (_logger == null) {
			createLogger();
		}
		_logger.setLevel(type, level);
	}

	/**
	 * 에러 메시지를 표시하기 위한 로깅 함수
	 * @param message
	 */
	public static final void logE(String message) {
		if (_logger == null) {
			createLogger();
		}
		// A NoLogger skips all formatting work at every level, including E and A.
		if (_logger instanceof NoLogger) {
			return;
		}
		
		StringBuilder sb = new StringBuilder("[");
		sb.append(Thread.currentThread().getName()).append("][E][");
		// This String-only form puts a space after the timestamp and does not null-check message,
		// so null appends "null".
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append("] ");
		sb.append(message);
		
		String logMsg = sb.toString();
		
		// nodePrefix already carries brackets, so the result starts "[[node]]".
		if(nodePrefix != null) logMsg = "["+nodePrefix+"]" + logMsg;
		
		_logger.log(logMsg);
	}

	/**
	 * 에러 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logE(String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		// A null format is logged as the header only.
		if (msgFormat == null) msgFormat = "";
		// 150 reserves room for the thread name, level tag and timestamp so that most lines need
		// no regrowth.
		StringBuilder sb = new StringBuilder(150 + msgFormat.length());
		sb.append('[').append(Thread.currentThread().getName()).append("][E][");
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
		buildMessage(sb, msgFormat, objs);
		
		if(nodePrefix != null){
			// The prefix is inserted at the front after the message is built, so it leads the
			// whole line.
			sb.insert(0, nodePrefix);
		}
		
		_logger.log(sb.toString());
	}

	/**
	 * Logs the message and the throwable at the error level.
	 */
	@Deprecated
	public static final void logE(String message, Throwable throwable) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (message == null) message = "";
		StringBuilder sb = new StringBuilder(150 + message.length());
		sb.append('[').append(Thread.currentThread().getName()).append("][E][");
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
		sb.append(message);
		if(nodePrefix != null){
			sb.insert(0, nodePrefix);
		}
		_logger.log(sb.toString(), throwable);
	}
	/**
	 * 에러 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logE(Throwable t, String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (msgFormat == null) msgFormat = "";
		StringBuilder sb = new StringBuilder(150 + msgFormat.length());
		sb.append('[').append(Thread.currentThread().getName()).append("][E][");
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
		buildMessage(sb, msgFormat, objs);
		if(nodePrefix != null){
			sb.insert(0, nodePrefix);
		}
		// The throwable goes to the implementation's two-argument log, which decides how much
		// stack it prints.
		_logger.log(sb.toString(), t);
	}

	/**
	 * 경고 메시지를 표시하기 위한 로깅 함수
	 * @param message
	 */
	public static final void logW(String message) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		// W is written at level 1 and above. Levels run E(always) < W(1) < N(2) < V(3) < T(4).
		if (_logger.getLevel() > 0) {
			if (message == null) message = "";
			StringBuilder sb = new StringBuilder(150 + message.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][W][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			sb.append(message);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString());
		}
	}
	/**
	 * 경고 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logW(String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() > 0) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][W][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);
			
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			
			_logger.log(sb.toString());
		}
	}
	/**
	 * 경고 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logW(Throwable t, String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() > 0) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][W][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString(), t);
		}
	}

	/**
	 * 정보성 메시지를 표시하기 위한 로깅 함수
	 * @param message
	 */
	public static final void logN(String message) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		// N needs level 2 or above, which is the default level.
		if (_logger.getLevel() >= NORMAL) {
			if (message == null) message = "";
			StringBuilder sb = new StringBuilder(150 + message.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][N][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			sb.append(message);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString());
		}
	}
	/**
	 * 정보성 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logN(String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() >= NORMAL) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][N][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);
			
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			
			_logger.log(sb.toString());
		}
	}

	/**
	 * 정보성 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logN(Throwable t, String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() >= NORMAL) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][N][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString(), t);
		}
	}

	/**
	 * 상세정보를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logV(String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		// V needs level 3 or above.
		if (_logger.getLevel() >= VERBOSE) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][V][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString());
		}
	}
	/**
	 * 상세정보를 표시하기 위한 로깅 함수
	 * @param message
	 */
	public static final void logV(String message) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() >= VERBOSE) {
			if (message == null) message = "";
			StringBuilder sb = new StringBuilder(150 + message.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][V][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			sb.append(message);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString());
		}
	}

	/**
	 * 상세정보를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logV(Throwable t, String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() >= VERBOSE) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][V][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);
			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			_logger.log(sb.toString(), t);
		}
	}

	/**
	 * 트레이싱용 메시지를 표시하기 위한 로깅 함수
	 * @param message
	 */
	public static final void logT(String message) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		// T needs level 4 or above. Unlike the other String-only forms, it is filtered by level,
		// while log and logE are not.
		if (_logger.getLevel() >= TRACE) {
			StringBuilder sb = new StringBuilder("[");
			sb.append(Thread.currentThread().getName()).append("][T][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append("] ");
			sb.append(message);
			
			String logMsg = sb.toString();
			if(nodePrefix != null) logMsg = "["+nodePrefix+"]" + logMsg;
			
			_logger.log(logMsg);
		}
	}
	/**
	 * 트래이스용 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logT(String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() >= TRACE) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][T][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);

			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			
			_logger.log(sb.toString());
		}
	}

	/**
	 * 트래이스용 메시지를 표시하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void logT(Throwable t, String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (_logger.getLevel() >= TRACE) {
			if (msgFormat == null) msgFormat = "";
			StringBuilder sb = new StringBuilder(150 + msgFormat.length());
			sb.append('[').append(Thread.currentThread().getName()).append("][T][");
			sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
			buildMessage(sb, msgFormat, objs);

			if(nodePrefix != null){
				sb.insert(0, nodePrefix);
			}
			
			_logger.log(sb.toString(), t);
		}
	}

	/**
	 * 타겟에 임의 데이터를 출력하기 위한 로깅 함수
	 * @param message
	 */
	public static final void log(String message) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		StringBuilder sb = new StringBuilder("[");
		// The A tag is never filtered by level; only NoLogger suppresses it.
		sb.append(Thread.currentThread().getName()).append("][A][");
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append("] ");
		sb.append(message);
		
		String logMsg = sb.toString();
		
		if(nodePrefix != null) logMsg = "["+nodePrefix+"]" + logMsg;
		
		_logger.log(logMsg);
	}
	/**
	 * 타겟에 임의 데이터를 출력하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void log(String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (msgFormat == null) msgFormat = "";
		StringBuilder sb = new StringBuilder(150 + msgFormat.length());
		sb.append('[').append(Thread.currentThread().getName()).append("][A][");
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
		buildMessage(sb, msgFormat, objs);
		
		if(nodePrefix != null){
			sb.insert(0, nodePrefix);
		}
		
		_logger.log(sb.toString());
	}

	/**
	 * 타겟에 임의 데이터를 출력하기 위한 로깅 함수
	 * 
	 * @param msgFormat
	 * @param objs
	 *            {@link #buildMessage(StringBuilder, String, Object...)} 메소드 참고
	 */
	public static final void log(Throwable t, String msgFormat, Object... objs) {
		if (_logger == null) {
			createLogger();
		}
		if (_logger instanceof NoLogger) {
			return;
		}
		
		if (msgFormat == null) msgFormat = "";
		StringBuilder sb = new StringBuilder(150 + msgFormat.length());
		sb.append('[').append(Thread.currentThread().getName()).append("][A][");
		sb.append(FDF.format(Calendar.getInstance(JAVA_TIME_ZONE, JAVA_LOCALE))).append(']');
		buildMessage(sb, msgFormat, objs);
		
		if(nodePrefix != null){
			sb.insert(0, nodePrefix);
		}
		
		_logger.log(sb.toString(), t);
	}

	/**
	 * Replaces each "{}" in turn with the next argument; a null argument becomes empty text.
	 * Example: ("a{}b{}", 1) gives "a1b{}", and surplus arguments are dropped.
	 */
	private static final void buildMessage(StringBuilder buff, String msgFormat, Object... objs) {
		// Without arguments the format is copied as is, so a literal "{}" stays.
		if (objs == null || objs.length == 0) {
			if (msgFormat != null) buff.append(msgFormat);
			return;
		}

		// When arguments are present a null format would throw; callers replace null with ""
		// first.
		char[] msgChars = msgFormat.toCharArray();
		int msgIdx = 0;
		int objsIdx = 0;
		// 메시지 만들기 ({} 자리에 인자를 순서대로 치환)
		for (; msgIdx < msgChars.length && objsIdx < objs.length; msgIdx++) {
			if (msgChars[msgIdx] == '{' && msgIdx + 1 < msgChars.length && msgChars[msgIdx + 1] == '}') {
				if (objs[objsIdx] != null) {
					buff.append(objs[objsIdx]);
				}
				objsIdx++;
				// Skips the '}' of the pair just replaced.
				msgIdx++;
			} else {
				buff.append(msgChars[msgIdx]);
			}
		}
 
		// 남은 문자열 추가
		for (; msgIdx < msgChars.length; msgIdx++) {
			buff.append(msgChars[msgIdx]);
		}
	}
}
