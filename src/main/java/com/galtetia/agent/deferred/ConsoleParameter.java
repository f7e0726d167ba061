/*
 * Reads agent commands and their parameters from standard input for the deferred agent, seeding
 * defaults from the command-line arguments. getCommand prints a menu, maps a single digit to a
 * command name and records in parameterNames which values that command needs. getParameter then
 * calls the public no-argument method of each such name by reflection, so every name placed in
 * parameterNames must match a method here. targetName, ruleID and delay keep the current value on
 * a blank line and store a new one in a field, so the next prompt offers it as the default. One
 * BufferedReader on System.in serves all prompts until close.
 */
package com.galtetia.agent.deferred;

import com.galtetia.agent.processor.AgentRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsoleParameter implements AgentRunner {

	private static final long serialVersionUID = 1L;
	
	public static final String DEFAULT_TARGET_NAME = "APPID_M";
	/**
	 * Shared by every instance; SimpleDateFormat is not thread-safe, so it relies on prompts
	 * running on one thread.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	
	private BufferedReader in = null;
	private String				targetName = null;
	private String				ruleID = null;
	private int					intDelay = 0;
	/**
	 * Scratch text shared by the constructor, ruleID, delay, changeDate and changeSequence; it
	 * holds the last line read.
	 */
	private String				tmp = null;
	
	/**
	 * Reset to null at the start of each getCommand, so an exit command or a thrown exception
	 * leaves no names from the previous command.
	 */
	private String[] parameterNames = null;
	
	/**
	 * args[0] is the target name, args[1] the rule ID and args[2] the delay; a non-integer delay
	 * falls back to 10. With no arguments only the target name is set, leaving the rule ID null
	 * and the delay 0.
	 */
	public ConsoleParameter(String[] args) {
		in = new BufferedReader(new InputStreamReader(System.in));
		
		if(args != null && args.length > 0) {
			//Agent targetName, Rule ID, delay가 입력된 경우
			
			if(args.length > 0) {
				targetName = args[0].trim();
				System.out.println("Default Target Name : " + targetName);
			}
			if(args.length > 1) {
				ruleID = args[1].trim();
				System.out.println("Default Rule ID : " + ruleID);
			}
			if(args.length > 2) {
				tmp = args[2];
				try {
					intDelay = Integer.parseInt(tmp);
				}catch(Exception ex) {
					System.out.println("delay is not Integer. Default delay 10 use");
					intDelay = 10;
				}
				System.out.println("Default delay : " + intDelay);
			}
		} else {
			//targetName만 초기화
			targetName = DEFAULT_TARGET_NAME;
			System.out.println("Default Target Name : " + targetName);
		}
	}
	
	public Object getParameter(String methodName) throws Exception {
		// getMethod finds public methods only, and this call asks for one without parameters; an
		// unknown name throws NoSuchMethodException. Exceptions from the invoked method arrive
		// wrapped in InvocationTargetException.
		Method method = getClass().getMethod(methodName);
		return method.invoke(this);
	}
	
	public String getCommand() throws Exception {
		printStartCommand();
		
		parameterNames = null;
		
		String intCmd = null;
		
		// Only single-character input is accepted; "10" or an empty line raises an exception, and
		// end of input is taken as exit.
		if((intCmd = in.readLine()) != null && intCmd.length() == 1) {
			
			if(intCmd.equals("0")) {
				parameterNames = new String[] {"targetName"};
				return "getRuleList";
			} else if(intCmd.equals("1")) {
				parameterNames = new String[] {"targetName","ruleID","delay"};
				return "start";
			} else if(intCmd.equals("2")) {
				parameterNames = new String[] {"targetName","ruleID","delay"};
				return "pause";
			} else if(intCmd.equals("3")) {
				parameterNames = new String[] {"targetName","ruleID","delay"};
				return "resume";
			} else if(intCmd.equals("4")) {
				parameterNames = new String[] {"targetName","ruleID","delay"};
				return "clear";
			} else if(intCmd.equals("5")) {
				parameterNames = new String[] {"targetName","ruleID","delay"};
				return "stop";
			} else if(intCmd.equals("6")) {
				parameterNames = new String[] {"targetName","ruleID","delay", "changeDate"};
				return "dateChange";
			} else if(intCmd.equals("7")) {
				parameterNames = new String[] {"targetName","ruleID","delay", "changeSequence"};
				return "sequenceChange";
			} else if(intCmd.equalsIgnoreCase("8")) {
				// Unlike the other commands, exit leaves parameterNames null.
				return "exit";
			} else {
				throw new Exception("Invalid command. Input valid command number.");
			}
		} else {
			if(intCmd == null) return "exit"; // end of input ends the agent, as 8 does
			throw new Exception("Invalid command. Input valid command number.");
		}
	}

	public String targetName() throws Exception {
		System.out.print("Input Target Name(Enter blank, use current Target Name[" + targetName + "]) : ");
		
		String tmpTargetName = null;
		// The length check comes before trimming, so a line of only spaces replaces the name with
		// an empty string.
		if((tmpTargetName = in.readLine()) != null && tmpTargetName.length() > 0) {
			targetName = tmpTargetName.trim();
		}
		
		return targetName;
	}

	public String getAgentType() {
		return "com.galtetia.agent.type.DeferredAgent";
	}
	
	public String[] getParamterNames() {
		return parameterNames;
	}

	/**
	 * Prints the stop banner before closing the reader; an error on close is ignored.
	 */
	public void close() {
		printEndCommand();
		
		if(in != null) {
			try{in.close();}catch(Exception ex) {}
		}
	}
	
	public String ruleID() throws Exception{
		System.out.print("Input Rule ID(Enter blank, use current rule ID[" + ruleID + "]) : ");
		
		// As with the target name, a blank line keeps the previous rule ID.
		if((tmp = in.readLine()) != null && tmp.length() > 0) {
			ruleID = tmp.trim();
		}
		
		return ruleID;
	}
	
	public int delay() throws Exception{
		System.out.print("Input Delay time(Enter blank, use current delay time[" + intDelay + "]) : ");
		
		if((tmp = in.readLine()) != null && tmp.length() > 0) {
			try{
				// A value that does not parse keeps the previous delay.
				intDelay = Integer.parseInt(tmp.trim());
			}catch(Exception ex) {
				System.out.println("delay time must be Integer. use current delay time : " + intDelay);
			}
		}
		
		return intDelay;
	}
	
	public String changeDate() throws Exception {
		System.out.print("Input new Date(Enter blank, use today date and format yyyyMMdd) : ");
		
		tmp = in.readLine();
		try {
			// End of input gives null, which fails to parse and falls to today's date.
			// parse(String) need not consume the whole text, so trailing characters after a valid
			// date are accepted and returned unchanged.
			DATE_FORMAT.parse(tmp);
		}catch(Exception ex) {
			tmp = DATE_FORMAT.format(new Date());
			System.out.println("Invalid format, use default today date : " + tmp);
		}
		
		return tmp;
	}
	
	public String changeSequence() throws Exception {
		System.out.print("Input new Sequence Number(Enter blank, use 0) : ");
		
		tmp = in.readLine();
		// Any non-empty text is returned without a numeric check.
		if(tmp == null || tmp.length() == 0) tmp = "0";

		return tmp;
	}
	
	private static  void printStartCommand() {
		System.out.println("");
		System.out.println("[ Select Command ]");
		System.out.println("0. Rule List");
		System.out.println("1. Start");
		System.out.println("2. Pause");
		System.out.println("3. Resume");
		System.out.println("4. Clear");
		System.out.println("5. Stop");
		System.out.println("6. Change date");
		System.out.println("7. Change sequence number");
		System.out.println("8. Exit Agent");
		// The digits offered here are the ones getCommand maps; any other single character is
		// rejected there.
		System.out.print("Input command number(0,1,2,3,4,5,6,7,8) : ");
	}
	
	private static  void printEndCommand() {
		System.out.println("------------------------------------------------------");
		System.out.println("               Deferred Agent Stopped");
		System.out.println("------------------------------------------------------");
	}
}
