/*
 * Data generator that writes the generated bytes to a file. An explicitly set file_name is used
 * first, then the name from the file service found by getDataStructure. With neither, the bytes
 * are only logged.
 */
package com.galtetia.util.data;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.io.File;
import java.io.FileOutputStream;

public class FileDataGenerator extends AbstractDataGenerator
{
		
	/**
	 * Set only by getDataStructure, so execute can fall back to it only after that method has run.
	 */
	private FileService fsvc = null;
	public FileDataGenerator()
	{
	}
	
	@Override
	public void execute()
	{
		try{
			FileOutputStream fos = null;
			init();
			byte[] data = generate();
			if(file_name == null && fsvc != null)
				file_name = fsvc.getFileName();
			
			if(file_name == null){
				// The bytes become text through the platform default charset.
				DefaultLogger.logE("no file specified... just display result ");
				DefaultLogger.logE(new String(data));
				return;
			}
				
			File out_file = new File(file_name);
			fos = new FileOutputStream(out_file);
			fos.write(data);
			fos.flush();
			fos.close();
		}catch(Exception e){
			DefaultLogger.logE(e, "failed to generate file data.");
		}
	}


	@Override
	public String getDataStructure() throws RuleInterfaceException {
		// The lookup goes from integration service to its template, then to the first service
		// entity only, then to that service.
		IntegrationService svc = mgr.getIntegrationService(service_id);
		ServiceTemplete st = mgr.getServiceTemplete(svc.getServiceTempleteId());
		ServiceEntity[] sentities = st.getServices();
		String fsvc_id = sentities[0].getServiceId();
		Service s = mgr.getService(fsvc_id);
		fsvc = s.getFileService();
		return s.getOutputDataStructureID();	
	}
	
}
