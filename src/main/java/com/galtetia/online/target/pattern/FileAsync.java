/*
 * Asynchronous file target: writes the request message to a local temp file and puts it to the
 * target system's file path through a pooled FileHandler, returning an empty message as the reply.
 * The constructor stores the object passed as parent as the platform info and loads the rule cache
 * manager. process and processHealth are the entry points; they pass that platform info to the
 * inherited action and healthAction. getProtocol reads the protocol of the application's file
 * settings.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.application.FileApplication;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.File;
import java.io.FileOutputStream;

public class FileAsync
    extends ASync
	implements ITargetStarter
{
	Object _parent;
	Object _platformInfo;

    public FileAsync(Object parent, String projectName)
        throws RuleInterfaceException
    {
        super(projectName);
        
        // The parent object is kept as the platform info that process and processHealth pass on.
        _platformInfo = parent;
        
        // Must run in the constructor so that _rMgr is ready before any send.
        initModel();
    }
    
	/**
	 * Fire-and-forget: the message is staged in a temp file and put to the target path. An empty
	 * message is returned once the put is done; a failure is thrown as an FTP put error.
	 */
	protected Message sendToConnector(Message         parms, 
									  ApplicationInfo appInfo, 
									  Object platformInfo) throws TargetException
	{
		DefaultLogger.logN("FileAsync call.");
		String    systemId = parms.getTgtSysId();
		FileOutputStream fos = null;
		FileHandler fh = null;
		try {	
			Service svc            = _rMgr.getService(parms.getTgtSvcId());
			FileService fileSvc    = svc.getFileService();
			byte[]      message    = parms.getMessage();
			
			// The staging file gets a unique name in the JVM's default temp directory.
			File tempFile = File.createTempFile("REALTIME",".tmp");
			fos = new FileOutputStream(tempFile);
			fos.write(message);
			fos.flush();
			
			String fileName  = fileSvc.getFilePath() + "/" + fileSvc.getFileName();
             
			DefaultLogger.logN("target file : " + fileName);
			
			// The handler is borrowed from a shared pool with _targetTimeOut for both timeouts and
			// must be returned, which the finally block does.
			fh = FileHandlerManager.getInstance().getFileHandler(systemId, 0, _targetTimeOut, _targetTimeOut);
            fh.setProperty("file.namehandler", fileSvc.getFileNameManagerClass());
            
            
            // The remote name is the service's file path and file name joined with a slash.
            fh.directPut(tempFile.getAbsolutePath(), fileName, fileSvc.getFilePermission());			
			tempFile.delete();
			
		} catch (Exception e) {
			DefaultLogger.logE(e,e.getMessage());
			throw new TargetException(ErrorCode.FTP_PUT_ERROR, e);
		}finally{
		    // Runs on success and failure alike, so the stream is closed and the handler returned
		    // to the pool in both cases.
		    Utility.close(fos);
		    if (fh != null) {
		        FileHandlerManager.getInstance().freeFileHandler(fh);
		    }
		}
		return new Message(new byte[0], parms.getProcName());
	}
	
    protected void initModel() throws RuleInterfaceException
    {
        // Only fills _rMgr if it is still unset, so calling this again keeps the same manager.
        if(_rMgr == null)
            _rMgr = RuleCacheManager.getInstance(_projectName);

    }
	
    /**
     * application의 protocol을 가져온다.
     * @param appinfo application 정보
     * @return protocol
     * @throws ISMException
     */
    protected int getProtocol(ApplicationInfo appinfo) 
    	throws ISMException
    {
    	String appid = appinfo.getAppId();
    	
    	Application app          = _rMgr.getApplicatgion(appid);
		FileApplication fileApp  = app.getFileApplication();
		
		// Returns the protocol from the application's file settings; the application id comes from
		// appinfo.
		int proto = fileApp.getProtocol();
    	
    	return proto;
    }

    
	public Object makePlatformInfo() 
	{
		return _platformInfo;
	}
	
	public byte[] process(byte[] msg, boolean gather, String gid) 
	    throws Exception
	{
	    // The gather flag is not used; the message is handed to action with the stored platform
	    // info and the gid.
	    return this.action(makePlatformInfo(), msg, gid);  
	}
	
	public byte[] processHealth(HealthCheckRequest hchk)
	{
	    Message msgHealth = healthAction(_platformInfo, hchk);
	                
        // A null health result becomes an empty byte array rather than null.
        if(msgHealth == null)
        	return "".getBytes();
        else
        	return msgHealth.getMessage();
	}	
}
