/*
 * Base class for online business services. init takes a Service, caches its business parameters by
 * name, notes whether any of them read fields from the request, and sets up a rule cache manager
 * for the service. action parses the request into the shared input field only when such a field
 * parameter exists, then passes the raw bytes to the subclass's execute. Inside execute,
 * subclasses call getParameter, which returns a constant, field values read from the parsed input,
 * or a rule entity or one of its attributes. init must run before action and getParameter, and
 * each action call replaces the input left by the one before.
 */
package com.galtetia.bizservice.online;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.target.exception.TargetException;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.service.BizParam;
import com.galtetia.rule.entity.service.BizService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.parser.Parser;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 *  Business Service Handler for logging
 */
public abstract class BizServiceHandler
{
	public static final int SYSTEM = 0;
	public static final int SERVER = 1;
	public static final int APPLICATION = 2;
	
	/**
	 * Parsed form of the latest request. It stays null when no field parameter exists or when
	 * parsing failed with error 334.
	 */
	private ArrayInput input = null;

	/**
	 * Step counter that beginLog resets and processLog advances.
	 */
	private int logStep = 0;

	/**
	 * Parameter name to BizParam; when two parameters share a name, the later one wins.
	 */
	private Hashtable params = new Hashtable();

	/**
	 * Created on first need under the name "BizService_" plus the service id, and kept for the
	 * life of the handler.
	 */
	private RuleCacheManager rMgr = null;

	/**
	 * Never assigned in this class, so Parser always receives the empty string.
	 */
	private String serviceName = "";

	private Service svc = null;

	/**
	 * Once set to true by init, nothing in this class sets it back to false.
	 */
	private boolean hasFieldParam = false;

	public BizServiceHandler()
	{
		
	}
	
	/**
	 * 
	 * @param request
	 * @return
	 * @throws TargetException
	 */
	public byte[] action(byte[] request) throws TargetException
	{
		try
		{
			// Without field parameters the request is not parsed at all, and input keeps its
			// previous value.
			if (hasFieldParam)
			{
				// A failed data structure lookup is rethrown as TargetException with the same
				// error code.
				input = msgParse(request, rMgr.getDataStructure(svc.getInputDataStructureID()));
			}
		} catch (RuleInterfaceException e)
		{
			throw new TargetException(e.getErrorCode(), e);
		}

		return execute(request);
	}

	/**
	 * Business Service Execute
	 * 
	 * @param request
	 * @return
	 */
	public abstract byte[] execute(byte[] request);

	/**
	 * Business Service initialize
	 * 
	 * @param s
	 * @throws RuleInterfaceException
	 */
	public void init(Service s) throws RuleInterfaceException
	{
		svc = s;

		// Only the first init creates the manager, so a later init for another service keeps the
		// first manager.
		if (rMgr == null)
			rMgr = RuleCacheManager.getInstance( "BizService_" + svc.getId());
		
		BizService bizService = null;
		BizParam[] bizParams = null;

		bizService = svc.getBizService();
		bizParams = bizService.getBizParams();
		
		// A service with no business parameters leaves params empty and hasFieldParam false.
		if (bizParams != null) {
		
			for (int i = 0; i < bizParams.length; i++)
			{
				if (!hasFieldParam && bizParams[i].getType() == Constants.PARAMTYPE_FIELD)
					hasFieldParam = true;
				params.put(bizParams[i].getName(), bizParams[i]);
			}
		}
	}

	/**
	 * get field value
	 * 
	 * @param value_
	 * @return
	 * @throws TargetException
	 */
	private String[] getField(String value_) throws TargetException
	{
		// value_ holds a prefix and a locator joined by "#++#"; only the locator, values[1], is
		// used here.
		String result[] = null;
		ArrayList tmp = new ArrayList();
		// separator is the literal text "#++#"
		String[] values = value_.split("#\\+\\+#");

		// a request treated as no input (length mismatch) has no field values
		if (input == null)
			return new String[] {};

		DataStructure ds = null;

		String dataStructureID = svc.getInputDataStructureID();
		try
		{
			ds = rMgr.getDataStructure(dataStructureID);
		} catch (RuleInterfaceException e)
		{
			throw new TargetException(ErrorCode.NOTDEFINED, e);
		}

		// message type 2 is XML
		if (ds.getMessageType() == 2)
		{
			// For XML input the locator is an XML path. Each repetition adds one entry, and a
			// missing value becomes "".
			int repeat = input.getXmlRepeatCount(values[1]);
			for (int r = 0; r < repeat; r++)
			{
				byte[] b = input.getXmlValue(values[1], r);
				if (b == null)
				{
					tmp.add("");
				}
				else
				{
					tmp.add(new String(b));
				}
			}

		} else
		{
			// position:detail:column
			int position = Integer
					.parseInt(values[1].split(":")[0]);
			// Non-numeric locator parts throw NumberFormatException, which is not wrapped in
			// TargetException.
			int detail = Integer
					.parseInt(values[1].split(":")[1]);
			int column = Integer
					.parseInt(values[1].split(":")[2]);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("routing input field position data - " + position + " detail - " + detail
						+ " column - " + column);

			// Example: locator "0:-1:3" returns column 3 of data row 0 as a single value. Locator
			// "1:0:2" returns column 2 of every row in detail group 0 under position 1.
			if (position >= input.getData().length)
			{
				throw new TargetException(ErrorCode.NOTDEFINED, ExUtil.params(input.getData().length, position));
			} else
			{
				if (detail < 0)
				{
					// A negative column, or a row too short for the column, fails with the column
					// number as the error parameter.
					if (column >= 0 && input.getData()[position].length > column)
					{
						tmp.add(new String(input.getData()[position][column]));
					}
					else
					{
						throw new TargetException(ErrorCode.NOTDEFINED, ExUtil.params(column));
					}
				} else
				{
					// Detail positions are checked against the detail array separately, since it
					// can be shorter than the data array.
					if(position >= input.getDetail().length)
					{
						throw new TargetException(ErrorCode.NOTDEFINED, ExUtil.params(input.getDetail().length, position));
					}
					if(detail >= input.getDetail()[position].length)
					{
						throw new TargetException(ErrorCode.NOTDEFINED, ExUtil.params(input.getDetail()[position].length, detail));
					}
					int len = input.getDetail()[position][detail].length;
					for (int i = 0; i < len; i++)
					{
						// A single row too short for the column fails the whole lookup; no partial
						// result is returned.
						if (column >= 0 && input.getDetail()[position][detail][i].length > column)
						{
							tmp.add(new String(input.getDetail()[position][detail][i][column]));
						}
						else
						{
							throw new TargetException(ErrorCode.NOTDEFINED, ExUtil.params(column));
						}
					}
				}
			}
		}

		result = (String[]) tmp.toArray(new String[] {});

		return result;
	}

	/**
	 * get rule value
	 * 
	 * @param value_
	 * @return
	 * @throws TargetException
	 */
	private Object getRuleValue(String value_) throws TargetException
	{
		try
		{
			// value_ has the form kind#++#id#++#attribute. kind and attribute are matched ignoring
			// case, and an attribute that is not recognised returns the whole entity.
			String result = null;
			// separator is the literal text "#++#"
			String[] values = value_.split("#\\+\\+#");

			if (rMgr == null)
				rMgr = RuleCacheManager.getInstance( "BizService_" + svc.getId());

			if (values[0].equalsIgnoreCase("SYSTEM"))
			{
				AppSystem system = null;

				system = rMgr.getAppSystem(values[1]);
				if (values[2].equalsIgnoreCase("OBJECT"))
				{
					return system;
				} else if (values[2].equalsIgnoreCase("ID"))
				{
					result = system.getId();
					return result;
				} else
				{
					return system;
				}
			} else if (values[0].equalsIgnoreCase("APPLICATION"))
			{
				Application application = null;

				// Application attributes must match the literal texts below, including the
				// spelling "Extra infomation".
				application = rMgr.getApplicatgion(values[1]);
				if (values[2].equalsIgnoreCase("OBJECT"))
				{
					return application;
				} else if (values[2].equalsIgnoreCase("ID"))
				{
					result = application.getId();
					return result;
				} else if (values[2].equalsIgnoreCase("User id"))
				{
					result = application.getAppUserID();
					return result;
				} else if (values[2].equalsIgnoreCase("Password"))
				{
					result = application.getAppUserPwd();
					return result;
				} else if (values[2].equalsIgnoreCase("Port number"))
				{
					return application.getPort();
				} else if (values[2].equalsIgnoreCase("Extra infomation"))
				{
					Object object;
					// Types 1, 2, 3, 4 and 6 return the DB, file, JMS, EJB and SAP details; type 5
					// and any other value give null.
					switch (application.getApplicationType())
					{
					case 1:
						object = application.getDBApplication();
						break;
					case 2:
						object = application.getFileApplication();
						break;
					case 3:
						object = application.getJMSApplication();
						break;
					case 4:
						object = application.getEJBApplication();
						break;
					case 5:
						object = null;
						break;
					case 6:
						object = application.getSAPApplication();
						break;
					default:
						object = null;
						break;
					}
					return object;
				} else
				{
					return application;
				}
			} else if (values[0].equalsIgnoreCase("SERVER"))
			{
				Server server = null;

				server = rMgr.getServer(values[1]);
				if (values[2].equalsIgnoreCase("OBJECT"))
				{
					return server;
				} else if (values[2].equalsIgnoreCase("ID"))
				{
					result = server.getId();
					return result;
				} else if (values[2].equalsIgnoreCase("Ip address"))
				{
					result = server.getIpAddress();
					return result;
				} else if (values[2].equalsIgnoreCase("NAME"))
				{
					result = server.getName();
					return result;
				} else
				{
					return server;
				}
			} else
			{
				// An unrecognised kind returns null instead of throwing.
				return null;
			}
		} catch (RuleInterfaceException e)
		{
			// Only rule lookup failures are converted; they all get the NOTDEFINED code.
			throw new TargetException(ErrorCode.NOTDEFINED, e);
		}
	}

	/**
	 * parse message
	 * 
	 * @param src
	 * @param ds
	 * @return
	 * @throws TargetException
	 */
	private ArrayInput msgParse(byte[] src, DataStructure ds) throws TargetException
	{
		ArrayInput result = null;

		Parser parser;
		try
		{
			// A new Parser is built on every call, sharing the handler's rule cache manager.
			parser = new Parser(serviceName, rMgr);
		} catch (TransformerException e1)
		{
			throw new TargetException(ErrorCode.DDR_PARSER_INIT_FAIL, e1);
		}
		try
		{
			// message type 3 is SAP
			if(ds.getMessageType() == 3)
			{
				// This TargetException is not a TransformerException, so the catch below does not
				// handle it and it reaches the caller.
				throw new TargetException(ErrorCode.NOTDEFINED, "SAP Message is not supported in business service." , null);
			}
			
			// message type 2 is XML
			if (ds.getMessageType() == 2)
			{
				result = new ArrayInput(src);
			} else
			{
				result = parser.parse(src, ds);
			}
		} catch (TransformerException e)
		{
			// Every other transformer error keeps its own code when rethrown.
			int errorCode = e.getErrorCode();
			// 334: input length does not match the rule, treated as no input
			if (errorCode != 334)
			{
				throw new TargetException(errorCode, e);
			}
		}

		return result;
	}

	/**
	 * extected method for begin process message
	 * 
	 * @param msg
	 */
	protected void beginLog(String msg)
	{
		// Resetting here makes the first processLog after beginLog print step 1.
		logStep = 0;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[begin]" + msg);
	}

	/**
	 * extected method for end process message
	 * 
	 * @param msg
	 */
	protected void endLog(String msg)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[end]" + msg);
	}

	/**
	 * get parameter value(named of Business Parameter in Business service)
	 * 
	 * @param name
	 * @return
	 * @throws TargetException
	 */
	protected Object getParameter(String name) throws TargetException
	{
		Object result = null;
		// name must be one registered by init; any other name yields a null entry.
		BizParam param = (BizParam) params.get(name);
		if (param.getType() == Constants.PARAMTYPE_CONSTANT)
		{
			// Constants return the stored value, field parameters return a String array, and every
			// other type is resolved as a rule reference.
			result = param.getValue();
		} else if (param.getType() == Constants.PARAMTYPE_FIELD)
		{
			result = getField(param.getValue());
		} else
		{
			result = getRuleValue(param.getValue());
		}
		return result;
	}

	/**
	 * get DB Connection
	 * @param name
	 * @return
	 * @throws ISMException
	 */
	protected CommonDatabase getDBConnection(String name) throws ISMException
	{
		// Connections are looked up by name in the shared ConnectionManager instance.
		return ConnectionManager.getInstance().getConnection(name);
	}

	/**
	 * processing step(only for message log)
	 * 
	 * @param msg
	 */
	protected void processLog(String msg)
	{
		// The counter is incremented before logging, so steps are numbered 1, 2, 3 after each
		// beginLog.
		logStep++;
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("[" + logStep + "]" + msg);
	}
}
