/*
 * Interactive console tool that maintains two tables. The first is errormessage_h, which holds
 * error messages keyed by error code. The second is errorcodemap_h, which maps an error code plus
 * a system code to a system-specific code. find shows a numbered menu through selectCommand, then
 * adds or updates rows from console prompts or from a text file, or deletes rows; option 2 is
 * delegated to addErrorCodeMapping. Every lookup returns an ErrorCodeRecord whose errorCode stays
 * -1 when no row matched, and callers use that value to choose between insert and update. After
 * message changes, the affected key is passed to reserve and stored in list with CMD set to
 * MODIFY; database errors in the helpers are logged and not rethrown.
 */
package com.galtetia.util.rulechange;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * 
 * change error message
 * add error mapping
 * delete error message
 * delete error map
 *
 */
public class ErrorCodeAppender extends AbstractRuleBulkChange {

	static {
		description = "add or change error message and code mapping";
	}

	/**
	 * Prints the prompt followed by ">" and reads one console line; returns null when reading
	 * throws, so callers must accept null as well as blank input.
	 */
	private static String readInput(String message) {
		String input = null;

		try {
			System.out.print(message + ">");
			input = Utility.getCommandReader().readLine();
		}
		catch (Exception e) {
			;
		}

		return input;
	}

	/**
	 * If Common.init throws, the stack trace is printed and the run still goes on to argument
	 * parsing and execution.
	 */
	public static void main(String[] args) {
		try {
			Common.init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		parseArguments(args);

		ErrorCodeAppender bs = new ErrorCodeAppender();
		bs.execute();
	}

	/**
	 * Key handed to reserve after option 3 wipes every message, since no single error code applies
	 * then.
	 */
	private String defaultKey = "-1";

	public ErrorCodeAppender() {
		super.init();
		_taskType = "ERRORMESSAGE";
	}

	/**
	 * Handles menu option 2. A blank or missing file name means one mapping is entered by hand;
	 * otherwise each line of the named file is applied. Manual entry requires the error code to
	 * already have a message, which becomes the mapping's errorcodename; file entry takes the name
	 * from the file instead.
	 */
	private void addErrorCodeMapping() {
		String fileName = readInput("enter file name which contains error code map list");
		if (fileName == null || fileName.trim().length() <= 0) {
			String errorCodeStr = readInput("enter error code to map");
			int errorCode = -1;
			try {
				// A non-numeric code is logged and left at -1, so the lookup below then searches
				// for error code -1.
				errorCode = Integer.parseInt(errorCodeStr);
			} catch (Exception e1) {
				DefaultLogger.logE(e1, e1.getMessage());
			}
			ErrorCodeRecord errorCodeRecord = findErrorMessage(errorCode);

			String systemCode = readInput("enter system code to use");
			String sysErrorCodeStr = readInput("enter system error code to use");
			// errorCode still -1 means no message row exists for this code, so the mapping is
			// refused; both prompts above have already been answered by this point.
			if (errorCodeRecord.errorCode == -1) {
				DefaultLogger.logE("error code and message is not defined. for "+errorCode);
				return;
			}

			errorCodeRecord.errorCode = errorCode;
			errorCodeRecord.appErrorCode = sysErrorCodeStr;
			errorCodeRecord.systemCode = systemCode;

			// check
			boolean modify = false;
			ErrorCodeRecord existCodeMap;
			// Looks up by error code and system code together, so one error code can map to
			// different codes for different systems.
			existCodeMap = findCodeMap(errorCode, systemCode);
			// An existing pair is overwritten only if Utility.getBooleanValue accepts the answer;
			// otherwise the method returns with nothing written.
			if (existCodeMap.errorCode != -1) {
				String response = readInput("would you like to change error code map for error code "+errorCode+", system error code "+existCodeMap.appErrorCode+"?");
				if (!Utility.getBooleanValue(response)) {
					return;
				}
				modify = true;
			}

			// Copied before branching because both insert and update write the message as
			// errorcodename.
			existCodeMap.message = errorCodeRecord.message;
			if (modify) {
				existCodeMap.appErrorCode = sysErrorCodeStr;
				// updateCodeMap also writes errorcodename from message, copied above from the
				// looked-up error message.
				updateCodeMap(existCodeMap);
			} else {
				// The lookup returned an empty record, so every key field must be filled in before
				// the insert.
				existCodeMap.errorCode = errorCode;
				existCodeMap.appErrorCode = sysErrorCodeStr;
				existCodeMap.systemCode = systemCode;
				insertCodeMap(existCodeMap);
			}
			
		} else {
			File file = new File(fileName);
			if (!file.exists()) {
				DefaultLogger.logW("file doesn't exist. return.");
			}
			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = null;
				ErrorCodeRecord errorCodeRecord = null;
				String[] items;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() <= 0) {
						continue;
					}
					if (line.trim().startsWith("#")) {
						continue;
					}
					// Expected format is code,appErrorCode,systemCode,name; e.g.
					// "1001,E01,SYS1,Timeout" maps code 1001 for system SYS1 to E01 with name
					// Timeout. Fields past the fourth are ignored, so a name containing a comma is
					// cut at it.
					items = line.split(",");
					// Lines with fewer than four fields are skipped, and the count is logged only
					// at NORMAL level or above.
					if (items.length < 4) {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("not enough field count"+items.length);
						}
						continue;
					}

					int errorCode = -1;
					try {
						errorCode = Integer.parseInt(items[0]);
					} catch (Exception e) {
						DefaultLogger.logE(e, "error code is not number type."+"[" + items[0] + "]. skip");
						continue;
					}
					// The (code, system) pair alone decides insert versus update; unlike manual
					// entry, no message row is required.
					errorCodeRecord = findCodeMap(errorCode, items[2]);
					errorCodeRecord.appErrorCode = items[1];
					errorCodeRecord.systemCode = items[2];
					errorCodeRecord.message = items[3];
					if (errorCodeRecord.errorCode == -1) {
						errorCodeRecord.errorCode = errorCode;
						insertCodeMap(errorCodeRecord);
					} else {
						updateCodeMap(errorCodeRecord);
					}
				}

			} catch (Exception e) {
				// An exception here, for example from opening the file, is logged and ends
				// processing of the remaining lines.
				DefaultLogger.logE(e, e.getMessage());
			}
		}

	}

	/**
	 * Inserts one mapping row; the record's message goes into errorcodename and version is always
	 * 1.0.
	 */
	private void insertCodeMap(ErrorCodeRecord rcd) {
		String sql = "insert into errorcodemap_h(errorcode, apperrorcode, systemcode, errorcodename, version) values(?,?,?,?,?)";
		PreparedStatement pstmt = null;
		try {
			pstmt = database.createPreparedStatement(sql);
			database.setParameter(pstmt, 1, rcd.errorCode);
			database.setParameter(pstmt, 2, rcd.appErrorCode);
			database.setParameter(pstmt, 3, rcd.systemCode);
			database.setParameter(pstmt, 4, rcd.message);
			database.setParameter(pstmt, 5, 1.0F);
			database.execute(pstmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}
	}

	/**
	 * Inserts one message row with version 1.0; a failure is only logged, so the caller cannot
	 * tell whether the row was written.
	 */
	private void insertErrorMessage(ErrorCodeRecord rcd) {
		String sql = "insert into errormessage_h(errorcode, errormessage, version) values(?,?,?)";
		PreparedStatement pstmt = null;
		try {
			pstmt = database.createPreparedStatement(sql);
			database.setParameter(pstmt, 1, rcd.errorCode);
			database.setParameter(pstmt, 2, rcd.message);
			database.setParameter(pstmt, 3, 1.0F);
			database.execute(pstmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}
	}

	/**
	 * Rewrites the app error code and name of the row matching both error code and system code;
	 * zero matching rows is not reported.
	 */
	private void updateCodeMap(ErrorCodeRecord rcd) {
		String sql = "update errorcodemap_h set apperrorcode = ?, errorcodename = ? where errorcode = ? and systemcode = ?";
		PreparedStatement pstmt = null;
		try {
			pstmt = database.createPreparedStatement(sql);
			database.setParameter(pstmt, 1, rcd.appErrorCode);
			database.setParameter(pstmt, 2, rcd.message);
			database.setParameter(pstmt, 3, rcd.errorCode);
			database.setParameter(pstmt, 4, rcd.systemCode);
			database.execute(pstmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}

	}

	private void updateErrorMessage(ErrorCodeRecord rcd) {
		String sql = "update errormessage_h set errormessage = ? where errorcode = ?";

		PreparedStatement pstmt = null;
		try {
			pstmt = database.createPreparedStatement(sql);
			// Parameters are bound by index, so setting index 2 before index 1 does not change
			// which placeholder each value fills.
			database.setParameter(pstmt, 2, rcd.errorCode);
			database.setParameter(pstmt, 1, rcd.message);
			database.execute(pstmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}
	}

	/**
	 * Returns a record whose errorCode is -1 unless a row matched; with several rows the last one
	 * wins. A query failure is logged and also yields -1, so it looks the same as not found.
	 */
	private ErrorCodeRecord findCodeMap(int errorcode, String systemCode) {
		String sql = "select apperrorcode from errorcodemap_h where errorcode = ? and systemcode = ?";

		PreparedStatement pstmt = null;
		ResultSet result = null;
		ErrorCodeRecord rcd = new ErrorCodeRecord(this);
		rcd.errorCode = -1;
		try {
			pstmt = database.createPreparedStatement(sql);
			database.setParameter(pstmt, 1, errorcode);
			database.setParameter(pstmt, 2, systemCode);
			result = database.query(pstmt);
			while (result.next()) {
				rcd.errorCode = errorcode;
				rcd.appErrorCode = result.getString(1);
				rcd.systemCode = systemCode;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}

		return rcd;
	}

	/**
	 * Same contract as findCodeMap for message rows: errorCode -1 means no row or a failed query;
	 * otherwise message holds the stored text.
	 */
	private ErrorCodeRecord findErrorMessage(int errorcode) {
		String sql = "select errormessage from errormessage_h where errorcode = ?";

		PreparedStatement pstmt = null;
		ResultSet result = null;
		ErrorCodeRecord rcd = new ErrorCodeRecord(this);
		rcd.errorCode = -1;
		try {
			pstmt = database.createPreparedStatement(sql);
			database.setParameter(pstmt, 1, errorcode);
			result = database.query(pstmt);
			while (result.next()) {
				rcd.errorCode = errorcode;
				rcd.message = result.getString(1);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}

		return rcd;
	}

	/**
	 * Prints the menu and returns the parsed choice; blank, null or non-numeric input yields -1,
	 * which, like 99, falls to the default branch of find and does nothing.
	 */
	private static int selectCommand() {
		String[][] menu = { { "1", "add/change error code, message" },
				{ "2", "add error code mapping" },
				{ "3", "clear error code, message" },
				{ "4", "clear error code mapping" },
				{ "5", "delete error message" },
				{ "6", "delete error code mapping" }, { "99", "exit" } };
		String number = null;
		String desc = null;

		for (int i = 0; i < menu.length; i++) {
			number = Utility.formatString(menu[i][0], 3, (short) 0);
			desc = Utility.formatString(menu[i][1], 50, (short) 0);
			System.out.println(number + desc);
		}
		String input = readInput("enter command no");

		int cmd = -1;
		try {
			cmd = Integer.parseInt(input);
		} catch (Exception e) {
			;
		}

		return cmd;
	}

	/**
	 * Always returns 0 and touches no rows; this tool does its work in find instead.
	 */
	@Override
	protected int change(String value, String key1, int key2, String whereClause, String toValue) {
		return 0;
	}

	/**
	 * Runs one menu command per call. Only options 1, 3 and 5 add an entry to list; options 2, 4
	 * and 6 change tables without queuing anything.
	 */
	@Override
	protected void find(String[] whereClause, String[] toValue)
			throws SQLException, Exception {
		int cmd = selectCommand();
		Hashtable<String, String> data;

		switch (cmd) {
		case 1:
			String fileName = readInput("enter file name which contains error code list");

			// Starts as "100" and is overwritten by manual input or by each file line, and
			// whatever it holds at the end is the key reserved below.
			String errorcodeStr = "100";
			if (fileName == null || fileName.trim().length() <= 0) {
				// manual add/change
				errorcodeStr = readInput("enter error code to add or change");

				int errorcode = -1;
				try {
					errorcode = Integer.parseInt(errorcodeStr);
				} catch (Exception e1) {
					DefaultLogger.logE(e1, e1.getMessage());
					// Unlike option 5, a bad code here ends the command before anything is written
					// or reserved.
					return;
				}
				ErrorCodeRecord errorCodeRecord = findErrorMessage(errorcode);
				String errorMessage = readInput("enter error message to use");

				boolean modify = false;
				// An existing message is replaced only after a yes; any other answer returns
				// without writing or reserving.
				if (errorCodeRecord.errorCode != -1) {
					String response = readInput("would you like to change error message for error code "+errorcode+"?");
					if (!Utility.getBooleanValue(response)) {
						return;
					}
					modify = true;
				}
				errorCodeRecord.errorCode = errorcode;
				errorCodeRecord.message = errorMessage;

				if (modify) {
					updateErrorMessage(errorCodeRecord);
				} else {
					insertErrorMessage(errorCodeRecord);
				}
			}
			else {
				File file = new File(fileName);
				if (!file.exists()) {
					DefaultLogger.logW("file doesn't exist. return.");
				}
				try {
					BufferedReader reader = new BufferedReader(new FileReader(file));
					String line = null;
					ErrorCodeRecord errorCodeRecord = null;
					while ((line = reader.readLine()) != null) {
						if (line.trim().length() <= 0) {
							continue;
						}
						if (line.trim().startsWith("#")) {
							continue;
						}
						// The file holds code=message lines; e.g. "1001=Timeout occurred" gives
						// pos 4, code "1001" and message "Timeout occurred". A line without "="
						// makes substring(0, -1) throw, and the outer catch logs that and stops
						// reading.
						int pos = line.indexOf("=");
						// Assigned before parsing, so even a line whose code fails to parse
						// becomes the current value of errorcodeStr.
						errorcodeStr = line.substring(0, pos);
						String msg = line.substring(pos + 1);
						int errorCode = -1;
						try {
							errorCode = Integer.parseInt(errorcodeStr);
						} catch (Exception e1) {
							DefaultLogger.logE(e1, "error code is not number type."+"[" + errorcodeStr + "]. skip");
							continue;
						}
						errorCodeRecord = findErrorMessage(errorCode);
						errorCodeRecord.message = msg;
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("process error code ["+errorcodeStr+"]");
						}
						if (errorCodeRecord.errorCode == -1) {
							errorCodeRecord.errorCode = errorCode;
							insertErrorMessage(errorCodeRecord);
						} else {
							updateErrorMessage(errorCodeRecord);
						}
					}

				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
				}
			}

			try {
				// One key is reserved per command: the manual code, or the code text of the last
				// data line in the file. A file with lines for 1001 and 1002 queues only "1002",
				// and a file with no data lines queues "100".
				data = reserve(errorcodeStr);
				data.put("CMD", "MODIFY");
				list.put(errorcodeStr, data);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
				return;
			}
			break;
		case 2:
			addErrorCodeMapping();
			break;
		case 3:
			// Removes every message row without confirmation; mappings in errorcodemap_h are left
			// as they are.
			String str = "delete from errormessage_h";
			PreparedStatement pstmt = null;
			try {
				pstmt = database.createPreparedStatement(str);
				database.execute(pstmt);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			} finally {
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (Exception e2) {
						;
					}
				}
			}
			try {
				data = reserve(defaultKey);
				data.put("CMD", "MODIFY");
				list.put(defaultKey, data);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
				return;
			}
			break;
		case 4:
			// Removes every mapping row without confirmation.
			str = "delete from errorcodemap_h";
			pstmt = null;
			try {
				pstmt = database.createPreparedStatement(str);
				database.execute(pstmt);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			} finally {
				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (Exception e2) {
						;
					}
				}
			}
			break;
		case 5:
			String errorCodestr = readInput("enter error code to delete");
			int errorCode = -1;
			try {
				errorCode = Integer.parseInt(errorCodestr);
			} catch (Exception e1) {
				// A non-numeric code is logged and left at -1, and the lookup for -1 then decides
				// whether anything is deleted.
				DefaultLogger.logE(e1, e1.getMessage());
			}
			ErrorCodeRecord errorCodeRecord = findErrorMessage(errorCode);
			if (errorCodeRecord.errorCode == -1) {
				DefaultLogger.logE("error code "+errorCode+" does not exist");
				return;
			}
			errorCodeRecord.errorCode = errorCode;
			// Deletes only the message; mappings for the same code remain in errorcodemap_h.
			deleteErrroCode(errorCodeRecord);
			try {
				// Keyed by the raw input text rather than the parsed number, so input "01001"
				// deletes code 1001 but reserves key "01001".
				data = reserve(errorCodestr);
				data.put("CMD", "MODIFY");
				list.put(errorCodestr, data);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
				return;
			}
			break;
		case 6:
			errorCodestr = readInput("enter error code to delete");
			errorCode = -1;
			try {
				errorCode = Integer.parseInt(errorCodestr);
			} catch (Exception e1) {
				DefaultLogger.logE(e1, e1.getMessage());
			}
			String systemCode = readInput("enter system code");
			// The record found carries the error code and system code that the delete below
			// matches on.
			errorCodeRecord = findCodeMap(errorCode, systemCode);
			if (errorCodeRecord.errorCode == -1) {
				DefaultLogger.logE("error code map for "+errorCode+", system code "+systemCode+" does not exist ");
				return;
			}

			deleteErrorCodeMapping(errorCodeRecord);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletes every message row for the record's error code.
	 */
	private void deleteErrroCode(ErrorCodeRecord errorCodeRecord) {
		String str = "delete from errormessage_h where errorcode = ?";
		PreparedStatement pstmt = null;
		try {
			pstmt = database.createPreparedStatement(str);
			database.setParameter(pstmt, 1, errorCodeRecord.errorCode);
			database.execute(pstmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}
	}

	/**
	 * Deletes the mapping for the record's error code and system code.
	 */
	private void deleteErrorCodeMapping(ErrorCodeRecord errorCodeRecord) {
		String str = "delete from errorcodemap_h where errorcode = ? and systemcode = ?";
		PreparedStatement pstmt = null;
		try {
			pstmt = database.createPreparedStatement(str);
			database.setParameter(pstmt, 1, errorCodeRecord.errorCode);
			database.setParameter(pstmt, 2, errorCodeRecord.systemCode);
			database.execute(pstmt);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Exception e2) {
					;
				}
			}
		}
	}

}
