package com.galtetia.bw.util.monitor;

/**
 * Login settings for the BW agent.
 */
final class AgentLoginSettings{
    String host = "agenthost.example";
    String port = "23";
    String user = "bwadmin1";
    /**
     * Every field is package-private and fixed at construction. The constructor ignores the
     * monitor it receives.
     */
    String password = "<password>";
    String prompt = "@agenthost.example:/home/bwadmin1>";
    String timeout = "120";
    String grepCommand = "tail -1000 | grep EIM";
    String loginPrompt = "login:";
    String passwordPrompt = "assword:";

    AgentLoginSettings(BWMAgentMonitor monitor) {}

    /**
     * returns the string which contains all memebers and their values, the password masked. for printing
     */
    public final String toString(){
        StringBuffer buff = new StringBuffer();
        buff.append(host).append(",");
        buff.append(port).append(",");
        buff.append(user).append(",");
        buff.append("****").append(",");
        buff.append(prompt).append(",");
        buff.append(timeout).append(",");
        buff.append(loginPrompt).append(",");
        buff.append(passwordPrompt).append(",");
        buff.append(grepCommand).append(",");
        return buff.toString();
    }
}
