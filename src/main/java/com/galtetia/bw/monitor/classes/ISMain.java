/*
 * Applies per-server edits to integration server Java options and classpaths through AdminUtil,
 * reading them from a pipe-delimited file named with -f. main parses the arguments into the static
 * configFile, then applyChanges reads the file line by line and skips blank lines and lines
 * starting with '#'. For each remaining line, one mode letter (A, W, C or D) drives both the
 * option edit and the classpath edit. Each edit is skipped when both its delete and insert fields
 * are blank. Every edit prints the before value and the computed value, writes it, and then reads
 * it back from the server.
 */
package com.galtetia.bw.monitor.classes;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ISMain{
	private static String configFile;
	private AdminUtil adminUtil;
	
	public ISMain(){
		adminUtil = new AdminUtil();
	}
	
	private void applyChanges(){
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
 		try{

 			File file = new File(configFile);
 			// A missing file prints a message and returns without touching any server.
 			if(!file.exists()){
 				System.out.println("file ["+configFile+"] doesn't exist.!!!");
 				return;
 			}
 			//처리시작
 			fis = new FileInputStream(file);
 			isr = new InputStreamReader(fis);
 			br = new BufferedReader(isr);
 			String line = null; 
 			while(true){
 				line = br.readLine();
				if((line==null) || line.trim().startsWith("#")||(line!=null&&line.trim().length()<=0))
				{
				}else {
					// 입력 형식
					// IS이름 | Classpath to Delete | Classpath to Insertion | Java Option to Delete | Java Option to Insertion | 처리코드
					// 처리코드
					// A : Append
					// C : Change. 첫번째 인자의 문자열을 두번째 인자의 값으로
					// W : Overwrite
					// D : Delete. 첫번째 인자의 문자열과 일치하는 값 삭제
			 		
 					String is = "";
 					String changeOption = "A";
 					String javaOptionToInsertion = "";
 					String classpathToDelete = "";
 					String javaOptionToDelete = "";
 					String classpathToInsertion = "";
 					// The pipe is escaped because split takes a regular expression. Fields are not
 					// trimmed, and trailing empty fields are dropped by split, so missing columns
 					// keep their defaults and the mode defaults to A. Example: "IS1||/x.jar" gives
 					// three tokens; the option edit is skipped because both option fields are
 					// blank, and the classpath gets ":/x.jar" appended.
 					String[] tokens = line.split("\\|");
 					
 					if(tokens.length > 0) is = tokens[0];
 					if(tokens.length > 1) classpathToDelete = tokens[1];
 					if(tokens.length > 2) classpathToInsertion = tokens[2];
 					if(tokens.length > 3) javaOptionToDelete = tokens[3];
 					if(tokens.length > 4) javaOptionToInsertion = tokens[4];
 					if(tokens.length > 5) changeOption = tokens[5];
					
 					System.out.println("processing "+is);
 					
 					// Both fields start as "" and split never yields null, so this block always
 					// runs; the blank test inside decides.
 					if(javaOptionToDelete!= null && javaOptionToInsertion!= null){
	 					try{
	 						System.out.println("change option :"+changeOption);
	 						if(javaOptionToDelete.trim().length()>0 || javaOptionToInsertion.trim().length()>0){
		 			 			String beforeOption = adminUtil.getIntegrationServerJavaOption(is);
		 						System.out.println("Before : "+beforeOption);
		 						String resultOption = beforeOption;
	 							if(changeOption.equals("A")){
	 								System.out.println("Append : ["+javaOptionToInsertion+"] to ["+beforeOption+"]");
	 								// Options are joined with a space here, while classpaths are
	 								// joined with ':'.
	 								resultOption = beforeOption+" "+javaOptionToInsertion;
	 							}else if(changeOption.equals("W")){
	 								System.out.println("Write : ["+javaOptionToInsertion+"]");
	 								resultOption = javaOptionToInsertion;
	 							}else if(changeOption.equals("C")){
	 								System.out.println("Change : ["+beforeOption+"] to ["+javaOptionToInsertion+"]");
	 								// Because replaceAll is used, the delete field is read as a
	 								// regular expression and the insert field as a replacement
	 								// string, in which $ and \ are special.
	 								resultOption = beforeOption.replaceAll(javaOptionToDelete,javaOptionToInsertion);
	 							}else if(changeOption.equals("D")){
	 								System.out.println("Delete : ["+beforeOption+"]");
	 								String resultBefore = "";
	 								String resultAfter = "";
	 								// D removes the first match plus the single character after
	 								// it, taken as the separator. Example: "-Xms1g -Xmx2g -Dx=1"
	 								// minus "-Xmx2g" finds pos 7 and len 6; since 13 < 19, the
	 								// result is "-Xms1g " + "-Dx=1". A match at the very end keeps
	 								// only the prefix.
	 								int javaOptionPos = beforeOption.indexOf(javaOptionToDelete);
	 								int javaOptionLength = javaOptionToDelete.length();
	 								if(javaOptionPos != -1){
	 									resultBefore = beforeOption.substring(0, javaOptionPos);
	 									if(javaOptionPos+javaOptionLength >= beforeOption.length()){
	 									}else{
	 										resultAfter = beforeOption.substring(javaOptionPos+javaOptionLength+1);
	 									}
	 									resultOption = resultBefore + resultAfter;
	 								}else{
	 									//nop
	 								}
	 							}
	 							
	 			 				// An unknown mode, or a D with no match, leaves resultOption
	 			 				// at the current option, so the server's option stays as it was.
	 			 				System.out.println("Changed : "+resultOption);
	 			 				// Reading the option back after the write shows what the server
	 			 				// actually stored.
	 			 				adminUtil.setIntegrationServerJavaOption(is, resultOption);
	 			 				
	 			 				String afterOption = adminUtil.getIntegrationServerJavaOption(is);
	 							System.out.println("Result option: "+afterOption);
	 		 				}else{
	 		 					System.out.println("option. nothing to change");
	 		 				}
	 					}catch(Exception e){
	 						System.out.println("Error during update command line");
	 						DefaultLogger.logE(e, "Error during update command line");
	 					}
 					}
	 				
 					if(classpathToInsertion!= null && classpathToDelete!= null){
	 					try{
	 						System.out.println("change option :"+changeOption);
	 						if(classpathToDelete.trim().length()>0 || classpathToInsertion.trim().length()>0){
		 			 			String beforeClasspath = adminUtil.getIntegrationServerClasspath(is);
		 						System.out.println("Before : "+beforeClasspath);
		 						String resultClasspath = beforeClasspath;
		 		 				if(changeOption.equals("A")){
		 		 					System.out.println("Append : ["+classpathToInsertion+"] to ["+beforeClasspath+"]");
		 		 					resultClasspath = beforeClasspath+":"+classpathToInsertion;
	 							}else if(changeOption.equals("W")){
	 								System.out.println("Write : ["+classpathToInsertion+"]");
	 								resultClasspath = classpathToInsertion;
	 							}else if(changeOption.equals("C")){
	 								System.out.println("Change : ["+beforeClasspath+"] to ["+classpathToInsertion+"]");
	 								resultClasspath = beforeClasspath.replaceAll(classpathToDelete,classpathToInsertion);
	 							}else if(changeOption.equals("D")){
	 								System.out.println("Delete : ["+beforeClasspath+"]");
	 								String resultBefore = "";
	 								String resultAfter = "";
	 								// Example: "/a.jar:/b.jar:/c.jar" minus "/b.jar" finds pos 7
	 								// and len 6, then skips the ':' at 13, giving "/a.jar:/c.jar".
	 								int classpathPos = beforeClasspath.indexOf(classpathToDelete);
	 								int classpathLength = classpathToDelete.length();
	 								if(classpathPos != -1){
	 									resultBefore = beforeClasspath.substring(0, classpathPos);
	 									if(classpathPos+classpathLength >= beforeClasspath.length()){
	 									}else{
	 										resultAfter = beforeClasspath.substring(classpathPos+classpathLength+1);
	 									}
	 									resultClasspath = resultBefore + resultAfter;
	 								}else{
	 									//nop
	 								}
	 							}
	 			 				System.out.println("After : "+resultClasspath);
	 			 				adminUtil.setIntegrationServerClasspath(is, resultClasspath);
	 			 				
	 			 				String afterClasspath = adminUtil.getIntegrationServerClasspath(is);
	 							System.out.println("Result classpath: "+afterClasspath);
	 		 				}else{
	 		 					System.out.println("classpath. nothing to change");
	 		 				}
	 					}catch(Exception e){
	 						System.out.println("Error during update classpath");
	 						DefaultLogger.logE(e, e.getMessage());
	 					}
 					}
	 			}
				// End of file exits here, after the null line has passed through the empty skip
				// branch.
				if(line==null) break;
 			}
 			br.close();
 		}catch(Exception e){
 			DefaultLogger.logE(e, e.getMessage());	 			
		}
	}

	public static void main(String[] args) {
		System.out.println(Long.MAX_VALUE);
		System.out.println("Starting classpath modification");
		ISMain cpm = new ISMain();  

		String[] localargs = args;
		StringBuffer inputArguments = new StringBuffer();

		// printUsage exits the JVM, so the first bad argument ends the program. That happens for
		// -f as the last argument, -f followed by another flag, -h, or any flag other than exactly
		// "-f". Plain arguments are only echoed.
		for(int i = 0; i < localargs.length; i ++) {
			inputArguments.append(localargs[i]+' ');
			if(localargs[i].startsWith("-f")){
				if(localargs.length <= i+1){
					printUsage();
					continue;
				}
				if(localargs[i+1].startsWith("-")){
					printUsage();
					continue;
				}
				configFile = localargs[i+1];
			}
			if(localargs[i].startsWith("-h")){
				printUsage();
			}
			if(localargs[i].startsWith("-")){
				if(localargs[i].length() != 2){
					printUsage();
					continue;
				}
				if(localargs[i].charAt(1) != 'f'){
					printUsage();
					continue;
				}
			}
		}
		System.out.println("input arguments : "+inputArguments.toString());

		// Without -f, configFile is null; new File(null) then throws NullPointerException, which
		// applyChanges catches and logs.
		cpm.applyChanges();
		System.out.println("Job Finished");
		System.exit(0);
    }					

	/**
	 * Prints the options, then exits with status 0.
	 */
	private static void printUsage(){
		System.out.println(ISMain.class.getName()+" 실행 옵션 ");
		printOption("-f ", "[파일명]", "변경할 IS의 정보");
		printOption("-h ", "", "도움말");
		System.exit(0);
	}
	private static void printOption(String label, String parameter, String help){
		System.out.println(Utility.formatString(label,10,(short)0)+ " " + Utility.formatString(parameter,20,(short)0) + Utility.formatString(help,50,(short)0));
	}

}// end of class
