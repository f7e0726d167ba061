package com.galtetia.agent.processor;

import java.io.Serializable;

/**
 * Agent 에서 수행할 명령과 parameters를 의미함 (원격 통신을 위해 Serializable을 구현)
 * 
 */

public interface AgentRunner extends Serializable {

	// methods
	public String getCommand() throws Exception;
	
	//Agent Type
	public String getAgentType() throws Exception;

	public String[] getParamterNames() throws Exception;
	
	// 입력된 매개변수 값들을 KEY - VALUE 로 관리하기 위해서 사용.
	public Object getParameter(String paramKey) throws Exception;	

	public void close();
	
}
