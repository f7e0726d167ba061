package com.galtetia.agent.util;

import com.galtetia.agent.type.ProcessAgent;
import com.galtetia.agent.vo.OnlineMessageVo;
import com.galtetia.common.Common;

public class OnlineMessageViewer {

	private static String newLine = "\n";
	
	private static String interface_id;
	private static String global_id;
	private static String date;
	private static String step;
	private static long number;
	
	public OnlineMessageViewer() {		
	}

	public static void printUsage() {
		StringBuffer sb = new StringBuffer();
		sb.append("-f file_name -i interface_id -g global_id -d date -s step -n number").append(newLine);
		
		sb.append("file_name    : data file name with path").append(newLine);
		sb.append("interface_id : interface id").append(newLine);
		sb.append("global_id    : global id").append(newLine);
		sb.append("date         : log date. yyyyMMdd").append(newLine);
		sb.append("step         : log step. R01, S02, R03, S04").append(newLine);
		sb.append("number       : data sequence. ").append(newLine);
		
		System.out.println(sb.toString());
	}

	public static void parseArguments(String args[]) {
		// Fewer than six arguments exits with status 1 before any parsing. A flag whose value
		// starts with "-" is skipped, and its field keeps its earlier value.
		if (args.length < 6) {
			printUsage();
			System.exit(1);
		}

		for (int i = 0; i < args.length; i++) {
			if ("-i".equals(args[i]) && (i + 1 < args.length)) {
				if(!args[i+1].startsWith("-")) interface_id = args[i + 1];
			}
			if ("-g".equals(args[i]) && (i + 1 < args.length)) {
				if(!args[i+1].startsWith("-")) global_id = args[i + 1];
			}
			if ("-d".equals(args[i]) && (i + 1 < args.length)) {
				if(!args[i+1].startsWith("-")) date = args[i + 1];
			}
			if ("-s".equals(args[i]) && (i + 1 < args.length)) {
				if(!args[i+1].startsWith("-")) step = args[i + 1];
			}
			if ("-n".equals(args[i]) && (i + 1 < args.length)) {
				// A non-numeric value makes parseLong throw NumberFormatException, which main
				// catches and prints.
				if(!args[i+1].startsWith("-")) number = Long.parseLong(args[i + 1]);
			}			
		}
	}

	public void execute() throws Exception {
		ProcessAgent agent = new ProcessAgent();
		
		// The step is wrapped as "|step"| (with literal quotes), and that string is what
		// getLogMessage receives. The record is picked by its message sequence (the first field of
		// a message log record), which is the -n number.
		String interface_step = "\"|" + step + "\"|";

		OnlineMessageVo vo = agent.getLogMessage(interface_id, global_id, date, interface_step, (int) number, 0, 0, String.valueOf(number));
		
		int size = vo.getSize();
		
		for(int i = 0 ; i < size; i++) {
			
			String key = vo.getName(i);
			String value = new String(vo.getDataBinary(i)); // getLogMessage reads the log as bytes
			
			System.out.println(key + ":" + value);
		}
		
		// Each parsed field is printed as name:value, then the full message follows them.
		System.out.println(new String(vo.getFullMessageBytes()));
	}

	public static void main(String args[]) {
		OnlineMessageViewer pt = null;
		try {
			parseArguments(args);
			
			Common.init();

			pt = new OnlineMessageViewer();			
			pt.execute();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
}
