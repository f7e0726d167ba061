/*
 * Notifier that turns ERROR-severity events into an SMS by running an external shell script;
 * events of any other severity are dropped. notify reads component, error component name and
 * message from the transport object, and makeMessage joins the component's first character, the
 * last path segment of the component name and the message with spaces. The script runs as a
 * separate process handed to a ProcessRunner on a new thread, so notify returns without waiting
 * for it.
 */
package com.galtetia.util.monitor.notify;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.ProcessRunner;

public class CustomSMSNotifier implements Notifier
{
    public void finallize()
    {
        DefaultLogger.logN("CustomSMSNotifier.finallize.");
    }
    
    public void initialize(Object[] notifierConf)
    {
    }
    
    public void notify(TransportObject notiData)
    {
        String severity = (String)notiData.getValue("severity");
        
        // The constant is compared first, so a null severity is also dropped here.
        if(!"ERROR".equals(severity))
            return;
        
        String componentName = (String)notiData.getValue("error component name");
        String component = (String)notiData.getValue("component");
        
        String message = (String)notiData.getValue("message");
        
        message = makeMessage(component, componentName, message);
        
        // Passing an argument array keeps the whole message as one argument to the script even
        // when it contains spaces.
        String[] cmd = {"/bin/sh", "/nbsrun/eim/shl/sms_send.sh", "-g", "EAI담당자", "-t", message};

        
        try
        {
            Process proc = Runtime.getRuntime().exec(cmd);
            ProcessRunner runner = new ProcessRunner(proc);
            Thread t = new Thread(runner);
            t.start();
        }
        catch(Exception e)
        {
            // Only a failure to start the process is caught here; the script's own result is not
            // checked.
            DefaultLogger.logE(e, "failed to execute external shell");
        }
    }

    private char getShortName(String path)
    {
        // A null component yields a space, so the message then begins with two spaces.
        if(path == null) return ' ';
        
        return path.charAt(0);
    }

    private String makeMessage(String component, String componentName, String moreMessage)
    {
        if(moreMessage == null)
            moreMessage = "";
        
        String shortName = "" + getShortName(component);
        String errorApp =  trimPath(componentName);
        
        // Example: component "Engine", component name "/app/bin/run.sh" and message "disk full"
        // give "E run.sh disk full".
        String message = shortName + " " + errorApp + " " + moreMessage;
        
        return message;
    }

    private String trimPath(String filePath)
    {
        // Examples: "a/b/job.xml" gives "job.xml", "job.xml" has no slash and comes back
        // unchanged, and any path starting with "/Projects" gives an empty string.
        if(filePath == null) return "";
        
        if(filePath.indexOf('/') == -1) return filePath;

        if(filePath.startsWith("/Projects")) return "";
        
        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }
}
