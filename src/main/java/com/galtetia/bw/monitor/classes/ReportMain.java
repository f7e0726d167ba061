/*
 * Command-line entry that reads -f and -p, then has ReportUtil write a report for one project, or
 * for all projects when -p is absent. The report goes to standard output, or to the given file,
 * and the elapsed time is printed in seconds.
 */
package com.galtetia.bw.monitor.classes;

import com.galtetia.bw.util.ReportUtil;
import com.galtetia.common.util.Utility;

public class ReportMain {

	public ReportMain() {
		String eol = Utility.getLineSeparator();
	}

	public static void main(String[] args) {
		String projectName = null;
		String optionText = "";
		String eol = "\n";
		// CRLF is used when os.name starts with "Window".
		if(System.getProperty("os.name").startsWith("Window")){
			eol = "\r\n";
		}
		optionText += "option :"+ReportMain.class.getName()+" -f file_name -p project_name"+eol;
		optionText += "if project_name is null, all projects report will be created"+eol;
		optionText += "When you assign a file_name, the result will be saved to that file.";
		System.out.println(optionText);
		
		ReportUtil ru = new ReportUtil();
		ru.setStdout(true);
		for(int i = 0; i < args.length; i ++) {
			// -f with no following value, or followed by another flag, keeps output on standard
			// output.
			if(args[i].startsWith("-f")) {
				if(args.length <= i+1){
					ru.setStdout(true);
					continue;
				}
				if(args[i+1].startsWith("-")){
					ru.setStdout(true);
					continue;
				}
				else{
					ru.setStdout(false);
					ru.setOutputFile(args[i+1]);
				}
			} 
			// -p without a usable value leaves projectName null, so every project is reported.
			if(args[i].startsWith("-p")) {
				if(args.length > i+1 && !args[i+1].startsWith("-")) {
					projectName = args[i+1];
				}
			}
		}
		ru.setJobType((short)1);
		long btime = 0;
		long etime = 0;
		btime = System.currentTimeMillis();
		ru.writeReport(projectName);
		etime = System.currentTimeMillis();
		// For example, 1534 ms prints as 1.534 seconds.
		System.out.println("Elapsed time : "+((float)(etime-btime)/1000)+"(sec)");
		System.exit(0);
	}
}
