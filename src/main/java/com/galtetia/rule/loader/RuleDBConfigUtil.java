/*
 * Maps each rule database port to its database number through a file named after the port with a
 * .properties suffix in a given directory. savePortProperties writes the dbname entry, and the two
 * readers parse the digits after the RULEDB prefix, returning -1 when no number can be read.
 * getMaxDbNumber scans a whole port list through the local reader.
 */
package com.galtetia.rule.loader;

import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * RULEDB - 인스턴스/port - DB명 매핑 설정 파일
 * 
 * 파일명 - port.properties
 * 
 * port 번호로 파일명을 만들고 파일 안에는 dbname=RULEDB? 로 내용이 만들어진다.
 */
public class RuleDBConfigUtil {

	/**
	 * For port files yielding 1, nothing and 3 the result is 3; it is -1 for a null or empty list
	 * or when no file yields a number.
	 */
	public static int getMaxDbNumber(String config, String[] ports) {
		if (ports == null || ports.length == 0) {
			return -1;
		}
		int max = -1;
		for (int i = 0; i < ports.length; i++) {
			int number;
			if ((number = getDbNumber(config, ports[i])) > max) {
				max = number;
			}
		}
		return max;
	}

	/**
	 * Uses the first non-blank line not starting with # that splits on = into exactly two parts,
	 * and parses the text after RULEDB in its value, so dbname=RULEDB3 gives 3.
	 */
	public static int getDbNumber(String dir, String port) {
		int dbNumber = -1;
		File f;
		if ((f = new File(dir + "/" + port + ".properties")).exists()) {
			BufferedReader reader = null;
			try {	
				reader = new BufferedReader(new FileReader(f));

				String line = null;
				String[] strs = null;
				// Ends on that first matching line or at end of file.
				while (true) {
					if ((line = reader.readLine()) != null && line.trim().length() > 0
							&& line.trim().startsWith("#") == false) {
						strs = line.split("=");
						if (strs != null && strs.length == 2) {
							break;
						}
					} else if (line == null) {
						break;
					}
				}
				String dbInfo = null;
				if ((dbInfo = strs[1]) != null) {
					String number = dbInfo.substring(dbInfo.indexOf(RuleDBCommon.RULE_DB_NAME_PREFIX)
							+ RuleDBCommon.RULE_DB_NAME_PREFIX.length());
					try {
						// A non-numeric suffix is logged and leaves the result at -1.
						dbNumber = Integer.parseInt(number.trim());
					} catch (NumberFormatException e) {
						DefaultLogger.logE(e, e.getMessage() + " '" + dbInfo + "'");
					}
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, "Failed to read " + f.getAbsolutePath());
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// A port file that exists but yields no number is deleted; a missing file just yields -1.
		if (dbNumber < 0 && f.exists()) {
			f.delete();
		}
		return dbNumber;
	}

	/**
	 * Reads the dbname key through java.util.Properties instead of scanning lines, and unlike
	 * getDbNumber never deletes the file.
	 */
	public static int getDbNumberRemote(String dir, String port) {
		int dbNumber = -1;
		File f;
		if ((f = new File(dir + "/" + port + ".properties")).exists()) {
			Properties p = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				p.load(fis);
				String dbInfo = null;
				if ((dbInfo = p.getProperty("dbname")) != null) {
					String number = dbInfo.substring(dbInfo.indexOf(RuleDBCommon.RULE_DB_NAME_PREFIX)
							+ RuleDBCommon.RULE_DB_NAME_PREFIX.length());
					try {
						dbNumber = Integer.parseInt(number.trim());
					} catch (NumberFormatException e) {
						DefaultLogger.logE(e, e.getMessage() + " '" + dbInfo + "'");
					}
				}				
			} catch (IOException e) {
				DefaultLogger.logE(e, "Failed to read " + f.getAbsolutePath());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return dbNumber;
	}

	/**
	 * The value is stored exactly as given, and both readers parse the text after RULEDB, so it is
	 * expected in the form RULEDB followed by the number; Properties.store also writes a leading #
	 * comment line, which getDbNumber skips.
	 */
	public static void savePortProperties(String dir, String port, String dbNumber) {
		Properties p = new Properties();
		p.setProperty("dbname", dbNumber);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream (dir + "/" + port + ".properties");
			p.store(fos, null);
		} catch (IOException e) {
			// Failures are logged, not thrown.
			DefaultLogger.logE(e, "Failed to save " + port + ".properties");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
