/*
 * Holds process-wide configuration in static tables and brings up logging, license checking and
 * node numbering once per JVM. init runs ConfigLoader.loadConfig, then reads log settings, where
 * per-process keys fall back to the common.log.* defaults. It then configures DefaultLogger,
 * validates the license and computes _nodeIndex before it sets _initialized. The getters read the
 * shared _properties Hashtable at any time, and setProperty changes it at runtime and pushes
 * log-level changes to DefaultLogger at once. replaceEnv expands $NAME tokens only for keys that
 * were registered through setEnv.
 */
package com.galtetia.common;

import com.galtetia.common.database.DBCommon;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.license.LicenseException;
import com.galtetia.common.license.LicenseReader;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Static-only holder; every member is shared by the whole JVM, so a value changed here is seen by
 * all callers.
 */
public class Common {
    /**
     * Numeric package codes; isPackageBW accepts PACKAGE_BW written as the string "1" as well as
     * "bw".
     */
    public static final int PACKAGE_BW = 1;
    public static final int PACKAGE_WLS = 2;
    public static final int PACKAGE_WSP = 3;
    public static final int PACKAGE_TB = 4;
    /**
     * Per-process log keys are built as _PREFIX_LOG + "." + process + one of these postfixes, e.g.
     * process "online" with _POSTFIX_FILE gives "common.log.online.file".
     */
    public static final String _PREFIX_LOG = "common.log";
    public static final String _POSTFIX_CLASS = ".class";
    public static final String _POSTFIX_LEVEL = ".level";
    public static final String _POSTFIX_FILE = ".file";
    public static final String _POSTFIX_SIZE = ".size";
    public static final String _POSTFIX_BACKUP = ".backup";
    public static final String _POSTFIX_SERVICE = ".service";
    public static final String _KEY_PKG_TYPE = "common.packageType";
    public static String _KEY_PKG_TYPE_BW = "bw";
    public static String _KEY_PKG_TYPE_JBOSS = "jboss";
    public static String _KEY_PKG_TYPE_JBOSS_5 = "jboss-as5";
    public static String _KEY_PKG_TYPE_JBOSS_6 = "jboss-as6";
    public static String _KEY_PKG_TYPE_JBOSS_7 = "jboss-as7";
    public static String _KEY_PKG_TYPE_WEBLOGIC = "weblogic";
    public static String _KEY_PKG_TYPE_WEBLOGIC11 = "weblogic11";
    public static String _KEY_PKG_TYPE_WEBLOGIC12 = "weblogic12";
    public static String _KEY_PKG_TYPE_WEBSPHERE = "websphere";
    public static String _KEY_PKG_TYPE_WEBSPHERE70 = "websphere70";
    public static final String _KEY_ENCODING = "common.encoding";
    public static final String _KEY_LOG_CLASS = "common.log.class";
    public static final String _KEY_LOG_LEVEL = "common.log.level";
    public static final String _KEY_LOG_FILE = "common.log.file";
    public static final String _KEY_LOG_SIZE = "common.log.size";
    public static final String _KEY_LOG_BACKUP = "common.log.backup";
    public static final String _KEY_LOG_SERVICE = "common.log.service";
    public static final String _KEY_LANGUAGE = "common.language";
    public static final String _KEY_EXCEPTION_FILE = "common.exception";
    public static final String _KEY_EXCEPTION_LANG = "common.exception.language";
    public static final String _KEY_EXCEPTION_NA1 = "common.exception.nation";
    public static final String _KEY_SECURITY_KEY = "common.security.key";
    public static final String _KEY_EXTRA_CLASSPATH = "common.extra.classpath";
    public static final String _KEY_AGENT_MODEL_IP_ADDRESS = "common.agent.model.address";
    public static final String _KEY_AGENT_MODEL_PORT = "common.agent.model.port";
    public static final String _KEY_AGENT_JNDI_HOST = "common.agent.jndi.host";
    public static final String _KEY_AGENT_JDNI_PORT = "common.agent.jndi.port";
    public static final String _KEY_NOTIFIER_PORT = "common.notifier.port";
    public static final String _KEY_NOTIFIER_HOST = "common.notifier.host";
    /**
     * Prefix for per-node keys; init reads "common.domain.<node>.index" to number this node.
     */
    public static final String _KEY_COM_DOMAIN_LIST_PREFIX = "common.domain.";
    public static final String _KEY_COM_DOMAIN_LIST = "common.domain.file";
    public static final String _KEY_COM_DOMAIN_LOADER = "common.domain.loader";
    public static final String _KEY_SQL_QUERY_SHOW_KEY = "common.sql.query.show";
    public static final String _KEY_SQL_PARAM_SHOW_KEY = "common.sql.param.show";
    public static final String _KEY_DB_HEALTH_CHECK_INTERVAL = "common.db.connection.interval";
    public static final String _KEY_DB_CONNECTON_RESET = "common.db.connection.reset";
    public static final String _KEY_DB_CONNECTON_IDLE_TIMEOUT = "common.db.connection.idletimeout";
    public static final String _KEY_FILE_CONNECTION_POOL_USE = "common.file.connection.use";
    public static final String _KEY_FILE_HEALTH_CHECK_INTERVAL = "common.file.connection.interval";
    public static final String _KEY_FILE_CONNECTON_RESET = "common.file.connection.reset";
    public static final String _KEY_FILE_CONNECTON_IDLE_TIMEOUT = "common.file.connection.idletimeout";
    public static final String _KEY_DB_POOL_MIN_COUNT = "common.hibernate.min";
    public static final String _KEY_DB_POOL_MAX_COUNT = "common.hibernate.max";
    public static final String _KEY_DFD_VARCHAR_ENCODE_KEY = "deferred.varchar.encode";
    public static final String _KEY_DFD_VARCHAR_ENCODE_INCLUDE_KEY = "deferred.varchar.include";
    public static final String _KEY_DFD_FETCH_FILE_BINARY_KEY = "deferred.fetch.binary";
    public static final String _KEY_RULE_DB = "rule.db.resource";
    public static final String _KEY_RULE_CACHE_HELPER = "rule.cache.helper";
    public static final String _KEY_RULE_CACHE_PATH = "rule.cache";
    public static final String _KEY_RULE_CACHE_BACKUPTIME = "rule.cache.backuptime";

    public static final String _KEY_REPOSITORY_PORT = "rule.repository.port";
    public static final String _KEY_RULE_CACHE_AUTOINCREMENT = "rule.cache.autoincrement";
    public static final String _KEY_RULE_CACHE_REMOTE = "rule.cache.isremote";
    
    public static final String _KEY_RULE_CACHE_LOG = "rule.cache.log";
    public static final String _KEY_RULE_IP = "rule.ip";
    public static final String _KEY_RULE_DERBY_PORT = "rule.derby.port";
    public static final String _KEY_RULE_DERBY_MONITOR_PORT = "rule.derby.monitor";
    public static final String _KEY_RULE_DERBY_MEMORY = "rule.derby.memory";

    
    public static final String _KEY_TRNS_CONVERTER = "transformer.converter";
    public static final String _KEY_TRNS_CUSTOMMAP = "transformer.custommap";
    private static final String _PREFIX_PARSER = "online.parser";
    private static final String _POSTFIX_PARSER = ".class";
    public static final String _KEY_ONL_PARSER = "online.parser.class";
    public static final String _KEY_ONL_ROUTER_CLASS = "online.router.class";
    private static final String _PREFIX_HEALTH = "online.health";
    private static final String _POSTFIX_HEALTHCHECK = ".useHealth";
    private static final String _POSTFIX_AUTORECOVERYCHECK = ".useAutoRecovery";
    public static final String _KEY_HEALTH_LINKER_MODEL = "online.health.linker.model";
    public static final String _KEY_HEALTH_LINKER_TARGET = "online.health.linker.target";
    public static final String _KEY_HEALTH_THREAD_CLASS = "online.health.threadclass";
    public static final String _KEY_HEALTH_CHANNEL_NAME = "online.health.channelname";
    public static final String _KEY_HEALTH_REFRESHTIME = "online.health.refreshTime";
    /**
     * Used with _KEY_TIMEOUT_POSTFIX around a project name to form a per-project timeout key.
     */
    public static final String _KEY_TIMEOUT_PREFIX = "online.project";
    public static final String _KEY_TIMEOUT_POSTFIX = ".targetTimeOut";
    public static final String _KEY_PROJECT_PREFIX = "online.project.";
    public static final String _KEY_LOCALSYSTEM = ".localTarget";
    public static final String _KEY_ONL_LOG_AGENT = "online.log.class";
    public static final String _KEY_ONL_LOG_QUEUE = "online.log.queueName";
    public static final String _KEY_ONL_LOG_TRANSACTION = "online.log.transaction.resource";
    public static final String _KEY_ONL_LOG_DATASOURCE = "online.log.transaction.datasource";
    public static final String _KEY_ONL_LOG_MSG_PATH = "online.log.message.path";
    public static final String _KEY_ONL_LOG_ERROR_PATH = "online.log.error.path";
    public static final String _KEY_ONL_NOTIFY = "online.async.notify";
    public static final String _KEY_ONL_NOTIFY_QUEUE = "online.async.queueName";
    public static final String _KEY_ONL_RETRY_DEFINED = "rule.async.retry";
    public static final String _KEY_USEGIDCHECK = "online.globalID.use";
    public static final String _KEY_ONL_GID_CHECKER = "online.globalID.checker";
    public static final String _KEY_ONL_GID_CHECKER_TARGET = "online.globalID.target";
    public static final String _KEY_ONL_GID_HANDLER_TYPE = "online.globalID.handler.type";
    public static final String _KEY_ONL_GID_HANDLER_RESOURCE = "online.globalID.handler.resource";
    public static final String _KEY_ONL_GID_TIMEOUT = "online.globalID.timeout";
    public static final String _KEY_ONL_LONG_SENDER_DIRECTORY = "online.longMessage.sender.dir";
    public static final String _KEY_ONL_LONG_SENDER_TIMEOUT_USED = "online.longMessage.sender.useTimeout";
    public static final String _KEY_ONL_LONG_SENDER_TIMEOUT = "online.longMessage.sender.timeout";
    public static final String _KEY_ONL_LONG_MESSAGE_SKIP_ALLOWED = "online.longMessage.message.skipAllowed";
    public static final String _KEY_ONL_LONG_MESSAGE_TIMEOUT_USED = "online.longMessage.message.useTimeout";
    public static final String _KEY_ONL_LONG_MESSAGE_DISORDER_ALLOWED = "online.longMessage.message.disorderAllowed";
    public static final String _KEY_ONL_LONG_MESSAGE_TIMEOUT = "online.longMessage.message.timeout";
    public static final String _KEY_BAT_ROUTER = "batch.router.class";
    public static final String _KEY_BAT_LOG = "batch.log.resource";
    public static final String _KEY_BAT_FETCH_PATH = "batch.fetch.path";
    public static final String _KEY_BAT_DB_TARGET_ACTION = "batch.target.db";
    public static final String _KEY_BAT_SAP_TARGET_ACTION = "batch.target.sap";

    
    public static final String _KEY_BAT_FTP_ABSOLUTE_ALLOWED = "batch.file.path.absolute";
    public static final String _KEY_BAT_PROG_MULTICAST_HOST = "batch.progress.multicastHost";
    public static final String _KEY_BAT_PROG_SERVER = "batch.progress.agent.server.port";
    public static final String _KEY_BAT_PROG_STORE = "batch.progress.agent.store.port";
    public static final String _KEY_BAT_PROG_ENABLED = "batch.progress.enabled";
    
    public static final String _KEY_PROG_MULTICAST_HOST = "common.progress.multicastHost";
    public static final String _KEY_PROG_SERVER = "common.progress.agent.server.port";
    public static final String _KEY_PROG_STORE = "common.progress.agent.store.port";
    public static final String _KEY_PROG_ENABLED = "common.progress.enabled";
    
    
    public static final String _KEY_BAT_AGENT_HOST = "batch.agent.host";
    public static final String _KEY_BAT_AGENT_PORT = "batch.agent.port";
    public static final String _KEY_BAT_AGENT_TIMEOUT = "batch.agent.timeout";
    public static final String _KEY_BAT_AGENT_CONN_TIMEOUT = "batch.agent.conn.timeout";
    public static final String _KEY_BAT_AGENT_CONN_RETRYCOUNT = "batch.agent.conn.retrycount";
    public static final String _KEY_BAT_AGENT_CONN_INTERVAL = "batch.agent.conn.retryinterval";
    public static final String _KEY_BAT_AGENT_CONN_FORWARD_RETRYCOUNT = "batch.agent.conn.forwardcount";
    public static final String _KEY_BAT_AGENT_INTF_SYSTEM = "batch.agent.interface.system";
    public static final String _KEY_BAT_AGENT_RESULT_CHECK_COUNT = "batch.agent.resultcheck.count";
    public static final String _KEY_BAT_AGENT_RESULT_CHECK_INTERVAL = "batch.agent.resultcheck.interval";
    public static final String _KEY_BAT_AGENT_USER = "batch.agent.user";
    public static final String _KEY_BAT_AGENT_PASS = "batch.agent.pass";
    public static String _KEY_DFD_SEQ_MANAGER = "deferred.sequence.manager";
    public static String _KEY_DFD_FETCH_PATH = "deferred.fetch.path";
    public static String _KEY_DFD_TARGET_ACTION = "deferred.target.db";
    public static String _KEY_DFD_SAP_TARGET_ACTION = "deferred.target.sap";
    public static String _KEY_DFD_LOG_DB = "deferred.log.resource";

    
    public static final String LICENSE_FILE = "common.license";
    /**
     * Stays -1 until init computes it from ProcIndex and the node's domain index.
     */
    public static int _nodeIndex = -1;
    /**
     * Mirrors the level applied to DefaultLogger during init; setProperty changes the logger level
     * but does not update this field.
     */
    public static int _fissLogLevel = 2;
    public static boolean _initialized = false;
    /**
     * Hashtable rejects null keys and values, so addProperty, setProperty and setEnv throw
     * NullPointerException on a null argument.
     */
    public static Hashtable _properties = new Hashtable();
    public static Hashtable _dbs = new Hashtable();
    public static Hashtable _env = new Hashtable();
    /**
     * Order matters to replaceEnv: keys are substituted in this order, so a key that is a prefix
     * of another (e.g. "ISM" before "ISM_LOG") would consume part of the longer token.
     */
    public static String[] _envKeys = new String[0];
    /**
     * Key with no component segment, unlike the "online.health.<key>.useHealth" keys built by
     * getUseHealthCheck.
     */
    public static final String _KEY_HEALTH_DEFAULT = "online.health.useHealth";

    public synchronized static String getProperty(String name) {
        return (String) _properties.get(name);
    }

    /**
     * Only a missing key yields default1; a key stored with an empty string returns the empty
     * string.
     */
    public static String getProperty(String name, String default1) {
        String value = null;
        if ((value = getProperty(name)) == null) {
            return default1;
        }

        return value;
    }

    /**
     * Returns -1 when the key is missing or its value is not a decimal integer, because parseInt
     * throws on null and on bad text and the exception is swallowed.
     */
    public static int getPropertyInt(String name) {
        int value = -1;
        try {
            value = Integer.parseInt(getProperty(name));
        } catch (Exception ex) {

        }

        return value;
    }

    /**
     * Any negative result counts as missing: "abc", no key and a stored "-5" all return default1,
     * while "0" returns 0.
     */
    public static int getPropertyInt(String name, int default1) {
        int value = -1;
        if ((value = getPropertyInt(name)) < 0) {
            return default1;
        }

        return value;
    }

    /**
     * Passes the raw value, which is null for a missing key, to Utility.getBooleanValue.
     */
    public static boolean getPropertyBoolean(String name) {
        return Utility.getBooleanValue((String) _properties.get(name));
    }

    /**
     * Example: systemID "HOST1" gives "online.parser.HOST1.class".
     */
    public final static String getLocalParser(String systemID) {
        return _PREFIX_PARSER + "." + systemID + _POSTFIX_PARSER;
    }

    public final static String getUseHealthCheck(String key) {
        return _PREFIX_HEALTH + "." + key + _POSTFIX_HEALTHCHECK;
    }

    /**
     * Example: key "ch1" gives "online.health.ch1.useAutoRecovery".
     */
    public final static String getUseAutoRecovery(String key) {
        return _PREFIX_HEALTH + "." + key + _POSTFIX_AUTORECOVERYCHECK;
    }

    public static DBCommon getResourceDB(String name) {
        // Needed because Hashtable.get(null) would throw NullPointerException.
        if (name == null) return null;
        return (DBCommon) _dbs.get(name);
    }

    /**
     * Replaces every "$KEY" token with the value registered by setEnv, then makes sure the result
     * ends with a separator. Example: with ISM_LOG mapped to "/logs", "$ISM_LOG/ism.log" becomes
     * "/logs/ism.log/", which is why init strips the trailing slash from log file paths.
     */
    public static String replaceEnv(String src) {
        for (int i = 0; i < _envKeys.length; i++) {
            String ky = "$" + _envKeys[i];
            src = replaceAll(src, ky, (String) _env.get(_envKeys[i]));
        }
        if (src == null) return src;
        // A path already ending in "/" or "\" is left as is; anything else gets "/" appended.
        if (src.endsWith("/") == true || src.endsWith("\\") == true) {

        } else {
            src = src + "/";
        }
        return src;
    }

    /**
     * Builds the result by copying the text between matches and appending the replacement at each
     * match, resuming the search after the matched text so the inserted value is never searched
     * again.
     */
    private static String replaceAll(String src, String matching, String result) {
        StringBuffer bf = new StringBuffer();
        int idx = 0;
        int prevIdx = 0;
        int len = matching.length();
        idx = src.indexOf(matching);
        while (idx >= 0) {
            bf.append(src.substring(prevIdx, idx));
            bf.append(result);
            prevIdx = idx + len;
            idx = src.indexOf(matching, prevIdx);
        }
        // When the loop ends idx is -1, so this test holds and the text after the last match (or
        // the whole string when nothing matched) is appended.
        if (idx < src.length()) {
            bf.append(src.substring(prevIdx));
        }
        return bf.toString();
    }

    public static void addProperty(String name, String value) {
        _properties.put(name, value);
    }

    public static void addResourceDB(String name, DBCommon db) {
        _dbs.put(name, db);
    }

    /**
     * The array itself is kept, not copied, and each key's value is copied out of props; every key
     * must be present in props, since a null value cannot be stored in the Hashtable.
     */
    public static void setEnv(String[] env, HashMap props) {
        _envKeys = env;
        for (int i = 0; i < _envKeys.length; i++) {
            _env.put(_envKeys[i], props.get(_envKeys[i]));
        }
    }

    public static void init() throws ISMException {
        init(null);
    }

    /**
     * Guards the one-time setup in init(String); the check before the lock only skips locking once
     * setup has finished.
     */
    private static Object _initLock = new Object();

    /**
     * Holds the package type of the last caller that entered the lock, even when the second check
     * finds setup already done.
     */
    public static String init_type = "";

    /**
     * _initialized is only set at the end, so if loadConfig or logger setup throws, the flag stays
     * false and a later call runs the whole setup again.
     */
    public static void init(String package_type) throws ISMException {
        if (_initialized == true) return;
        synchronized (_initLock) {
            init_type = package_type;
            if (Common._initialized == false) {
                ConfigLoader loader = new ConfigLoader();
                loader.loadConfig(package_type);
    
                String process = System.getProperty("ism.process");
                // After replaceEnv() the default path ends in "/", e.g. "$ISM_LOG/ism.log" becomes
                // ".../ism.log/". That slash is stripped here, and again in the per-process branch.
                String defaultFile = replaceEnv(getProperty(_KEY_LOG_FILE, "$ISM_LOG/ism.log"));
                if (defaultFile.endsWith("/") || defaultFile.endsWith("\\")) defaultFile = defaultFile.substring(0, defaultFile.length() - 1);
                // Defaults when the common keys are absent: size "10m", level 2, 10 backups,
                // ConsoleLogger. Level and backup fall back for any negative or non-numeric value,
                // via getPropertyInt.
                String defaultSize = getProperty(_KEY_LOG_SIZE, "10m");
                int defaultLevel = getPropertyInt(_KEY_LOG_LEVEL, 2);
                int defaultBackup = getPropertyInt(_KEY_LOG_BACKUP, 10);
                String defaultClass = getProperty(_KEY_LOG_CLASS, ConsoleLogger.class.getName());
    
                // With -Dism.process=batch, keys such as "common.log.batch.level" override the
                // common values one by one, and any key not set falls back to its default.
                if (process != null && process.trim().length() > 0) {
                    int level = getPropertyInt(_PREFIX_LOG + "." + process + _POSTFIX_LEVEL, defaultLevel);
                    String file = getProperty(_PREFIX_LOG + "." + process + _POSTFIX_FILE, defaultFile);
                    String size = getProperty(_PREFIX_LOG + "." + process + _POSTFIX_SIZE, defaultSize);
                    int backup = getPropertyInt(_PREFIX_LOG + "." + process + _POSTFIX_BACKUP, defaultBackup);
                    String className = getProperty(_PREFIX_LOG + "." + process + _POSTFIX_CLASS, defaultClass);
    
                    // The per-process file may contain $ tokens, so it is expanded here and the
                    // slash that replaceEnv appends is removed again.
                    if ((file = replaceEnv(file)).endsWith("/") || file.endsWith("\\")) file = file.substring(0, file.length() - 1);
                    // The logger class must be created before target and level are applied to it.
                    DefaultLogger.createLogger(className);
                    DefaultLogger.setTarget(file, size, backup);
                    DefaultLogger.setLevel(level);
                    _fissLogLevel = level;
                } else {
                    DefaultLogger.createLogger(defaultClass);
                    DefaultLogger.setTarget(defaultFile, defaultSize, defaultBackup);
                    DefaultLogger.setLevel(defaultLevel);
                    _fissLogLevel = defaultLevel;
                }
    
                try {
                    // The "SKIPLICENSE" value bypasses validation; a missing key raises
                    // LicenseException, which halts the process below.
                    String _LICENSE_FILE = getProperty(Common.LICENSE_FILE);
                    if (_LICENSE_FILE == null) throw new LicenseException("license file property not set");
    
                    if (_LICENSE_FILE.equals("SKIPLICENSE") == false) LicenseReader.validate(_LICENSE_FILE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only a LicenseException stops the JVM; any other exception from validation
                    // is printed and startup continues. Runtime.halt ends the JVM with status 99
                    // without running shutdown hooks.
                    if (ex instanceof LicenseException) {
                        DefaultLogger.logE(ex, "failed to validate license " + ex.getMessage());
                        DefaultLogger.logE("shutdown process...");
                        Runtime.getRuntime().halt(99);
                    }
                }
    
                /*
                 * 인덱스 설정
                 */
                String procIndexStr = System.getProperty("ProcIndex");
                // Defaults to 0 when ProcIndex is absent or not a number.
                int procIndex = 0;
                if (procIndexStr != null) {
                    try {
                        procIndex = Integer.parseInt(procIndexStr);
                    } catch (NumberFormatException ex) {
                    }
                }
    
                String node = null;
                // Node name comes from -Dism.node, then the local host name, then "localhost" if
                // the host cannot be resolved.
                if ((node = System.getProperty("ism.node")) == null || node.length() == 0) {
                    try {
                        InetAddress localHost = InetAddress.getLocalHost();
                        node = localHost.getHostName();
                    } catch (UnknownHostException ex) {
                        node = "localhost";
                    }
                }
    
                // Example: ProcIndex 2 and "common.domain.host1.index=3" give 23; with no index
                // key the -1 default gives 19, or -1 when ProcIndex is 0.
                _nodeIndex = procIndex * 10 + getPropertyInt(_KEY_COM_DOMAIN_LIST_PREFIX + node + ".index", -1);
                // Each log call is guarded by a level check, so the message strings are built only
                // when that level is enabled.
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT("local node is " + node + " and  node index is " + _nodeIndex);
                }
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("***************************************");
                    DefaultLogger.logN("* ISM Version " + AIVersion.getVersion());
                    DefaultLogger.logN("***************************************");
                }
    
                // Set only after logging, license and node index are in place, so later calls
                // return at the first check without locking.
                _initialized = true;
                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                    DefaultLogger.logT(_properties.toString());
                }
            }
        }        
    }

    /**
     * Writes every property to standard output, one "[key]\tvalue" line each, bypassing the
     * logger.
     */
    public static void debug() {
        System.out.println("PROPERTIES -----------------------------------------");
        Iterator keys = _properties.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = (String) keys.next();
            System.out.println("[" + key + "]\t" + (String) _properties.get(key));
        }
    }

    /**
     * Serializes the live property table through Utility.getBytes.
     */
    public static byte[] getPropertyMap() {
        return Utility.getBytes(_properties);
    }

    /**
     * A key that does not exist yet is added and logged as a failed change; only existing keys are
     * replaced and may change log levels. If Integer.parseInt rejects a level value, the method
     * returns false, but the new value is already stored.
     */
    public synchronized static boolean setProperty(String key, String value) {
        boolean result = true;

        try {
            String oldValue = null;
            if ((oldValue = (String) _properties.get(key)) == null) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("RunTimeProperty Change Fail. Key " + key + " is not exist. add property and value " + value);
                }
                _properties.put(key, value);
            } else {
                _properties.remove(key);
                _properties.put(key, value);
                
                
                String process = null;
                if ((process = System.getProperty("ism.process")) == null) process = System.getProperty("ism.process");
                // When ism.process is unset this becomes "common.log.null.level".
                String key_proc = _PREFIX_LOG + "." + process + _POSTFIX_LEVEL;
                // 변경된 property 가 로그 레벨이라면 즉시 로그 레벨를 바꾸어준다.
                if (key_proc.equals(key) || _KEY_LOG_LEVEL.equals(key)) {
                    DefaultLogger.setLevel(Integer.parseInt(value));
                } else if (key.startsWith(_PREFIX_LOG) && key.endsWith(_POSTFIX_LEVEL)) {
                    String serviceName = null;
                    try {
                        // Cuts the prefix and the dot, then the postfix: "common.log.batch.level"
                        // starts at index 11 and ends six characters early, giving "batch".
                        serviceName = key.substring(_PREFIX_LOG.length() + 1, key.length() - _POSTFIX_LEVEL.length());
                    } catch (Exception ex) {
                    }

                    if (serviceName != null && serviceName.length() > 0) {
                        DefaultLogger.setLevel(serviceName, Integer.parseInt(value));
                    }
                }

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("RunTimeProperty Change Success. The Property of '" + key + "' has changed from '" + oldValue + "' to '" + value + "'.");
                }
            }
        } catch (Exception ex) {
            result = false;
        }

        return result;
    }

    /**
     * Returns the live table rather than a copy, so changes made through it skip setProperty's
     * log-level handling.
     */
    public static Hashtable getProperties() {
        return _properties;
    }
    
    /**
     * Shared flag with no writer in this class; other code sets and reads it.
     */
    public static boolean shutdown = false;    
    
    /**
     * Treats an unset package type as BW; otherwise only "1" or "bw" match.
     */
    public static boolean isPackageBW(){
    	String pkgType = getProperty(_KEY_PKG_TYPE);
    	boolean result = false;
    	if(pkgType == null || pkgType.equals(PACKAGE_BW+"") || pkgType.equals("bw")){
    		result = true;
    	}
    	return result;
    }
}
