/*
 * Shared constants for the deferred processing code: map keys, status and step codes,
 * sequence-initialisation modes and commit check points. Most values are final, but the timeouts
 * and the commit check point are mutable statics whose initialisers act as defaults; they are
 * replaced once at class load with values read through Common.getPropertyInt, and two of them are
 * logged when the logger is at NORMAL level or higher.
 */
package com.galtetia.deferred;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

public class DeferredConstants {
    public static final String KEY_PROC_START_TIME = "PROC_START_TIME";
    public static final String KEY_PROC_END_TIME = "PROC_END_TIME";
    public static final String KEY_SRC_TABLE_NAME = "SRC_TABLE_NAME";
    public static final String KEY_TGT_TABLE_NAME = "TGT_TABLE_NAME";
    public static final String KEY_TGT_FILE_NAME = "TGT_FILE_NAME";
    public static final String KEY_START_SEQ = "START_SEQ";
    public static final String KEY_SQL = "SQL";
    public static final String KEY_FINAL_SEQ = "FINAL_SEQ";
    public static final String KEY_END_SEQ = "END_SEQ";
    public static final String KEY_DATA_COUNT = "DATA_COUNT";
    public static final String KEY_FILE_SIZE = "FILE_SIZE";
    public static final String KEY_USER_SEND = "USER_SEND";
    /**
     * Twelve one-letter step codes indexed by position; several letters repeat, so a code alone
     * does not identify its index.
     */
    public static final String[] _STEPCODE = new String[] {
            "C", "U", "D", "R", "P", "P", "Y", "Y", "C", "D", "L", "L"
        };
    /**
     * STARTED and SUCCESS are both "S", and FINISHED and FAILURE both "F", so a stored code cannot
     * tell the two in each pair apart.
     */
    public static final String STARTED = "S";
    public static final String SUCCESS = "S";
    public static final String FINISHED = "F";
    public static final String FAILURE = "F";
    public static final String SKIPPED = "K";
    public static final String[] _ROLLBACKCODE = new String[] {
            "A", "P"
        };
    public static final String KEY_CRUD = "CRUD";
    public static final String KEY_END_REACHED = "END_REACHED";
    public static final int DEFAULT_FETCH_SIZE = 1000;
    public static final String TABE_NAME_KEY = "TABLE_NAME";
    public static final String BIZ_DATE_KEY = "DATE";
    public static final String SEQ_KEY = "STARTSEQ";
    /**
     * Sequence initialisation modes are held as the strings "0" to "4" rather than ints, so they
     * must be compared with equals.
     */
    public static final String SEQ_INIT_NOT_USED = "0";
    public static final String SEQ_INIT_SYSTEM_DATE = "1";
    public static final String SEQ_INIT_BIZ_DATE = "2";
    public static final String SEQ_INIT_MAX_VALUE = "3";
    public static final String SEQ_INIT_COLUMN_VALUE = "4";
    public static final String COMPLETE_LOG = "F";
    public static final String TASK_COMPLETED = "T";
    public static final String KEY_SERVICE_ID = "SERVICE_ID";
    public static final String KEY_JOB_ID = "JOB_ID";
    public static final String KEY_JOB_ORDER = "JOB_ORDER";
    public static final String KEY_EXCLUDE_VALUE = "EXCLUDEVALUE";
    public static final String LOG_DATE_FORMAT = "yyyyMMdd";
    public static final String LOG_TIME_FORMAT = "yyyyMMddHHmmssSSS";
    public static final String KEY_PROC_DT = "PROC_DT";
    /**
     * Commit check point choices 0 to 3; COMMIT_CHECK_POINT below starts at the last one,
     * COMMIT_CHECK_AFTER.
     */
    public static final int COMMIT_CHECK_NONE = 0;
    public static final int COMMIT_CHECK_BEFORE = 1;
    public static final int COMMIT_CHECK_MID = 2;
    public static final int COMMIT_CHECK_AFTER = 3;

    public static int COMMIT_CHECK_POINT = COMMIT_CHECK_AFTER;
    public static int DEFAULT_TRANSACTION_TIMEOUT = 650;
    /**
     * No property is read for this one, so it keeps its initial value of 10000.
     */
    public static int NOORDER_WAIT_TIMEOUT = 10000;
    public static int OLD_REQUEST_TIMEOUT = 300000;
    public static int WAIT_TIMEOUT = 60000;

	static {
        // The static block runs after the field initialisers above, so each field's current value
        // is passed as the second argument of getPropertyInt.
        DEFAULT_TRANSACTION_TIMEOUT = Common.getPropertyInt("deferred.transactiontimeout",
                DEFAULT_TRANSACTION_TIMEOUT);
        OLD_REQUEST_TIMEOUT = Common.getPropertyInt("deferred.multisequence.skiptimeout",
                OLD_REQUEST_TIMEOUT);
        WAIT_TIMEOUT = Common.getPropertyInt("deferred.multisequence.committimeout", WAIT_TIMEOUT);
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("multi sequentail async commit timeout " + WAIT_TIMEOUT);
        }
        COMMIT_CHECK_POINT = Common.getPropertyInt("deferred.multisequence.checkpoint", COMMIT_CHECK_POINT);
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("multi sequentail async commit checkpoint " + COMMIT_CHECK_POINT);
        }
	}
}
