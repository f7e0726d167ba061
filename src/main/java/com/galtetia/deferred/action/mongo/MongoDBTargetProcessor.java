/*
 * Writes transformed records into a MongoDB collection as a deferred-action target. init resolves
 * the target system's applications and servers into server addresses and credentials, then
 * connects this instance's MongoDBLib. transform maps the fetched DSObjects from the source
 * service's output structure to the target service's input structure and keeps them under "mongo"
 * in the returned map. putData takes that array and inserts it into the collection named by the
 * bizparam.tablename parameter, and close closes the client. Both transform and putData produce
 * data only when the deferred.fetch.binary property is true.
 */
package com.galtetia.deferred.action.mongo;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.SeedManager;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.SectionInfo;
import com.galtetia.deferred.action.db.DBTargetAction;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.ObjectArrayTransformer;
import com.mongodb.ServerAddress;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MongoDBTargetProcessor extends DBTargetAction
{
	/**
	 * Database name, user and password are set by init; with several applications, the last one's
	 * values are used.
	 */
	private String dbName;
	private String user;
	private String password;
	/**
	 * One address per application entry of the target system, in the order getAppInfos returns
	 * them.
	 */
	private ServerAddress[] sas = null;

	/**
	 * Created with the processor and connected in init; its own server list stays empty, because
	 * connect is called with sas directly.
	 */
	private MongoDBLib mongoLib = new MongoDBLib();

	private String startValue;
	private String endValue;

	/**
	 * Target input structure, set on each transform call and kept afterwards.
	 */
	private DataStructure targetInDS;

	/**
	 * Initiate MongoDB target. Get information as of middleware and application 
	 * server from database, decrypt application user password and connect.
	 * 
	 * @throws DeferredException
	 */
	@Override
    public void init() throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			DefaultLogger.logT("> MongoDBTargetAction.init()");
		}

		super.init();

		// information of middleware and application server as to target system
		try
		{
			AppSystem appSys = _manager.getAppSystem(_systemId);

			ApplicationInfo[] objAppInfo = appSys.getAppInfos();

			// A system with no application entries stops init with DB_NO_SERVER_INFO, which the
			// catch below turns into a DeferredException carrying that code.
			if (objAppInfo == null || objAppInfo.length == 0)
			{
				throw new ISMException(ErrorCode.DB_NO_SERVER_INFO,
						ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
			}

			sas = new ServerAddress[objAppInfo.length];

			for (int i = 0; i < objAppInfo.length; i++)
			{
				String strApplicationID = objAppInfo[i].getAppId();
				String strServerID = objAppInfo[i].getSvrId();

				Application application;
				application = _manager.getApplicatgion(strApplicationID);

				user = application.getAppUserID();
				password = SeedManager.applPassword("d", application.getAppUserPwd());

				Server server = _manager.getServer(strServerID);

				// The host comes from the server record and the port from the application, so each
				// application and server pair gives one address.
				sas[i] = new ServerAddress(server.getIpAddress(), application.getPort());

				dbName = application.getDBApplication().getDbName();
			}

			// Any failure here other than ISMException is rethrown as a 2021 DeferredException with
			// its cause, so init never returns without a connection.
			mongoLib.connect(Arrays.asList(sas), dbName, user, password);
		}
		catch (Exception e)
		{
			// This branch keeps the original error code but passes no message text.
			if (e instanceof ISMException)
			{
				throw new DeferredException(((ISMException) e).getErrorCode(), e);
			}
			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, e.toString()), e);
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			DefaultLogger.logT("< MongoDBTargetAction.init()");
		}
	}

	/**
	 * Nothing to commit.
	 */
	@Override
    public void commit()
	{

	}

	/**
	 * Nothing to roll back.
	 */
	@Override
    public void rollback()
	{

	}

	/**
	 * Not supported; always throws.
	 */
	@Override
    public int getResults(String sql) throws SQLException
	{
		throw new SQLException("Not Implemented");
	}

	/**
	 * Not supported; always throws.
	 */
	@Override
    public int getResults(String tableName, Object keyValues[])
			throws Exception
	{
		throw new SQLException("Not Implemented");
	}

	/**
	 * Not used.
	 */
	@Override
    public void putResult(String filename) throws Exception
	{
	}

	/**
	 * Not used.
	 */
	@Override
    public void putResult(String tableName, Object keyValues[]) throws Exception
	{
	}

	/**
	 * Transform the fetched records into target data objects, stored in the
	 * result map under the "mongo" key. Only binary fetch is supported.
	 * 
	 * @param alData a list to transform
	 * @return map holding the transformed array
	 * @throws DeferredException
	 */
	@Override
    public HashMap transform(List alData) throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			DefaultLogger.logT("> MongoDBTargetAction.transform(List)");
		}

		HashMap resultMap = new HashMap();

		try
		{
			ObjectArrayTransformer tr = new ObjectArrayTransformer();

			DataStructure sourceOutDS = null;

			ServiceMappingRule smr = null;

			if (_manager == null)
			{
				initRule();
			}

			String interfaceType = "mongo";

			ServiceEntity[] services = _template.getServices();
			try
			{
				// The source structure comes from the service at _inputIndex and the target
				// structure from the service at _targetIndex. The mapping rule comes from route
				// _currentRouteIndex of the input service.
				String sourceServiceID = services[_inputIndex].getServiceId();

				Service sourceService = _manager.getService(sourceServiceID);

				String sourceOutDSID = sourceService.getOutputDataStructureID();

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				{
					DefaultLogger.logV("[" + _interfaceId + "] source service output data strucuture id is " + sourceOutDSID);
				}

				sourceOutDS = _manager.getDataStructure(sourceOutDSID);

				String targetServiceID = services[_targetIndex].getServiceId();

				Service targetService = _manager.getService(targetServiceID);

				String targetInDSID = targetService.getInputDataStructureID();

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				{
					DefaultLogger.logV("[" + _interfaceId + "] target service input data strucuture id is " + targetInDSID);
				}

				targetInDS = _manager.getDataStructure(targetInDSID);

				String smrID = services[_inputIndex].getServiceRoutes()[_currentRouteIndex].getServiceMappingRuleId();

				smr = _manager.getServiceMappingRule(smrID);
			}
			catch (RuleInterfaceException e)
			{
				// This DeferredException is thrown inside the outer try, so the outer catch wraps
				// it again with DFD_TARGET_SQL_TRANSFORMER_ERROR and its message.
				throw new DeferredException(e.getErrorCode(), "failed to get data structure information", e);
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("[" + _interfaceId + "] Transform data size [" + alData.size() + "]crud type [" + crudType + "]rollback type [" + rollbackType + "]");
			}

			// Missing structures or a missing rule are only logged; the transformer still receives
			// the nulls.
			if (sourceOutDS == null)
			{
				DefaultLogger.logN("[" + _interfaceId + "] Input message doesn't exist");
			}
			else
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("[" + _interfaceId + "] Transform data Input [" + sourceOutDS.getId() + "]");
				}
			}

			if (targetInDS == null)
			{
				DefaultLogger.logN("[" + _interfaceId + "] Send message doesn't exist");
			}
			else
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("[" + _interfaceId + "] Transform data Output [" + targetInDS.getId() + "]");
				}
			}

			if (smr == null)
			{
				DefaultLogger.logN("[" + _interfaceId + "] Mapping message doesn't exist");
			}
			else
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("[" + _interfaceId + "] Transform data Mapping [" + smr.getId() + "]");
				}
			}
			
			long startTime = System.currentTimeMillis();

			// Only binary fetch yields data. With the property off, the error is logged and an
			// empty map is returned.
			if(Common.getPropertyBoolean("deferred.fetch.binary"))
			{
				DSObject[] targetDSObjects = new DSObject[alData.size()];

				for(int i = 0; i < alData.size(); i++)
				{
					// Each element must be a DSObject; any other type raises ClassCastException,
					// which the catch below wraps.
					targetDSObjects[i] = (DSObject)alData.get(i);
				}

				
				DSObject[] transformedDSObjects = tr.transform(targetDSObjects, sourceOutDS, smr, targetInDS, _projectName, "0");

				long endTime = System.currentTimeMillis();
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("[" + _interfaceId + "] transform time[" + (endTime - startTime) + "]");
				}

				// The transformed array is stored as is under "mongo", the key putData reads back.
				resultMap.put(interfaceType, transformedDSObjects);
			}
			else
			{
				DefaultLogger.logE("[" + _interfaceId + "] ascii type fetch is not expected. check fetch type in ism.xml");
			}
		}
		catch(Exception e)
		{
			DefaultLogger.logE(e, "transform failed");
			throw new DeferredException(ErrorCode.DFD_TARGET_SQL_TRANSFORMER_ERROR, e.getMessage(), e);			
		}
		finally
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			{
				DefaultLogger.logT("< MongoDBTargetAction.transform(List)");
			}
		}

		return resultMap;
	}

	/**
	 * Inserts the whole transformed array in one go and reports it as a single section in which
	 * every object counts as a success. For example, 50 objects give successCount and
	 * jobSuccessCount of 50.
	 */
	@Override
	protected DBJobReturn putData(HashMap resultMap, List alData, DataStructure sourceOutDS, int failCount, int sectionNo)
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			DefaultLogger.logT("> DBTargetAction.putData(HashMap, List, DataStructure, int, int)");
		}

		DBJobReturn dbjr = new DBJobReturn();
		SectionInfo sectionInfo = new SectionInfo();

		String logCustomName = "[update(" + rollbackType + ":" + crudType + ")]";

		boolean final_result = false;

		if (Common.getPropertyBoolean("deferred.fetch.binary"))
		{
			DSObject[] targetDSObjects = (DSObject[])resultMap.get("mongo");

			// The collection name is read from the parameters on every call and also stored in
			// _tableName.
			_tableName = (String)_params.get("bizparam.tablename");

			// MongoException is unchecked, so an insert failure leaves this method by exception,
			// and final_result is never seen as false on that path.
			mongoLib.insert(_tableName, targetDSObjects);

			final_result = true;

			sectionInfo.successCount = targetDSObjects.length;
			sectionInfo.jobSuccessCount = sectionInfo.successCount;
		}
		else
		{
			DefaultLogger.logE("Not supported option. Fetch option must be binary.");
		}

		// Because insert failures propagate, this branch is reached only when isAll is set and the
		// fetch property is off. It then reports the passed failCount as both the ignored-error
		// and real failure counts.
		if (isAll && !final_result)
		{	
			DefaultLogger.logN("[" + _interfaceId + "]" + logCustomName + "failed to update. rollback current transaction.");

			sectionInfo.successCount = 0;
			sectionInfo.failCount = failCount;

			sectionInfo.jobSuccessCount = 0;
			sectionInfo.jobFailCount = failCount;
		}
		else
		{	
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{		
				DefaultLogger.logN("[" + _interfaceId + "]" + logCustomName + "[ignore error] success [" + sectionInfo.successCount + "] failed [" + sectionInfo.failCount + "]");
				DefaultLogger.logN("[" + _interfaceId + "]" + logCustomName + "[real] success [" + sectionInfo.jobSuccessCount + "] failed [" + sectionInfo.jobFailCount + "]");
			}
		}

		dbjr.sectionNo = sectionNo;
		dbjr.section = sectionInfo;

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
		{
			DefaultLogger.logT("< DBTargetAction.putData(HashMap, List, DataStructure, int, int)");
		}

		return dbjr;
	}

	/**
	 * Closes the client; a later init connects a new one through the same MongoDBLib.
	 */
	@Override
	public void close()
	{
		mongoLib.close();
	}
}
