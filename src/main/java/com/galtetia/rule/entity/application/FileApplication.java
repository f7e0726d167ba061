/*
 * Carries a file-transfer application's settings as a Rule, set once by the constructor and read
 * through getters; blank strings become null, and two boolean flags are derived from string
 * inputs.
 */
package com.galtetia.rule.entity.application;

import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;

public class FileApplication extends Rule
{
	private static final long serialVersionUID = 1L;
	private String filenameEncoding;
	private String dateFormat;
	private String ftpMode;
	private boolean isActive = false;
	private int protocol;
	private String passPhrase;
	private String privateKey;
	private boolean ignoreCheckSize;
	private int ftpRetryCount;
	
	public FileApplication(String fileEncoding, String dateFormat, String ftpMode, int protocol, String passPhrase, String privateKey,String ignoreCheckSize,int ftpRetryCount)
	{
		if(fileEncoding!=null && fileEncoding.trim().length()>0)this.filenameEncoding = fileEncoding;
		if(dateFormat!=null && dateFormat.trim().length()>0)this.dateFormat = dateFormat;
		this.ftpMode = ftpMode;
		// ftpMode is kept as given and is also passed to Utility.getBooleanValue for the active
		// flag, so both getters reflect the same input.
		this.isActive = Utility.getBooleanValue(ftpMode);
		this.protocol = protocol;
		// passPhrase and privateKey, like the encoding and date format above, stay null when given
		// null or only whitespace.
		if(passPhrase !=null && passPhrase.trim().length()>0) this.passPhrase = passPhrase;
		if(privateKey !=null && privateKey.trim().length()>0) this.privateKey = privateKey;
		
		// Only an exact upper-case "Y" sets the flag; "y", "N" or null leave the default of false.
		if(ignoreCheckSize !=null && ignoreCheckSize.equals("Y")) this.ignoreCheckSize = true;
		
		this.ftpRetryCount=ftpRetryCount;
		
	}
	
	public String getFilenameEncoding() {
		return filenameEncoding;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public String getFtpMode() {
		return ftpMode;
	}

	public boolean isActive() {
		return isActive;
	}

	public int getProtocol() {
		return protocol;
	}

	public String getPassPhrase() {
		return passPhrase;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public boolean isIgnoreCheckSize() {
		return ignoreCheckSize;
	}

	public int getFtpRetryCount() {
		return ftpRetryCount;
	}

}
