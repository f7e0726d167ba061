/*
 * Synchronous file target: saves the request message to a local file named after the gid, puts it
 * to the target system through a pooled FileHandler, and returns the request Message itself. When
 * the service's output data structure has a field named FILE_NAME, the message body is replaced
 * with the final remote path, formatted to that field's length, alignment and fill. process and
 * processHealth are the entry points; they pass the stored platform info to the inherited action
 * and healthAction.
 */
package com.galtetia.online.target.pattern;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.file.FTPException;
import com.galtetia.common.file.FileHandler;
import com.galtetia.common.file.FileHandlerManager;
import com.galtetia.common.file.FileInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.util.Utility;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileSync
    extends Sync
	implements ITargetStarter
{
	Object _parent;
	Object _platformInfo;

    public FileSync(Object parent, String projectName)
        throws RuleInterfaceException
    {
        super(projectName);
        
        // The parent object becomes the platform info given to action and healthAction.
        _platformInfo = parent;
    }
    
	protected Message sendToConnector(Message         parms, 
									  ApplicationInfo appInfo, 
									  Object platformInfo) throws  TargetException
	{
		FileOutputStream fos = null;
		Data[] dat           = null;
		FieldGroup group     = null;
		FieldGroupMap[] gmap = null;
		String    systemId = parms.getTgtSysId();
		FileHandler fh = null;
		try {	
			String svcId = parms.getTgtSvcId();
			Service svc = _rMgr.getService(svcId);
			FileService fileSvc = svc.getFileService();
			
			// get Output datastructure
			String dataId = svc.getOutputDataStructureID();
			DataStructure data = _rMgr.getDataStructure(dataId);
			dat                                  = data.getData();
			
			
			// Each pass overwrites group and gmap, so only the last data entry's master field
			// group is used for the FILE_NAME lookup below.
			for (int i = 0; i < dat.length; i++){
				String fieldgroupid = dat[i].getMasterFieldGroupId();
				group               = _rMgr.getFieldGroup(fieldgroupid);
				gmap                = group.getFields();	
			}			
			
			
			// The handler is borrowed with mode 1 and the request's own timeout, and the finally
			// block returns it to the pool.
			fh = FileHandlerManager.getInstance().getFileHandler(systemId, 1, parms.getTimeout(), parms.getTimeout());
			
			fh.setProperty("rule.id", parms.getIntegrationServiceId());
			fh.setProperty("file.mode", new Boolean(false));
			fh.loadConverter(fileSvc.getFileNameManagerClass());
			
			// 1. save local temp file
			fos = null;
			
			// This pattern has no source file name to pass on, so a service set to use the
			// sender's file name fails before anything is written.
			if(fileSvc.isUseSendFileName())
				throw new TargetException(ErrorCode.FTP_PUT_ERROR, new String[] {"Source does not have file name."});
												
			String separator = System.getProperty("java.io.tmpdir");
	        // The local file lives in the JVM temp directory and is named by the gid, so two
	        // requests with the same gid would write the same file.
	        File file = new File(separator + "/" + parms.getGid());
	        
	        try
	        {
	        	fos = new FileOutputStream(file);
	        	fos.write(parms.getMessage());
	        	DefaultLogger.logN("Message is saved into " + file.getPath());
	        }
	        finally
	        {	
	        	// The stream is closed before the upload starts, so the handler reads a complete
	        	// file.
	        	if(fos != null)
	        		fos.close();
	        }
	        
	        // 2. Remote Filename makes 
			FileInfo tempFile = fh.createRemoteFilename(fileSvc.isUseSendFileName(), file.getPath(), fileSvc.getFilePath(), fileSvc.getFileName());
			
			// 3. save remote
			FileInfo finalFile = fh.put(file.getPath(), tempFile, fileSvc.getFilePermission(), fileSvc.isOverwrite(), fileSvc.isUseTempFileName());
			file.delete();
			DefaultLogger.logN("Remote file is saved as " + finalFile._path + "/" + finalFile._name);
			
			
			// The message body becomes the remote path, fitted by Utility.formatBytes to the
			// field's length, alignment and fill char. Example: a 20-byte field gets the path
			// "/out/a.txt" filled out to 20 bytes.
			for (int i = 0; i < gmap.length; i++){
				Field  field         = _rMgr.getField(gmap[i].getFieldId());
				
				if ( "FILE_NAME".equalsIgnoreCase(field.getName()) == true){
					String result = finalFile._path + "/" + finalFile._name;
					parms.setMessage(Utility.formatBytes(result.getBytes(), field.getLength(), (short) field.getAlignType(), (char) field.getFillChar() ));
				}
			}
		
			// Returns the same request object, now changed in place, rather than a new Message.
			return parms;
		} 
		catch (FTPException e){
			// FTP and I/O failures both map to FTP_PUT_ERROR; rule lookup failures are wrapped as
			// they are.
			throw new TargetException(ErrorCode.FTP_PUT_ERROR, e);
		}
		catch (IOException e){
			throw new TargetException(ErrorCode.FTP_PUT_ERROR, e);
		}
		catch(RuleInterfaceException e)
		{
            throw new TargetException(e);
		}
		finally
		{
			// Runs on every exit path, so the borrowed handler always goes back to the pool.
			if (fh != null)
				FileHandlerManager.getInstance().freeFileHandler(fh);
		}
	}

	public Object makePlatformInfo() 
	{
		return _platformInfo;
	}
	
	public byte[] process(byte[] msg, boolean gather, String gid)
	{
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
