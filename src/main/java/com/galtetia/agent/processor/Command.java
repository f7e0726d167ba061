/*
 * Turns a command name, an agent class name and an ordered list of parameter names into a
 * reflective call. getAgent instantiates the agent class, getParamters pulls the matching values
 * from the runner in name order, and execute invokes the first public method whose name equals the
 * command. The three constructor values are fixed per instance, so one Command serves one runner's
 * request; AgentProcessor builds it from that runner's own getters just before calling execute.
 */
package com.galtetia.agent.processor;

import com.galtetia.agent.type.Agent;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 명령을 실제 수행하는 객체
 * 
 */
public class Command {
	
	/**
	 * Name of the public agent method to invoke; it is matched against Method.getName alone, so
	 * parameter types play no part in choosing the method.
	 */
	private String command = null;
	private String agentType = null;
	/**
	 * Order matters: the looked-up values are passed to the invoked method positionally in this
	 * order, and null means the method gets no arguments.
	 */
	private String[] parameterNames = null;
	
	// constructor
	protected Command(String command, String agentType, String[] paramterNames) {
		this.command = command;
		this.agentType = agentType;
		this.parameterNames = paramterNames;
	}
	
	// 명령을 수행하기 위한 parameter 조합하는 기능
	public Object[] getParamters(AgentRunner runner) throws Exception {
		
		// Method.invoke treats a null argument array as no arguments, so this result suits a
		// no-arg agent method.
		if( parameterNames == null ) return null;
		
		List params = new ArrayList();
		for( int i=0; i<parameterNames.length; i++ ) {
			if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				DefaultLogger.logV("parameters ["+ i +"]" + parameterNames[i] + "=" + runner.getParameter(parameterNames[i]));
			// For AgentParameter a name with no stored value throws, so every listed name must
			// have been set; with verbose logging each value is fetched twice.
			params.add(runner.getParameter(parameterNames[i]));
		}
		return params.toArray(new Object[0]);
	}

	/**
	 * 실제 수행할 Agent Object를 가져와 반환함 (Agent 의 Instance)
	 * 
	 * @return Agent 의 Instance
	 * @throws Exception
	 */
	public Agent getAgent() throws Exception {
		// for agent bean
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
			DefaultLogger.logV("Agent type class " + this.agentType + " package type " + Common.getProperty("common.packageType"));
		}
		
		// BW 패키지가 아니면 해당 Agent 를 WAS 용 Agent 클래스로 대체한다.
		if( !Common.isPackageBW() ) { //for WAS
		    if ( "com.galtetia.bw.agent.type.RepositoryAgent".equals(this.agentType) ) {
		    	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("Agent type class : com.galtetia.was.agent.type.RepositoryAgent");
		    	return (Agent)ISMClassLoader.newInstance("com.galtetia.was.agent.type.RepositoryAgent");
		    }else if ( "com.galtetia.agent.type.DeferredAgent".equals(this.agentType) ) {
		    	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("Agent type class : com.galtetia.was.agent.type.DeferredAgent");
		    	return (Agent)ISMClassLoader.newInstance("com.galtetia.was.agent.type.DeferredAgent");
		    }else if ( "com.galtetia.bw.agent.type.ProjectAgent".equals(this.agentType) ) {
		    	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("Agent type class for jboss com.galtetia.was.agent.type.JMXAgent");
		    	return (Agent)ISMClassLoader.newInstance("com.galtetia.was.agent.type.JMXAgent");
		    }else if( "com.galtetia.bw.agent.type.PropertyAgent".equals(this.agentType) ) {
		    	if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("Agent type class for jboss com.galtetia.was.agent.type.PropertyAgent");
		    	return (Agent)ISMClassLoader.newInstance("com.galtetia.was.agent.type.PropertyAgent");
		    }
		}
		
		String deferredVersion =  null;
		// Only the exact property value "2.0" selects DeferredAgent2; a missing or different value
		// falls through to loading agentType itself.
		if ("com.galtetia.agent.type.DeferredAgent".equals(this.agentType) && (deferredVersion =  Common.getProperty( "deferred.scheduler.version")) != null && "2.0".equals(deferredVersion) ) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)  DefaultLogger.logN("use new Deferred Agent.");
			return (Agent)Class.forName("com.galtetia.agent.type.DeferredAgent2").newInstance();
		}else {
			// Any other name is loaded by Class.forName and needs a public no-arg constructor; the
			// cast fails if the class does not implement Agent.
			return (Agent)Class.forName(this.agentType).newInstance();
		}
	}
	
	public Object execute(AgentRunner runner) throws Exception {
		
		if( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) DefaultLogger.logT(">Command.execute(AgentRunner)");

		Agent agent = getAgent();		
		Object[] params = getParamters(runner); 
		// getMethods returns public methods including inherited ones in no fixed order, so with
		// overloaded names the first match wins whatever its parameter count.
		Method[] method = agent.getClass().getMethods(); //--command 와 같은 이름의 메소드를 검색
		
		if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
			DefaultLogger.logV("agent class name + "+ agent.getClass().getName() + " method name : " + this.command + ", parameter count["+ (params == null ? 0 : params.length) + "]");
		
		//--메소드가 존재하지 않으면 오류 처리해야함
		for( int i=0; i<method.length; i++ ) {
			DefaultLogger.logV("Compare method [" + method[i].getName() + "][" + this.command + "]");
			if( method[i].getName().equals(this.command) ) {
				
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
					Object param = null;
					Class[] paramType = method[i].getParameterTypes();
					for( int j=0; j<paramType.length; j++ ) {
						if( params != null && params.length > j ) {
							param = params[j];
							String strParam = param==null?"null":param.toString();
							String strType = param==null?"null":param.getClass().getName();
							DefaultLogger.logV("[" +j+"]" + paramType[j].getName() + ":" + strParam + ":" +strType );
	
						}
						else {
							DefaultLogger.logV("[" +j+"]" + paramType[j].getName() + ":" + "not exist in param list");
						}
					}
				}
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
					DefaultLogger.logV("<Command.execute(AgentRunner) - " + this.command);
				// An exception thrown inside the agent method arrives wrapped in
				// InvocationTargetException, which processResponse unwraps; an argument count or
				// type mismatch throws IllegalArgumentException here instead.
				return method[i].invoke(agent, params);
			}
		}
		
		throw new Exception(this.command + " not found");
	}
	
}
