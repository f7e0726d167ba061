/*
 * Reads the stored fetch file for the current job, parses it into rows, maps them from the source
 * to the target structure with ObjectArrayTransformer, and flattens the result into import and
 * table parameter maps keyed by upper-cased field and group names. Those maps go to the subclass's
 * getResults, which calls the SAP function and fills the export map. init must run before execute,
 * because it stores the service, source, target and mapping that execute, transform and
 * createHashMap read. execute reports the count returned by getResults in a JobResult.
 */
package com.galtetia.batch.action.sap;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.batch.util.TempFileParser;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.SAPService;
import com.galtetia.transformer.ObjectArrayTransformer;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;
import java.util.HashMap;

/* SAP으로 데이터를 전송하는 sap target action
 */
public abstract class SAPTargetAction extends AbstractAction {

	/**
	 * Mapping rule handed to ObjectArrayTransformer; set by init only when server info exists.
	 */
	private ServiceMappingRule _mapping;

	/**
	 * Supplies the SAP function name passed to getResults.
	 */
	private SAPService _service;
	
	/**
	 * Describes the layout of the parsed temp file; its first Data's master field group gives the
	 * column names.
	 */
	private DataStructure _source;
	
	/**
	 * Its Data entries, indexed by position, give the master field groups and details that
	 * createHashMap turns into parameters.
	 */
	private DataStructure _target;
	
	/**
	 * 저장된 데이터를 변환하여 SAP으로 전송하는 action생성자.
	 * @param actionContext	batch engine의 수행환경
	 */
	public SAPTargetAction(ActionContext actionContext) {

		super(actionContext);

		// Copied into the JobResult type by execute.
		actionType = 7;

	}

	/**
	 * 저장된 데이터를 변환하여 SAP 함수를 호출하고, 처리 결과를 전달한다.
	 * @return 작업의 처리 결과
	 * @throws BatchTargetException 데이터의 처리에 대한 예외 정보를 전달한다.
	 */
	public JobResult execute() throws BatchTargetException {		
		
		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("> SAPTargetAction.execute()");

		if( DefaultLogger.getLevel()>=DefaultLogger.NORMAL )
			DefaultLogger.logN("current file index = " + _ctx.getCurrentFileIndex());

		JobResult jobResult = null;
		
		try {

			RuleUtil ruleUtil = RuleUtil.getInstance(_projectName);

			//
			// check whether the stored data came from a file
			//
			
			boolean result = ruleUtil.isFromFile(_intf, _index);
			
			// Directory built from the batch.fetch.path property after environment substitution,
			// plus the job id and interface id; the file read from it is the context's current
			// filename.
			String filePath = PathUtil.makeSaveDirectory(Common.replaceEnv(Common.getProperty("batch.fetch.path")), _ctx.getJobID(), _intf.getId());
			
			byte[] content = readFile(filePath + "/" + _ctx.getFilename());			

			if( DefaultLogger.getLevel()>=DefaultLogger.NORMAL ) 
			{
				if( result )
					DefaultLogger.logN("file from file. File-> SAP transformer will be used.");
				else
					DefaultLogger.logN("file from database. DB-> SAP transformer will be used.");
			}

			// The isFromFile flag selects the file parser or the database parser inside transform.
			DSObject dsObjects[] = this.transform(content, _ctx.getCurrentFileIndex(), result);	

			if( DefaultLogger.getLevel()>=DefaultLogger.TRACE ) {
				for( int i=0; dsObjects!=null && i<dsObjects.length; i++)
					DefaultLogger.logT("Transformed  data :[" + dsObjects[i] + "]");				
			}
			
			// Holds master field values and the row lists of non-table detail groups.
			HashMap importParameters = new HashMap();		
			// Holds the row lists of detail groups whose group type is 3.
			HashMap tableParameters = new HashMap();		
			// Left empty here and filled in place by getResults.
			HashMap exportParameters = new HashMap();
			
			// createHashMap reads dsObjects.length, so a null array from transform throws here and
			// is wrapped by the catch below.
			this.createHashMap(dsObjects, importParameters, tableParameters);

			// The return value becomes the success count; with the local implementation it is 1
			// after a completed call, and a failed call throws.
			int intResult = this.getResults(_service.getFunctionName(), importParameters, exportParameters, tableParameters);	
		
			//
			// set results
			//
			jobResult = new JobResult( );

			jobResult.setType(actionType);
			
			// Success is always set once getResults returns.
			jobResult.setSuccess(true);
			
			// Success count is the value getResults returned.
			jobResult.setSuccessCount(intResult);
			
			jobResult.setProperties(_ctx.getContextProperties());	

			if( DefaultLogger.getLevel()>=DefaultLogger.NORMAL )
				DefaultLogger.logN("success : " + intResult);	
	
			if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
				DefaultLogger.logT("< SAPTargetAction.execute()");

		}
		catch (Exception e)
		{
			// Any exception from reading, transforming or the SAP call is wrapped with the
			// original as cause, so jobResult is returned only when every step succeeded.
			throw new BatchTargetException(ErrorCode.FTP_PUT_ERROR, ErrorMessage.getMessage(ErrorCode.FTP_PUT_ERROR, e.toString()), e);
		}
		
		return jobResult;
		
	}


	/**
	 * Implementations call the named function with the prepared maps, fill exportParameters and
	 * return the count that becomes the success count.
	 */
	public abstract int getResults(String functionName, HashMap importParameters, HashMap exportParameters, HashMap tableParameters) throws Exception ;
	
	public void init(String projectName, IntegrationService intf, String targetSystemId, SAPService service, DataStructure source, ServiceMappingRule mapping, DataStructure target) throws BatchException {
		
		// setActionInfo fills _appInfos for the context's target index.
		setActionInfo(projectName, intf, targetSystemId, _ctx.getTargetIndex());	
					
		// Without server info the four fields stay unset and init fails.
		if( _appInfos != null && _appInfos.length != 0) 
		{
			_service = service;			
			_source = source;			
			_target = target;			
			_mapping = mapping;			
		}
		else {
			throw new BatchException(ErrorCode.DB_NO_SERVER_INFO, ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private void createHashMap(DSObject dsObjects[], HashMap importParameters, HashMap tableParameters) throws ISMException {
		
		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("> SAPTargetAction.createHashMap(DSObject[], HashMap, HashMap)");
		
		// Objects are processed in order and master values share one map, so a repeated key keeps
		// the last value: two objects with MATNR A then B leave MATNR = B.
		for( int i=0; i<dsObjects.length; i++) {
					
			if( dsObjects[i]==null ) {
				
				DefaultLogger.logW("SAPTargetAction : data object is null. nothing to create hash map.");
				
			} else {
				
				int mastercount = dsObjects[i].getSize();				
				
				if( DefaultLogger.getLevel()>=DefaultLogger.VERBOSE )
					DefaultLogger.logV("master field count for import parameter is " + mastercount);	
				
				// j indexes both the object's data and _target.getData(), so their positions must
				// correspond.
				for(int j=0; j<mastercount; j++) {
					
					Data data = _target.getData()[j];
					
					DAObject daObj = dsObjects[i].getDataAt(j);
										
					String masterFieldGroup = data.getMasterFieldGroupId();
					FieldGroup fieldGroup = super._rMgr.getFieldGroup(masterFieldGroup);
					FieldGroupMap fieldMappings[] = fieldGroup.getFields();
					
					// The k-th field of the group matches the k-th value of the DAObject.
					for( int k=0; k<fieldMappings.length; k++) {
						
						Field field = super._rMgr.getField(fieldMappings[k].getFieldId());
						
						if( DefaultLogger.getLevel()>=DefaultLogger.VERBOSE )
							DefaultLogger.logV("put master field " + field.getName().toUpperCase() + " value=[" + daObj.getDataAt(k) + "]");
						
						importParameters.put(field.getName().toUpperCase(), daObj.getDataAt(k));
					}
					
					//////////////////////////////////////////////////////////////////
					//
					// now fill in the details...
					//
					//////////////////////////////////////////////////////////////////
					
					Detail details[] = data.getDetail();	
				
					// Detail k of the target Data pairs with detail k of the DAObject.
					for( int k=0; details!=null && k<details.length; k++) {
					
						DetailObject detObj = daObj.getDetailAt(k);
						
						String detailId = details[k].getDetailId();
		
						FieldGroup detailGroup = super._rMgr.getFieldGroup(detailId);
						
						FieldGroupMap detailFields[] = detailGroup.getFields();				
						
						int rowcount = daObj.getDetailRowCount(k);
					
						// An existing list under the same upper-cased group name is reused, so
						// rows accumulate across records: two records with 2 rows each in a type 3
						// group ITEMS give ITEMS a list of 4 rows.
						ArrayList al = null;
						
						// if table type then table parameters
						if( details[k].getGroupType()==3 )
							al = (ArrayList)tableParameters.get(detailGroup.getFieldGroupName().toUpperCase());
						else // else import parameter...
							al = (ArrayList)importParameters.get(detailGroup.getFieldGroupName().toUpperCase());
							
						if( al==null ) {
							
							al = new ArrayList();
							
						}
						
						for( int l=0; l<rowcount; l++) {
						
							// One map per detail row, from upper-cased field name to the value at
							// row l, column m.
							HashMap hm = new HashMap();
							
							for( int m=0; m<detailFields.length; m++) {
							
								Field field = super._rMgr.getField(detailFields[m].getFieldId());
								
								if( DefaultLogger.getLevel()>=DefaultLogger.VERBOSE )
									DefaultLogger.logV("put detail field " + field.getName().toUpperCase() + " value=[" + detObj.getDetailAt(l,m) + "]");
								
								hm.put(field.getName().toUpperCase(), detObj.getDetailAt(l,m));		
							}
							
							al.add(hm);
						}
						
						// The list is stored back so a newly created one is registered under the
						// group name.
						if( details[k].getGroupType()==3 ) {
							
							if( DefaultLogger.getLevel()>=DefaultLogger.VERBOSE )
								DefaultLogger.logV("put detail table type " + detailGroup.getFieldGroupName().toUpperCase() + " record count = " + al.size());
							
							tableParameters.put(detailGroup.getFieldGroupName().toUpperCase(), al);						
						} else {
							if( DefaultLogger.getLevel()>=DefaultLogger.VERBOSE )
								DefaultLogger.logV("put detail type " + detailGroup.getFieldGroupName().toUpperCase() + " record count = " + al.size());
							
							importParameters.put(detailGroup.getFieldGroupName().toUpperCase(), al);
						}
					
					}
				}			
			}
		}
		
		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("< SAPTargetAction.createHashMap(DSObject[], HashMap, HashMap)");
		
	}
		
	/**
	 * Turns the raw bytes into target-shaped DSObjects; current is the file index passed to the
	 * transformer as a string.
	 */
	private DSObject[] transform(byte[] doc, int current, boolean bFile) throws TransformerException, BatchTargetException, ISMException {

		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("> SAPTargetAction.transform(byte[], int, boolean)");

		if( DefaultLogger.getLevel()>=DefaultLogger.NORMAL )
			printMemory("transform", false);
		
		String datas[][];
		TempFileParser tempParser = new TempFileParser(_projectName);
									
		// Database content first goes through Utility.revertCRLF before parsing.
		if( bFile)
		{
			datas = tempParser.parseFromFile(_source, doc);
		}
		else
		{
			doc = Utility.revertCRLF(doc);
			datas = tempParser.parseFromDB(_source, doc);
		}													
		
		// Only the first Data's master group names the columns; column j of every row is stored
		// under fields[j].
		FieldGroupMap fieldMappings[] = (_source.getData()[0].getMaster()).getFields();
		
		String fieldGroupId = null;
		
		String fields[] = new String[fieldMappings.length];
		
		for( int i=0; i<fieldMappings.length; i++) {
		
			fieldGroupId = fieldMappings[i].getFieldId();
			
			Field fg = super._rMgr.getField(fieldGroupId);
			
			fields[i] = fg.getName();
		}			
		
		// One DSObject per parsed row, each holding a single DAObject.
		DSObject dsObjArr[] = new DSObject[datas.length];
		
		for( int i=0; i<dsObjArr.length; i++) {
			
			dsObjArr[i] = new DSObject();
						
			DAObject dalObj = new DAObject();
						
			dsObjArr[i].addData(dalObj);
						
			for( int j=0; j<datas[i].length; j++) {
							
				dalObj.addData(fields[j], datas[i][j]);
			}
		}			
		
		ObjectArrayTransformer transformer = new ObjectArrayTransformer();				
	
		// The transformer applies the mapping rule from source to target over all parsed rows at
		// once.
		DSObject dsObjects[] = transformer.transform(dsObjArr, _source, _mapping, _target, _projectName, current +"");
			
		if( DefaultLogger.getLevel()>=DefaultLogger.NORMAL )
			printMemory("transform", true);
			
		if( DefaultLogger.getLevel()>=DefaultLogger.TRACE )
			DefaultLogger.logT("< SAPTargetAction.transform2(byte[], int, boolean)");

		return dsObjects;
		
	}
	
}
