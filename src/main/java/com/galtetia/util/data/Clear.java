/*
 * Deletes files and directories under a root path whose last-modified time is at or before a
 * cutoff set a number of days or hours before now. Static fields hold the settings parsed from
 * command-line options and are shared by every instance; execute turns them into the cutoff time
 * and passes each root entry to clear. In deferred mode each entry is judged by its age alone. In
 * the other mode, directories are emptied recursively first and then removed themselves if old
 * enough.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;

public abstract class Clear {

	// 작업 구분
	public static int BATCH_TYPE = 1; // 일배치 등 생성된 파일을 삭제하는 경우
	public static int DEFERRED_TYPE = 2; // 생성된 파일을 나중에 삭제하는 경우
	
	/**
	 * Compared only with DEFERRED_TYPE in clear; any other value takes the recursive directory
	 * path.
	 */
	protected static int type; // 작업 구분
	private static int DEFAULT_TARGET_DAY = 1;
	protected static int target_day = 1; // 차 '일' 이상된 경우 삭제 여부
	protected static int target_hour = 1; // 차 '시간' 이상된 경우 삭제 여부
	/**
	 * Set only when a -h value parses; target_hour then decides the cutoff and target_day is
	 * ignored.
	 */
	protected static boolean isHour = false; // 시간 기반으로 비교하는 경우
	
	public static void main(String[] args) {
		try {
			Common.init();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prints the usage text first, then scans for -d and -h, each followed by a value not starting
	 * with '-'. An unparsable value keeps the earlier setting, and a day count of zero or less
	 * falls back to DEFAULT_TARGET_DAY, so '-d 0' leaves target_day at 1.
	 */
	public static void parseArguments(String[] args) {
		printUsage();
		
		for (int i=0; i<args.length; i++) {
			if ("-d".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")){
				String targetDay = args[i+1];
				try {
					target_day = Integer.parseInt(targetDay.trim());
				} catch (Exception e) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("target day is not valid number[" + targetDay + "]. use default target day value " + DEFAULT_TARGET_DAY);
				}
			}
			
			if ("-h".equals(args[i]) && i+1 < args.length && !args[i+1].startsWith("-")) {
				String targetHour = args[i+1];
				try {
					target_hour = Integer.parseInt(targetHour.trim());
					isHour = true;
				} catch (Exception e) {
					DefaultLogger.logE(e, "target day is not valid number[" + targetHour + "]. use default target day value " + DEFAULT_TARGET_DAY);
				}
			}
		}
		
		if (target_day <= 0)
			target_day = DEFAULT_TARGET_DAY;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("files which are older than " + target_day + " days will be deleted.");
	}
	
	public static void printUsage() {
		System.out.println("---------------------------------");
		System.out.println("option : -d day_old_to_delete");
		System.out.println("ex) -d 3");
		System.out.println("delete temporary files older than 3 days");
		System.out.println("no option specified,  files older than one day will be deleted");
		System.out.println("---------------------------------");
	}
	
	
	
	/**
	 * Cutoff in epoch milliseconds set by execute; clear deletes an entry only when its
	 * last-modified time is not greater than this.
	 */
	private long target_day_long = 0;
	protected String path = null;

	/**
	 * Handles one entry: if it is old enough it is deleted. Outside deferred mode, a directory's
	 * children are cleared first, so an old directory is empty before its own delete is tried.
	 */
	public void clear(File file) {
		
		long last_modified = file.lastModified(); 

		if (type == DEFERRED_TYPE) {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT("1. check file is older than " + target_day_long + "[" + last_modified + "]");
			
			if (last_modified > target_day_long)
				return;
			
			boolean remove_result = file.delete(); 
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("0. deleted [" + remove_result + "]" + file.getAbsolutePath());
			
			return;
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("0. check file is directory" + file.getAbsolutePath() + "[" + file.isDirectory() + "]");
		
		if ( !file.isDirectory() ){
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				DefaultLogger.logT("1. check file is older than " + target_day_long + "[" + last_modified + "]");
			
			if ( last_modified > target_day_long ) {
				return;
			}
			
			boolean boolean_result;
			boolean_result = file.delete(); 
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("0. deleted [" + boolean_result + "]" + file.getAbsolutePath());
			
			return;
		}
		
		// listFiles returns null for a directory that cannot be read; its children are skipped.
		File files[] = file.listFiles();
		for ( int i = 0; files != null && i < files.length; i++ ){
			clear( files[i] ); 
		}
		
		// Uses the timestamp read before the children were deleted, since removing them would
		// update the directory's own modification time on common filesystems.
		if ( last_modified > target_day_long ) {
			return;
		}
		
		// Returns false and logs it when a newer child was kept, because a non-empty directory
		// cannot be deleted.
		boolean boolean_result = file.delete(); 
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("1. deleted [" + boolean_result + "]" + file.getAbsolutePath());
		
	}
	
	/**
	 * Example: '-h 6' sets the cutoff 21,600,000 ms before now; '-d 3' sets it 259,200,000 ms
	 * before now. The long literals keep the multiplication in long arithmetic.
	 */
	public void execute(){
		///////////// 삭제대상 날짜를 구한다.
		if (isHour) {
			// 현재 시각에서 target_hour 만큼의 시간을 빼준 시각을 구한다.
			target_day_long = System.currentTimeMillis() - (target_hour * 60L * 60 * 1000);
		} else {
			// 현재 시간에서 target_day(n일) 만큼의 시간을 뺀 시각을 구한다.
			target_day_long = System.currentTimeMillis() - (target_day * 24L * 60 * 60 * 1000);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("0. set base time " + (System.currentTimeMillis() + "-" + target_day_long + "ms"));
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			DefaultLogger.logT("0. check temporary files in " + (path));
		
		// path must name an existing directory. Only its entries are passed to clear, so the root
		// itself is never deleted.
		File root_path = new File(path); 
		File files[] = root_path.listFiles();
		for ( int i = 0; i < files.length; i++ ){
			clear( files[i] ); 
		}
	}
}
