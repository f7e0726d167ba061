package com.galtetia.batch.action.sap;

import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.sap.SAPDestinationProvider;
import com.galtetia.common.util.sap.SAPUtility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.SAPService;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/* SAP JCo destination을 이용하여 SAP 함수를 호출하는 sap target action
 */
public class LocalSAPTargetAction extends SAPTargetAction {

	private JCoDestination destination;

	/**
	 * SAP 함수를 호출하는 action생성자.
	 * @param actionContext	batch engine의 수행환경
	 */
	public LocalSAPTargetAction(ActionContext actionContext) {

		super(actionContext);
		
		actionType = 7;
		
	}

	/**
	 * SAP 함수를 호출하고, 응답 정보를 전달한다.
	 * @param functionName			호출할 SAP함수의 이름
	 * @param importParameters		SAP 함수 입력 파라미터
	 * @param exportParameters		SAP 함수 출력 파라미터
	 * @param tableParameters		SAP 함수 입력 및 출력 파라미터 중 테이블에 대한 데이터
	 * @return 함수 호출에 성공하면 1
	 * @throws BatchException destination이 없을 때 예외 정보를 전달한다. 함수 호출에 실패하면 JCo 예외를 전달한다.
	 */
	@SuppressWarnings("unchecked")
	public int getResults(String functionName, HashMap importParameters, HashMap exportParameters, HashMap tableParameters) throws Exception {
		
		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("> LocalSAPTargetAction.getResults(String, HashMap<String,Object>, HashMap<String,Object>, HashMap<String, Object>)");
		
		int numToProcess = 0;
		
		// init assigns destination; calling getResults before a successful init fails here.
		if (destination == null) {
			throw new BatchException(ErrorCode.SAP_GW_CONNECTION_FAIL, "destination is null");			
		}
		
		try {
			// get the function template for the function name from the repo
			JCoFunction function = destination.getRepository().getFunction(functionName);
			// where are we loading parameters...
			JCoParameterList importParams = function.getImportParameterList();

			/* 
			 * go through the list of import parameters and
			 * send the loaded parameters to the SAP function
			 */
			for (Iterator it= importParams == null ? new ArrayList().iterator() : importParams.iterator(); it.hasNext(); ) {
				JCoField field = (JCoField)it.next();

				if (field.isStructure()) {

					String name = field.getName();
					JCoStructure input = field.getStructure();
					JCoFieldIterator fi = input.getFieldIterator();
					// createHashMap puts the rows of the detail group named like the structure
					// under its name; the structure takes the last row, as master fields take the
					// last record's values. Without a row the structure's fields are set to null.
					ArrayList rows = (ArrayList)importParameters.get(name);
					HashMap values = rows == null || rows.isEmpty() ? new HashMap() : (HashMap)rows.get(rows.size() - 1);
					while( fi.hasNextField() ) {	
						// For each field the JCo structure defines, the value is looked up by that
						// field name in the row; a missing key passes null to setValue.
						JCoField field2Bset = fi.nextField();
						Object value = values.get(field2Bset.getName());
						input.setValue(field2Bset.getName(), value);		
					}
				} else if (field.isTable()) {

					String name = field.getName();
					JCoTable input = field.getTable();
					ArrayList values = (ArrayList)importParameters.get(name);
					// every value in the list is a row in the table
					for (Iterator lit = values.iterator(); lit.hasNext(); ) {
						// extend table by 1 row
						input.appendRow();						
						HashMap hm = (HashMap)lit.next();
						JCoFieldIterator fi = input.getFieldIterator();
						while( fi.hasNextField() ) {	
							JCoField field2Bset = fi.nextField();
							Object value = hm.get(field2Bset.getName());									
							input.setValue(field2Bset.getName(), value);
						}
					}

				} else {
					// Scalar import parameters take the map value under the same name; an absent
					// key sends null.
					importParams.setValue(field.getName(), importParameters.get(field.getName()));
				}
			}
			/*
			 * the rows of the table type detail groups go to the function's table parameters
			 */
			JCoParameterList tableParams = function.getTableParameterList();
			for (Iterator it = tableParams == null ? new ArrayList().iterator() : tableParams.iterator(); it.hasNext(); ) {
				JCoField field = (JCoField)it.next();
				JCoTable input = field.getTable();
				ArrayList values = (ArrayList)tableParameters.get(field.getName());
				for (Iterator lit = values == null ? new ArrayList().iterator() : values.iterator(); lit.hasNext(); ) {
					input.appendRow();
					HashMap hm = (HashMap)lit.next();
					JCoFieldIterator fi = input.getFieldIterator();
					while( fi.hasNextField() ) {
						JCoField field2Bset = fi.nextField();
						input.setValue(field2Bset.getName(), hm.get(field2Bset.getName()));
					}
				}
			}
			// call the function....  parameter values already loaded...
			// throws JCoException if something goes south
						
			function.execute(destination);
			
			// Reached only when execute returns without throwing, so the count is 1 for a
			// completed call.
			numToProcess++;
			
			// where are we going to stash the returned data
			JCoParameterList expParamList = function.getExportParameterList();

			/*
			 * go through the list of export parameters
			 */

			for (Iterator it = expParamList == null ? new ArrayList().iterator() : expParamList.iterator(); it.hasNext(); ) {
				JCoField field = (JCoField)it.next();
				if (field.isStructure()) {

					String name = field.getName();
					JCoStructure input = expParamList.getStructure(name);
					JCoFieldIterator fi = input.getFieldIterator();
					HashMap values = new HashMap();
					while( fi.hasNextField() ) {	
						JCoField field2Bset = fi.nextField();
						Object value = input.getValue(field2Bset.getName());
						values.put(field2Bset.getName(), value);	
					}
					exportParameters.put(name, values);

				} else if (field.isTable()) {

					String name = field.getName();
					JCoTable input = expParamList.getTable(name);
					ArrayList values = new ArrayList();
					// Empty export tables are skipped entirely, so callers find no key for them
					// rather than an empty list.
					if( input.getNumRows()>0 ) {
						input.firstRow();
						// do/while after firstRow visits every row exactly once; nextRow returns
						// false after the last row.
						do  {
							HashMap hm = new HashMap();
							JCoFieldIterator fi = input.getFieldIterator();
							while( fi.hasNextField() ) {	
								JCoField field2Bset = fi.nextField();
								// Reads through the field iterator of the current row, so each map
								// holds that row's values.
								Object value = field2Bset.getValue();
								hm.put(field2Bset.getName(), value);	
							}
							values.add(hm);
						} while (input.nextRow());					
						exportParameters.put(name, values);
					}
					
				} else {
					// Scalar export values are copied under their JCo parameter name, overwriting
					// any existing key.
					exportParameters.put(field.getName(), expParamList.getValue(field.getName()));
				}
			}

		} catch (JCoException ex) {
			// A JCo failure is logged and rethrown to the caller.
			DefaultLogger.logE(ex, "failed to execute function[" + functionName + "]");
			throw ex;
		}
		
		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("> LocalSAPTargetAction.getResults(String, HashMap<String,Object>, HashMap<String,Object>, HashMap<String, Object>)");
		
		return numToProcess;
	}
	
	/**
	 * SAP 시스템에 연결한다.
	 * @throws BatchException	SAP 연결에 대한 예외정보를 전달한다.
	 */
	public void init(String projectName, IntegrationService intf, String targetSystemId, SAPService service, DataStructure source, ServiceMappingRule mapping, DataStructure target) throws BatchException {
		
		super.init(projectName, intf, targetSystemId, service, source, mapping, target);
		
		try {
							
			// Only the first application info is used; the base init already rejected a null or
			// empty array.
			String sysId = _appInfos[0].getSystemId();
			
			SAPDestinationProvider provider = SAPDestinationProvider.getInstance();
			
			// Properties are refreshed on every init, so a changed system configuration is picked
			// up before the destination is looked up.
			provider.changeProperties(sysId, SAPUtility.getDestinationProperties(sysId));

			// JCo accepts only one destination data provider per environment, so registration
			// happens only when none is present.
			if(!Environment.isDestinationDataProviderRegistered()) {
				// register destination
				Environment.registerDestinationDataProvider(provider);
			}
			
			// check connection...
			destination = JCoDestinationManager.getDestination(sysId);
			
			// ping forces a real connection now, so connection problems surface as
			// BatchTargetException 7004 during init instead of on the first call.
			destination.ping();
			
		}
		catch (Exception ex) {
			DefaultLogger.logE(ex, "failed to connect to SAP");
			throw new BatchTargetException(ErrorCode.SAP_GW_CONNECTION_FAIL, ex);
		}
		
	}

}
