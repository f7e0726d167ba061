/*
 * Holds an application's id, name, port, user credentials and kind as a rule entity. The
 * constructor maps a one-letter kind code to a Constants value. It does not build the
 * kind-specific detail objects (database, file, web, online, JMS, EJB, SAP); each stays null until
 * its own setter is called, and nothing in this class checks that the one set matches the stored
 * kind.
 */
package com.galtetia.rule.entity;

import com.galtetia.rule.entity.application.DBApplication;
import com.galtetia.rule.entity.application.EJBApplication;
import com.galtetia.rule.entity.application.FileApplication;
import com.galtetia.rule.entity.application.JMSApplication;
import com.galtetia.rule.entity.application.OnlineApplication;
import com.galtetia.rule.entity.application.SAPApplication;
import com.galtetia.rule.entity.application.WebApplication;
import com.galtetia.rule.entity.constant.Constants;

/**
 * 어플리케이션 객체는 internal payload의 생성을 위한 응용 프로그램의 정보를 담고 있다.
 */
public class Application extends Rule
{
	private static final long serialVersionUID = 1L;
	private String id;
	private int port;
	private String appUserID;
	private String appUserPwd;
	private String name;
	/**
	 * Default used when appType is null; the constructor's final else also falls back to it for
	 * any unrecognised code.
	 */
	private int applicationType = Constants.ONLINE_APP;
	private DBApplication dApp;
	private FileApplication fApp;
	private WebApplication wApp;
	private OnlineApplication oApp;
	private JMSApplication jApp;
	private EJBApplication eApp;
	private SAPApplication sApp;
	

	/**
	 * Application 객체의 실질적인 값을 가진다. 
	 */
	public Application ( String id, String name, int port, String appUserID, String appUserPwd, String appType )
	{
		// A null id stays null; otherwise whitespace around it is trimmed.
		if ( id != null )
			this.id = id.trim();
		this.name = name;
		this.port = port;
		this.appUserID = appUserID;
		this.appUserPwd = appUserPwd;
		if ( appType != null )
		{
			// Matching is exact and case-sensitive: F file, D database, J JMS, E EJB, W web, P
			// SAP, X ETC_APP. So "f" or "FILE" ends up as ONLINE_APP.
			if ( appType.equals("F"))
				applicationType = Constants.FILE_APP;
			else if ( appType.equals("D"))
				applicationType = Constants.DB_APP;
			else if ( appType.equals("J"))
				applicationType = Constants.JMS_APP;
			else if ( appType.equals("E"))
				applicationType = Constants.EJB_APP;
			else if ( appType.equals("W"))
				applicationType = Constants.WEB_APP;
			else if ( appType.equals("P"))
				applicationType = Constants.SAP_APP;
			else if ( appType.equals("X"))
				applicationType = Constants.ETC_APP;
			else
				applicationType = Constants.ONLINE_APP;
		}
	}
	
	public String getId ( )
	{
		return id;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public String getAppUserID()
	{
		return appUserID;
	}
	
	public String getAppUserPwd()
	{
		return appUserPwd;
	}
	
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the Constants code chosen in the constructor, which is ONLINE_APP when no recognised
	 * letter was given.
	 */
	public int getApplicationType ( )
	{
		return applicationType;
	}

	public DBApplication getDBApplication ( )
	{
		return dApp;
	}
	
	public void setDBApplication ( DBApplication dApp )
	{
		this.dApp = dApp;
	}
			
	public FileApplication getFileApplication ( )
	{
		return fApp;
	}
	
	public void setFileApplication ( FileApplication fApp )
	{
		this.fApp = fApp;
	}
	
	public WebApplication getWebApplication ( )
	{
		return wApp;
	}
	
	public void setWebApplication ( WebApplication wApp )
	{
		this.wApp = wApp;
	}
	
	public OnlineApplication getOnlineApplication ( )
	{
		return oApp;
	}
	
	public void setOnlineApplication ( OnlineApplication oApp )
	{
		this.oApp = oApp;
	}
	
	public JMSApplication getJMSApplication ( )
	{
		return jApp;
	}
	
	public void setJMSApplication ( JMSApplication jApp )
	{
		this.jApp = jApp;
	}
	
	public EJBApplication getEJBApplication ( )
	{
		return eApp;
	}
	
	public void setEJBApplication ( EJBApplication eApp )
	{
		this.eApp = eApp;
	}

	public void setSAPApplication (SAPApplication sApp)
	{
		this.sApp = sApp;
	}
	
	public SAPApplication getSAPApplication ( )
	{
		return sApp;
	}
}
