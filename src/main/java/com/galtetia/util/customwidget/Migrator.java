/*
 * Command-line tool that moves one custom widget and its linked rows between databases through a
 * serialized file. Export starts from the customwidget row with the given id and follows its ids
 * through service, dbservice, appsystem, applicationinfo, application, server, datastructure,
 * data, fieldgroup, fieldgroupmap and field. It changes the first letter of each id value to 'U',
 * stores every row set in the static data table keyed by table name, and writes it to a file.
 * Import reads that file back into the same table and inserts every row into its table and, for
 * most tables, into the matching "_H" table. main must set the static options before execute reads
 * them.
 */
package com.galtetia.util.customwidget;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.util.RepositoryController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Migrator extends RepositoryController {
	
	  /*
	   * 명령어
	   * 유저는, 특정 Name 값, 특정 command 값으로 넣도록 한다.
	   */
	  
	private static  String command = null;
	private static  String usageTitle = "Custom widget import/export utility";
	/**
	 * Export falls back to widget.dat when this is null, but import has no fallback: loadData then
	 * logs a failure, data stays empty and nothing is inserted.
	 */
	private static  String fileName = null; 
	/**
	 * Paired by index with optionDescriptions, so both arrays must keep the same order and length
	 * when an option is added.
	 */
	private static  String[] optionNames = {"-i", "-c", "-f","-help"};
	private static  String[] optionDescriptions = {"custom widget id", "command : export, import","widget export file name", "print usage"};
	
	  /**
	   * Maps a table name to its rows: a NameValue[][] for most tables, but a NameValue[][][] (one
	   * row set per looked-up id) for server, fieldgroup, fieldgroupmap and field. Export fills it
	   * and import replaces it from the file.
	   */
	  private static Hashtable data = new Hashtable();
	  private static String widgetId = null;

	public static void main(String[] args) {
		try {
			// A failed Common.init is only printed, and parsing goes on.
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] inputs = args;
		for(int i=0; i<inputs.length; i++) {
			if("-i".equals(inputs[i])) {
				// An option takes the next argument only if one exists and it does not start with
				// "-"; otherwise the option is skipped, so "-i -c export" leaves widgetId null.
				if(i+1>=inputs.length || (i+1<inputs.length && inputs[i+1].startsWith("-")) ) {
				} else {
					if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) DefaultLogger.logN("input option : -i "+inputs[i+1]);
					widgetId = inputs[i+1];
				}
			}

			if("-c".equals(inputs[i])) {
				if(i+1>=inputs.length || (i+1<inputs.length && inputs[i+1].startsWith("-")) ) {
				} else {
					if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) DefaultLogger.logN("input option : -c "+inputs[i+1]);
					command = inputs[i+1];
				}
			}
			if("-f".equals(inputs[i])) {
				if(i+1>=inputs.length || (i+1<inputs.length && inputs[i+1].startsWith("-")) ) {
				} else {
					if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) DefaultLogger.logN("input option : -f "+inputs[i+1]);
					fileName = inputs[i+1];
				}
			}
			if("-help".equals(inputs[i])) {
				if(i+1>=inputs.length || (i+1<inputs.length && inputs[i+1].startsWith("-")) ) {
				} else {
					Utility.printUsage(usageTitle, optionNames, optionDescriptions);
					System.exit(0);
				}
			}
		
		}

		// Both -i and -c are required for either command; without them the usage is printed and
		// the process exits with status 0.
		if( widgetId == null) {
			Utility.printUsage(usageTitle, optionNames, optionDescriptions);
			System.exit(0);
		}
		if( command == null) {
			Utility.printUsage(usageTitle, optionNames, optionDescriptions);
			System.exit(0);
		}
		Migrator migrator = new Migrator();
		migrator.execute();
	}
	
	public Migrator() {
		init();
	}
	
	 @Override
	 public void execute() {
		    try {
		      if ("import".equalsIgnoreCase(command)) {
		        loadData();
		        Enumeration e = data.keys();
		        while (e.hasMoreElements()) {
		          String key = (String) e.nextElement();
		          // 아래와 같은 경우는 다중으로 insert 해야하기 때문에 별로도 처리하도록 한다.
		          if (key.equalsIgnoreCase("server") || key.equalsIgnoreCase("fieldgroup")
		              || key.equalsIgnoreCase("fieldgroupmap") || key.equalsIgnoreCase("field")) {
		            NameValue row3[][][] = (NameValue[][][]) data.get(key);
		            for (int i = 0; i < row3.length; i++) {
		              insertRows(key, row3[i]);
		              insertRows(key + "_H", row3[i]);
		            }
		          } else {
		            NameValue row2[][] = (NameValue[][]) data.get(key);
		            insertRows(key, row2);
		            // 해당 정보가 대해서는 Log Table (_H)에는 데이터를 삽입하지 않도록 함.
		            if (key.equalsIgnoreCase("customwidget")||key.equalsIgnoreCase("customwidgetdata")) {
		              
		            } else {
		              insertRows(key + "_H", row2);
		            }
		          }
		        }
		        // A single commit covers every table; Hashtable enumeration order is not insertion
		        // order, so the order of tables is unspecified.
		        database.commit();
		      } else if ("export".equalsIgnoreCase(command)) {
		        /* 특정 Customwidget id를 가지고 DB 을 내보낸다.. */ 
		        exportWidget();
		      } else {
		        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		          DefaultLogger.logN("command not recognized : " + command);
		      }
		    } catch (Exception e) {
		      DefaultLogger.logE(e, "failed to execute " + command);
		      try {
		        database.rollback();
		      } catch (Exception ignore) {}
		    }
		  }

	
	  /**
	   * Rewrites in place the first character of each non-empty value in the target column,
	   * matched case-insensitively, for example "W0012" becomes "U0012". Values are cast to
	   * String, as queryRows stores them.
	   */
	  private void capitalizeValues(NameValue row[][], String target) {
		    for (int i = 0; i < row.length; i++) {
		      for (int k = 0; k < row[i].length; k++) {
		        if (row[i][k].name.equalsIgnoreCase(target) && row[i][k].value != null
		            && ((String) row[i][k].value).length() > 0) {
		          char cc[] = ((String) row[i][k].value).toCharArray();
		          cc[0] = 'U';
		          row[i][k].value = new String(cc);
		        }
		      }
		    }
		  }
	
	  /**
	   * Prints a header with the table and looked-up value, then every name/value pair, only at
	   * NORMAL log level or above.
	   */
	  private static void logRows(String key, String value, NameValue[][] rows) {
		    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		      DefaultLogger.logN("==================== " + key + "[" + value + "] ====================");
		    for (int i = 0; i < rows.length; i++) {
		      for (int t = 0; t < rows[i].length; t++) {
		        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		          DefaultLogger.logN(" [" + rows[i][t].name + "][" + rows[i][t].value + "]");
		      }
		    }
		  }

	// 특정 widet 과 관련되 모든 데이터를 통째로 가져오도록 한다.
	private void exportWidget() throws Exception {
		// Each id keeps the value from the last row that has that column; with no matching rows it
		// stays null and later lookups bind null.
		String systemId = null;
		String serviceId = null;
		String applicationId = null;
		String dataStructureId = null;

		// widget id 를 input 으로 받아와서 이 것과 관련된 자료를 달라고 하자.
		NameValue row[][] = queryRows("customwidget", "widgetid", widgetId);

		// 여기서, systemid, serviceid 를 갖자.
		for (int i = 0; i < row.length; i++) {
			for (int k = 0; k < row[i].length; k++) {
				if (row[i][k].name.equalsIgnoreCase("SYSTEMID")) {
					systemId = (String) row[i][k].value;
				}
				if (row[i][k].name.equalsIgnoreCase("SERVICEID")) {
					serviceId = (String) row[i][k].value;
				}
			}
		}

		// 해당 widget id 자료를 전부 가지고 온다.
		NameValue row1[][] = queryRows("customwidgetdata", "widgetid", widgetId);

		// 여기서, service 도 별도로 거기다가 붙이도록 한다.
		NameValue row2[][] = queryRows("service", "serviceid", serviceId);

		// service 정보에서 outputstructureid 를 떼어 가지고 온다.
		for (int i = 0; i < row2.length; i++) {
			for (int k = 0; k < row2[i].length; k++) {
				if (row2[i][k].name.equalsIgnoreCase("outputdatastructureid")) {
					dataStructureId = (String) row2[i][k].value;
				}
			}
		}

		// 동일한 요령으로 해당 특정 service id 를 가지고 있는 dbservice 값도 가져오도록 한다.
		NameValue row9[][] = queryRows("dbservice", "serviceid", serviceId);

		// 해당 system id 를 가지고 있는 appsystem 정보를 가져온다.
		NameValue row3[][] = queryRows("appsystem", "systemid", systemId);
		
		// application info 로부터 application id, server id 를 뽑아낸다.
		NameValue row4[][] = queryRows("applicationinfo", "systemid", systemId);
		// Parallel to row4, so an applicationinfo row without a serverid column leaves a null
		// entry. Unlike applicationIds, server ids are not deduplicated.
		String serverIds[] = new String[row4.length];
		Vector applicationIds = new Vector();
		for (int i = 0; i < row4.length; i++) {
			for (int k = 0; k < row4[i].length; k++) {
				if (row4[i][k].name.equalsIgnoreCase("serverid")) {
					serverIds[i] = (String) row4[i][k].value;
				}
				if (row4[i][k].name.equalsIgnoreCase("applicationid")) {
					applicationId = (String) row4[i][k].value;
					// Deduplicated so each application is queried once even when several
					// applicationinfo rows share it.
					if (!applicationIds.contains(applicationId)) {
						applicationIds.add(applicationId);
					}
				}
			}
		}

		// application id 관련
		Vector appRows = new Vector();
		for (int i = 0; i < applicationIds.size(); i++) {
			NameValue tmp[][] = queryRows("application", "applicationid", (String) applicationIds.get(i));
			for (int k = 0; k < tmp.length; k++) {
				appRows.add(tmp[k]);
			}
		}
		// Flattens the per-application results into one row list, so application is stored as a
		// 2-D array.
		NameValue row5[][] = (NameValue[][]) appRows.toArray(new NameValue[0][]);

		// server
		NameValue row6[][][] = new NameValue[serverIds.length][][];
		for (int i = 0; i < serverIds.length; i++) {
			row6[i] = queryRows("server", "serverid", serverIds[i]);
		}

		// data structure
		NameValue row7[][] = queryRows("datastructure", "datastructureid", dataStructureId);

		// data
		NameValue row8[][] = queryRows("data", "datastructureid", dataStructureId);
		// Parallel to row8; one field group lookup runs per data row.
		String fieldGroupIds[] = new String[row8.length];
		for (int i = 0; i < row8.length; i++) {
			for (int k = 0; k < row8[i].length; k++) {
				if (row8[i][k].name.equalsIgnoreCase("fieldgroupid")) {
					fieldGroupIds[i] = (String) row8[i][k].value;
				}
			}
		}

		// field group
		NameValue row10[][][] = new NameValue[fieldGroupIds.length][][];
		for (int i = 0; i < fieldGroupIds.length; i++) {
			row10[i] = queryRows("fieldgroup", "fieldgroupid", fieldGroupIds[i]);
		}

		// field group map
		NameValue row11[][][] = new NameValue[fieldGroupIds.length][][];
		for (int i = 0; i < fieldGroupIds.length; i++) {
			row11[i] = queryRows("fieldgroupmap", "fieldgroupid", fieldGroupIds[i]);
		}

		// field
		NameValue row12[][][] = new NameValue[row11.length][][];
		// row12[i][k] gets only the first field row for the fieldid of fieldgroupmap row k. It
		// stays null if that row has no fieldid column, and an empty field result makes tmp[0]
		// throw and aborts the export.
		for (int i = 0; i < row11.length; i++) {
			row12[i] = new NameValue[row11[i].length][];
			for (int k = 0; k < row11[i].length; k++) {
				for (int t = 0; t < row11[i][k].length; t++) {
					if (row11[i][k][t].name.equalsIgnoreCase("fieldid")) {
						NameValue tmp[][] = queryRows("field", "fieldid",
								(String) row11[i][k][t].value);
						row12[i][k] = tmp[0];
					}
				}
			}
		}

		// export 하기 위한 rows 정리. id 값들의 첫 글자를 'U' 로 바꿔주자...
		
		capitalizeValues(row,"widgetid");
		capitalizeValues(row1,"widgetid");
		capitalizeValues(row2,"serviceid");
		capitalizeValues(row2,"outputdatastructureid");
		capitalizeValues(row9,"serviceid");
		capitalizeValues(row3,"systemid");
		capitalizeValues(row3,"applicationid");
		capitalizeValues(row4,"systemid");
		capitalizeValues(row4,"applicationid");
		capitalizeValues(row4,"serverid");
		capitalizeValues(row5,"applicationid");
		for(int i=0;i<row6.length;i++) {
			capitalizeValues(row6[i],"serverid");
		}
		capitalizeValues(row8,"datastructureid");
		capitalizeValues(row8,"fieldgroupid");
		capitalizeValues(row7,"datastructureid");
		for(int i=0;i<row10.length;i++) {
			capitalizeValues(row10[i],"fieldgroupid");
		}
		for(int i=0;i<row11.length;i++) {
			capitalizeValues(row11[i],"fieldgroupid");
			capitalizeValues(row11[i],"fieldid");
		}
		for(int i=0;i<row12.length;i++) {
			capitalizeValues(row12[i],"fieldid");
		}
		
		// 모든 값들 정리. 
		data.put("customwidget", row);
		data.put("customwidgetdata", row1);
		data.put("service", row2);
		data.put("dbservice", row9);
		data.put("appsystem", row3);
		data.put("applicationinfo", row4);
		data.put("application", row5);
		data.put("server", row6);
		data.put("data", row8);
		data.put("datastructure", row7);
		data.put("fieldgroup", row10);
		data.put("fieldgroupmap", row11);
		data.put("field", row12);
		// 여기서 정리된 자료들을 '파일'로 만들도록 하자.
		try {
			if (fileName == null) {
				fileName = "widget.dat";
			}
			File f = new File(fileName);
			// A write failure is logged, not thrown, so execute does not see it.
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(Utility.getBytes(data));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to save data");
		}
	}
	
	// data 를 쿼리해 온다.
	private NameValue[][] queryRows(String table, String column, String value) throws Exception {

		ResultSet rs = null;
		Vector v = new Vector();
		PreparedStatement ps = null;
		try {
			// Only the value is bound; table and column are joined into the SQL text.
			ps = database.createPreparedStatement("select * from " + table + " where " + column
					+ " = ?");
			database.setParameter(ps, 1, value);
			rs = ps.executeQuery();
			String[] nn = database.getColumnNames(rs);
			while (rs.next()) {
				NameValue[] r = new NameValue[nn.length];
				for (int c = 0; c < nn.length; c++) {
					// Each row becomes a NameValue array in result column order, with every value
					// read as a String.
					r[c] = new NameValue(nn[c], rs.getString(nn[c]));
				}
				v.add(r);
			}
		} catch (Exception e) {
			// Rethrown to the caller after the finally block closes the result set and statement.
			throw e;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ignore) {
				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (Exception ignore) {
				}
			}
		}
		// An empty result gives a zero-length array, which later loops skip.
		NameValue[][] r2 = (NameValue[][]) v.toArray(new NameValue[0][]);
		logRows(table, value, r2);
		return r2;
	}
	////////////////////

  // query 한 데이터를 테이블에 넣을 떄
  //
  private void insertRows(String table, NameValue[][] rows) throws Exception {
    
    if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) DefaultLogger.logN("insert data into " + table);

    for (int i = 0; i < rows.length; i++) {
      // Builds one statement per row from that row's own column names. For columns A and B it
      // yields "insert into T ( A,  B)values(? , ? )", and values are then bound by position.
      String sql = "insert into " + table + " (";
      String values = "values(";
      String names = "";
      for (int t = 0; t < rows[i].length; t++) {
        names += (" " + rows[i][t].name);
        values += "? ";

        if (t < rows[i].length - 1) {
          names += ", ";
          values += ", ";
        }
      }
      names += ")";
      values += ")";
      sql += names;
      sql += values;
      if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) DefaultLogger.logN("[" + sql + "]");
      PreparedStatement ps = null;
      try {
        ps = database.createPreparedStatement(sql);
        for (int t = 0; t < rows[i].length; t++) {
          database.setParameter(ps, t + 1, (String) rows[i][t].value);
          if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL) DefaultLogger.logN("parameter [" + t + "][" + (String) rows[i][t].value + "]");
        }
        ps.executeUpdate();
      } catch (Exception e) {
        if (e instanceof SQLException) {
          SQLException se = (SQLException) e;
          // A row whose insert fails with vendor error code 1 is skipped; the finally block still
          // closes the statement, and the loop moves to the next row.
          if (se.getErrorCode() == 1) {
            continue;
          }
        }
        throw e;
      } finally {
        if (ps != null) {
          try {
            ps.close();
          } catch (Exception ignore) {

          }
        }
      }
    }
  }

  private static void loadData() {
    try {
      File f = new File(fileName);
      FileInputStream fis = new FileInputStream(f);
      // The whole file is read in one call, and a short read is treated as corrupt data.
      byte b[] = new byte[(int) f.length()];
      int nRead = fis.read(b);
      if (nRead != b.length) {
        throw new Exception("data is corrupted.[" + nRead + "!=" + b.length);
      }
      fis.close();
      // Replaces data wholesale; the bytes must be a serialized Hashtable in the layout
      // exportWidget writes.
      data = (Hashtable) Utility.getObject(b);
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to load data");
    }
  }
}
