/*
 * Command-line client that sends job-control requests for deferred jobs to an agent on a remote
 * host and prints what comes back. main reads the options, maps the -c letter to a request name,
 * and resolves the -t value into a host and a target name. Every request is an AgentParameter for
 * the DeferredAgent type, sent with AgentClient.send. Three paths follow: list prints the rule
 * list; the pause-all and resume-all forms change each rule and then poll until states settle;
 * every other command sends one request for the -i service id.
 */
package com.galtetia.util.agent.dfd;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.Utility;

import java.util.Hashtable;

public class DFDAgent {
	private static String stopCommand = "stop";
	private static String description = "ISM DFD agent";
	private static String clearCommand = "clear";
	/**
	 * Order matters here: main reads each option's value by its index in this array, and
	 * Utility.printUsage pairs each entry with the help text at the same index in helpMessages.
	 * Both arrays must keep the same order and length.
	 */
	private static String options[] = { "-c", "-i", "-t", "-s", "-e", "-d" };
	private static String pauseCommand = "pause";
	private static String resumeCommand = "resume";
	private static String startCommand = "start";
	private static String helpMessages[] = {
			"command. s : start a new job,\n \tc : close job, \n \tr : resume job, \n \tp : pause job, \n \te : clear job, \n \tq : change sequence\n\td : change date\n\tu : user resend\n\tl : list\n\tpa : pause all\n\tra : resume all\n",
			"service id", "target domain host:queue_name", "start sequence value", "end sequence value", "date value" };

	public static void main(String args[]) {
		try {
			Common.init();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// Usage text is printed on every run, before any argument is checked.
		Utility.printUsage(description, options, helpMessages);
		Hashtable ht = Utility.parseArguments(args);
		String commandValue = (String) ht.get(options[0]);
		String serviceIdValue = (String) ht.get(options[1]);
		String targetValue = (String) ht.get(options[2]);
		String startSeqValue = (String) ht.get(options[3]);
		String endSeqValue = (String) ht.get(options[4]);
		String dateVal = (String) ht.get(options[5]);

		// Only -c is required. The other options stay null when absent and are read only by the
		// commands that use them.
		if (commandValue == null) {
			System.out.println("command should be specified");
			return;
		}

		String command = commandValue;
		String host = null;
		String targetName = null;

		// The start request is the default, so "s" and any -c value not matched below both send
		// start.
		String requestCommand = startCommand;

		boolean isAll = false;
		boolean list = false;
		if ("s".equals(command)) {
			requestCommand = startCommand;
		} else if ("c".equals(command)) {
			requestCommand = stopCommand;
		} else if ("r".equals(command)) {
			requestCommand = resumeCommand;
		} else if ("p".equals(command)) {
			requestCommand = pauseCommand;
		} else if ("e".equals(command)) {
			requestCommand = clearCommand;
		} else if ("q".equals(command)) {
			requestCommand = "sequenceChange";
		} else if ("d".equals(command)) {
			requestCommand = "dateChange";
		} else if ("u".equals(command)) {
			requestCommand = "resend";
		} else if ("pa".equals(command)) {
			requestCommand = pauseCommand;
			isAll = true;
		} else if ("ra".equals(command)) {
			requestCommand = resumeCommand;
			isAll = true;
		} else if ("l".equals(command)) {
			requestCommand = "getRuleList";
			list = true;
		}

		// -t has the form host or host:queue_name. The split gives zero parts when -t is absent or
		// holds only colons.
		String commandInfo[] = targetValue == null ? new String[0] : targetValue.split(":");
		if (commandInfo.length <= 0) {
			DefaultLogger.logE("no target assigned");
			return;
		}

		// One part, for example "hostA", sends to hostA with target name D_M. "hostA:Q1" gives
		// host hostA and target Q1.
		if (commandInfo.length == 1) {
			host = commandInfo[0];
			targetName = "D_M";
		} else if (commandInfo.length == 2) {
			host = commandInfo[0];
			targetName = commandInfo[1];
		}

		Object result = null;
		try {
			// Listing sends getRuleList and prints each returned line unchanged. The reply is cast
			// to String[], so a reply of any other type ends in the catch below.
			if (list) {
				AgentParameter parameter = new AgentParameter("getRuleList", "com.galtetia.agent.type.DeferredAgent");
				parameter.setParameter("targetName", targetName);
				String results[] = (String[]) AgentClient.send(host,
				        parameter);
				for (int i = 0; i < results.length; i++) {
					System.out.println(results[i]);
				}

				return;
			}

			AgentParameter requestParam = new AgentParameter(requestCommand,
			        "com.galtetia.agent.type.DeferredAgent");
			requestParam.setParameter("targetName", targetName);

			// All-mode fetches the rule list, sends the pause or resume request to each rule that
			// can change, and then polls the list.
			if (isAll) {
				AgentParameter parameter = new AgentParameter("getRuleList", "com.galtetia.agent.type.DeferredAgent");
				parameter.setParameter("targetName", targetName);
				String results[] = (String[]) AgentClient.send(host,
				        parameter);
				for (int i = 0; i < results.length; i++) {
					System.out.println(results[i]);
					// Each line is read as comma-separated with at least three fields. Field 0 is
					// the rule id and the first space-separated word of field 2 is the status. For
					// example, "R7,x,run 12" gives rule R7 with status run. A line with fewer than
					// three fields throws, and the whole run ends in the catch.
					String splittedResults[] = results[i].split(",");
					String state[] = splittedResults[2].split(" ");
					String ruleID = splittedResults[0];
					String curStatus = state[0];

					AgentParameter stopParam = new AgentParameter(
					        requestCommand, "com.galtetia.agent.type.DeferredAgent");

					stopParam.setParameter("targetName", targetName);
					stopParam.setParameter("ruleID", ruleID);
					stopParam.setParameter("delay", new Integer(10));
					// Only rules that can change are sent a request: pause goes only to rules in
					// run status and resume only to rules in pause status. All other rules are
					// left as they are.
					if (pauseCommand.equals(requestCommand)) {
						if ("run".equals(curStatus)) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
								DefaultLogger.logN("request info : " + ruleID + ","
								        + requestCommand + "," + host + ","
								        + targetName);
							AgentClient.send(host, stopParam);
						}
					} else if (resumeCommand.equals(requestCommand)) {
						if ("pause".equals(curStatus)) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
								DefaultLogger.logN("request info : " + ruleID + ","
								        + requestCommand + "," + host + ","
								        + targetName);
							AgentClient.send(host, stopParam);
						}
					}
				
				}
				// poll the rule list until every job has reached the requested state, up to one minute
				boolean checkAll = false;
				long startMillisec = System.currentTimeMillis();
				// Each round fetches the list again. It clears checkAll if any rule still shows
				// the status being left, which is run for pause and pause for resume.
				while (checkAll == false) {
					checkAll = true;
					parameter = new AgentParameter("getRuleList", "com.galtetia.agent.type.DeferredAgent");
					parameter.setParameter("targetName", targetName);
					results = (String[]) AgentClient.send(host,
					        parameter);
					for (int i = 0; i < results.length; i++) {
						String splittedResults[] = results[i].split(",");
						String state[] = splittedResults[2].split(" ");
						String ruleID = splittedResults[0];
						String curStatus = state[0];
						if (pauseCommand.equals(requestCommand)) {
							if ("run".equals(curStatus)) {
								if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
									DefaultLogger.logN("job : " + ruleID + " is still in run state");
								checkAll = false;
							}
						} else if (resumeCommand.equals(requestCommand)) {
							if ("pause".equals(curStatus)) {
								if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
									DefaultLogger.logN("job : " + ruleID + " is still in pause state");
								checkAll = false;
							}
						}
					}

					long now = System.currentTimeMillis();

					// The deadline is 60000 ms from the start of polling, with a 1000 ms sleep
					// between rounds, so there are about 60 rounds at most. A round that finds
					// every rule settled still sleeps once before the loop condition ends it.
					if (now >= startMillisec + 60000) {
						DefaultLogger.logE("some jobs are still runnig until wait timeout.");
						break;
					} else {
						Thread.sleep(1000);
					}
				}
				// Prints an 80-character separator and then the list from the last poll, which
				// shows the final states.
				System.out.println(Utility.padStringWithChar("*", 80, (short) 1, '*'));
				for (int i = 0; i < results.length; i++) {
					System.out.println(results[i]);
				}
				return;
			}

			// For resend, the rule id is the -i value with "R" appended, so "S100" becomes
			// "S100R". Every other command uses -i unchanged. Both branches set a delay of 10.
			if ("resend".equals(requestCommand)) {
				requestParam.setParameter("ruleID", serviceIdValue + "R");
				requestParam.setParameter("delay", new Integer(10));
			} else {
				requestParam.setParameter("ruleID", serviceIdValue);
				requestParam.setParameter("delay", new Integer(10));
			}

			// Extra parameters depend on the command. sequenceChange sends -s as seq and
			// dateChange sends -d as date. resend sends -s, -e and -d as startseq, endseq and
			// date.
			if ("sequenceChange".equals(requestCommand)) {
				requestParam.setParameter("seq", startSeqValue);
			}

			if ("dateChange".equals(requestCommand)) {
				requestParam.setParameter("date", dateVal);
			}

			if ("resend".equals(requestCommand)) {
				requestParam.setParameter("startseq", startSeqValue);
				requestParam.setParameter("endseq", endSeqValue);
				requestParam.setParameter("date", dateVal);
			}

			// Parameter names are logged only at NORMAL level or above, which shows what the
			// request carries before it is sent.
			String paramNames[] = requestParam.getParamterNames();
			for (int i = 0; i < paramNames.length; i++) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("parameter info : " + i + ":"
					        + paramNames[i]);
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("request info : " + serviceIdValue + ","
				        + requestCommand + "," + host + "," + targetName);
			AgentClient.send(host, requestParam);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
}
