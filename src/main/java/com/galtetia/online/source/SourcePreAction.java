package com.galtetia.online.source;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.message.parser.exception.InputParseException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceTemplete;

/**
 * class for pre action. check the form of recv message is sync or async
 *
 */
public class SourcePreAction
{
	
	private static RuleCacheManager _rMgr = null;

	
	/** common parser class */
	private static final String GLOBAL_PARSER = Common.getProperty("online.parser.class");
	
	
	/**
	 * Constructor
	 */
	public SourcePreAction()
	{
	}
	
	
	
	
	/**
	 * checks the form of recv message is sync or async
	 * @param bMsg message
	 * @param parser parser
	 * @param local sync check for local parser
	 * @param charset charset
	 * @return sync
	 * @exception InputParseException
	 */
	public boolean isSync(byte[] bMsg, IParser parser, boolean local, String charset)
		throws InputParseException
		{
		Message msg = new Message(bMsg, charset);
		
		/* check return */
		if (parser.isReturn(msg))
		{
			parser.getNodeIndex(msg);
			
			return false;
		}
		
		/* sync check */
		boolean isBSync = parser.isSync(bMsg);
		
		/* sync */
		if (local)
			return isBSync;
		
		
		/* check sync type of rule */
		String ruleId = "";
		
		try
		{
			ruleId = parser.getRuleID(msg);
			
			if (_rMgr == null)
				_rMgr = RuleCacheManager.getInstance(charset);
			
			IntegrationService iSrv = null;
			
			iSrv = _rMgr.getIntegrationService(ruleId);
			
			ServiceTemplete st = null;
			
			// Any failure here (unknown rule, null service or template, empty service list) is
			// logged and falls back to the parser's verdict.
			st = _rMgr.getServiceTemplete(iSrv.getServiceTempleteId());
			
			/* sync */
			if (st.getServices()[0].getSyncType() == 0)
			{
				return true;
			}
			
			/* async */
			return false;
		}
		catch (Exception e)
		{
			DefaultLogger.logE(e, e.getMessage());
		}
		
		return isBSync;
	}
	
	
	
	
	/**
	 * get parser
	 * @return IParser parser
	 */
	public IParser loadParser()
		throws ISMException
	{
		IParser parser = null;
		
		String process = null;
		
		// A process-specific parser is tried first when the "ism.process" system property is set
		// and not blank.
		if ((process = System.getProperty("ism.process")) != null && process.trim().length() != 0)
		{
			String param = Common.getLocalParser(process);
			param = Common.getProperty(param);
			
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("load process parser :" + param);
			
			/* parser specification by process */
			if (param != null)
			{
				try
				{
					parser = (IParser) ISMClassLoader.newInstance(param);
				}
				catch (ISMException e)
				{
					DefaultLogger.logE(e, "fail to load parser :" + param);
				}
			}
		}
		
		// The common parser is the fallback; a failure to load it is thrown to the caller.
		if (parser == null)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("load common parser : " + GLOBAL_PARSER);
			
			parser = (IParser) ISMClassLoader.newInstance(GLOBAL_PARSER);
		}
		
		return parser;
	}
}
