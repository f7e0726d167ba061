/*
 * Reads a key=value deployment file, then deploys project jars by running an external admin
 * command once per project. execute parses the file into a Hashtable of database settings and two
 * project lists, split by the flag after the colon, and normalises the type setting before
 * anything is deployed. For a project named ISM_DB in the first list, the type-specific info file
 * is generated from its template by one of the three change*Info methods before deploy runs, so
 * the file exists when the command reads it. Paths are built from the ISM_HOME system property,
 * and every outcome is reported on standard output rather than returned.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
bme.deploy.info
#(0:oracle, 3:sqlserver 6:mysql)
type=oracle
#mysql/oracle master_host, mysql backup_host ex) db_host:port (master/slave)
master_host=
master_port=1521
backup_host=
backup_port=1521
#oracle dbname
dbname=orcl
#mysql dbuser ;used with user password
bw1_user=
bw1_pass=
bw2_user=
bw2_pass=
ism_user=
ism_pass=

#projectname:jarlogon 0/1
deploy=ISM_DB:0
deploy=ISM_DB_ENGINE:0
deploy=ISM_DB_TASK:0
deploy=ISM_COMMON:1
deploy=ISM_PA:1
*/

public class DeployUtil 
{
	/**
	 * Each error prints a message and returns. Because one catch wraps the whole run, the first
	 * failure inside the try, including a malformed line, also stops every remaining project.
	 */
	public void execute(String deployfile)
	{
		if(deployfile == null || deployfile.length() == 0)
		{
			System.out.println("deploy file is null.");
			return;
		}
		
		File file = new File(deployfile);
		
		if(file.exists() == false)
		{
			System.out.println("deploy file does not exist.");
			return;
		}
		
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(file));
			
			String sLine = null;
			String[] asTokens = null;
			
			List deployprj = new ArrayList();
			List notlogonprj = new ArrayList();
			
			// This is read as a JVM system property, not an environment variable. If it is unset,
			// string concatenation makes every path below begin with the text "null".
			String sISMHome = System.getProperty("ISM_HOME");
			Hashtable htInfoTemplate = new Hashtable();
			
			// Lines are trimmed, and blank or #-comment lines are skipped. A later line with the
			// same key overwrites the earlier value in the table.
			while( (sLine = br.readLine()) != null )
			{
				sLine = sLine.trim();
				if(sLine.startsWith("#") || sLine.length() == 0)
					continue;
				
				// The limit -1 keeps trailing empty tokens, so "master_host=" yields an empty
				// value rather than a one-element array. A recognised key with no '=' still throws
				// on asTokens[1]. Only the text between the first and second '=' is kept, so a
				// value containing '=' is cut there.
				asTokens = sLine.split("=", -1);
				
				if(asTokens[0].trim().equals("type"))
				{
					htInfoTemplate.put("type", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("master_host"))
				{
					htInfoTemplate.put("master_host", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("master_port"))
				{
					htInfoTemplate.put("master_port", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("backup_host"))
				{
					htInfoTemplate.put("backup_host", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("backup_port"))
				{
					htInfoTemplate.put("backup_port", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("dbname"))
				{
					htInfoTemplate.put("dbname", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("bw1_user"))
				{
					htInfoTemplate.put("bw1_user", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("bw1_pass"))
				{
					htInfoTemplate.put("bw1_pass", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("bw2_user"))
				{
					htInfoTemplate.put("bw2_user", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("bw2_pass"))
				{
					htInfoTemplate.put("bw2_pass", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("ism_user"))
				{
					htInfoTemplate.put("ism_user", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("ism_pass"))
				{
					htInfoTemplate.put("ism_pass", asTokens[1].trim());
				}
				else if(asTokens[0].trim().equals("deploy"))
				{
					// The value must contain ':', or this throws and ends the run. "ISM_PA:1" puts
					// ISM_PA in the first list. Only the exact flag "0" routes a name to the
					// second list, so any other flag, such as "2", counts like 1.
					String[] asSplit = asTokens[1].split(":");
					if(asSplit[1].trim().equals("0"))
					{
						notlogonprj.add(asSplit[0].trim());
					}
					else
					{
						deployprj.add(asSplit[0].trim());
					}
				}
			}
			
			String sDBType = (String)htInfoTemplate.get("type");
			if(sDBType == null || sDBType.length() == 0)
			{
				System.out.println("db type is null. skip..");
				return;
			}
			
			// The numeric codes 0, 3 and 6 are mapped to names, and a name given directly passes
			// through unchanged. Anything else, such as "db2", is rejected by the check below.
			if(sDBType.equals("0"))
			{
				sDBType = "oracle";
			}
			else if(sDBType.equals("3"))
			{
				sDBType = "sqlserver";
			}
			else if(sDBType.equals("6"))
			{
				sDBType = "mysql";
			}
			
			System.out.println("type : " + sDBType);
			if(!sDBType.equals("oracle") && !sDBType.equals("sqlserver") && !sDBType.equals("mysql"))
			{
				System.out.println("db type error["+sDBType+"]");
				return;
			}
			
			String sProjectName = null;
			
			// Projects in the first list have their jar directly under projects and are deployed
			// with the -installAsProjectModule argument.
			for(int i=0; i<deployprj.size(); i++)
			{
				sProjectName = (String)deployprj.get(i);
				
				// Only this name gets a type suffix and a generated info file. For example, type 0
				// turns ISM_DB into ISM_DB_ORACLE, whose template is
				// projects/info/ISM_DB_ORACLE.info.template, and the later jar and info lookups
				// use the suffixed name.
				if(sProjectName.equals("ISM_DB"))
				{
					if(sDBType.equals("oracle"))
					{
						sProjectName += "_ORACLE";	
					}
					else if(sDBType.equals("sqlserver"))
					{
						sProjectName += "_SQLSERVER";
					}
					else if(sDBType.equals("mysql"))
					{
						sProjectName += "_MYSQL";
					}
					
					// projects/info/ISM_COMMON.info
					File fInfoTemplate = new File(sISMHome+File.separator+"projects"+File.separator+"info"+File.separator+sProjectName+".info.template");
					File fInfo = new File(sISMHome+File.separator+"projects"+File.separator+"info"+File.separator+sProjectName+".info");
					
					if(fInfoTemplate.exists() == false)
					{
						System.out.println("ISM_DB project info file does not exist.["+fInfoTemplate.getAbsolutePath()+"]");
						// Returning here also skips every remaining project in both lists.
						return;
					}
					
					// Each writer overwrites the .info file beside the template. Its errors are
					// only logged, so deployment continues with whatever was written.
					if(sDBType.equals("oracle"))
					{
						changeOraInfo(fInfoTemplate, fInfo, htInfoTemplate);
					}
					else if(sDBType.equals("sqlserver"))
					{
						changeSqlServerInfo(fInfoTemplate, fInfo, htInfoTemplate);
					}
					else if(sDBType.equals("mysql"))
					{
						changeMySQLInfo(fInfoTemplate, fInfo, htInfoTemplate);
					}
				}
				
				// projects/ISM_COMMON-initial.jar
				File fProject = new File(sISMHome+File.separator+"projects"+File.separator+sProjectName+"-initial.jar");
				
				String sInfoPath = null;
				if(fProject.exists())
				{
					// This path is passed to deploy whether or not a file was generated, and this
					// method creates one only for ISM_DB.
					sInfoPath = sISMHome+File.separator+"projects"+File.separator+"info"+File.separator+sProjectName+".info";
					
					deploy(fProject.getAbsolutePath(), sInfoPath, "-installAsProjectModule");
					
					// This runs for any first-list project whose final name starts with ISM_DB_,
					// which includes the suffixed ISM_DB once it has been deployed.
					if( sDBType.equals("mysql") && sProjectName.startsWith("ISM_DB_"))
					{
						System.out.println("MYSQL ISM_DB project ...");
						String sBMEHome = System.getenv("VITRIA");
						File fNew = new File(sBMEHome+"/bme/settings/modules");
						// listFiles returns null when the directory is missing. files.length then
						// throws, and the outer catch stops the run.
						File[] files = fNew.listFiles();
						System.out.println("ISM_DB files["+files.length+"]");
						for(int j=0;j<files.length;j++)
						{
							// indexOf == 0 means the file name starts with ISM_DB. These files are
							// removed before the move below, so the jar moved in is not deleted.
							if(files[j].getName().indexOf("ISM_DB") == 0)
							{
								System.out.println("delete file ["+files[j].getAbsolutePath()+"]");
								boolean isSuccess = files[j].delete();
								System.out.println("DELTE FILE["+files[j].getAbsolutePath()+"] "+isSuccess);
							}
						}
						
						fNew = new File(sBMEHome+"/bme/repository/ISM_DB-initial.jar");
						if(fNew.exists())
						{
							System.out.println("copy file ["+sBMEHome+"/bme/settings/modules/ISM_DB-initial.jar]");
							// renameTo moves the jar rather than copying it, so the repository no
							// longer holds it afterwards.
							fNew.renameTo(new File(sBMEHome+"/bme/settings/modules/ISM_DB-initial.jar"));
						}
					}
				}
				else
				{
					System.out.println(sProjectName+" project file does not exist.["+fProject.getAbsolutePath()+"]");
				}
			}
			
			// Projects in the second list are looked up in a subdirectory named after the
			// normalised type, e.g. projects/mysql/ISM_DB-initial.jar for type 6, and deployed
			// with no extra argument.
			for(int i=0; i<notlogonprj.size(); i++)
			{
				sProjectName = (String)notlogonprj.get(i);
				
				// projects/<db type>/<project>-initial.jar
				File fProject = new File(sISMHome+File.separator+"projects"+File.separator+sDBType+File.separator+sProjectName+"-initial.jar");
				String sInfoPath = null;
				
				if(fProject.exists())
				{
					sInfoPath = sISMHome+File.separator+"projects"+File.separator+"info"+File.separator+sProjectName+".info";
					deploy(fProject.getAbsolutePath(), sInfoPath, "");
				}
				else
				{
					System.out.println(sProjectName+" project file does not exist.["+fProject.getAbsolutePath()+"]");
				}
			}
		}
		catch(Exception ex)
		{
			// Only the message is printed, which is "null" for exceptions without one, such as the
			// null-pointer case from listFiles.
			System.out.println("deploy failed.["+ex.getMessage()+"]");
		}
		finally
		{
			if(br != null)
			{
				try{br.close();}catch(Exception ig){}
			}	
		}
		
	}
	
	/**
	 * Builds the descriptor without the jdbc prefix, then copies the template line by line,
	 * replacing each placeholder on every line where it appears. Absent keys fall back to the
	 * defaults below, but a key present with an empty value stays empty.
	 */
	private void changeOraInfo(File fTemplate, File fInfo, Hashtable htInfo)
	{
		String sMHost = (String)htInfo.get("master_host");
		String sMPort = (String)htInfo.get("master_port");
		String sBHost = (String)htInfo.get("backup_host");
		String sBPort = (String)htInfo.get("backup_port");
		String sDBName = (String)htInfo.get("dbname");
		
		if(sMHost == null) sMHost = "";
		if(sMPort == null) sMPort = "1521";
		if(sBHost == null) sBHost = "";
		if(sBPort == null) sBPort = "1521";
		if(sDBName == null) sDBName = "";
		
		String sURL = getOraConnectionString(sMHost, sMPort, sBHost, sBPort, sDBName, false);
		
		String sBWUserId1 = (String)htInfo.get("bw1_user");
		String sBWPassword1 = (String)htInfo.get("bw1_pass");
		String sBWUserId2 = (String)htInfo.get("bw2_user");
		String sBWPassword2 = (String)htInfo.get("bw2_pass");
		String sISMUserId = (String)htInfo.get("ism_user");
		String sISMPassword = (String)htInfo.get("ism_pass");
		
		if(sBWUserId1 == null) sBWUserId1 = "";
		if(sBWPassword1 == null) sBWPassword1 = "";
		if(sBWUserId2 == null) sBWUserId2  = "";
		if(sBWPassword2 == null) sBWPassword2 = "";
		if(sISMUserId == null) sISMUserId = "";
		if(sISMPassword == null) sISMPassword = "";
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try
		{
			br = new BufferedReader(new FileReader(fTemplate));
			bw = new BufferedWriter(new FileWriter(fInfo));
			String sLine = null;
			while( (sLine = br.readLine()) != null )
			{
				sLine = sLine.replace("${url}", sURL);
				sLine = sLine.replace("${bwuser1}", sBWUserId1);
				sLine = sLine.replace("${bwpass1}", sBWPassword1);
				sLine = sLine.replace("${bwuser2}", sBWUserId2);
				sLine = sLine.replace("${bwpass2}", sBWPassword2);
				sLine = sLine.replace("${ismuser}", sISMUserId);
				sLine = sLine.replace("${ismpass}", sISMPassword);
				
				bw.write(sLine);
				// Lines are rewritten with the platform separator, so the output's line endings
				// can differ from the template's.
				bw.write(System.getProperty("line.separator"));
			}
		}
		catch(Exception ex)
		{
			DefaultLogger.logE(ex,ex.getMessage());
		}
		finally
		{
			if(br != null)
			{
				try{br.close();}catch(Exception ig){}
			}
			
			if(bw != null)
			{
				try{bw.close();}catch(Exception ig){}
			}
		}
	}
	
	/**
	 * Runs the same template pass as changeOraInfo, but substitutes host and port together as
	 * host:port into ${hostport}. With master_port= left empty the result is e.g. "db1:", because
	 * the 1433 default applies only when the key is absent.
	 */
	private void changeSqlServerInfo(File fTemplate, File fInfo, Hashtable htInfo)
	{
		String sMHost = (String)htInfo.get("master_host");
		String sMPort = (String)htInfo.get("master_port");
		
		if(sMHost == null) sMHost = "";
		if(sMPort == null) sMPort = "1433";
		
		String sDBName = (String)htInfo.get("dbname");
		if(sDBName == null) sDBName = "";
		
		String sISMUserId = (String)htInfo.get("ism_user");
		String sISMPassword = (String)htInfo.get("ism_pass");
		
		String sBWUserId1 = (String)htInfo.get("bw1_user");
		String sBWPassword1 = (String)htInfo.get("bw1_pass");
		String sBWUserId2 = (String)htInfo.get("bw2_user");
		String sBWPassword2 = (String)htInfo.get("bw2_pass");
		
		if(sBWUserId1 == null) sBWUserId1 = "";
		if(sBWPassword1 == null) sBWPassword1 = "";
		if(sBWUserId2 == null) sBWUserId2  = "";
		if(sBWPassword2 == null) sBWPassword2 = "";
		if(sISMUserId == null) sISMUserId = "";
		if(sISMPassword == null) sISMPassword = "";
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try
		{
			br = new BufferedReader(new FileReader(fTemplate));
			bw = new BufferedWriter(new FileWriter(fInfo));
			String sLine = null;
			while( (sLine = br.readLine()) != null )
			{
				sLine = sLine.replace("${hostport}", sMHost+":"+sMPort);
				sLine = sLine.replace("${dbname}", sDBName);
				
				sLine = sLine.replace("${bwuser1}", sBWUserId1);
				sLine = sLine.replace("${bwpass1}", sBWPassword1);
				sLine = sLine.replace("${bwuser2}", sBWUserId2);
				sLine = sLine.replace("${bwpass2}", sBWPassword2);
				
				sLine = sLine.replace("${ismuser}", sISMUserId);
				sLine = sLine.replace("${ismpass}", sISMPassword);
				
				bw.write(sLine);
				bw.write(System.getProperty("line.separator"));
			}
		}
		catch(Exception ex)
		{
			DefaultLogger.logE(ex,ex.getMessage());
		}
		finally
		{
			if(br != null)
			{
				try{br.close();}catch(Exception ig){}
			}
			
			if(bw != null)
			{
				try{bw.close();}catch(Exception ig){}
			}
		}
	}
	
	/**
	 * Substitutes ${mhost}, ${dbname} and the account placeholders. The port is set by replacing
	 * the literal 3306 wherever it appears, so with master_port=3307 a template value db1:3306
	 * becomes db1:3307, and any other 3306 on the line changes too.
	 */
	private void changeMySQLInfo(File fTemplate, File fInfo, Hashtable htInfo)
	{
		String sMHost = (String)htInfo.get("master_host");
		String sMPort = (String)htInfo.get("master_port");
		
		if(sMHost == null) sMHost = "";
		if(sMPort == null) sMPort = "3306";
		
		String sDBName = (String)htInfo.get("dbname");
		if(sDBName == null) sDBName = "";
		
		String sISMUserId = (String)htInfo.get("ism_user");
		String sISMPassword = (String)htInfo.get("ism_pass");
		
		String sBWUserId1 = (String)htInfo.get("bw1_user");
		String sBWPassword1 = (String)htInfo.get("bw1_pass");
		String sBWUserId2 = (String)htInfo.get("bw2_user");
		String sBWPassword2 = (String)htInfo.get("bw2_pass");
		
		if(sBWUserId1 == null) sBWUserId1 = "";
		if(sBWPassword1 == null) sBWPassword1 = "";
		if(sBWUserId2 == null) sBWUserId2  = "";
		if(sBWPassword2 == null) sBWPassword2 = "";
		if(sISMUserId == null) sISMUserId = "";
		if(sISMPassword == null) sISMPassword = "";
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try
		{
			br = new BufferedReader(new FileReader(fTemplate));
			bw = new BufferedWriter(new FileWriter(fInfo));
			String sLine = null;
			while( (sLine = br.readLine()) != null )
			{
				sLine = sLine.replace("${mhost}", sMHost);
				sLine = sLine.replace("3306", sMPort);
				
				sLine = sLine.replace("${dbname}", sDBName);
				
				sLine = sLine.replace("${bwuser1}", sBWUserId1);
				sLine = sLine.replace("${bwpass1}", sBWPassword1);
				sLine = sLine.replace("${bwuser2}", sBWUserId2);
				sLine = sLine.replace("${bwpass2}", sBWPassword2);
				
				sLine = sLine.replace("${ismuser}", sISMUserId);
				sLine = sLine.replace("${ismpass}", sISMPassword);
				
				bw.write(sLine);
				bw.write(System.getProperty("line.separator"));
			}
		}
		catch(Exception ex)
		{
			DefaultLogger.logE(ex,ex.getMessage());
		}
		finally
		{
			if(br != null)
			{
				try{br.close();}catch(Exception ig){}
			}
			
			if(bw != null)
			{
				try{bw.close();}catch(Exception ig){}
			}
		}
	}
	
	/**
	 * Builds a connect descriptor listing the master address and, when a backup host is set, a
	 * second address, with failover on and load balancing off. isFullURL adds the jdbc thin
	 * prefix. Example: db1, 1521, db2, 1522, orcl gives ...(HOST = db1)(PORT = 1521))(ADDRESS =
	 * (PROTOCOL = TCP)(HOST = db2)(PORT = 1522)))(CONNECT_DATA =(SERVER = DEDICATED)(SERVICE_NAME
	 * = orcl))).
	 */
	private String getOraConnectionString(String sMHost, String sMPort, String sBHost, String sBPort, String sSid, boolean isFullURL)
	{
		int port = 0;
		
		try
		{
			// A non-numeric or non-positive master port becomes 1521, so an empty master_port=
			// also yields 1521.
			port = Integer.parseInt(sMPort);
			if(port <= 0)
				port = 1521;
		}
		catch(Exception e)
		{
			port = 1521;
		}
		
		String sURL = "(DESCRIPTION =(ADDRESS_LIST = (LOAD_BALANCE=OFF)(FAILOVER=ON)"
			+ "(ADDRESS = (PROTOCOL = TCP)(HOST = " + sMHost + ")(PORT = " + port +"))";
		
		if(sBHost != null && sBHost.trim().length() != 0)
		{
			int backupPort = 0;
			try
			{		
				// A bad or non-positive backup port falls back to the resolved master port, not to
				// 1521.
				backupPort = Integer.parseInt(sBPort);
				if(backupPort <= 0) backupPort = port;
			}
			catch(Exception e)
			{
				backupPort = port;
			}
			sURL += "(ADDRESS = (PROTOCOL = TCP)(HOST = " + sBHost + ")(PORT = " + backupPort +"))";
		}
		
		sURL += ")(CONNECT_DATA =(SERVER = DEDICATED)(SERVICE_NAME = " + sSid + ")))";
		if(isFullURL)
		{
			sURL = "jdbc:oracle:thin:@"+sURL;
		}
		
		return sURL;
	}
	
	/**
	 * Runs the deploy command for one jar and waits for it to exit. A non-zero exit code is only
	 * printed, so the caller carries on to the next project.
	 */
	private void deploy(String sProject, String sInfo, String logon)
	{
		if(logon == null)
			logon = "";
		
		// The command is handed to Runtime.exec as separate arguments, so a path containing
		// spaces stays one argument; the string form is only printed.
		String sCommnad = "vtadmin -v deploy project "+sProject+" -overwrite -removeall ";
		List cmd = new ArrayList();
		cmd.add("vtadmin"); cmd.add("-v"); cmd.add("deploy"); cmd.add("project"); cmd.add(sProject); cmd.add("-overwrite"); cmd.add("-removeall");
		if(sInfo != null && sInfo.length() > 0)
		{
			sCommnad += " -useparams "+sInfo;
			cmd.add("-useparams"); cmd.add(sInfo);
		}
			
		sCommnad += " "+logon;
		// Extra arguments are split on whitespace. An empty string splits to one empty token,
		// which the length check drops, so no blank argument is passed.
		String[] asLogon = logon.trim().split("\\s+");
		for(int k=0; k<asLogon.length; k++)
		{
			if(asLogon[k].length() > 0) cmd.add(asLogon[k]);
		}
		
		// On Windows the command runs through cmd /c. Inserting "/c" and then "cmd" at index 0
		// leaves the list starting with cmd and /c, followed by the deploy arguments.
		if ((System.getProperty("os.name").toLowerCase()).indexOf("window") >= 0)
		{
			sCommnad = "cmd /c "+sCommnad;
			cmd.add(0, "/c"); cmd.add(0, "cmd");
		}
			
		InputStream isError = null;
		InputStream isRead = null;
		OutputStream osWrite = null;
		
		try
		{
			System.out.println(sProject+" deploy start..");
			System.out.println(sCommnad);
			Process process = Runtime.getRuntime().exec((String[])cmd.toArray(new String[0]));
			isError = process.getErrorStream();
			isRead = process.getInputStream();
			osWrite = process.getOutputStream();
			// Both output streams are handed to StreamPumper threads before waitFor, so reading
			// them goes on while this thread blocks for the exit code.
			new Thread(new StreamPumper(isError)).start();
			new Thread(new StreamPumper(isRead)).start();
			int iRet = process.waitFor();
			System.out.println(sProject+" deploy result["+iRet+"]");
		}
		catch(Exception ex)
		{
			System.out.println(sProject+" deploy failed.["+ex.getMessage()+"]");
		}
		finally
		{
			if(isError != null)
			{
				try{isError.close();}catch(Exception ig){}
			}
			
			if(isRead != null)
			{
				try{isRead.close();}catch(Exception ig){}
			}
			
			if(osWrite != null)
			{
				try{osWrite.close();}catch(Exception ig){}
			}
		}
	}
	
	/**
	 * The deploy file path is expected as the first argument. With none, args[0] throws before
	 * execute runs.
	 */
	public static void main(String[] args) 
	{
		String sInfo = args[0];
		
		DeployUtil util = new DeployUtil();
		util.execute(sInfo);
	}
}
