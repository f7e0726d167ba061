/*
 * Fetches logged online messages for one integration service id through a ProcessAgent and prints
 * them as text, as a hex dump, or cut into the fields of a rule field group. main reads the
 * options and sets today's date as the default. It then picks the shared output writer, a file
 * from -t or standard output. Finally it lists the global ids and lets the user pick them at the
 * console, or prints all of them for "all", or prints one given id. printMessages renders each
 * batch, and printLine writes through the shared writer.
 */
package com.galtetia.util.log;

import com.galtetia.agent.type.ProcessAgent;
import com.galtetia.agent.vo.OnlineMessageVo;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.util.HexUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class MessageLogViewer {

	/**
	 * Printed as the heading of the usage text.
	 */
	private static String appTitle = "ISM Message Log Viewer V 2.4";
	/**
	 * Paired by index with optionDescriptions; "[m]" marks -i, the only option main refuses to run
	 * without.
	 */
	private static String[] optionNames = 
		new String[] { "-i", "-d", "-g", "-s", "-m", "-f", "-t" };
	private static String[] optionDescriptions = 
		new String[] { "[m]integration service id",
						"[o]log date, if null, current date value is set", 
						"[o]global id",
						"[o]step code - R01, S02, R03, S04",
						"[o]mode : h - hexa, a - ascii. default is ascii",
						"[o]field group id", 
						"[o]target file name"
					};
	/**
	 * Set once in main before any printing; printLine silently skips output while this is still
	 * null.
	 */
	private static PrintWriter output = null;
	private static String outputFile = null;

	public MessageLogViewer() {
		super();
		
	}

	@SuppressWarnings("unused")
	public static void main(String[] args) {
		Hashtable table = Utility.parseArguments(args);
		
		String instanceId = (String)table.get("-i");
		String globalId = (String)table.get("-g");
		String date = (String)table.get("-d");
		String step = (String)table.get("-s");
		String mode = (String)table.get("-m");
		String fieldGroupId = (String)table.get("-f");
		
		outputFile = (String)table.get("-t");
		// Without -i the usage is printed and the process exits with status 1 before any output
		// target is opened.
		if(table.get("-i") == null){
			Utility.printUsage(appTitle, optionNames, optionDescriptions);
			System.exit(1);
		}
		
		// The default date is today's date as an eight-digit year, month and day string, the same
		// form the agent queries use.
		if(table.get("-d") == null){
			Date currDate = Calendar.getInstance().getTime();
			date = Utility.getFormattedDate("yyyyMMdd", currDate);
		}
		
		ProcessAgent agent = new ProcessAgent();
		try {
			// A blank -t value, or a file that cannot be opened, falls back to standard output.
			if(outputFile != null && outputFile.trim().length() > 0){
				output = new PrintWriter(new FileOutputStream(outputFile));
			} else {
				output = new PrintWriter(System.out);
			}
		} catch(Exception ex){
			DefaultLogger.logE(ex, "failed to set file target");
			output = new PrintWriter(System.out);
		}
		
		try {
			// Initialised before any agent query is made.
			Common.init();
			
			OnlineMessageVo msgVo[] = null;
			
			if(globalId == null || globalId.trim().length() <= 0){
				NameValue table2[] = agent.getGlobalIds(instanceId, date);
				
				// Prints a one-based number padded to width 10, then the first child value and the
				// global id name; the typed number maps back to index number minus one.
				for(int i = 0; i < table2.length; i++){
					System.out.println(Utility.createLengthAsString(i + 1, 10) + " " +
							table2[i].children[0].value + " " + table2[i].name);
				}
				
				boolean isExit = false;
				while(!isExit) {
					System.out.print("enter gid no[99 to exit]");
					String cmd = Utility.getCommand();
					
					if(cmd != null && cmd.trim().length() > 0){
						// Non-numeric input throws here and is caught by the outer handler, which
						// ends the program. 99 is the exit value, and entering 3 selects
						// table2[2].
						int idx = Integer.parseInt(cmd);
						
						if(idx == 99){
							isExit = true;
							continue;
						}
						msgVo = agent.getLogMessageMulti(instanceId, new String(table2[idx - 1].name), date, step);
						printMessages(msgVo, mode, fieldGroupId);
					} else {
						System.out.println("enter correct no");
					}
				}
			} else {
				// The literal "all" prints the messages of every global id logged for the date,
				// one id after another.
				if("all".equals(globalId)){
					NameValue table2[] = agent.getGlobalIds(instanceId, date);
					
					for(int i = 0; i < table2.length; i++){
						msgVo = agent.getLogMessageMulti(instanceId, table2[i].name, date, step);
						printMessages(msgVo, mode, fieldGroupId);
					}					
				} else {
					msgVo = agent.getLogMessageMulti(instanceId, globalId, date, step);
					printMessages(msgVo, mode, fieldGroupId);
				}
			}
		} catch(Exception ex){
			DefaultLogger.logE(ex, "failed to get message");
			return;
		}
	}
	
	
	private static void printMessages(OnlineMessageVo[] msgVo, String mode, String fieldGroupId){
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("return message count = " + msgVo.length);
		}
		
		for(int i = 0; i < msgVo.length; i++){
			byte[] data = msgVo[i].getFullMessageBytes();
			
			// Without a field group, "h" mode prints a step header and a hex dump. Any other mode,
			// including none, prints "[step][text]" decoded with the platform charset.
			if(fieldGroupId == null){
				if("h".equalsIgnoreCase(mode)){
					printLine("* step = " + msgVo[i].getStep());
					printLine(HexUtil.dump(data));
				} else {
					printLine("[" + msgVo[i].getStep() + "][" + new String(data) + "]");
				}
			} else {
				// Fields lie end to end in group order. With lengths 4 and 6, the first field
				// takes bytes 0 to 3 and the second takes bytes 4 to 9.
				int offset = 0;
				
				try {
					RuleCacheManager cache = RuleCacheManager.getInstance("ISM_RULE");
					FieldGroup fieldGroup = cache.getFieldGroup(fieldGroupId);
					FieldGroupMap[] maps = fieldGroup.getFields();
					byte[][] fieldArray = new byte[maps.length][];
					String[] fieldNames = new String[maps.length];
					Field field = null;
					
					for(int k = 0; k < maps.length; k++){
						field = cache.getField(maps[k].getFieldId());
						fieldArray[k] = new byte[field.getLength()];
						// A message shorter than the summed field lengths throws here; the stack
						// trace is printed and the loop moves on to the next message.
						System.arraycopy(data, offset, fieldArray[k], 0, field.getLength());
						offset += field.getLength();
						fieldNames[k] = field.getName();
					}
					
					// The field-by-field output goes to standard output, not through printLine.
					System.out.println("* step = " + msgVo[i].getStep());
					
					if("h".equalsIgnoreCase(mode)){					
						for(int k = 0; k < maps.length; k++){
							// Each field name is padded to 30 columns before its value.
							System.out.println(Utility.formatString(fieldNames[k], 30, (short) 0) + "\n" + HexUtil.dump(fieldArray[k]));
						}
					} else {
						for(int k = 0; k < maps.length; k++){
							System.out.println(Utility.formatString(fieldNames[k], 30, (short) 0) + new String(fieldArray[k]));
						}
					}
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	
	private static void printLine(Object data){
		if(output != null){
			output.println(data);
			// Flushed on every line so that output shows up at once, even when it goes to a file.
			output.flush();
		}
	}
}
