/*
 * Starts a new QueueSub JVM, tagged with a free slot number from 1 to max, on a separate thread.
 * getPrefix reads the pid file, whose lines hold a process id and a slot number separated by a
 * space, and marks each listed slot as taken. It frees a slot again if checkProcess finds no
 * matching process, then returns the first free slot, or -1 when all are taken. checkProcess
 * writes a small shell script with makeScript and runs it to count matching ps lines.
 */
package com.galtetia.bw.online.log;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.ProcessRunner;
import com.vitria.roi.javanative.XportNative;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * LogPController controls QueueSub processes.
 * It starts a QueueSub process with the first prefix not marked as running in the process file.
 *
 */
public class LogPController {
	
	/**
	 * The $ISM_HOME token is replaced in place on the first getPrefix call, so later calls keep
	 * the resolved path.
	 */
	public static String processfilename = "$ISM_HOME/bin/.log.pid";
	public static int max = 5;
	/**
	 * Slot flags indexed by prefix minus one, where 1 means a running QueueSub holds the slot. The
	 * array is static and never cleared, so a slot marked by an earlier call in the same JVM stays
	 * taken unless its pid line is read again and the process is found dead.
	 */
	public static int[] logps = new int[max];
	
	public void execute() {
		int prefix = this.getPrefix();
		
		String jhome = XportNative.Obj().getenv("JAVA_HOME");
		String ism_properties = XportNative.Obj().getenv("ISM_PROPERTIES");
		String classPath = System.getProperty("java.class.path");
		
		StringBuffer cmd = new StringBuffer();
		// Builds one shell command line; for prefix 2 it ends with -Dprocess.prefix=2
		// -Dism.process=queuesub2 and the QueueSub main class. ProcessRunner runs it on a new
		// thread that this method does not wait for.
		cmd.append(jhome).append("/bin/java -classpath ").append(classPath);
		cmd.append(":$ISM_LIB/ism.jar");
		cmd.append(" -Dism.conf=").append(ism_properties).append("/ism.xml");
		cmd.append(" -Dprocess.prefix=").append(prefix);
		cmd.append(" -Dism.process=queuesub").append(prefix);
		cmd.append(" com.galtetia.bw.online.log.QueueSub");
		
		try {
			DefaultLogger.logN(cmd.toString());
			ProcessRunner runner = new ProcessRunner(cmd.toString());
	    	Thread thread = new Thread(runner);
	    	thread.start();
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
	
	public int getPrefix() {
		
		String ismhome = XportNative.Obj().getenv("ISM_HOME");
		DefaultLogger.logN("ism home : " + ismhome);
		
		processfilename = processfilename.replaceAll("\\$ISM_HOME", ismhome);
		DefaultLogger.logN("process file name : " + processfilename);
		
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(new File(processfilename)));
			
			String line = null;
			// A line with fewer than two fields, a non-numeric field or a slot outside 1..max
			// throws. The catch below logs it, and the remaining lines are not read.
			while((line = in.readLine()) != null) {
				String[] data = line.split(" ");
				String pid = data[0];
				int prefix = Integer.parseInt(data[1]);
				logps[prefix - 1] = 1; // prefixes are 1..max (execute hands out index + 1)
				
				boolean flag = checkProcess(Integer.parseInt(pid));
				if(flag == false) {
					DefaultLogger.logE("check process for pid " + pid + " returns false. assumes process is not running");
					logps[prefix - 1] = 0;
				}
			}
			in.close();
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		
		// Returns the lowest free slot: with slots 1 and 2 taken and 3 free, it returns 3.
		for(int i=0; i<logps.length; i++) {
			if(logps[i] == 0) return i+1;
		}
		return -1;
	}
	
	/**
     * check process status
     * @param   processid   process id
     * @return              false if the check finished with exit code 0
     */
    public boolean checkProcess(int processid)
    {
    	// The script exits with the count of matching ps lines, so exit code 0 means no process
    	// and false is returned. Any other code, or a runner that did not finish, gives true. If
    	// the script cannot be made, as on Windows, false is returned and the slot counts as free.
    	String cmd = null;
    	try {
    		cmd = makeScript(processid);
    	} catch(Exception e) {
			DefaultLogger.logE(e, "failed to check process");
			return false;
		}
    	
    	ProcessRunner runner = new ProcessRunner(cmd);
    	Thread thread = new Thread(runner);
    	thread.start();
    	
    	// Blocks until the script has run, so that the exit code is available.
    	try { thread.join(); } catch(Exception e) {}
    	
    	if(runner.isFinished()) {
    		int exitCode = runner.getExitCode();
    		if(exitCode == 0) return false;
    	}
    	return true;
    }
    
    private String makeScript(int id) throws Exception {
    	String eol = "\n";
    	
		boolean isWindow = false;
		String os = System.getProperty("os.name");
		if(os.startsWith("Window")) isWindow = true;
		
		StringBuffer buffer = new StringBuffer();
		String file = System.getProperty("java.io.tmpdir", "/tmp/");
		if(file.endsWith(File.separator) == false) file += File.separator;
		
		// Only the directory of this timestamped path is used; the script itself is created below
		// by createTempFile, with a logp prefix, in that directory.
		file += System.currentTimeMillis();
		
		String command = "";
		
		if(isWindow) {
			throw new Exception("check process is not supported in windows");

		} else {
			// All three branches write the same script and differ only in the shell path: /bin/sh
			// for Linux and /usr/bin/sh otherwise.
			if (os.toLowerCase().indexOf("unix") != -1) {
				buffer.append("#!/bin/sh").append(eol);
				buffer.append("count=`ps -ef | grep QueueSub | grep "+id+" | grep -v grep | wc -l`").append(eol);
				buffer.append("exit $count").append(eol);
				file   = file + ".sh";
				command = "/usr/bin/sh ";

			} else if (os.toLowerCase().indexOf("linux") != -1) {
				buffer.append("#!/bin/sh").append(eol);
				buffer.append("count=`ps -ef | grep QueueSub | grep "+id+" | grep -v grep | wc -l`").append(eol);
				buffer.append("exit $count").append(eol);
				file   = file + ".sh";
				command = "/bin/sh ";

			} else {
				buffer.append("#!/bin/sh").append(eol);
				buffer.append("count=`ps -ef | grep QueueSub | grep "+id+" | grep -v grep | wc -l`").append(eol);
				buffer.append("exit $count").append(eol);
				file   = file + ".sh";
				command = "/usr/bin/sh ";
			}
		}
		
		File f = File.createTempFile("logp", ".sh", new File(file).getParentFile());
		file = f.getAbsolutePath();
		FileOutputStream fos = new FileOutputStream(f);
		// The script is written in the platform default charset and is deleted when this JVM
		// exits, not after the check.
		byte[] bytes = buffer.toString().getBytes();
		fos.write(bytes);
		fos.flush();
		fos.close();
		f.deleteOnExit();
		
		return command + file;
    }
    
	public static void main(String[] args) {
		LogPController controller = new LogPController();
		controller.execute();
	}
	
}
