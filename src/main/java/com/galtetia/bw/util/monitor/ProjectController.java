/*
 * Starts, stops or reports on the BW projects for a host in priority order, driven from the
 * command line. main parses the options into static fields, builds a controller whose AdminUtil
 * does the server lookups and checks, and then runs "start", "stop" or "check". All three get
 * their list through listProjects, which reads a CSV file when -f is given and otherwise queries
 * MdprojectHome for the host. Each command then drops projects that are neither monitored nor
 * autostart, and, when the DR system property is true, any not flagged for DR. Start launches a
 * helper script per project in batches, and stop stops groups that share a priority.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.ProcessRunner;
import com.galtetia.util.monitor.hibernate.Mdproject;
import com.galtetia.util.monitor.hibernate.MdprojectHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class ProjectController
{
	/**
	 * Set only by main from -f; when non-null, listProjects reads this file and never touches the
	 * database.
	 */
	private static String projectListFile = null;
	/**
	 * Passed to the database query; main fills it from -h or the local host name. The file reader
	 * ignores it and compares against Utility.getHostName() directly.
	 */
	private static String hostName = null;
	/**
	 * Batch size limit for the start command; only main assigns it, so it stays 0 unless main has
	 * run.
	 */
	private static int maxConcurrentCount = 0;
	private static int defaultMaxConcurrentCount = 10;
	/**
	 * Per-instance helper that main also uses directly through controller.adminUtil for lookups
	 * and status checks.
	 */
	private AdminUtil adminUtil = null;

	public ProjectController()
	{
		adminUtil = new AdminUtil();
		try
		{
			// A failure here is logged and swallowed, so construction still completes and later
			// calls go through this same AdminUtil.
			adminUtil.initialize();
		}
		catch(Exception ex)
		{
			DefaultLogger.logE(ex, ex.getMessage());
		}
	}  	

	private void checkProjects()
	{
		// Reports in ascending list order and changes nothing; unlike start and stop, it does not
		// require a priority.
		Mdproject projs[] = listProjects(true); 
		// Boolean.getBoolean reads the system property DR, so this filter applies only when the
		// JVM runs with -DDR=true.
		boolean isDR = Boolean.getBoolean("DR");

		System.out.println("project list count = " + projs.length);
		for(int i=0; i<projs.length; i++)
		{
			boolean monitored = Utility.getBooleanValue(projs[i].getMonitored());
			boolean autostart = Utility.getBooleanValue(projs[i].getAutostart());
			
			if(!monitored && !autostart)
			{
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("project is not monitored or auto restart [" + projs[i].getPname() + "]");
				}		
				continue;
			}
			
			if(isDR)
			{
				boolean drtarget = Utility.getBooleanValue(projs[i].getDr());
				if(!drtarget)
				{
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					{
						DefaultLogger.logT("current execution option contains DR option. But "+projs[i].getPname()+" is not in DR list");
					}
					continue;
				}		
			}
			
			// A project missing from the server lookup gets a warning and no status line.
			BWProjectBean bwproject = adminUtil.getProject(projs[i].getPname());
			if(bwproject == null)
			{
				DefaultLogger.logW("failed to get project info [" + projs[i].getPname() + "] from ldap");
				continue;
			}
			
			int status = adminUtil.checkProject(bwproject.getFullPath(), 10000);
			String statusName = AdminUtil.getStatusNameKorean(status);
			// Example: the third listed project prints its 1-based index 3 formatted to width 3,
			// then its name to width 20 and its status name to width 10.
			String msg = Utility.formatString(""+(i+1), 3, (short)1) + " " + Utility.formatString(projs[i].getPname(), 20, (short)0) + Utility.formatString(statusName, 10, (short)0);
			DefaultLogger.logN(msg);
		}
	}

	private void stopProjects()
	{
		// Descending order, so projects are stopped in the reverse of the start order.
		// prevPriority names the group being collected and stopTargets holds its members until a
		// priority change flushes them in one stopProjects call.
		Mdproject projs[] = listProjects(false); 
		
		String prevPriority = null;
		Vector stopTargets = new Vector();
		boolean isDR = Boolean.getBoolean("DR");
		for(int i=0; i<projs.length; i++)
		{
			boolean monitored = Utility.getBooleanValue(projs[i].getMonitored());
			boolean autostart = Utility.getBooleanValue(projs[i].getAutostart());
			
			if(!monitored && !autostart)
			{
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("project is not monitored or auto restart [" + projs[i].getPname() + "]");
				}		
				continue;
			}
			
			// Priority must be present and parse to a positive int; values such as "abc" or "0"
			// skip the project with a warning.
			if(projs[i].getPriority() == null || projs[i].getPriority().trim().length() <= 0)
			{
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("priority is not defined [" + projs[i].getPname() + "]" );
				}
				continue;
			}
				
			try
			{
				int nprio = Integer.parseInt(projs[i].getPriority());
				if(nprio <= 0)
				{
					DefaultLogger.logW("priority value is less than 1 [" + projs[i].getPname() + "][" + projs[i].getPriority() + "]");
					continue;
				}
			}
			catch(Exception ex)
			{
				DefaultLogger.logW(ex, "priority value is not number type [" + projs[i].getPname() + "][" + projs[i].getPriority() + "]");
				continue;
			}
			if(isDR)
			{
				boolean drtarget = Utility.getBooleanValue(projs[i].getDr());
				if(!drtarget)
				{
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					{
						DefaultLogger.logT("current execution option contains DR option. But "+projs[i].getPname()+" is not in DR list");
					}
					continue;
				}		
			}
			
			// Each branch below handles the project in one of three ways: not found (only logged),
			// stopped through its own kill command, or added to the current group.
			BWProjectBean bwproject = adminUtil.getProject(projs[i].getPname());
			
			
			if(bwproject == null)
			{
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("project " + projs[i].getPname() + " is not found on the server");
				}		
			}
			else if(projs[i].getKillMethod() != null && projs[i].getKillMethod().trim().length() > 0)
			{
				// run() executes on this thread, so the kill command finishes before the loop
				// continues; such projects never join a group and do not change prevPriority.
				ProcessRunner runner = new ProcessRunner(projs[i].getKillMethod());
				runner.run();
			}
			else
			{
				int currStatus = adminUtil.checkProject(bwproject.getFullPath(), 10000);
				// Statuses 4 and -1 leave the project out of any group, so it is not stopped.
				if(currStatus == 4 || currStatus == -1)
				{
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					{
						DefaultLogger.logN("project is not startable [" + projs[i].getPname() + "]");
					}		
					continue;
				}

				// Example: priorities arriving as 3, 3, 2 collect both 3s, then the 2 triggers one
				// stop call for them before it starts a new group. The comparison is on the raw
				// string, so "02" and "2" form separate groups.
				if(prevPriority != null && !prevPriority.equals(projs[i].getPriority()))
				{
					try
					{
						adminUtil.stopProjects((BWProjectBean[])stopTargets.toArray(new BWProjectBean[0]));
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						{
							DefaultLogger.logN("stopping priority number : " + prevPriority + " projects finished. ");
						}
					}
					catch(Exception ex)
					{
						DefaultLogger.logE(ex, "failed to stop projects -");
					}
					
					// Clearing the group keeps the flushed projects from being sent again with the
					// next group.
					stopTargets.setSize(0);
					
					prevPriority = projs[i].getPriority();
				}  
				else if(prevPriority == null)
				{
					prevPriority = projs[i].getPriority();
				}
				
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN(projs[i].getPname() + " priority [" + projs[i].getPriority() + "] prev = " + prevPriority);
				}
				
				stopTargets.add(bwproject);
			}
		}

		// The last group is never followed by a priority change, so it is flushed here.
		if(stopTargets.size() > 0)
		{
			try
			{
				adminUtil.stopProjects((BWProjectBean[])stopTargets.toArray(new BWProjectBean[0]));
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("stopping priority number : " + prevPriority + " projects finished. ");
				}
			}
			catch(Exception ex)
			{
				DefaultLogger.logE(ex, "failed to stop projects -");
			}
		}
	}
	
	private Mdproject[] listProjects(boolean ascending)
	{
		// A configured file takes precedence, and the same ordering flag is passed to both
		// sources.
		if(projectListFile != null)
		{
			return readProjectFile(ascending);
		}

		String orderBy = "priority";
		MdprojectHome dao = new MdprojectHome();
		Mdproject ret[] = dao.list(orderBy, hostName, ascending);
		return ret;
	}

	private Mdproject[] readProjectFile(boolean ascending)
	{
		// Each line has the form name,priority[,host[,killMethod]]; blank lines, lines starting
		// with # and lines with fewer than two fields are skipped. Every record is marked
		// autostart and monitored, so the callers' monitored/autostart filter never drops file
		// entries.
		Vector projs = new Vector();
		
		String line;
		Mdproject proj;
		String arr[];
		try
		{	
			BufferedReader read = new BufferedReader(new FileReader(projectListFile));
			
			while((line = read.readLine()) != null)
			{
				if(line.trim().length() <= 0 || line.trim().startsWith("#"))
				{
					continue;
				}
				
				arr = line.split(",");
				if(arr == null || arr.length < 2)
				{
					continue;
				}

				if(arr.length >= 3)
				{
					// A third field limits the line to the machine whose host name equals it
					// exactly; lines with only two fields apply on any host.
					String confHost = arr[2];
					String currHost = Utility.getHostName();

					if(!currHost.equals(confHost))
					{
						continue;
					}
				}
				
				proj = new Mdproject();
				proj.setPname(arr[0]);
				proj.setPriority(arr[1]);
				proj.setAutostart("Y");
				proj.setMonitored("Y");
								
				if(arr.length >= 3)
				{
					proj.setPhost(arr[2]);
				}

				if(arr.length >= 4)
				{
					proj.setKillMethod(arr[3]);
				}

				projs.add(proj);
			}
			
			// Sorting uses Mdproject's natural ordering, and descending order is then produced by
			// copying the sorted list in reverse.
			Collections.sort(projs);
			
			if(!ascending)
			{
				Vector descList = new Vector(); 

				for(int i=projs.size()-1; i >= 0; i--)
				{
					descList.add(projs.get(i));
				}
				
				projs = descList; 
			}
		}
		catch(Exception ex)
		{
			// Any read failure is logged, and the records gathered so far are returned, so the
			// caller gets an empty or partial list instead of an exception.
			DefaultLogger.logE(ex, "failed to get project list from file "+projectListFile);
		} 
		return (Mdproject[])projs.toArray(new Mdproject[0]);
	}
	
	private static String usagePrefix = "";
	/**
	 * optionNames and optionDescriptions pair by index to build the usage text.
	 */
	private static String[] optionNames = {"-c", "-h", "-m", "-f"};
	private static String[] optionDescriptions = {"command : start, stop", "host name", "max concurrent project count", "project list file name"};

	public static void main(String[] args)
	{
		// The static fields are filled from the options before the controller is built and any
		// list is read, because listProjects depends on projectListFile and hostName.
		try
		{
			Common.init();
		}
		catch(Exception e)
		{
			// Without Common.init nothing else can run, so a failure ends the program.
			e.printStackTrace();
			return;
		}
		Hashtable opts = Utility.parseArguments(args);
		String cmd = (String)opts.get("-c");
		if(cmd == null || cmd.trim().length() <= 0)
		{
			// A missing or blank -c prints the usage text and exits without touching any project.
			Utility.printUsage(usagePrefix, optionNames, optionDescriptions);
			return;
		}

		String hostname = (String)opts.get("-h");
		if(hostname == null || hostname.trim().length() <= 0)
		{
			hostname = Utility.getHostName();
		}
		hostName = hostname;

		String sMaxCount = (String)opts.get("-m");
		if(sMaxCount == null || sMaxCount.trim().length() <= 0)
		{
			maxConcurrentCount = defaultMaxConcurrentCount;
		}
		else
		{
			try
			{
				// A value that is not a number, such as "ten", falls back to the default of 10.
				maxConcurrentCount = Integer.parseInt(sMaxCount);
			}
			catch(Exception e)
			{
				maxConcurrentCount = defaultMaxConcurrentCount;
			}
		}
		
		String pfile = (String)opts.get("-f");
		if(pfile != null)
		{
			projectListFile = pfile;
		}		
		
		// Lowercasing makes the command case-insensitive, so "START" behaves like "start".
		cmd = cmd.toLowerCase();
		ProjectController controller = new ProjectController();
		if("start".equals(cmd))
		{
			// Indices stay aligned across projs, startRunner and startRun_thd; a skipped project
			// leaves null slots, which the launch and wait loops check. lastIdx is the last index
			// already covered by a launched batch.
			Mdproject projs[] = controller.listProjects(true); 

			ProcessRunner startRunner[] = new ProcessRunner[projs.length];

			String prevPriority = null;

			Thread startRun_thd[] = new Thread[projs.length];

			int lastIdx = -1;

			boolean isDR = Boolean.getBoolean("DR");
			
			for(int i=0; i<projs.length; i++)
			{
				boolean monitored = Utility.getBooleanValue(projs[i].getMonitored());
				boolean autostart = Utility.getBooleanValue(projs[i].getAutostart());
								
				// Here the priority is checked before the monitored/autostart filter; both lead to
				// the same skip.
				if(projs[i].getPriority() == null || projs[i].getPriority().trim().length() <= 0)
				{
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					{
						DefaultLogger.logT("priority is not defined [" + projs[i].getPname() + "]" );
					}
					continue;
				}
				
				try
				{
					int nprio = Integer.parseInt(projs[i].getPriority());
					if(nprio <= 0)
					{
						DefaultLogger.logW("priority value is less than 1 [" + projs[i].getPname() + "][" + projs[i].getPriority() + "]");
						continue;
					}
				}
				catch(Exception ex)
				{
					DefaultLogger.logE(ex, "priority value is not number type [" + projs[i].getPname() + "][" + projs[i].getPriority() + "]");
					continue;
				}

				if(!monitored && !autostart)
				{
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					{
						DefaultLogger.logT("project is not monitored or auto restart [" + projs[i].getPname() + "]");
					}		
					continue;
				}
				
				if(isDR)
				{
					boolean drtarget = Utility.getBooleanValue(projs[i].getDr());
					if(!drtarget)
					{
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
						{
							DefaultLogger.logT("current execution option contains DR option. But "+projs[i].getPname()+" is not in DR list");
						}
						continue;
					}		
				}
				
				BWProjectBean bwproject = controller.adminUtil.getProject(projs[i].getPname());
				
				if(bwproject == null)
				{
					DefaultLogger.logW("failed to get project info [" + projs[i].getPname() + "] from ldap");
					continue;
				}
				
				int currStatus = controller.adminUtil.checkProject(bwproject.getFullPath(), 10000);
				if(currStatus == 4 || currStatus == -1)
				{
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
					{
						DefaultLogger.logT("project is not startable [" + projs[i].getPname() + "]");
					}		
					continue;
				}

				// Each eligible project gets its own script that runs ProjectStarter with the
				// project path, "start" and the 60000 timeout, using this JVM's class path and
				// ism.conf property.
				String projPath = bwproject.getFullPath();
				
				String startCmdLine = null;
				try
				{
					long timeout = 60000L;
				
					String projPathName = projPath;
					
					boolean isWin = false;
					
					String lineSep = Utility.getLineSeparator();
					
					String osname = System.getProperty("os.name");

					// The OS is matched by substring of os.name, so any name containing "window"
					// takes the batch-file branch.
					if(osname.toLowerCase().indexOf("window") >= 0)
					{
						isWin = true;
					}

					String tmpdir = System.getProperty("java.io.tmpdir", "/tmp/");
					if(!tmpdir.endsWith(File.separator))
					{
						tmpdir = tmpdir + File.separator;
					}

					// The name starts with the current millisecond and is made unique when the file
					// is created, so projects prepared in the same millisecond get separate files.
					String tmpfilepath = tmpdir + System.currentTimeMillis();

					String shFileContent = "";
					String shcommand = "";
					// A .bat file runs directly with an empty shcommand; every other branch writes
					// a ksh script but runs it through the sh interpreter in shcommand.
					if(isWin)
					{
						tmpfilepath =  tmpfilepath + ".bat";

						shFileContent = shFileContent + "@echo off" + lineSep;
						shFileContent = shFileContent + "setlocal" + lineSep;
						shFileContent = shFileContent + "set CLASSPATH=" + System.getProperty("java.class.path") + lineSep;
						
						shFileContent = shFileContent + "java ";
						shFileContent = shFileContent + "-Dism.conf=" + System.getProperty("ism.conf") + " ";
						shFileContent = shFileContent + "com.galtetia.bw.util.monitor.ProjectStarter " + projPathName + " start " + timeout + lineSep;
					}
					else if(osname.toLowerCase().indexOf("unix") != -1)
					{
						tmpfilepath =  tmpfilepath + ".sh";
						
						shFileContent = shFileContent + "#!/bin/ksh" + lineSep;
						shFileContent = shFileContent + "export CLASSPATH=" + System.getProperty("java.class.path") + lineSep;
						shFileContent = shFileContent + "java ";
						shFileContent = shFileContent + "-Dism.conf=" + System.getProperty("ism.conf") + " ";
						shFileContent = shFileContent + "com.galtetia.bw.util.monitor.ProjectStarter " + projPathName + " start " + timeout + lineSep;
						
						shcommand = shcommand + "/usr/bin/sh ";
					}
					else if(osname.toLowerCase().indexOf("linux") != -1)
					{
						tmpfilepath =  tmpfilepath + ".sh";
						
						shFileContent = shFileContent + "#!/bin/ksh" + lineSep;
						shFileContent = shFileContent + "export CLASSPATH=" + System.getProperty("java.class.path") + lineSep;
						shFileContent = shFileContent + "java ";
						shFileContent = shFileContent + "-Dism.conf=" + System.getProperty("ism.conf") + " ";

						shFileContent = shFileContent + "com.galtetia.bw.util.monitor.ProjectStarter " + projPathName + " start " + timeout + lineSep;

						shcommand = shcommand + "/bin/sh ";
					}
					else 								
					{
						tmpfilepath =  tmpfilepath + ".sh";

						shFileContent = shFileContent + "#!/bin/ksh" + lineSep;
						shFileContent = shFileContent + "export CLASSPATH=" + System.getProperty("java.class.path") + lineSep;
						shFileContent = shFileContent + "java ";
						shFileContent = shFileContent + "-Dism.conf=" + System.getProperty("ism.conf") + " ";
						
						shFileContent = shFileContent + "com.galtetia.bw.util.monitor.ProjectStarter " + projPathName + " start " + timeout + lineSep;
						
						shcommand = shcommand + "/usr/bin/sh ";
					}
					
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					{
						DefaultLogger.logN("shell file content : [" + shFileContent + "]");
					}
							
					// The extension from tmpfilepath becomes the temp file's suffix; tmpfilepath
					// is then replaced with the real path of the created file.
					File f = File.createTempFile(String.valueOf(System.currentTimeMillis()),
							tmpfilepath.substring(tmpfilepath.lastIndexOf('.')), new File(tmpdir));
					tmpfilepath = f.getPath();
					FileOutputStream fout = new FileOutputStream(f);
					fout.write(shFileContent.getBytes());
					fout.flush();
					fout.close();
					// The scripts are removed when this controller JVM exits.
					f.deleteOnExit();
					
					startCmdLine = shcommand + tmpfilepath;
					
					// The thread is created but not started here; it starts only when its batch is
					// launched.
					startRunner[i] = new ProcessRunner(startCmdLine);
					startRun_thd[i] = new Thread(startRunner[i]);
				}
				catch(Exception ex)
				{
					DefaultLogger.logE(ex, "failed to create project start script");
					continue;
				}

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN(projs[i].getPname() + " priority [" + projs[i].getPriority() + "] prev = " + prevPriority);
				}
											
				// launch the pending batch when it is full or the priority changes
				if((i - lastIdx) >= maxConcurrentCount || (prevPriority != null && !prevPriority.equals(projs[i].getPriority())))
				{
					// Example: with priorities 1, 1, 2 and -m 10, at i=2 the priority change
					// launches indices 0 and 1 and waits for them. lastIdx then becomes 1, so
					// index 2 opens the next batch; the triggering index is never part of the
					// batch it triggers.
					long startTime = System.currentTimeMillis();
					
					for(int j=lastIdx+1; j<i; j++)
					{
						if(startRunner[j] != null)
						{
							startRun_thd[j].start();
						}
					}
					// Decrementing j after each 100 ms sleep revisits the same runner until it
					// finishes. The whole batch shares one 60000 ms deadline measured from
					// startTime; on timeout the loop stops waiting, but the started threads keep
					// running and the next batch proceeds.
					for(int j=lastIdx+1; j<i; j++)
					{
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
						{
							DefaultLogger.logT("check project startup status "+j+" "+i);
						}				
						if(startRunner[j] != null)
						{
							long now = System.currentTimeMillis();
							if(now > (startTime + 60000L))
							{
								if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
								{
									DefaultLogger.logN("timeout reached to check project startup status" + projs[j].getPname() + " " + projs[j].getPriority());
								}
								break;
							}
							if(!startRunner[j].isFinished())
							{
								try
								{
									Thread.sleep(100);
									j--;
								}
								catch(Exception ignore)
								{
									break;
								}
							}								
						}
					}
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					{
						DefaultLogger.logN("starting priority number : " + prevPriority + " projects finished ? " + true);
					}
										
					prevPriority = projs[i].getPriority();
					lastIdx = i-1;
				}
				else if(prevPriority == null)
				{
					prevPriority = projs[i].getPriority();
				}
			}
			
			// Everything after lastIdx is still pending after the loop, including the final batch,
			// so it is launched and waited on here under the same 60000 ms rule.
			long startTime = System.currentTimeMillis();
			
			for(int j=lastIdx+1; j<startRun_thd.length; j++)
			{
				if(startRunner[j] != null)
				{
					startRun_thd[j].start();
				}
			}
			for(int j=lastIdx+1; j<startRunner.length; j++)
			{
				if(startRunner[j] != null)
				{
					long now = System.currentTimeMillis();
					if(now > (startTime + 60000L))
					{
						if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						{
							DefaultLogger.logN("timeout reached to check project startup status" + projs[j].getPname() + " " + projs[j].getPriority());
						}
						break;
					}
					
					if(!startRunner[j].isFinished())
					{
						try
						{
							Thread.sleep(100);
							j--;
						}
						catch(Exception ignore)
						{
							break;
						}
					}								
				}
			}
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("projects started");
			}
		}
		else if("stop".equals(cmd))
		{
			// Stop builds its own descending list and grouping and does not use
			// maxConcurrentCount.
			controller.stopProjects();
		}
		else if("check".equals(cmd))
		{
			// "check" is handled here even though the usage text lists only start and stop.
			controller.checkProjects();
		}
		else
		{
			// Any other command prints usage, after the controller and its AdminUtil have already
			// been initialized.
			Utility.printUsage(usagePrefix, optionNames, optionDescriptions);
		}
	}
}
