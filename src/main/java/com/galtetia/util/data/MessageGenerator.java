/*
 * Generator that writes the generated bytes to file_name, or prints them as text to standard
 * output when no name is set. Any failure is logged, not thrown.
 */
package com.galtetia.util.data;

import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileOutputStream;

public class MessageGenerator extends AbstractDataGenerator
{
	public MessageGenerator()
	{
	}
	
	@Override
	public void execute()
	{
		try{
			FileOutputStream fos = null;
			init();
			byte[] data = generate();
			if(file_name == null){
				DefaultLogger.logE("no file name specified... just display result ");
				System.out.println(new String(data));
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
}
