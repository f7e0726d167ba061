/*
 * Builds localized error text for a numeric code: the template comes from the rule cache's message
 * set when one is loaded, otherwise from a resource bundle chosen by language. Positional %S slots
 * are then filled from parameters and named placeholders from a table. The static block picks the
 * bundle and the placeholder table once per class load. getInstance loads the rule-cache messages
 * into a static field that every getMessage call reads, so text comes only from the bundle until
 * getInstance succeeds, and again after refresh.
 */
package com.galtetia.common.exception;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

public class ErrorMessage
{
	/**
	 * Bundle chosen in the static block; read when cache.local is set and whenever the rule cache
	 * gives no message.
	 */
	static ResourceBundle rb; 

	

	/**
	 * Rows of {table key, placeholder token}; replaceWithTable swaps each token for the table
	 * value stored under its key.
	 */
	private static String[][] patterns;
	public static String TYPE_INF_ID   = "IntegrationServiceId";
	public static String TYPE_SYS_ID   = "AppSystemId";
	public static String TYPE_TGT_SYS_ID   = "TgtAppSystemId";
	public static String TYPE_SVT_ID   = "ServiceTempleteId";
	public static String TYPE_SVC_ID   = "ServiceId";
	public static String TYPE_CUR_TIME = "CurrentTime";
	public static String TYPE_PROJ_NAME = "ProjectName";
	public static String TYPE_TGT_SVR_NAME = "TgtSvrNm";
	public static String TYPE_TGT_SYS_NAME = "TgtAppSystemName";

	/**
	 * Message set from the rule cache; while it is null, only the bundle supplies text.
	 */
	private static ErrMessage errMessage = null;

	static {

		// Language is taken from the common.language property, then the JVM's user.language, then
		// English.
		String lang = Common.getProperty("common.language");;
		if (lang == null || lang.trim().length() <= 0)
		{
			lang = System.getProperty("user.language");
		}
		if (lang == null)
		{
			lang = Locale.ENGLISH.getLanguage();
		}
		Locale locale = null;
		if (lang.equalsIgnoreCase("ko"))
		{
			locale = Locale.KOREAN;
		}
		else if (lang.equalsIgnoreCase("en"))
		{
			locale = Locale.ENGLISH;
		}
		else
		{
			locale = new Locale(lang);
		}
		// Only ko maps to Locale.KOREAN and loads ErrorMessage_ko; any other language, en
		// included, loads the bundle named ErrorMessage_ plus the language text, e.g.
		// ErrorMessage_en.
		if (locale == Locale.KOREAN)
		{
			rb = ResourceBundle.getBundle(ErrorMessage_ko.class.getName(), locale);
		}
		else
		{
			String className = ErrorMessage.class.getName()+"_"+lang;
			rb = ResourceBundle.getBundle(className, locale);
		}

		// Nine rows pair a table key with its token; %N and %n are distinct because replaceAll is
		// case-sensitive.
		patterns = new String[9][];
		for (int i=0;i<patterns.length;i++)
		{
			patterns[i] = new String[2];
		}
		patterns[0][0] = TYPE_INF_ID;
		patterns[1][0] = TYPE_SYS_ID;
		patterns[2][0] = TYPE_SVT_ID;
		patterns[3][0] = TYPE_SVC_ID;
		patterns[4][0] = TYPE_CUR_TIME;
		patterns[5][0] = TYPE_PROJ_NAME;
		patterns[6][0] = TYPE_TGT_SYS_ID;
		patterns[7][0] = TYPE_TGT_SVR_NAME;
		patterns[8][0] = TYPE_TGT_SYS_NAME;
		patterns[0][1] = "%i";
		patterns[1][1] = "%a";
		patterns[2][1] = "%t";
		patterns[3][1] = "%v";
		patterns[4][1] = "%c";
		patterns[5][1] = "%p";
		patterns[6][1] = "%g";
		patterns[7][1] = "%N";
		patterns[8][1] = "%n";
	} 

	private RuleCacheManager _ruleManager = null;
	private static ErrorMessage _instance = null;

	private ErrorMessage(String repository) throws RuleInterfaceException
	{
		// Fetching the messages writes the static errMessage, so creating an instance changes the
		// text every later getMessage call returns.
		if(_ruleManager == null){
			_ruleManager = RuleCacheManager.getInstance(repository);
		}
		errMessage = _ruleManager.getErrorMessage();
	} // ErrorMessage.Constructor()

	/**
	 * Logs the table and parameters at verbose level, then picks the template and fills it in
	 * three passes: positional parameters, table placeholders, then removal of leftover %S.
	 */
	private static String getErrMsg(int ecode, java.util.Hashtable table, String[] param)
	{
		String r = null;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("getErrMsg : "+ecode);
		}
		if (table != null)
		{
			Enumeration names = table.keys();
			while (names.hasMoreElements())
			{
				String name = (String) names.nextElement();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				{
					DefaultLogger.logV("table : <" + name + "><" + (String) table.get(name) + ">");
				}
			}
		}
		else
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("table is null");
			}
		}
		if (param != null)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				for (int i = 0; i < param.length; i++)
				{
					DefaultLogger.logV("params[" + i + "] : <" + param[i] + ">");
				}
			}
		}
		else
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("params is null");
			}
		}

		// read from the local resource bundle when cache.local is set
		boolean iscache = Boolean.getBoolean("cache.local");
		// With the cache.local system property true the bundle is read first, but a loaded
		// rule-cache message set still replaces that text below.
		if(iscache)
		{
			r = rb.getString("" + ecode);
		}

		if (errMessage != null)
		{
			
			// Rule-cache text takes priority when loaded; a null result falls back to the bundle.
			r = errMessage.getMessage(ecode);
		}
		if (r == null)
		{

			r = rb.getString("" + ecode);
		}
		if (param != null)
		{
			for (int i = 0; i < param.length; i++)
			{
				String repstr = param[i];
				// Null entries become empty strings so that they still use up a %S slot.
				if (repstr == null)
				{
					repstr = "";
				}
				r = replace(r, repstr);
			}
		}
		String cr = replaceWithTable(r, table);
		return remove(cr);
	} 


	/**
	 * Strips each %S left once the parameters run out, e.g. "A %S B %S" with one parameter X
	 * becomes "A X B ".
	 */
	private static String remove(String input)
	{
		String r = input.replaceAll("%S", "");
		return (r);
	} // ErrorMessage.remove()

	/**
	 * Fills the first %S with the parameter, quoted so $ and backslash stay literal; when no %S
	 * appears after the first character, the parameter is appended instead, e.g. "Failed" with X
	 * gives "Failed - X".
	 */
	private static String replace(String input, String param)
	{
		String r;
		if (input.indexOf("%S") > 0)
		{
			r = input.replaceFirst("%S", Matcher.quoteReplacement(param));
		}
		else
		{
			r = input + " - " + param;
		}
		return (r);
	} // ErrorMessage.replace()

	private static String replaceWithTable(String input, java.util.Hashtable table)
	{
		String r = input;
		// With a null table nothing is replaced and tokens such as %i stay in the text; with any
		// table, each token whose key is missing becomes an empty string.
		for (int i = 0; table != null && i < patterns.length; i++)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("patterns[i][0]" + patterns[i][0]);
			}

			String repstr = (String) table.get(patterns[i][0]);
			if (repstr == null)
				repstr = "";

			// The tokens contain no regex metacharacters, so replaceAll matches them literally.
			r = r.replaceAll(patterns[i][1], Matcher.quoteReplacement(repstr));
		}
		return (r);
	} // ErrorMessage.replaceWithTable()

	/**
	 * Returns null, without storing anything, when the rule cache cannot be reached, so the next
	 * call tries again; once created, the instance is returned whatever repository is passed.
	 */
	public static ErrorMessage getInstance(String repository)
	{
		if (_instance == null)
		{
			try
			{
				_instance = new ErrorMessage(repository);
			}
			catch (RuleInterfaceException ex)
			{
				return null;
			}
		}
		return _instance;
	} // ErrorMessage.createInstance

	/**
	 * With both fields cleared, getMessage uses the bundle until getInstance is called again to
	 * reload.
	 */
	public static void refresh()
	{
		errMessage = null;
		_instance = null;
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("ErrorCodeMessage.Refresh");
		}
	} // ErrorMessage.Refresh()

	public static String getMessage(int ecode)
	{
		return (getMessage(ecode, (String[]) null));
	} // ErrorMessage.getMessage()

	/**
	 * Null parameters become empty strings here and in the other overloads, so the replace step
	 * always gets a string.
	 */
	public static String getMessage(int ecode, String param1)
	{
		String[] params = new String[1];
		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";
		return (getMessage(ecode, params));
	} // ErrorMessage.getMessage()

	
	public static String getMessage(int ecode, Hashtable table, String param1)
	{
		String[] params = new String[1];
		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";
		return (getMessage(ecode, table, params));
	} // ErrorMessage.getMessage()

	public static String getMessage(int ecode, String param1, String param2)
	{
		String[] params = new String[2];

		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";

		if (param2 != null)
			params[1] = param2;
		else
			params[1] = "";

		return (getMessage(ecode, params));
	} // ErrorMessage.getMessage()

	
	public static String getMessage(int ecode, Hashtable table, String param1, String param2)
	{
		String[] params = new String[2];

		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";

		if (param2 != null)
			params[1] = param2;
		else
			params[1] = "";

		return (getMessage(ecode, table, params));
	} // ErrorMessage.getMessage()

	public static String getMessage(int ecode, String param1, String param2, String param3)
	{
		String[] params = new String[3];

		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";

		if (param2 != null)
			params[1] = param2;
		else
			params[1] = "";

		if (param3 != null)
			params[2] = param3;
		else
			params[2] = "";

		return (getMessage(ecode, params));
	} // ErrorMessage.getMessage()

	public static String getMessage(int ecode, String param1, String param2, String param3, String param4)
	{
		String[] params = new String[4];

		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";

		if (param2 != null)
			params[1] = param2;
		else
			params[1] = "";

		if (param3 != null)
			params[2] = param3;
		else
			params[2] = "";

		if (param4 != null)
			params[3] = param4;
		else
			params[3] = "";

		return (getMessage(ecode, params));
	} // ErrorMessage.getMessage()

	/**
	 * Extra parameters follow the four fixed ones and fill %S slots five onward in order; a null
	 * array adds none.
	 */
	public static String getMessage(int ecode, String param1, String param2, String param3, String param4, String[] param5)
	{
		String[] params;
		if (param5 != null)
		{
			params = new String[4 + param5.length];
		}
		else
		{
			params = new String[4];
		}
		if (param1 != null)
			params[0] = param1;
		else
			params[0] = "";

		if (param2 != null)
			params[1] = param2;
		else
			params[1] = "";

		if (param3 != null)
			params[2] = param3;
		else
			params[2] = "";

		if (param4 != null)
			params[3] = param4;
		else
			params[3] = "";

		for (int i = 0; param5 != null && i < param5.length; i++)
		{
			if (param5[i] != null)
			{
				params[4 + i] = param5[i];
			}
			else
			{
				params[4 + i] = "";
			}
		}
		return (getMessage(ecode, params));
	} // ErrorMessage.getMessage()

	public static String getMessage(int ecode, String[] param)
	{
		return getMessage(ecode, (Hashtable) null, param);
	} // ErrorMessage.getMessage()
	
	/**
	 * Table only: no positional parameters are given, so any %S in the template is removed.
	 */
	public static String getMessage(int ecode, Hashtable table) {
		return getMessage(ecode, table, (String[]) null);
	}
	
	public static String getMessage(int ecode, Hashtable table, String[] param)
	{
		return getErrMsg(ecode, table, param);
	} // ErrorMessage.getMessage()
}
