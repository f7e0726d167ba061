/*
 * Turns a numeric code into an error code string for a given system code, using per-system
 * ErrorCodeMap objects fetched from the rule cache manager and kept in a table until refresh.
 * getInstance creates one shared mapper lazily; the repository passed on that first call is the
 * one used afterwards, and later arguments are ignored. getErrorCode fills the table on a miss and
 * then asks the map for the code.
 */
package com.galtetia.common.exception;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.ErrorCodeMap;
import com.galtetia.rule.exception.RuleInterfaceException;

import java.util.Hashtable;

/**
 *  class responsible for retrieving error codes
 */
public class ErrorCodeMapper
{
	private  static ErrorCodeMapper mapper;

	/**
	 * Cache of ErrorCodeMap per system code; refresh swaps in an empty table so each system is
	 * fetched again on its next request.
	 */
	private  Hashtable table;

	private RuleCacheManager _ruleManager;

	private String _repository;

	public static ErrorCodeMapper getInstance(String repository)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("ErrorCodeMapper.getInstance()");
		}
		if (mapper == null)
			mapper = new ErrorCodeMapper(repository);
		return mapper;
	} // ErrorCodeMapper.getInstance()

	private ErrorCodeMapper(String repository)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("ErrorCodeMapper.Constructor");
		}
		try
		{
			table = new Hashtable();
			_repository = repository;
			// If the rule cache manager cannot be created here, the error is only logged;
			// _ruleManager stays null and getErrorCode tries again with the saved repository.
			if(_ruleManager == null){
				_ruleManager = RuleCacheManager.getInstance(repository);
			}
		}
		catch (RuleInterfaceException e)
		{
			DefaultLogger.logE(e, "RuleCacheManager create failed.");
		}
	}

	/**
	 * Refreshes the cache.  All the cached items are removed.  The next time the error code
	 * is requested, it is retrieved from the rule cache manager.
	 */
	public void refresh()
	{
		table = new Hashtable();
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("ErrorCodeMapper.Refresh");
		}
	}

	public String getErrorCode(String systemCode, int code) throws ISMException 
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("getErrorCode : "+systemCode+" : "+code);
		}
		// A null, empty or all-blank system code uses the EAI map, so "" and "  " both look up
		// EAI.
		if (systemCode == null || systemCode.trim().length() == 0)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("system code is null. use default system code = EAI");
			}
			systemCode = "EAI";
		}
		ErrorCodeMap codeMap = (ErrorCodeMap)table.get(systemCode);
		if (codeMap == null)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("codeMap is null");
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV("getErrorCode : "+systemCode+" : "+code+" NULL ");
			}
			try
			{
				// Lookup errors become ISMException 112; a null map returned here is reported
				// the same way and is not cached.
				if (_ruleManager == null)
				{
					_ruleManager = RuleCacheManager.getInstance(_repository);
				}
				codeMap = _ruleManager.getErrorCodeMap(systemCode);
			}
			catch (RuleInterfaceException ex)
			{
				throw new ISMException(ErrorCode.RULE_ERRCODE_INIT_FAIL, ex);
			}
			if (codeMap == null)
			{
				throw new ISMException(ErrorCode.RULE_ERRCODE_INIT_FAIL, new Exception("No error code map for system code " + systemCode));
			}
			table.put(systemCode, codeMap);
		}
		else
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("codeMap is not null");
			}
		}
		// The numeric code is resolved by the map of this system code, whether it came from the
		// cache or was just fetched.
		String errorCode = codeMap.getErrorCode(code);
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
		{
			DefaultLogger.logV("getErrorCode : code : [" + code + ":" + errorCode + "]");
		}
		return errorCode;
	} // ErrorCodeMapper.getErrorCode()
}
