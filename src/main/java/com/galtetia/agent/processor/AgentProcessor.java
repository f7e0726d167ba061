package com.galtetia.agent.processor;

/**
 * AgentRunner 에 담긴 명령을 Command 클래스를 이용하여 실제 수행한다.
 * 
 */

public class AgentProcessor {
	private AgentRunner runner = null;
	
	// constructor
	public AgentProcessor(AgentRunner runner) {
		this.runner = runner;
	}
	
	/**
	 * Runner에 TYPE 에 따라 Command 객체를 생성하고 execute 메서드를 
	 * 수행한다.
	 * 
	 * @return 명령을 실행한 결과 값
	 * @throws Exception
	 */
	public Object execute() throws Exception {
		
		String command = runner.getCommand();
		
		if( command == null || command.length() == 0 )
			throw new Exception("Invalid command name. Input valid command.");
		
		if( ("exit").equals(command) ) {
			return command;
		}
		Command cmd = new Command(command, runner.getAgentType(), runner.getParamterNames());
		return cmd.execute(runner);
	}
	
    // methods
    public void release() {
    	
    	runner.close();
    }
    
}
