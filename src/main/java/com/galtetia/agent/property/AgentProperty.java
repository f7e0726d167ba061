package com.galtetia.agent.property;

/**
 * Shared string constants for agent types, commands and request parameter names; senders and
 * agents must use the same values, so changing one breaks matching on the other side.
 */
public interface AgentProperty {
	
	/**
	 * Agent type values are fully qualified class names in the packages named here; a value must
	 * match the class name exactly.
	 */
	String 	AGENT_TYPE_DEFERRED		= "com.galtetia.agent.type.DeferredAgent";
	String 	AGENT_TYPE_DEFERRED_V2	= "com.galtetia.agent.type.DeferredAgent2";
	String	AGENT_TYPE_PROCESS		= "com.galtetia.agent.type.ProcessAgent";
	String 	AGENT_TYPE_BATCH		= "com.galtetia.agent.type.BatchAgent";
	String 	AGENT_TYPE_PROPERTY		= "com.galtetia.bw.agent.type.PropertyAgent";
	String 	AGENT_TYPE_BWMLOG		= "com.galtetia.bw.agent.type.BWMLogAgent";
	String 	AGENT_TYPE_PROJECT		= "com.galtetia.bw.agent.type.ProjectAgent";
	
	/**
	 * The WAS agent types live in a separate package, so the same simple class name maps to
	 * different values for the two server types.
	 */
	String	AGENT_TYPE_REP			= "com.galtetia.bw.agent.type.RepositoryAgent"; 
	String 	AGENT_TYPE_REP_WAS 		= "com.galtetia.was.agent.type.RepositoryAgent";
	String 	AGENT_TYPE_DFD_WAS 		= "com.galtetia.was.agent.type.DeferredAgent";
	String 	AGENT_TYPE_PROJECT_WAS 	= "com.galtetia.was.agent.type.JMXAgent";	
	String  AGENT_TYPE_PROPERTY_WAS	= "com.galtetia.was.agent.type.PropertyAgent";
	
	
	/**
	 * Command values are matched as plain strings; two commands sharing one value could not be
	 * told apart.
	 */
	String	CMD_EXIT				= "exit";			//	모든 Agent : 종료 처리 ( 공통 )
	
	String 	CMD_RULE_CHANGE			= "getChanged";		//	모든 Agent : Rule 갱신 처리
	String 	CMD_RULE_REMOVE			= "remove";			//	모든 Agent : Rule 제거 처리
	String 	CMD_GET_LOG_MESSAGE		= "getLogMessage";	//	모든 Agent : Log 메시지 전달 처리
	
	String 	CMD_UPLOAD_CLASS_FILE 	= "uploadClassFile";//	모든 Agent : Class Upload 처리
	String 	CMD_GET_STACK_TRACE 	= "getStackTrace";	//	모든 Agent : StackTrace 처리 
	
	/**
	 * The Deferred Agent commands use short generic values such as start and stop, so keep them
	 * distinct from the other command values.
	 */
	String 	CMD_DFD_START_RULE 		= "start";			//	Deferred Agent : Agent Start
	String 	CMD_DFD_STOP_RULE 		= "stop";			//	Deferred Agent : Agent Stop
	String 	CMD_DFD_PAUSE_RULE 		= "pause";			//	Deferred Agent : Agent Pause
	String 	CMD_DFD_RESUME_RULE 	= "resume";			//	Deferred Agent : Agent Resume
	String 	CMD_DFD_CLEAR_RULE 		= "clear";			//	Deferred Agent : Rule Clear
	String 	CMD_DFD_GET_RULE_LIST 	= "getRuleList";	//	Deferred Agent : Rule List 요청
	String 	CMD_DFD_DATE_CHANGE 	= "dateChange";		//	Deferred Agent : 일자 변경
	String 	CMD_DFD_SEQ_CHANGE 		= "sequenceChange";	//	Deferred Agent : Sequence 변경
	String 	CMD_DFD_RESEND 			= "resend";			//	Deferred Agent : 메시지 재전송
	
	String	CMD_BATCH_START			= "startJob";		//	Batch Agent : Job 시작
	
	String 	CMD_PROPERTY_GET		= "getProperty";	//	Property Agent : Property값 반환 처리
	String 	CMD_PROPERTY_SET		= "setProperty"; 	//	Property Agent : Property값 설정 처리
	
	String 	CMD_BWMLOG_GET			= "getBWMLog";		//	BWMLog Agent : BWMLog 조회 처리
	
	
	/**
	 * Parameter names are request keys; sender and agent must spell them identically.
	 */
	String	PARAM_TARGET_NAME		= "targetName";
	String	PARAM_RULE_ID			= "ruleID";
	String	PARAM_OPERATION			= "operation";
	String	PARAM_GLOBAL_KEY		= "globalKey";
	String 	PARAM_SEARCH_DATE 		= "date";
	String 	PARAM_START_STAGE_CODE	= "startStageCode";
	String 	PARAM_END_STAGE_CODE	= "endStageCode";
	String 	PARAM_CLASS_NAME		= "classFullName";
	String 	PARAM_CLASS_BYTE		= "classByte";
	String 	PARAM_DELAY				= "delay";
	String 	PARAM_CHANGE_DATE		= "changeDate";
	String 	PARAM_CHANGE_SEQ		= "changeSequence";
	String 	PARAM_MESSAGE_STEP		= "step";
	String 	PARAM_MESSAGE_SERVICE_INDEX = "serviceIndex";
	String 	PARAM_BATCH_JOB_ID		= "jobID";
	String  PARAM_SOURCE_FILE		= "srcFileName";
	String  PARAM_TARGET_FILE		= "tgtFileName";
	String  PARAM_SQL_PARAMETER		= "sqlParameter";
	String  PARAM_PRE_PARAMETER		= "preParameter";
	String  PARAM_POST_PARAMETER	= "postParameter";
	String  PARAM_CHECK_OPTION		= "checkOption";
	String  PARAM_PROJECTNAME		= "projectName";
	/**
	 * The property key and value names are the generic words key and value, so they must not
	 * collide with other parameter names in one request.
	 */
	String  PARAM_PROPERTY_KEY		= "key";
	String  PARAM_PROPERTY_VALUE	= "value";
	
	/**
	 * The log file name parameter reuses the value fileName, which differs from srcFileName and
	 * tgtFileName.
	 */
	String  PARAM_LOG_FILE_NAME		= "fileName";
	String  PARAM_LOG_INERFACEID	= "interfaceID"; 
}
