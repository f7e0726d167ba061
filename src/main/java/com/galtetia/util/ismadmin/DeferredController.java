/*
 * Command-line controller for jobs held by a remote deferred agent. execute calls parseArguments,
 * which sets method and serviceid from the subcommand; parseDetail then fills host, queue and
 * delay from the option flags. The matching action then runs for each target job. Every action
 * first fetches the agent's rule list through getList to check the job's state, then sends a
 * single AgentParameter request with AgentClient. Agent failures are rethrown as
 * IllegalStateException.
 */
package com.galtetia.util.ismadmin;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DeferredController implements AdminExecuter {

	/**
	 * Delay in seconds used when -d is absent, unparsable or not positive. Every other job-control
	 * request also sends this value.
	 */
	private static final int DEFAULT_DELAY = 10;
	/**
	 * Queue name used when -q is not given.
	 */
	private static final String DEFAULT_DFD_QUEUE = "D_M";
	/**
	 * Agent method chosen by parseArguments: start and startlist both map to start, and pause and
	 * pauseall both map to pause.
	 */
	private String method = null;
	private String host = null;
	private String queue = null;

	private int delay = DEFAULT_DELAY;
	private String startSeq = null;
	private String endSeq = null;
	private String date = null;
	/**
	 * Target job IDs: one entry for single-job commands, the file's entries for startlist, and
	 * left unset by pauseall, check and resend.
	 */
	private String[] serviceid = null;

	/**
	 * Scans every argument for -h, -q and -d, each of which consumes the next token. A flag at the
	 * end with no value throws ArrayIndexOutOfBoundsException, which execute catches. The index
	 * advances before parsing, so an invalid -d value is still consumed and resets delay to the
	 * default.
	 */
	private void parseDetail(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-h")) {
				host = args[++i];
			} else if (args[i].equals("-q")) {
				queue = args[++i];
			} else if (args[i].equals("-d")) {
				try {
					delay = Integer.parseInt(args[++i]);
				} catch (Exception e) {
					delay = DEFAULT_DELAY;
				}
			}
		}
		if (host == null) {
			// Without -h, requests go to the host returned by ISMAdmin.getHostName().
			host = ISMAdmin.getHostName();
		}
		if (queue == null) {
			queue = DEFAULT_DFD_QUEUE;
		}
		System.out.println("HOST (QUEUE) : " + host + " (" + queue + ")");
		DefaultLogger.logN("HOST (QUEUE) : " + host + " (" + queue + ")");
	}

	/**
	 * start and startlist are matched case-sensitively, and the other subcommands ignore case.
	 * Returns false for an empty or unknown command, or when the startlist file cannot be read. A
	 * missing positional value throws ArrayIndexOutOfBoundsException to execute.
	 */
	private boolean parseArguments(String[] args) {
		if (args.length == 0) {
			return false;
		}
		if (args[0].equals("start")) {
			method = "start";
			serviceid = new String[1];
			serviceid[0] = args[1];
		} else if (args[0].equals("startlist")) {
			method = "start";
			if (!procServiceListFile(args[1])) {
				return false;
			}
		} else if (args[0].equalsIgnoreCase("pause")) {
			method = "pause";
			serviceid = new String[1];
			serviceid[0] = args[1];
		} else if (args[0].equalsIgnoreCase("pauseall")) {
			method = "pause";
		} else if (args[0].equalsIgnoreCase("clear")) {
			method = "clear";
			serviceid = new String[1];
			serviceid[0] = args[1];
		} else if (args[0].equalsIgnoreCase("stop")) {
			method = "stop";
			serviceid = new String[1];
			serviceid[0] = args[1];
		} else if (args[0].equalsIgnoreCase("check")) {
			method = "getRuleList";
		} else if (args[0].equalsIgnoreCase("resend")) {
			method = "resend";
		} else if (args[0].equalsIgnoreCase("changeseq")) {
			method = "sequenceChange";
			serviceid = new String[1];
			serviceid[0] = args[1];
			startSeq = args[2];
		} else if (args[0].equalsIgnoreCase("changedate")) {
			method = "dateChange";
			serviceid = new String[1];
			serviceid[0] = args[1];
			date = args[2];
		} else {
			return false;
		}

		// Options are parsed only after the subcommand is recognised.
		parseDetail(args);
		return true;
	}

	/**
	 * Reads one job ID per trimmed line, skipping blank lines and lines that start with #. For
	 * example, the lines " A1 ", "", "# x" and "B2" give serviceid [A1, B2]. Returns false, after
	 * printing and logging the error, if the path is not an existing regular file or if reading
	 * fails.
	 */
	private boolean procServiceListFile(String strFileName) {
		File file = new File(strFileName);
		if (!file.exists() || !file.isFile()) {
			System.err.println("file does not exist[" + file.getAbsolutePath() + "]");
			DefaultLogger.logE("failed to read file[" + file.getAbsolutePath() + "]");
			return false;
		}
		BufferedReader reader = null;
		try {
			List list = new ArrayList();
			reader = new BufferedReader(new FileReader(file));
			String str = null;
			while ((str = reader.readLine()) != null) {
				str = str.trim();
				if (str.length() == 0 || str.startsWith("#")) {
					continue;
				}

				list.add(str);
			}
			serviceid = (String[]) list.toArray(new String[0]);
		} catch (Exception e) {
			System.err.println("failed to read file[" + file.getAbsolutePath() + "]");
			DefaultLogger.logE(e, "failed to read file[" + file.getAbsolutePath() + "]");
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}

	public void execute(String[] args) {
		boolean flg = false;
		try {
			flg = parseArguments(args);
		} catch (ArrayIndexOutOfBoundsException ae) {
			System.err.println("input params error." + "[" + args.length + "]");
		}
		if (!flg) {
			help();
			return;
		}
		// pause with no IDs, as from pauseall, pauses every running job, and check needs no ID.
		// Every other method needs at least one ID: start loops over all of them, and the rest act
		// only on the first.
		if (method.equals("pause")) {
			if (serviceid == null || serviceid.length == 0) {
				pauseAll(host, queue);
			} else {
				for (int i = 0; i < serviceid.length; i++) {
					pause(host, queue, serviceid[i]);
				}
			}
		} else if (method.equals("getRuleList")) {
			printList(host, queue);
		} else {
			if (serviceid == null || serviceid.length == 0) {
				help();
				return;
			}
			if (method.equals("start")) {
				for (int i = 0; i < serviceid.length; i++) {
					start(host, queue, serviceid[i], delay);
				}
			} else if (method.equals("resend")) {
				resend(host, queue, serviceid[0], startSeq, endSeq, date);
			} else if (method.equals("sequenceChange")) {
				changeSeq(host, queue, serviceid[0], startSeq);
			} else if (method.equals("dateChange")) {
				changeDate(host, queue, serviceid[0], date);
			} else if (method.equals("clear")) {
				clear(host, queue, serviceid[0]);
			} else if (method.equals("stop")) {
				stop(host, queue, serviceid[0]);
			} else {
				help();
			}
		}
	}

	/**
	 * Prints usage to standard error after the shared header.
	 */
	public static void help() {
		ISMAdmin.printHelpHeader();
		StringBuilder sb = new StringBuilder();
		sb.append("control deferred job.").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred start <integraction service id> [-d <delay>] [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    start deferred job after [delay] sec").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred startlist < file name>  [-d <delay>] [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    start deferred job list.").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred pause <integraction service id>  [-d <delay>] [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    pause deferred job").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred pauseall [-q <queuename>] [-h <hostname>]").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("    pause all deferred job").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred stop <integraction service id> [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    stop deferred job").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred clear <integraction service id> [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    initialize sequence & job date").append(ISMAdmin.LINE_SEPARATOR);

		sb.append("  deferred check [-q <queuename>] [-h <hostname>]").append(ISMAdmin.LINE_SEPARATOR);
		sb.append("    check deferred job.").append(ISMAdmin.LINE_SEPARATOR);
		
		sb.append("  deferred changeseq <integraction service id> <seq> [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    change sequence.").append(ISMAdmin.LINE_SEPARATOR);
		
		sb.append("  deferred changedate <integraction service id> <date> [-q <queuename>] [-h <hostname>]").append(
				ISMAdmin.LINE_SEPARATOR);
		sb.append("    change job date.").append(ISMAdmin.LINE_SEPARATOR);

		System.err.println(sb.toString());
	}

	/**
	 * Fetches a fresh rule list on each call. Each entry is split on commas: field 0, trimmed, is
	 * the job ID, and the first space-separated word of field 2 is its state. For "JOB1,x,pause
	 * 3", stat[0] is "pause". Field 2 is not trimmed, so in "JOB1, x, pause" the first word is
	 * empty and the job does not count as paused.
	 */
	public boolean isPause(String host, String queue, String serviceid) {
		String[] list = getList(host, queue);
		boolean flg = false;
		for (int i = 0; i < list.length; i++) {
			String[] temps = list[i].split(",");
			if (temps[0].trim().equals(serviceid)) {
				String[] stat = temps[2].split(" ");
				if (stat[0].equals("pause")) {
					flg = true;
					break;
				}
			}
		}
		return flg;
	}

	/**
	 * Parses the list the same way as isPause but returns true only when the state word is run. A
	 * job missing from the list counts as not running.
	 */
	public boolean isRun(String host, String queue, String serviceid) {
		String[] list = getList(host, queue);
		boolean flg = false;
		for (int i = 0; i < list.length; i++) {
			String[] temps = list[i].split(",");
			if (temps[0].trim().equals(serviceid)) {
				String[] stat = temps[2].split(" ");
				if (stat[0].equals("run")) {
					flg = true;
					break;
				}
			}
		}
		return flg;
	}

	/**
	 * Skips a job that is already running. Otherwise it sends start with the queue as targetName,
	 * the job as ruleID and the delay, replacing a zero or negative delay with the default. The
	 * state check and the send are separate agent calls.
	 */
	public void start(String host, String queue, String serviceid, int delay) {

		if (isRun(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] already started.");
			return;
		}

		if (delay <= 0) {
			delay = DEFAULT_DELAY;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("start", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid);
			ap.setParameter("delay", new Integer(delay));
			AgentClient.send(host, ap);

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only a running job can be paused; any other job gets a message and no request is sent.
	 */
	public void pause(String host, String queue, String serviceid) {
		if (!isRun(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] is not running.");
			return;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("pause", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid);
			ap.setParameter("delay", new Integer(DEFAULT_DELAY));
			AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * clear, changeSeq, changeDate and stop all require the job to be paused first.
	 */
	public void clear(String host, String queue, String serviceid) {
		if (!isPause(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] not pause.");
			return;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("clear", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid);
			ap.setParameter("delay", new Integer(DEFAULT_DELAY));
			AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The new sequence is passed through as the seq parameter without validation.
	 */
	public void changeSeq(String host, String queue, String serviceid, String seq) {
		if (!isPause(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] is not pause.");
			return;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("sequenceChange", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid);
			ap.setParameter("delay", new Integer(DEFAULT_DELAY));
			ap.setParameter("seq", seq);
			AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The date string is sent unparsed as the date parameter.
	 */
	public void changeDate(String host, String queue, String serviceid, String date) {
		if (!isPause(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] not pause.");
			return;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("dateChange", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid);
			ap.setParameter("delay", new Integer(DEFAULT_DELAY));
			ap.setParameter("date", date);
			AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Requires the job to be running, then sends resend under the job ID with R appended, so JOB1
	 * becomes JOB1R. The start sequence, end sequence and date are sent as given and may be null.
	 */
	public void resend(String host, String queue, String serviceid, String seq, String eseq, String date) {
		if (!isRun(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] is not running.");
			return;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("resend", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid+"R");
			ap.setParameter("delay", new Integer(DEFAULT_DELAY));
			ap.setParameter("startseq", seq);
			ap.setParameter("endseq", eseq);
			ap.setParameter("date", date);
			AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop(String host, String queue, String serviceid) {
		if (!isPause(host, queue, serviceid)) {
			System.out.println("Service ID[" + serviceid + "] not pause.");
			return;
		}
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("stop", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ap.setParameter("ruleID", serviceid);
			ap.setParameter("delay", new Integer(DEFAULT_DELAY));
			AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Walks the whole rule list, pausing each job whose state word is run and printing the state
	 * word of the others. Each pause call fetches the list again to recheck the state.
	 */
	public void pauseAll(String host, String queue) {
		String[] list = getList(host, queue);
		String serviceId = null;
		for (int i = 0; i < list.length; i++) {
			String[] wk = list[i].split(",");
			String[] stat = wk[2].split(" ");
			serviceId = wk[0];
			if (stat[0].equals("run")) {
				pause(host, queue, serviceId);
			} else {
				System.out.println("Service ID[" + serviceId + "] " + stat[0]);

			}
		}
	}

	/**
	 * Prints each rule-list entry URL-decoded with the JVM's file.encoding. An entry that fails to
	 * decode prints a message and the loop moves on to the next.
	 */
	public void printList(String host, String queue) {
		String[] ls = getList(host, queue);
		for (int i = 0; i < ls.length; i++) {
			try {
				System.out.println(URLDecoder.decode(ls[i], System.getProperty("file.encoding")));
			} catch (Exception e) {
				System.err.println("failed decode");
			}
		}
	}

	/**
	 * Sends getRuleList for the queue to the host's deferred agent and casts the reply to
	 * String[]. The cast sits outside the try, so a reply that is not a String array throws
	 * ClassCastException unwrapped.
	 */
	public String[] getList(String host, String queue) {
		Object ret = null;
		try {
			AgentParameter ap = new AgentParameter("getRuleList", "com.galtetia.agent.type.DeferredAgent");
			ap.setParameter("targetName", queue);
			ret = AgentClient.send(host, ap);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return (String[]) ret;
	}
}
