/*
 * Command-line entry point that parses options into static settings and hands them to a generator
 * chosen by type. main runs Common.init, prints usage and exits when there are no arguments,
 * parses the arguments, then calls execute on a new instance. execute picks FileDataGenerator for
 * F or T and MessageGenerator for M. It copies the output file name, record count, service id,
 * sheet name and rule file name into that generator through DataGeneratorInterface setters, then
 * calls the generator's execute.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

/**
 * 자원 생성 부분
 */
public class DataGenerator {

	private static String description 	= "data generation utility";
	
	/**
	 * Each option pairs with the description at the same index in values; keep both arrays in step
	 * when adding an option.
	 */
	private static String[] options 	= {
		"-x",	"-f",		"-t",	"-i",	"-d",	
		"-c",	"-o",	"-help"
	};
	
	private static String[] values		= {
		"excel file name which describes generation rule", "output file name",	"type - M = message, T = table, F = file", "integration service id",	"sheet name in input excel file", 
		"data count", "table owner", "print usage"
	};
	
	/**
	 * 결과물 생성 규칙이 기술된 엑셀 파일의 이름
	 */
	protected static String rule_file_name;
	
	/**
	 * 생성 할 결과 파일의 이름
	 */
	protected static String file_name;
	
	/**
	 * 연계서비스
	 */
	protected static String service_id;
	
	/**
	 * 메세지, 테이블, 파일
	 * 		M : 메세지 생성
	 * 		T : 테이블 생성
	 * 		F : 파일 생성
	 */
	protected static String type_name;
	
	/**
	 * 엑셀 시트의 이름
	 */
	protected static String sheet_name;
	
	/**
	 * 시스템 아이디
	 */
	protected static String system_id;
	
	/**
	 * 생성할 건수
	 */
	protected static int record_count = 1;
	
	/**
	 * 삽입 테이블의 소유자
	 */
	protected static String owner;
	
	public static void main(String[] args) {
		
		try {
			// A failed init is only printed, and argument parsing and generation still go ahead.
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (args.length <= 0) {
			Utility.printUsage(description, options, values);
			System.exit(0);
		}
		
		parseArguments(args); // 인자 파싱
		
		DataGenerator executor = new DataGenerator();
		executor.execute();
	}

	/**
	 * 실행 인자 파싱
	 * 
	 * @param args
	 */
	public static void parseArguments(String[] args) {
		// An option applies only when a next argument exists and does not begin with '-';
		// otherwise the field stays unchanged. A repeated option keeps its last value. The value
		// is not skipped, so it is also tested as an option name on the next pass.
		for (int i=0; i<args.length; i++) {

			if ("-i".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("input option : -i " + args[i+1]);
				
				service_id = args[i+1];
			}
			
			if ("-f".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("input option : -f " + args[i+1]);
				
				file_name = args[i+1];
			}
			
			if ("-t".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("input option : -t " + args[i+1]);
				
				type_name = args[i+1];
			}
			
			if ("-x".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.log("input option : -x " + args[i+1]);
				
				rule_file_name = args[i+1];
			}
			
			if ("-d".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("input option : -d " + args[i+1]);
				
				sheet_name = args[i+1];
			}
			
			if ("-o".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("input option : -o " + args[i+1]);
				
				owner = args[i+1];
			}
			
			// A non-numeric count is logged and record_count keeps its earlier value, so '-c abc'
			// alone leaves it at 1.
			if ("-c".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				try {
					record_count = Integer.parseInt(args[i+1]);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to convert record count value. [" + e.getMessage() + "]");
					DefaultLogger.logE("use default value - " + record_count);
				}
			}
			
			// -help prints usage and exits at once, even if more options follow; options parsed
			// before it are never used.
			if ("-help".equals(args[i])) {
				Utility.printUsage(description, options, values);
				System.exit(0);
			}
			
		}
	}
	
	/**
	 * 각 구분에 따라 실행한다.
	 */
	public void execute() {
		DataGeneratorInterface instance = null;
		// Type matching ignores case. The checks are separate ifs, but the letters differ, so at
		// most one of them matches.
		if ("F".equalsIgnoreCase(type_name)) {
			instance = new com.galtetia.util.data.FileDataGenerator();
		}
		if ("T".equalsIgnoreCase(type_name)) {
			instance = new com.galtetia.util.data.FileDataGenerator();	//임시로 파일로..
		}
		if ("M".equalsIgnoreCase(type_name)) {
			instance = new com.galtetia.util.data.MessageGenerator();
		}
		
		// A missing or unknown -t value prints usage and returns without generating anything.
		if (instance == null) {
			Utility.printUsage(description, options, values);
			return;
		}
		
		instance.setFile_name(file_name);
		instance.setRecord_count(record_count);
		instance.setService_id(service_id);
		instance.setSheet_name(sheet_name);
		instance.setExcel_file_name(rule_file_name);
		
		instance.execute();
	}
}
