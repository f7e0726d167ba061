/*
 * Imports rule records from the XML file named by -f into database tables. The file is read line
 * by line, and lines holding <rule>, </rule> or <?xml are dropped. The remaining text is cut into
 * records that each begin at a line containing <INTERFACEINFO_H>. Each record is wrapped in its
 * own XML declaration and rule root, written to a.xml in the working directory, and loaded from
 * there by the TableImporter between its connect and disconnect calls.
 */
package com.galtetia.util.ruleviewer;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.dbimport.TableImporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;

public class RuleImport extends AbstractRuleViewer {

	public static void main(String[] args) {
		try {
			com.galtetia.common.Common.init();
		}catch ( Exception e ){
			e.printStackTrace();
		}
		parseArguments(args);
		
		RuleImport rs = new RuleImport();
		rs.execute();
		
	}
	private TableImporter ruleImporter = new TableImporter();
	@Override
	public void view() throws ISMException {
		ruleImporter.connect();
			
			BufferedReader br = null;
			
			
			// Without -f no file is read, and view only connects and disconnects.
			if ( filename != null ){
				try {
					File file = new File(filename);
					br = new BufferedReader(new FileReader(file));
				} catch ( Exception e ){
					DefaultLogger.logE(e,"failed to create file");
					return;
				}
			}
			String inputStr;
			StringBuffer buffer = new StringBuffer();
			
			if ( filename != null ){
					try {
						while ( (inputStr = br.readLine())!=null ){
							int rulebeginTag = inputStr.indexOf("<rule>");
							int ruleendTag = inputStr.indexOf("</rule>");
							int xmlstartTag = inputStr.indexOf("<?xml");
							// The whole line is dropped, so any other text on the same line as
							// these tags is not imported.
							if ( rulebeginTag != -1 || ruleendTag != -1 || xmlstartTag != -1 ){
								if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
									DefaultLogger.logN("skip : "+inputStr);
								}
								continue;
							}	
							int infobegin = inputStr.indexOf("<INTERFACEINFO_H>");
							if ( infobegin != -1 ){
								// A record is imported when the next <INTERFACEINFO_H> appears;
								// the last one after the loop.
								if ( buffer.toString().trim().length() > 0 ){
									// a new record starts: import the collected one first
									importRecord(buffer.toString());
									// Text before the tag on this line is dropped; for the first
									// record the whole line is kept instead.
									String string = inputStr.substring(infobegin);
									buffer = new StringBuffer();
									buffer.append(string);
								}else {
									buffer.append(inputStr);
								}
							}else {
								// Lines are joined without line breaks.
								buffer.append(inputStr);
								
							}
						}
						// The last record has no following tag, so it is imported at the end of the file.
						if ( buffer.toString().trim().length() > 0 ){
							importRecord(buffer.toString());
						}
					} catch ( Exception e ){
						// One failed import stops the remaining records from being processed.
						DefaultLogger.logE(e,"failed to processing xml file...");
					}
			
			
				}
		
		ruleImporter.disconnect();
	}

	/**
	 * a.xml is overwritten for each record, and the text is encoded in euc-kr to match its
	 * declaration.
	 */
	private void importRecord(String record) throws Exception {
		String xmltxt = "<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n";
		xmltxt += "<rule>\n";
		xmltxt +=record;
		xmltxt += "\n</rule>";
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			File file = new File("a.xml");
			fos = new FileOutputStream(file);
			fos.write(xmltxt.getBytes("euc-kr"));
			fos.flush();
			fos.close();
			fis = new FileInputStream(file);
			ruleImporter.load(fis);
			ruleImporter.importTables(0);
		}catch ( Exception e ){
			throw e;
		}
	}

}
