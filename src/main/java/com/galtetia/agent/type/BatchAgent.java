package com.galtetia.agent.type;

import com.galtetia.agent.batch.AbstractBatchAgent;
import com.galtetia.common.Common;
import com.galtetia.common.util.ISMClassLoader;

/** BatchAgent for invoke batch agent on J2EE
 */
public class BatchAgent implements Agent {
/** excute batch agent
 * @param jobname : job name
 * @param initialOfBaseDate : batch process start date
 * @param finalOfBaseDate : batch process end date
 * @param initialOfProcessTime : batch process start time
 * @param finalOfProcessTime : batch process end time
 * @param baseDate : job base date
 * @return java.lang.String : result message
 * @exception java.lang.Exception: When an error occurs, an exception is thrown.
 */
public String startJob(String jobname, String initialOfBaseDate, 
String finalOfBaseDate, String initialOfProcessTime, 
String finalOfProcessTime, String baseDate, String agentId, 
String accountId) throws Exception {
  // Each value follows its flag, so the array always holds 16 entries in flag/value pairs; the
  // receiving agent reads them as command-line style options.
  String[] args = { 
       "-j", jobname, "-i", initialOfBaseDate, "-f", finalOfBaseDate,            
       "-t", initialOfProcessTime, "-s", finalOfProcessTime, 
       "-b", baseDate, "-a", agentId, "-c", accountId
  };

  String result = "";

  AbstractBatchAgent bAgent = null;

  // Under the BW package the job runs in-process through the web console entry point; otherwise
  // the HTTP agent class is loaded by name at run time.
  if ( Common.isPackageBW() ) {
  	com.galtetia.agent.batch.BatchAgent webAgent = new com.galtetia.agent.batch.BatchAgent();
    result = webAgent.excuteWithWebConsole(args);
  } else {
    bAgent = (AbstractBatchAgent) ISMClassLoader.newInstance("com.galtetia.was.batch.HTTPBatchAgent");        
  
    int rc = bAgent.execute(args);
    // For example rc 0 gives "JOB RESULT[0]" plus a newline, followed by the agent's full message.
    result = "JOB RESULT[" + rc + "]\n";
    result += bAgent.getFullMessage();
  }
  
  return result;
}
}
