/*
 * Command names passed as the first argument of JobTask.manage; start, clear, chseq, chdat, stop,
 * pause and resume are sent by JobTask, the rest are not.
 */
package com.galtetia.agent.deferred;

public class JobCommand {

	public static final String COMMAND_START		= "start";
	
	public static final String COMMAND_CLEAR		= "clear";

	public static final String COMMAND_CHSEQ		= "chseq";
	
	public static final String COMMAND_CHDATE		= "chdat";
		
	public static final String COMMAND_STOP			= "stop";
	
	public static final String COMMAND_PAUSE		= "pause";

	public static final String COMMAND_RESUME		= "resume";
	
	public static final String COMMAND_PROCEESS		= "process";
	
	public static final String COMMAND_LIST			= "list";

	public static final String COMMAND_RESEND		= "resend";
	
}
