/*
 * Shared names and limits for the batch layer: a step label, timeout and fetch-size defaults,
 * error text, map keys, and a mutable shutdown flag that monitor loops poll so they can stop.
 */
package com.galtetia.batch;

/**
 * 배치에서 사용되는 상수 정보를 정의하는 클래스
 */
public class BatchConstants {

	public static final String DB_COLLECT_STEP_NAME = "[collect]";

	public static final int SOURCE_FILE_CHECK_TIMEOUT = 60;

	public static final int DEFAULT_FETCH_SIZE = 10000;

	public static final String DB_NOT_CONNECTED = "database is not connected";

	public static final String TOTAL_COUNT = "TOTAL_COUNT";

	public static final String TABE_NAME_KEY = "TABLE_NAME";

	public static final String PROC_DT = "PROC_DT";

	public static final String RULE_ID = "RULE_ID";
	public static boolean shutdown = false;

}
