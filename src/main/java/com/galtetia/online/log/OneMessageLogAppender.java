/*
 * Appends each log event's message as one line to the single file ONLINE.dat under the root
 * directory, and rolls that file into a backup directory once it passes a size limit. subAppend
 * opens the writer when the computed name differs from the current one, checks the size, renames
 * the file to ONLINE.dat.<yyyyMMdd>.<n>, reopens the original path, and then writes and flushes.
 * The writer and the roll steps run under _lock. The date, the backup counter and the size limit
 * are static and shared by all instances.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class OneMessageLogAppender extends MessageLogAppender {
	
	private String currentFileName = null;
	private File 	currentlogfile = null;
	private BufferedWriter writer = null;
	/**
	 * Length at which the last rename failed; the next roll waits until the file grows by
	 * another maxFileSize.
	 */
	private long failedRollLength = 0;
	private static String oldLogDate = null;
	private static int backupnum = 0;
	/**
	 * 1024*1000*10 = 10,240,000 bytes, kept unless the property online.log.onemessage.maxFileSize
	 * overrides it.
	 */
	private static final int FSIZE_10MB = 1024*1000*10;
	private static int maxFileSize = FSIZE_10MB;

    public OneMessageLogAppender(Layout layout, String root) throws IOException {
        super(layout, root, null);        
        
        // Because maxFileSize is static, each new instance's property read replaces the limit for
        // every instance.
        maxFileSize = Common.getPropertyInt("online.log.onemessage.maxFileSize", maxFileSize);
    }
    
    
	/**
	 * 로그 파일 경로를 돌려준다. 디렉터리가 없으면 만든다.
	 */
    protected String getFilename(){
    	String dirname =_root;
    	File dir = new File(dirname);
    	if(!dir.exists()){
    		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
    			DefaultLogger.logN("create message log path :" + dir);
    		}
    		dir.mkdirs();
    	}
    	return  _root+"/ONLINE.dat";
    }
   
    private Object _lock = new Object();//lock object
    protected void subAppend(LoggingEvent event) {
		String message = null;
		
		
		String tmpFilename = getFilename();
		
		// While _root is unchanged, getFilename returns the same path, so this branch runs only on
		// the first call or after an error has cleared currentFileName.
		if( (currentFileName == null || (currentFileName != null && !currentFileName.equals(tmpFilename)) ) ){
			
			synchronized(_lock){
			
				currentFileName = tmpFilename;
				currentlogfile = new File(currentFileName);
				
				if(writer != null){
					try{ writer.close();}catch(Exception e){}
				}
				
				try{ writer = new BufferedWriter(new FileWriter(currentlogfile, true));		
				}catch(Exception e){
					DefaultLogger.logE(e, e.getMessage());
					// On open failure the event is dropped and currentFileName is cleared, so
					// the next call tries to reopen.
					currentFileName = null;
					return;
				}
				
				
			}
		}
		DefaultLogger.logN("log file name = ["+currentFileName+"]");
		if(writer == null){
			DefaultLogger.logE("File pointer is not correct - " + currentFileName);
			return;
		}
		
		
		///크기체크
		synchronized(_lock){
			// A roll happens when the file exceeds the limit plus failedRollLength. For example,
			// with a 10,240,000 limit and a failed rename at 10,300,000 bytes, the next roll is
			// tried above 20,540,000.
			if(currentlogfile.length() > maxFileSize + failedRollLength){
	            if(writer != null){
	            	try{ writer.close();}catch(Exception e){}
	            }
	
				File dir = new File(_root+"/backup");
				
				if(!dir.exists()){
					dir.mkdir();
				}else if(!dir.isDirectory()){
					int backdirnum = 0;
					while(true){
						dir = new File(_root+"/backup"+backdirnum);
						if(!dir.exists()){
							dir.mkdir();
							break;
						}
						if(dir.isDirectory()){
							break;
						}
						backdirnum++;
					}
				}
				String logDate = Utility.getFormattedDate("yyyyMMdd", new Date());
				
				if(oldLogDate == null) oldLogDate=logDate;
				
	
				// backupnum rises within one day and restarts at 1 when the date changes. The loop
				// below skips names already on disk: if .1 and .2 exist, the new name ends in .3.
				if(oldLogDate.equals(logDate)){
					backupnum++;
				}else{
					backupnum = 1;
					oldLogDate = logDate;
				}
	
				String newFileName = "ONLINE.dat."+logDate+"."+backupnum;
				while(new File(dir,newFileName).exists()){
					backupnum++;
					newFileName = "ONLINE.dat."+logDate+"."+backupnum;
				}
	
				try{
					DefaultLogger.log("file change : cur ["+currentFileName+"]  rename ["+newFileName+"]");
					Thread.sleep(1000);//한번 sleep을 한다.
					// If the rename fails, a warning is logged and logging reopens and keeps
					// appending to the same file until it has grown by another maxFileSize.
					if(!currentlogfile.renameTo(new File(dir,newFileName))){
						DefaultLogger.logW("file rename failed : ["+newFileName+"]");
						failedRollLength = currentlogfile.length();
					}else{
						failedRollLength = 0;
					}
					// The File is rebuilt from currentFileName so the new writer opens the
					// original path, which after a successful rename is a new empty file.
					currentlogfile = null;
					currentlogfile = new File(currentFileName);
					if(writer != null){
						try{ writer.close();}catch(Exception e){}
						writer = null;
					}
					writer = new BufferedWriter(new FileWriter(currentlogfile, true)); // append = true 
				}catch(InterruptedException ie){
					DefaultLogger.logW("sleep : InterruptedException !");
	            }catch(IOException ioe){
	                DefaultLogger.logE(ioe,"log OutputStream create failed. : IOException ! " + ioe.getMessage());
	                if(writer != null){
	                	try{
	                		writer.close();
	                	}catch(Exception e){}
	                }
	                writer = null;
	                currentFileName = null;
	                return;
	            }
			}
		}
			
		try{
			// Only String messages fit this cast; any other message type throws, and that
			// exception leaves this method.
			message = (String) event.getMessage();
			synchronized(_lock){
				writer.write(message);
				writer.newLine();
				writer.flush();
			}
        }catch(IOException ioe){
        	//write error
        	DefaultLogger.logE(ioe, "Failed to write log to file");
        	if(writer != null) try{writer.close();}catch(Exception e){}
        	writer = null;
        	currentFileName = null;
        	return;
        }
    	
    }


}
