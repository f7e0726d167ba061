/*
 * Works offline on a directory of interface log files, with two commands. "s" splits each file
 * into one file per processing step, each line holding "gid,message". "g" searches those split
 * files for one global id and logs the message it finds. main requires -d and -c, logs every
 * option at NORMAL level, and then dispatches to splitDirectory or findMessage. splitFile and
 * findRecordData both join physical lines until enough delimiters appear, because one record may
 * span several lines. The joined parts lose their line breaks.
 */
package com.galtetia.util.log;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * simulator class used to find whole message from interface log directory
 * log directory contains single gid - multiple processing step data
 * this class split a file into the file named by processing step
 * 
 */
public class Simulator {

	private static String appTitle = "ISM Online simulator V 0.1";
	private static String inputDir;
	private static String[] optionNames = new String[] { "-c", "-d", "-g", "-i", "-s" };
	/**
	 * The order fixes both the writer index and the file suffix in splitFile.
	 */
	private static String[] stepNames = new String[] { "R01", "S02", "R03", "S04" };
	private static String[] optionDescriptions = 
		new String[] { "command : g = get, s = split", "log directory", 
					"global id", "interface id", "step name : R01, S02, R03, S04"};

	public static void main(String[] args) {
		try {
			Common.init();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		// The usage text is printed on every run, whatever the arguments.
		Utility.printUsage(appTitle, optionNames, optionDescriptions);
		
		Hashtable table = Utility.parseArguments(args);
		inputDir = (String)table.get("-d");

		// Only whether -d was given is checked here; findMessage and splitDirectory check that the
		// directory exists.
		if(inputDir == null){
			DefaultLogger.logW("input directory doesn't exist.");
			return;
		}
		
		String cmd = (String)table.get("-c");
		
		if(cmd == null){
			DefaultLogger.logW("command not specified.");
			return;
		}

		String globalId = (String)table.get("-g");
		String interfaceId = (String)table.get("-i");
		String stepName = (String)table.get("-s");
		
		// print input option values
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			Enumeration em = table.keys();
			String key = null;
			
			while(em.hasMoreElements()){
				key = (String)em.nextElement();
				String value = (String)table.get(key);
				DefaultLogger.logN("key = " + key + ", value = " + value);
			}
		}
		
		Simulator simulator = new Simulator();

		// A command other than "s" or "g" ends main without doing anything.
		if("s".equals(cmd)){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
				DefaultLogger.logN("input command is split");
			}
			simulator.splitDirectory(inputDir);
			return;
		}
		
		if("g".equals(cmd)){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
				DefaultLogger.logN("input command view message");
			}
			// The global id is passed as bytes and rebuilt as a string inside findRecordData.
			byte data[] = simulator.findMessage(inputDir, interfaceId, stepName, globalId.getBytes());
			
			if(data != null){
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
					DefaultLogger.logN("return message : [" + new String(data) + "]");
				}
			} else {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
					DefaultLogger.logN("failed to find message");
				}
			}
			return;
		}		
	}

	/**
	 * Returns the text after the first comma of the first record whose global id matches the input
	 * in its first 30 characters. Both ids must be at least 30 characters long; otherwise
	 * substring throws, the exception is logged, and null is returned.
	 */
	private static byte[] findRecordData(File file, byte[] inputKey){
		String gid = new String(inputKey);
		String line = null;
		String data = null;
		String checkGid = new String(inputKey);
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			
			while((line = reader.readLine()) != null){
				String[] tokens = line.split(",");
				StringBuffer buffer = new StringBuffer();
				
				// split drops trailing empty strings, so "abc," also yields one token. Lines are
				// appended until a second token appears, and reaching end of file without one ends
				// the search.
				if(tokens.length < 2){
					boolean isFound = false;
					
					buffer.append(line);
					
					while(!isFound){
						String next = reader.readLine();
						if(next == null){
							break;
						}
						buffer.append(next);
						tokens = buffer.toString().split(",");
						if(tokens.length >= 2){
							isFound = true;
						}
					}
					if(!isFound){
						break;
					}
					// Reassigned so that the comma index and the message are taken from the whole
					// joined record.
					line = buffer.toString();
				}
				
				int idx = line.indexOf(",");
				String rcvGid = tokens[0];
				// Commas inside the message are kept, because only the first comma separates the
				// global id.
				String message = line.substring(idx + 1);
								
				if(rcvGid.substring(0, 30).equals(checkGid.substring(0, 30))){
					data = message;
					break;
				}
			}
			
			if(data != null){
				return data.getBytes();
			}
		} catch(Exception ex){
			DefaultLogger.logE(ex, "failed to create file reader");
		}
		DefaultLogger.logE("failed to get data with input gid ["+gid+"]");
		return null;		
	}
	
	/**
	 * Scans files in listFiles order and returns the first match. inputKey must have at least 10
	 * characters.
	 */
	private byte[] findMessage(String dir, String inputKey, String stepName, byte[] inputMessage){
		File targetDirectory = new File(dir);
		
		if(! targetDirectory.exists()){
			DefaultLogger.logE("directory["+dir+"] doesn't exist.");
			return null;			
		}		
		
		if(! targetDirectory.isDirectory()){
			DefaultLogger.logE("file ["+dir+"] is not directory.");
			return null;			
		}
		
		File[] files = targetDirectory.listFiles();
		File file = null;
		
		for(int i = 0; i < files.length; i++){
			file = files[i];
			
			// file name starts with the first 10 characters of the interface id
			if(file.getName().startsWith(inputKey.substring(0, 10)) &&
					file.getName().endsWith(".dat."+stepName)){
				byte[] data = findRecordData(file, inputMessage);
				if(data != null){
					return data;
				}				
			}
		}
		return null;
	}
	
	private void splitDirectory(String dir){
		File targetDirectory = new File(dir);
		
		if(! targetDirectory.exists()){
			DefaultLogger.logE("directory["+dir+"] doesn't exist.");
			return;			
		}		
		
		if(! targetDirectory.isDirectory()){
			DefaultLogger.logE("file ["+dir+"] is not directory.");
			return;			
		}		
		
		File[] files = targetDirectory.listFiles();
		File file = null;
		
		for(int i = 0; i < files.length; i++){
			file = files[i];
			splitFile(file);
		}
	}
	
	/**
	 * All four step files are created, or truncated, before reading, so each input file yields
	 * four outputs even when some stay empty.
	 */
	private static void splitFile(File file){
		PrintWriter[] writers = null;
		try {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("read file " + file.getPath());
			}
			
			if(! file.exists()){
				DefaultLogger.logE("file["+file.getPath()+"] doesn't exist....");
				return;
			}
			writers = new PrintWriter[stepNames.length];
			
			// step name is the file's extension
			for(int i = 0; i < stepNames.length; i++){
				writers[i] = new PrintWriter(new BufferedOutputStream(
						new FileOutputStream(file.getPath()+"."+stepNames[i])));
			}
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = null;
			
			while((line = reader.readLine()) != null){
				// A record needs at least six pipe-separated fields; any fields after index 5 are
				// not written.
				String[] tokens = line.split("\\|");
				StringBuffer buffer = new StringBuffer();
				
				if(tokens.length < 6){
					boolean isFound = false;
					
					buffer.append(line);
					
					while(!isFound){
						String next = reader.readLine();
						if(next == null){
							break;
						}
						buffer.append(next);
						tokens = buffer.toString().split("\\|");
						if(tokens.length >= 6){
							isFound = true;
						}
					}
					// An incomplete record at end of file is dropped and reading stops. Unlike
					// findRecordData, line still holds only the first physical line, which is what
					// the trace log shows.
					if(!isFound){
						break;
					}
				}
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
					DefaultLogger.logV("processing " + tokens[2]+", "+tokens[3]);
				}
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
					DefaultLogger.logT("line ["+line+"]");
				}
				
				// A step value not in stepNames writes nothing.
				for(int i = 0; i < stepNames.length; i++){
					// tokens[3] = R01, S02, R03, S04, tokens[4] = global id, tokens[5] = message
					if(stepNames[i].equals(tokens[3])){
						writers[i].println(tokens[4] + "," + tokens[5]);
					}
				}				
			}
			// Closing flushes the buffered streams, and without it the split files can stay short.
			for(int i = 0; i < writers.length; i++){
				writers[i].close();
			}
		} catch(Exception ex){
			DefaultLogger.logE(ex, "failed to split file["+file.getPath()+"]");
		}		
	}
}
