/*
 * Command-line client that sends job commands for deferred-agent rules to a remote host. main
 * prints usage, reads the -c, -i, -t, -s and -d options, maps the one- or two-letter -c code to a
 * command name and splits -t into host and queue. After Common.init it does one of three things:
 * sends one AgentParameter through AgentClient, prints the rule list in list mode, or, in
 * pause-all and resume-all mode, fetches the list and sends the command rule by rule.
 */
package com.galtetia.util.dfd;

import com.galtetia.agent.opm.AgentClient;
import com.galtetia.agent.processor.AgentParameter;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.Utility;

import java.util.Hashtable;

public class DFDAgent {

    private static String stopCommand = "stop";
    private static String dateChangeCommand = "dateChange";
    private static String agentTitle = "ISM DFD agent";
    private static String clearCommand = "clear";
    /**
     * Flags and usageTexts are parallel: the text at each index describes the flag at the same
     * index.
     */
    private static String[] optionFlags = { "-c", "-i", "-t", "-s", "-d" };
    private static String pauseCommand = "pause";
    private static String sequenceChangeCommand = "sequenceChange";
    private static String resumeCommand = "resume";
    private static String[] usageTexts = { "command. s : start a new job,\n \tc : close job, \n \tr : resume job, \n \tp : pause job, \n \te : clear job, \n \tq : change sequence\n\td : change date\n\tl : list\n\tpa : pause all\n\tra : resume all\n",

            "service id", "target domain host:queue_name", "sequence value", "date value" };

    private static String startCommand = "start";

    public static void main(String[] args) {
        // Usage is printed on every run, before arguments are parsed.
        Utility.printUsage(agentTitle, optionFlags, usageTexts);

        Hashtable env = Utility.parseArguments(args);

        String tmpCommand = (String) env.get("-c");
        String ruleID = (String) env.get("-i");
        String tmpTarget = (String) env.get("-t");
        String sequenceValue = (String) env.get("-s");
        String dateValue = (String) env.get("-d");

        String[] target = null;

        String host = null;
        String queueName = null;

        // A missing or unrecognised -c falls back to start, like s.
        String command = startCommand;
        boolean listFlag = false;
        boolean allFlag = false;

        if ("s".equals(tmpCommand)) {
            command = startCommand;
        } else if ("c".equals(tmpCommand)) {
            command = stopCommand;
        } else if ("r".equals(tmpCommand)) {
            command = resumeCommand;
        } else if ("p".equals(tmpCommand)) {
            command = pauseCommand;
        } else if ("e".equals(tmpCommand)) {
            command = clearCommand;
        } else if ("q".equals(tmpCommand)) {
            command = sequenceChangeCommand;
        } else if ("d".equals(tmpCommand)) {
            command = dateChangeCommand;
        } else if ("pa".equals(tmpCommand)) {
            command = pauseCommand;
            allFlag = true;
        } else if ("ra".equals(tmpCommand)) {
            command = resumeCommand;
            allFlag = true;
        } else if ("l".equals(tmpCommand)) {
            // List mode leaves command unused: the list branch returns before it is read.
            listFlag = true;
        }

        // -t must be present. A bare host such as h1 gives queue D_M and h1:Q1 gives queue Q1;
        // input like ':' splits to no parts and stops here, and three or more parts leave host and
        // queue null.
        target = tmpTarget.split(":");

        if (target.length <= 0) {
            DefaultLogger.logE("no target assigned");

            return;
        } else if (target.length == 1) {
            host = target[0];
            queueName = "D_M";
        } else if (target.length == 2) {
            host = target[0];
            queueName = target[1];
        }

        AgentParameter param = null;
        String[] reply = null;

        try {
            // Initialised before any request is sent.
            Common.init();

            if (listFlag) {
                param = new AgentParameter("getRuleList", "com.galtetia.agent.type.DeferredAgent");
                param.setParameter("targetName", queueName);

                reply = (String[]) AgentClient.send(host, param);

                for (int loop = 0; loop < reply.length; loop++) {
                    System.out.println(reply[loop]);
                }

                return;
            }

            param = new AgentParameter(command, "com.galtetia.agent.type.DeferredAgent");
            param.setParameter("targetName", queueName);
            param.setParameter("ruleID", ruleID);
            // Every job request carries a delay of 10; -s and -d are added only for their own
            // commands and may be null if not given.
            param.setParameter("delay", new Integer(10));

            if (sequenceChangeCommand.equals(command)) {
                param.setParameter("seq", sequenceValue);
            }

            if (dateChangeCommand.equals(command)) {
                param.setParameter("date", dateValue);
            }

            // pa and ra fetch the rule list ("id,seqInit,state ...") and send the job command to
            // each listed rule: pause to running rules, resume to paused ones.
            if (allFlag) {
                // The parameter built above is replaced and never sent in this mode.
                param = new AgentParameter("getRuleList", "com.galtetia.agent.type.DeferredAgent");
                param.setParameter("targetName", queueName);

                reply = (String[]) AgentClient.send(host, param);

                for (int loop = 0; loop < reply.length; loop++) {
                    System.out.println(reply[loop]);

                    String[] fields = reply[loop].split(",");
                    // For a line such as R1,0,run x the state is run, so pa pauses R1; lines with
                    // fewer than three fields give an empty state and are skipped.
                    String state = fields.length > 2 ? fields[2].split(" ")[0] : "";
                    if (!(pauseCommand.equals(command) ? "run" : "pause").equals(state)) {
                        continue;
                    }

                    AgentParameter jobParam = new AgentParameter(command, "com.galtetia.agent.type.DeferredAgent");
                    jobParam.setParameter("targetName", queueName);
                    jobParam.setParameter("ruleID", fields[0]);
                    jobParam.setParameter("delay", new Integer(10));

                    // Replies to the per-rule sends are not read.
                    AgentClient.send(host, jobParam);
                }

                return;
            } else {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN("request info : " + ruleID + "," + command + "," + host + "," + queueName);
                }

                AgentClient.send(host, param);
            }
        } catch (Exception e) {
            // Any failure, from initialisation or a send, is logged and main returns normally.
            DefaultLogger.logE(e, e.getMessage());
        }
    }
}
