/*
 * An interactive console tool that prints a numbered menu, reads a choice from input and calls one
 * show method or the transaction step, until 99 is entered. Each show method prompts for a filter,
 * asks AdminUtil for projects, integration servers, channel servers or queues, and prints
 * fixed-width columns padded by Utility.formatString. adminUtil and projectHome are created on
 * first use and shared by all commands. The integrationServers list filled by menu option 1 is
 * kept so option 6 can pick a server by the 1-based number printed there.
 */
package com.galtetia.bw.util.monitor.command;

import VTScalableChannel.QueueInfo;

import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.ChanservBean;
import com.galtetia.bw.beans.TransactionInfoBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.hibernate.Mdproject;
import com.galtetia.util.monitor.hibernate.MdprojectHome;

import vtServer.PoolInfoRec;

public class Command{
	/**
	 * Created lazily by initAdminUtil and shared by every command, including the transaction step
	 * in main.
	 */
	private AdminUtil adminUtil = null;
	
	/**
	 * The last list printed by showIntegrationServers. Option 6 in main indexes it with the user's
	 * number minus one.
	 */
	private String[] integrationServers;
	private MdprojectHome projectHome;
	private Mdproject[] projects;
	
	private void initAdminUtil(){
		// Both objects are rebuilt if either is null. If initialize throws, projectHome stays
		// null, so the next command tries the whole setup again.
		if(adminUtil == null || projectHome == null){
			adminUtil = new AdminUtil();
			try {
				adminUtil.initialize();
				projectHome = new MdprojectHome(); 
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}
		}
	}
	
	/**
	 * Lists only projects that have a record with the same name for the chosen host and whose
	 * matching records all have a true monitored flag. Rows whose check result is not 1 get a
	 * trailing asterisk.
	 */
	private void showMonitoredProjects(){
		System.out.print("enter project name filter");
		String filter = Utility.getCommand();

		String host = Utility.getHostName();
		System.out.print("enter host. If you don't enter host name, current host will be used[" + host + "]");
		String h = Utility.getCommand();
		// A blank or null answer keeps the local host name.
		if(h != null && h.trim().length() > 0){
			host = h;
		}
		initAdminUtil();
		
		try {
			projects = projectHome.list("pname", host, true);
			BWProjectBean []p = adminUtil.getAllProjects(filter);
			String no, name, version, status;
			int result;
			boolean display, match;
			for(int i = 0; i < p.length; i ++){
				display = true;
				match = false;
				// Any record with the same name sets match. The first such record whose monitored
				// flag is not true hides the project. A project with no record at all is hidden
				// too.
				for(int j = 0; j < projects.length; j ++){
					if(projects[j].getPname().equals(p[i].getName())){
						match = true;
						if(!Utility.getBooleanValue(projects[j].getMonitored())){
							display = false;
							break;
						}
					}
				}
				if(!match || !display)
					continue;
				
				result = adminUtil.checkProject(p[i].getFullPath(), 10000);
				// The number is the position in the full project list, not a count of printed
				// rows. For example, if projects 1 and 2 are hidden, the first printed row is
				// numbered 3.
				no = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
				name = Utility.formatString(p[i].getName(), 30, (short)0);
				version = Utility.formatString(Utility.getFormattedDate("yyyyMMdd", p[i].getDeployed()), 12, (short)0);
				status = Utility.formatString(BWProjectBean.getStatusName(result), 10, (short)0);

				if(result == 1){
					System.out.println(no + name + version + status);
				} else {
					System.out.println(no + name + version + status + " * " );
				}
			}
				
		} catch (Exception e) {
			System.err.println("failed to get project info.[" + e.getMessage() + "]");
		}	
		
	}
	
	/**
	 * Unlike showMonitoredProjects, a project with no record is still shown. It is hidden, with a
	 * printed message, only when a record with the same name has a DR flag that is not true.
	 */
	private void showDrProjects(){
		System.out.print("enter project name filter");
		String filter = Utility.getCommand();

		Utility.getHostName();
		System.out.print("enter host. If you don't enter host name, current host will be used");
		Utility.getCommand();
		initAdminUtil();
		
		try {
			projects = projectHome.list();
			BWProjectBean []p = adminUtil.getAllProjects(filter);
			String no, name, version, status;
			int result;
			boolean display;
			for(int i = 0; i < p.length; i ++){
				display = true;
				for(int j = 0; j < projects.length; j ++){
					if(projects[j].getPname().equals(p[i].getName()) && 
							!Utility.getBooleanValue(projects[j].getDr())){
						System.out.println(projects[j].getPname() + " is not in DR.");
						display = false;
						break;
					}
				}
				if(!display)
					continue;
				
				result = adminUtil.checkProject(p[i].getFullPath(), 10000);
				no = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
				name = Utility.formatString(p[i].getName(), 30, (short)0);
				version = Utility.formatString(Utility.getFormattedDate("yyyyMMdd", p[i].getDeployed()), 12, (short)0);
				status = Utility.formatString(BWProjectBean.getStatusName(result), 10, (short)0);

				System.out.println(no + name + version + status);
			}	
		} catch (Exception e) {
			System.err.println("failed to get project info.[" + e.getMessage() + "]");
		}	
		
	}
	/**
	 * Checks and prints every project that passes the name filter, with no comparison against
	 * stored records.
	 */
	private void showAllProjects(){
		System.out.print("enter project name filter");
		String filter = Utility.getCommand();
		initAdminUtil();
		try {
			BWProjectBean []projects = adminUtil.getAllProjects(filter);
			String no, name, version, status;
			int result;
			for(int i = 0; i < projects.length; i ++){
				result = adminUtil.checkProject(projects[i].getFullPath(), 10000);
				no = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
				name = Utility.formatString(projects[i].getName(), 30, (short)0);
				version = Utility.formatString(Utility.getFormattedDate("yyyyMMdd", projects[i].getDeployed()), 12, (short)0);
				status = Utility.formatString(BWProjectBean.getStatusName(result), 10, (short)0);

				System.out.println(no + name + version + status);
			}
				
		} catch (Exception e) {
			System.err.println("failed to get project info.[" + e.getMessage() + "]");
		}	
		
	}
	
	/**
	 * Prints each matching server and, under it, its transactions numbered from 1. A null
	 * transaction array just prints no rows. The server list is kept in the field for option 6.
	 */
	private void showIntegrationServers(){
		System.out.print("enter integration server filter");
		String filter = Utility.getCommand();
		initAdminUtil();
		integrationServers = adminUtil.listAllIntegrationServers(filter);
		
		String no, name, sessionId, state;
		for(int i = 0; i < integrationServers.length; i ++){
			no = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
			name = Utility.formatString(integrationServers[i], 40, (short)0);
			System.out.println(no + name);
			TransactionInfoBean tibs[] = adminUtil.showTransactions(integrationServers[i]);
			for(int j = 0; tibs != null && j < tibs.length; j ++){
				TransactionInfoBean b = tibs[j];
				no = Utility.formatString(String.valueOf(j + 1), 4, (short)0);
				sessionId = Utility.formatString(b.getXid(), 80, (short)0);
				state = Utility.formatString(b.getState(), 20, (short)0);				
				System.out.println("[" + no + "]" + sessionId + state);
			}
		}
	}
	
	/**
	 * For each server, prints the max and busy counts of the first pool entry, its command line,
	 * trace level and classpath. Each server has its own try, so one failure is reported and the
	 * loop goes on.
	 */
	private void showIntegrationServerInfo(){
		System.out.print("enter integration server filter");
		String filter = Utility.getCommand();
		initAdminUtil();
		System.out.println("columns : no is_name \n" +
				"datafile_name current_size(m) usage(%) thread pending ");
		String name;
		PoolInfoRec poolInfo[];
		String result;
		String poolMsg, poolMsg2;
		String cmdOptions, traceLevel, classpath;
		String is1[] = adminUtil.listAllIntegrationServers(filter);
		for(int i = 0; i < is1.length; i ++){
			try {
				name = Utility.formatString(is1[i], 40, (short)0);
				poolInfo = adminUtil.getPoolInfo(is1[i]);
				result = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
				// An empty or null pool array throws inside the try and is reported for that
				// server only.
				poolMsg = Utility.formatString(poolInfo[0].max + "", 5, (short)0);
				poolMsg2 = Utility.formatString(poolInfo[0].busy + "", 5, (short)0);
				cmdOptions = adminUtil.getISCommandLine(is1[i]);
				traceLevel = adminUtil.getISTraceLevel(is1[i]);
				classpath = adminUtil.getIntegrationServerClasspath(is1[i]);
				System.out.println(result + name + " pool info " + poolMsg + "(" + poolMsg2 +")");
				System.out.println("*** command line option ***");
				System.out.println(cmdOptions);
				System.out.println("*** trace level ***");
				System.out.println(traceLevel);
				System.out.println("*** classpath ***");
				System.out.println(classpath);
				
			} catch (Exception e) {
				System.err.println("failed to get integration server info [" + e.getMessage() + "]");
			}
		}
	}

	/**
	 * The filter is a plain substring match applied here. Numbers keep each server's position in
	 * the full name list. A single try covers the whole loop, so the first failure ends the
	 * listing.
	 */
	private void showChanservInfo(){
		System.out.print("enter chanserv filter");
		String filter = Utility.getCommand();
		initAdminUtil();
		System.out.println("columns : no chanserv_name \n" +
				"datafile_name current_size(m) usage(%) thread pending ");		
		String no, name, datName, curSize, dataUsage, nThreads, pending;
		ChanservBean bean;
		
		try {
			String names[] = adminUtil.getAllBServs();
			for(int i = 0; i < names.length; i ++){
				if(filter != null && filter.trim().length() > 0)
					if(names[i].indexOf(filter) == -1)
						continue;
				
				bean = adminUtil.getChanservInfo(names[i]);
				no = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
				name = Utility.formatString(bean.getName(), 40, (short)0);
				System.out.println(no + name);
	
				datName = Utility.formatString(bean.getDatName(), 60, (short)0);
				// Divided by 1024 twice with integer division to fit the (m) column. For example,
				// 5,500,000 gives 5.
				curSize = Utility.formatString(String.valueOf(bean.getCurSize() / 1024 / 1024), 6, (short)0);
				dataUsage = Utility.formatString(String.valueOf(bean.getDataUsage()), 5, (short)0);
				nThreads = Utility.formatString(bean.getNThreads() + "", 5, (short)0);
				pending = Utility.formatString(String.valueOf(bean.getPending()), 5, (short)0);
				System.out.println(datName + curSize + dataUsage + nThreads + pending);
			}
		} catch (Exception e) {
			System.err.println("failed to get channel server info [" + e.getMessage() + "]");
		}	
	}

	/**
	 * Each queue has its own try, so a failing queue is reported by name and the rest still print.
	 * A null QueueInfo prints only the number and name.
	 */
	private void showQueueInfo(){
		System.out.print("enter queue name filter");
		String filter = Utility.getCommand();
		initAdminUtil();
		try {
			System.out.println("columns : no queue_name num_events num_unavailable oldest latest qos(reliable/guaranteed");		
			String no, name, numEvents, numUnavailable, oldest, latest, qos;
			QueueInfo info;
			String names[] = adminUtil.listallQueue();
			for(int i = 0; i < names.length; i ++){
				// A null or blank filter shows every queue. Otherwise the name must contain the
				// filter text.
				if(filter != null && filter.trim().length() > 0)
					if(names[i].indexOf(filter) == -1)
						continue;
				try {
					info = adminUtil.getQueueInfo(names[i]);
					no = Utility.formatString(String.valueOf(i + 1), 4, (short)0);
					name = Utility.formatString(names[i], 100, (short)0);
					if(info != null){
						numEvents = Utility.formatString(info.numEvents + "", 10, (short)0);
						numUnavailable = Utility.formatString(info.numUnavailable + "", 10, (short)0);
						oldest = Utility.formatString(info.oldest + "", 10, (short)0);
						latest = Utility.formatString(info.latest + "", 10, (short)0);
						qos = Utility.formatString(info.qos.toString() + "", 10, (short)0);
						System.out.println(no + name + numEvents + numUnavailable + oldest + latest + qos);
					} else {
						System.out.println(no + name);
					}
				} catch (Exception e) {
					System.err.println(names[i] + " failed to get queue info.[" + e.getMessage() + "]");
				}

			}
		} catch (Exception e) {
			System.err.println("failed to get queue info.[" + e.getMessage() + "]");
		}	
		
	}
	
	private static void printMenuItem(String menuNo, String menuName){
		menuNo = Utility.formatString(menuNo, 3, (short)1);
		menuName = Utility.formatString(menuName, 40, (short)0);
		System.out.println(menuNo + menuName);		
	}
	
	
	/**
	 * Common.init must succeed before any command runs. If it fails, the stack trace is printed
	 * and the program ends. The menu repeats until 99 is entered.
	 */
	public static void main(String[] args) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		Command cmd = new Command();
		
		while(true){
			System.out.println(Utility.formatString("*", 80, (short)1, '*'));
			System.out.println("command list");
			printMenuItem("1 ", "show transactions");
			printMenuItem("2 ", "show projects");
			printMenuItem("3 ", "show queues");
			printMenuItem("4 ", "show chanservs");
			printMenuItem("5 ", "show integrationservers");
			printMenuItem("6 ", "process transaction");
			printMenuItem("7 ", "show monitored projects only");
			printMenuItem("8 ", "show DR projects");
			printMenuItem("99 ", "exit");
			System.out.print("enter command no to execute : ");
			
			String cmdNo = Utility.getCommand();
			
			// Input that cannot be parsed leaves -1, which matches no branch, so the menu is shown
			// again.
			int _cmdNo = -1;
			try {
				_cmdNo = Integer.parseInt(cmdNo.trim());
			} catch (Exception e1) {
				System.err.println("failed to convert command no:" + cmdNo);
			}
	
			if(_cmdNo == 99){
				break;
			} else if(_cmdNo == 2){
				cmd.showAllProjects();
			} else if(_cmdNo == 7){
				cmd.showMonitoredProjects();
			} else if(_cmdNo == 8){
				cmd.showDrProjects();
			} else if(_cmdNo == 5){
				cmd.showIntegrationServerInfo();
			} else if(_cmdNo == 1){
				cmd.showIntegrationServers();
			} else if(_cmdNo == 6){
				//integration server 
				//transaction name rollback/commit/force commit
				//for heurictic abort/commit 
				if(cmd.integrationServers == null || cmd.integrationServers.length <= 0){
					cmd.showIntegrationServers();
				} else {
					System.out.print("Would you like to process with previous list?[y/n]");
					String previousList = Utility.getCommand("y");
					if(!Utility.getBooleanValue(previousList)){
						cmd.showIntegrationServers();
					}
				}
				System.out.print("enter integration server no");
				String tid = Utility.getCommand();
				int _tid = -1;

				try {
					_tid = Integer.parseInt(tid.trim());
				} catch (Exception e1) {
					System.err.println("failed to convert is no:" + tid);
					continue;
				}
				// Server numbers are 1-based, as printed. With 3 servers, 1 selects index 0 and 4
				// is rejected back to the menu.
				if(_tid < 1 || _tid > cmd.integrationServers.length){
					System.err.println("failed to convert is no:" + tid);
					continue;
				}
				String isName = cmd.integrationServers[_tid - 1];

				System.out.print("enter txn id");
				String xid = Utility.getCommand();

				System.out.println("finish - commit transaction, rollback - rollback transaction, force - force heuristic commit");
				System.out.print("enter action command[rollback/finish/force]");
				String command = Utility.getCommand();
				try {
					// The id and action are checked only after both prompts. Any failure uses
					// continue to return to the menu without calling processTransaction.
					if(xid == null || xid.trim().length() <= 0){
						System.out.println("You didn't enter xid or wrong xid");
						continue;
					}
					 
					
					if(command == null || command.trim().length() <= 0){
						System.out.println("You didn't enter command");
						continue;
					}
					
					String txnId = xid.trim();
					command = command.trim();	
					// Only the exact, case-sensitive words finish, rollback or force are accepted,
					// and they are passed on unchanged as the action.
					if(!(command.equals("finish") || command.equals("rollback") || command.equals("force"))){
						System.out.println("You entered wrong command");
						continue;
					}
					cmd.adminUtil.processTransaction(isName, txnId, command);
					System.out.println("processed transaction - " + xid);
				} catch (Exception e) {
					System.err.println("failed to process transaction[" + e.getMessage() + "]");
				}
			} else if(_cmdNo == 3){
				cmd.showQueueInfo();
			} else if(_cmdNo == 4){
				cmd.showChanservInfo();
			}
		}
	}

}
