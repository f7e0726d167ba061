/*
 * Runs a console loop that asks for project names, looks up each project's connector jar in a
 * directory context and writes its bytes to a local folder. main opens the shared directory
 * context once, shows the menu until exit is confirmed, and closes the context in its finally
 * block. inputProjects fills the _projects vector from comma-separated input. downloadProjects
 * then calls downloadProject for each name and catches each failure so the other projects still
 * run, and printTable pairs each name with its result line.
 */
package com.galtetia.bw.util;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

public class BWConnectorDownloader {

	/**
	 * Directory context created in main before any download; downloadProject reads jar bytes from
	 * it and closeContext releases it.
	 */
	private DirContext _context = null;
	/**
	 * Project names collected by inputProjects and read by main's option 1.
	 */
	private Vector _projects = null;

	static {
		// Common.init runs once when the class loads; a failure is only logged, so main still
		// starts.
		try {
			Common.init();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}


	/**
	 * Splits each entered line on commas and appends every piece to _projects, so "a,b" then "c"
	 * yields [a, b, c]. Returns true only when the closing line equals "cancel" ignoring case and
	 * the cancel is confirmed; main then skips the download.
	 */
	private boolean inputProjects() {
		String line;
		_projects = new Vector();
		do {
			System.out.println("Enter project name to synchronize. To complete list enter end");
			System.out.print("If you want to add multiple projects, use ',' as delimeter");
			// The break tests only the prefix, so any line starting with "end" or "cancel" stops
			// input without being added.
			if(((line = Utility.getCommand().trim()).startsWith("end")) || (line.startsWith("cancel")))
				break;
			String[] names = Utility.split(line, ',');
			for (int i = 0; i < names.length; i++) {
				// _projects is reset at the start of each call, so only this round's names are kept.
				if(_projects == null)
					_projects = new Vector();
				_projects.add(names[i]);
			}

		}while((!line.equalsIgnoreCase("end")) && (!line.equalsIgnoreCase("cancel")));
		boolean flag = false;
		if(line.equalsIgnoreCase("cancel"))
			flag = Utility.showConfirmMessage("Do you really want to cancel?");
		return flag;
	}

	/**
	 * Expects pd to be at least as long as nm; each row is name, a space and the result, formatted
	 * to width 100.
	 */
	private static void printTable(String nm[], String pd[]) {
		for (int j = 0; j < nm.length; j++) {
			System.out.println(Utility.formatString(nm[j] + ' ' + pd[j], 100, (short)0, ' '));
		}

	}

    public static void main(String opts[]) {
		BWConnectorDownloader bwcd = new BWConnectorDownloader();
		try {
			if(bwcd._context == null)
				bwcd._context = AdminUtil.createInitialContext();
			boolean flag = false;
			while(!flag) {
				String last = Utility.formatString("+", 80, (short)0, '+');
				String fst = (new StringBuilder("+ ")).append(Utility.formatString(" 1. Synchronize connectors", 78, (short)0, ' ')).toString();
				String snd = (new StringBuilder("+ ")).append(Utility.formatString("99. Exit", 78, (short)0, ' ')).toString();
				System.out.println(last);
				System.out.println(fst);
				System.out.println(snd);
				System.out.println(last);
				System.out.print("Select menu");
				String cmd = Utility.getCommand();
				// Stays -1 when the input is not a number, which falls to the default error
				// branch.
				int optNum = -1;
				try {
					optNum = Integer.parseInt(cmd);
				}
				catch(Exception ignore) {
				}
				switch(optNum) {
				case 1:
					boolean flag1 = false;
					// A true result means a confirmed cancel, so nothing is downloaded.
					if(!(flag1 = bwcd.inputProjects())) {
						// _projects is empty if "end" was entered before any name.
						String names[] = (String[])bwcd._projects.toArray(new String[0]);
						printTable(names, bwcd.downloadProjects(names));
					}
					break;

				case 99:
					flag = Utility.showConfirmMessage("do you really want to exit?");
					break;

				default:
					Utility.showErrorMessage((new StringBuilder("input menu number is invalid ")).append(cmd).toString());
					break;
				}
			}
		}
		catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return;
		}
		finally {
			// Runs on both the exit path and the error return, so the context is closed before
			// System.exit or the early return.
			bwcd.closeContext();            
		}
		System.exit(0);
	}

	private void closeContext() {
		if(this._context != null) {
			try {
				this._context.close();
			}
			catch(NamingException ne) {
			}
		}
	}

	/**
	 * Returns an array aligned with prjs: the saved folder on success or the exception message on
	 * failure.
	 */
	private String[] downloadProjects(String prjs[]) {
		String results[] = new String[prjs.length];
		for (int i = 0; i < prjs.length; i++) {
			try {
				results[i] = downloadProject(prjs[i]);
			}
			catch(Exception e) {
				DefaultLogger.logE(e, (new StringBuilder("error during download project")).append(prjs[i]).toString());
				results[i] = e.getMessage();
			}
		}

		return results;
	}

	/**
	 * A plain name such as "Sales" maps to /Projects/Sales/initial/Jars/classes0.jar, saved as
	 * Sales.jar. A name containing "/" such as "a/b" is used as the prefix, giving
	 * a/b/Jars/classes0.jar, saved as a_b.jar. The file goes to common.connector.path, or to
	 * remon.home plus /lib/sys/, and that folder path is returned.
	 */
	private String downloadProject(String prj)
	throws Exception {
		FileOutputStream fis = null;
		DefaultLogger.logN((new StringBuilder("download ")).append(prj).toString());
		String jarName = (new StringBuilder("/Projects/")).append(prj).append("/initial/Jars/classes0.jar").toString();
		String saveName = prj + ".jar";
		if(prj.indexOf("/") != -1) {
			jarName = prj + "/Jars/classes0.jar";
			saveName = prj.replaceAll("/", "_") + ".jar";
		}
		DefaultLogger.logN((new StringBuilder("download jar [")).append(jarName).append("]").toString());
		try {
			
			// The lookup result is cast to byte[], so an entry of another type fails with
			// ClassCastException, which is logged and rethrown.
			byte barr1[] = (byte[])_context.lookup(jarName);
			String path = System.getProperty("common.connector.path", (new StringBuilder(String.valueOf(System.getProperty("remon.home")))).append("/lib/sys/").toString());
			File file = new File(path + "/" + saveName);
			fis = new FileOutputStream(file);
			fis.write(barr1);
			fis.flush();
			fis.close();
			DefaultLogger.logN((new StringBuilder(String.valueOf(prj))).append("is saved as ").append(path).toString());
			return path;
			
		}  catch(Exception ex) {
		   DefaultLogger.logE(ex, (new StringBuilder("failed to download connector ")).append(prj).toString());
		   throw ex;
		} finally {
			// Closes the stream when a write threw before the explicit close; errors from close
			// are ignored.
			try {
				if(fis != null)
					fis.close();
			}
			catch(Exception ignore) {
			}			
		}
	
	}

}
