/*
 * SQLSTATE codes for connection failures (class 08) and a pattern for integrity violations: 23,
 * then 0 or 5, then two digits, so 23505 matches and 23100 does not.
 */
package com.galtetia.common.database;

import java.util.regex.Pattern;

public final class SqlStates
{
	public static String sqlStateUnableToConnect   = "08001";
	public static String sqlStateConnectionInUse   = "08002";
	public static String sqlStateConnectionMissing = "08003";
	public static String sqlStateServerRejected    = "08004";
	public static String sqlStateConnectionFailure = "08006";
	public static Pattern integrityViolationPattern = Pattern.compile("23[05][0-9][0-9]");
}
