package com.galtetia.agent.processor;

/**
 * 명령을 입력받고 입력 받은 명령의 매개변수를 순서대로 저장하게된다. 
 * 저장된 명령들은 Command 클래스를 이용하여 Method 를 실제 수행한다.
 * 
 */
public class AgentParameter implements AgentRunner {
	
	public static final long serialVersionUID = 1L;
	/*
	 * 명령에 포함된 매개변수를 저장하는 객체, 순서대로 저장되어야한다.
	 */
	private Object[] parameters = null; 
	private String[] names = null;
	private String command = null;
	private String agentType = null;
	
	
	// constructors
	public AgentParameter(String command, String agentType) throws Exception {
		
		// command 값 체크
		if( command == null || command.length() == 0 ) {
			throw new Exception("Invalid command name");
		}
		this.command = command;
		this.agentType = agentType;
	}
	
	// methods
	public void close() {
		//--parameter 사용되는 데이터 리소스 메모리가 생성되는 경우에 해당 메모리 닫기.
		parameters = null;
	}
	
	public String getAgentType() {
		return agentType;
	}
	
	public String getCommand() {
		return command;
	}
	
	public Object getParameter(String key) throws Exception {
		
		if( parameters == null ) return null;

		// 매개변수를 검색해서 입력된 매개변수와 동일한 key 값을 가진
		// 값을 찾는다.
		for( int i=0; names != null && i<names.length; i++ ) {
			if( key.equals(names[i]) ) return parameters[i];
		}
		
		// 동일한 이름의 key 가 없으면 오류가 발생된다.
		throw new Exception("parameter key ["+ key +"] not founded");
	}
	
	public String[] getParamterNames() {
		return names;
	}
	
	public void setParameter(String paramName, Object param) throws Exception {
		
		if( names != null && names.length > 0 ) {
			String[] tempName = new String[names.length+1];
			System.arraycopy(names, 0, tempName, 0, names.length);
			names = tempName;
		}
		else {
			names = new String[1];
		}
		names[names.length-1] = paramName;
		
		if( parameters != null && parameters.length > 0 ) {
			Object[] tempParam = new Object[parameters.length+1];
			System.arraycopy(parameters, 0, tempParam, 0, parameters.length);
			parameters = tempParam;
		}
		else {
			parameters = new Object[1];
		}
		parameters[parameters.length-1] = param;
	}
	
	
	public String toString() {
		
		StringBuffer attr = new StringBuffer();
		
		attr.append("type:").append(agentType).append("\n");
		attr.append("command:").append(command).append("\n");
		attr.append("parameters:\n");
		if( parameters == null ) {
			attr.append("\t null");
		}
		else if( parameters.length == 0 ) {
			attr.append("\t parameters length 0");
		}
		else {
			for( Object param: parameters ) {
				attr.append("\t").append(param).append("\n");	
			}
		}
				
		return attr.toString();
	}
	
}
