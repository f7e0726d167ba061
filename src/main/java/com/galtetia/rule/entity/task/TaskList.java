/*
 * Holds one task definition: sequence, data, file name, sync flag, name, handler class name, task
 * type, system id, rule id, port and parser name. The constructor turns raw text into typed
 * values, running data through Utility.changeLineSeparator, the sync flag through
 * Utility.getBooleanValue, and a one-letter task code into an integer.
 */
package com.galtetia.rule.entity.task;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

/**
 * 태스크 목록에 대한 엔티티
 * 
 */
public class TaskList extends Rule{
	private static final long serialVersionUID = 1L;

	/**
	 * 태스크 실행 순서
	 */
	private int sequence;
	
	/**
	 * 태스크 실행 데이터
	 */
	private String data;
	
	/**
	 * 태스크 실행 풀 네임
	 */
	private String fileName;
	
	/**
	 * 동기 여부
	 */
	private boolean isSync;
	
	/**
	 * 태스크 이름
	 */
	private String name;
	
	/**
	 * 핸들러 클래스 이름
	 */
	private String handlerName;
	
	/**
	 * 태스크 타입
	 */
	private int taskType;
	
	/**
	 * 시스템 ID
	 */
	private String systemId;
	
	private String ruleId;
	private int port;
	private String parser;

	public int getSequence() {
		return sequence;
	}

	public String getData() {
		return data;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean isSync() {
		return isSync;
	}

	public String getName() {
		return name;
	}

	public String getHandlerName() {
		return handlerName;
	}
	
	public TaskList(int sequence, String data, String fileName,
			String isSync, String name, String handlerName, String taskType,
			String systemId, String ruleId, int port, String parser) {
		this.sequence = sequence;
		this.data = data;
		// The raw data is stored first and then replaced by the result of
		// Utility.changeLineSeparator, so getData returns the converted form.
		this.data = Utility.changeLineSeparator(this.data);
		this.fileName = fileName;
		this.isSync = Utility.getBooleanValue(isSync);
		this.name = name;
		// A null, empty or all-whitespace handler name leaves handlerName null; otherwise it is
		// stored untrimmed, e.g. " Foo " keeps its spaces.
		if(handlerName != null && handlerName.trim().length() > 0){
			this.handlerName = handlerName;
		}
		// Codes map case-sensitively: T gives 0, P gives 1, F 2, S 3, N 4 and C 5. Null, lowercase
		// or any other letter keeps 0, the same as T.
		this.taskType = 0;
		if(taskType != null){
			if(taskType.equals("T") ){
				this.taskType = 0;
			} else if(taskType.equals("P") ){
				this.taskType = 1;
			} else if(taskType.equals("S") ){
				this.taskType = 3;
			} else if(taskType.equals("N") ){
				this.taskType = 4;
			} else if(taskType.equals("C") ){
				this.taskType = 5;
			} else if(taskType.equals("F") ){
				this.taskType = 2;
			} 
		}
		// Trimmed only when present; a null system id stays null.
		if(systemId != null) this.systemId = systemId.trim();
		
		this.ruleId = ruleId;
		this.port = port;
		this.parser = parser;
	}

	public int getTaskType() {
		return taskType;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public int getPort() {
		return port;
	}

	public String getParser() {
		return parser;
	}
	
}
