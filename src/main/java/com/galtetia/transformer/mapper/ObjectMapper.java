package com.galtetia.transformer.mapper;

import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.IExceptionHandler;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.exception.TransformerException;

import java.util.Vector;

public class ObjectMapper extends Mapper {
	
	
	/**
	 * constructor
	 * @param project project name
	 */
	public ObjectMapper(String project) {
		super(project);
	}
	
	/**
	 * data mapping for DSOBJECT array
	 * @param rule ServiceMapping rule
	 * @param dso input data
	 * @param inStructure input data structure
	 * @param outStructure output data structure
	 * @param path xpath
	 * @return DSObject[] mapped data
	 * @throws TransformerException when the output structure is invalid or no row is transformed
	 */
	public DSObject[] mapping(DSObject[] dso, DataStructure inStructure, 
			DataStructure outStructure, ServiceMappingRule rule, String path)
		throws TransformerException {
		
		if(outStructure == null) {
			throw new TransformerException(ErrorCode.TRNS_NO_DATASTRUCTURE, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATASTRUCTURE));
		}
		
		if(outStructure.getData() == null) {
			String[] params = ExUtil.params(outStructure.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA, params), params);
		}
		
		if(outStructure.getData().length == 0) {
			String[] params = ExUtil.params(outStructure.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA, params), params);
		}
		
		DSObject[] outputDso = new DSObject[dso.length];
		
		// In rollback-all mode any RuleInterfaceException aborts the whole batch, and outputDso
		// keeps one slot per input row. Otherwise a configured handler lets failing rows be
		// skipped.
		if(isRollbackAll()) {
			map(rule, dso, inStructure, outputDso, outStructure);
		} else {
			String className = Common.getProperty("common.exceptionhandler.transformer."+projectName);
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("_D_ transformer exception handler : common.exceptionhandler.transformer."+projectName+" "+className);
			
			// With no handler class configured, this falls back to the same row-by-row mapping as
			// rollback-all mode.
			if(className==null || className.trim().length() <= 0) {
				map(rule, dso, inStructure, outputDso, outStructure);
			} else {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("transformer exception handler is defined["+className+"]");
				
				// If the handler cannot be instantiated, eh stays null. A failing row then throws
				// out of mapRecord and is only logged by the catch below.
				IExceptionHandler eh = null;
				try {
					eh = (IExceptionHandler) ISMClassLoader.newInstance(className);
				} catch (Exception e) {
					DefaultLogger.logE(e, "failed to load exception handler");
				}
				
				// Collects only the rows that mapped successfully, so the returned array can be
				// shorter than the input and no longer lines up with input indexes.
				Vector<DSObject> outArr = new Vector<DSObject>();
				// for each rows
				for(int i=0; i<dso.length; i++) {
					try {
						String rPath = path+"."+i;
						// RECORDINDEX is set before mapping, so a handler called from inside
						// mapRecord sees the current row index.
						RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, i+"");
						outputDso[i] = mapRecord(rule, dso[i], inStructure, outStructure, eh, rPath);
						outArr.add(outputDso[i]);
					} catch(TransformerException e) {
						DefaultLogger.logE(e, "transformation failed. Transformation exception handler should be implemented");
					} catch (RuleInterfaceException e) {
						DefaultLogger.logE(e, "transformation failed. failed to get rule information");

					}
					
				}

				// A batch in which every row failed is reported as an error rather than returned
				// empty.
				if(outArr.size() <= 0)
					throw new TransformerException(7, "no row is transformed.");
				
				outputDso = outArr.toArray(new DSObject[0]);
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("successful transformed row count is "+outputDso.length);
			}
		}
		
		return outputDso;
	}
	
	/**
	 * data mapping
	 * @param rule ServiceMapping rule
	 * @param dso input data
	 * @param outputDso output data
	 * @throws TransformerException when failed to get rule information and everything is rolled back
	 */
	private void map(ServiceMappingRule rule, DSObject[] dso, DataStructure inStructure, 
			DSObject[] outputDso, DataStructure outStructure) throws TransformerException {
		for(int i=0; i<dso.length; i++) {
			try {
				RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, i+"");
				outputDso[i] = mapRecord(rule, dso[i], inStructure, outStructure, 
						getExceptionHandler(), null);
			} catch (RuleInterfaceException e) {
				// When rollback is not in effect, the failed row's slot stays null and the loop
				// moves on to the next row.
				if(this.isRollbackAll()) {
					throw new TransformerException(e.getErrorCode(), e);
				} else {
					DefaultLogger.logE(e, "please log something....");
				}
			}
		}
	}
	
	/**
	 * this method transforms a row to a dso object<br/>
	 * this method will be repeated by the count of the input data rows
	 * <br/>
	 * 
	 * <p/>
	 * <pre>
	 *  procedure
	 *  get source information of each attribute in the rule
	 *  get value from the input data
	 *  generate target object
	 * </pre>
	 * <p/>
	 * 
	 * 
	 * @param rule ServiceMapping rule object
	 * @param orow input data object
	 * @return nrow the transformed data of one row
	 * @throws RuleInterfaceException when failed to get information from the cache
	 */
	public DSObject mapRecord(ServiceMappingRule rule, DSObject orow, 
			DataStructure sIn, DataStructure sOut,  
			IExceptionHandler eh, String path) 
		throws TransformerException, RuleInterfaceException {
		
		DataMapping[][] mmap = rule.getMasterMap();
		DataMapping[][][] dmap = rule.getDetailMap();
		
		// The rule cache manager is fetched lazily and then reused on later calls.
		if(mgr == null)
			mgr = RuleCacheManager.getInstance(projectName);

		DSObject nrow = generateDSObject(sOut); 
		
		// master map
		for(int i=0; i<mmap.length; i++) {
			DataMapping[] masterMap = mmap[i]; 
			// Each master mapping group i appends one DAObject to nrow in order, so data index i
			// of the output equals the group index.
			getMasterMappedValue(orow, sOut, mgr, nrow, masterMap, i, eh, path);
		}
		// end OF master map
		
		// detail map
		if(dmap != null && dmap.length >0) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("detail mapping id exists. dmap length = "+dmap.length);
			}
			
			for(int i=0; i<dmap.length; i++) {
				// A null detail entry skips that data index. The detail dimension order must match
				// sOut.getData()[i].getDetail().
				if(dmap != null && dmap[i] != null) {
					for(int dIdx=0; dIdx<dmap[i].length; dIdx++) {
						DataMapping[] detailMap = dmap[i][dIdx];
						
						DAObject nrowMap;
						
						// if data map doesn't exist, generate a new map object
						nrowMap = nrow.getDataAt(i);
						if(nrowMap == null) {
							nrowMap = new DAObject();
							nrow.addData(nrowMap);
						}
						
						// get detail id and detail name 
						String detailId = sOut.getData()[i].getDetail()[dIdx].getDetailId();
						getDetailMappedValue(nrowMap, detailMap, orow, mgr.getFieldGroup(detailId).getFieldGroupName(), dIdx, eh, path);
					}
				}
			}
		} else {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("detail mapping is null. skip detail transformation");
		} 
		// END OF detail map
		return nrow;
	}

	/**
	 * master mapping
	 * @param orow source data
	 * @param sOut structure
	 * @param mgr rule cache manager
	 * @param nrow target data object
	 * @param masterMap mapping definition
	 * @param masterIndex data index
	 * @throws RuleInterfaceException when failed to get information from cache
	 * @throws TransformerException when mapping fails and no exception handler is registered
	 * @return number of target values
	 */
	public int getMasterMappedValue(DSObject orow, DataStructure sOut, 
			RuleCacheManager mgr, DSObject nrow, DataMapping[] masterMap, int masterIndex,
			IExceptionHandler eh, String path) throws TransformerException, RuleInterfaceException {
		
		DAObject nrowMap;
		
		// if(map exists by the data index), get existing map object
		// IF NOT EXISTS, GENERATE A NEW MAP OBJECT
		nrowMap = nrow.getDataAt(masterIndex);
		if(nrowMap == null) {
			nrowMap = new DAObject();
		}
		
		// Starts at 1 so that a group with no repeating detail source still counts as one value.
		// It grows to the largest repeat count among the attributes.
		int length = 1;
		int curLength = 1;
		Object[] sources = null;
		String customFunction;
		try {
			for(int attrIdx=0; attrIdx<masterMap.length; attrIdx++) {
				// Reset on every attribute so that the handler receives only the sources of the
				// attribute that failed.
				sources = null;
				customFunction = null;
				
				customFunction = masterMap[attrIdx].getCustomFunction();
				
				/*
				 *  INITIALIZE TARGET REFERENCE INFORMATION
				 *  DATA INDEX, FIELD INDEX, & DETAIL INDEX
				 */
				int dataIndex = masterMap[attrIdx].getDataIndex();
				int fieldIndex = masterMap[attrIdx].getFieldIndex();
				int detailIndex = masterMap[attrIdx].getDetailIndex();
				
				SourceColumn[] sourceCol = masterMap[attrIdx].getSource();
				
				/*
				 *  IF COLUMN COUNT IS GREATER THAN DEFAULT COUNT, SET IT TO VALUE COUNT
				 */
				curLength = getSourceCount(sourceCol, orow);
				if(curLength > length)
					length = curLength;
				
				// get source values
				sources = getSource(sourceCol, orow);
				Object property;
				// A non-blank custom function takes precedence over plain concatenation.
				if(customFunction != null && customFunction.trim().length() > 0) {
					property = convert(sources, customFunction);
				} else {
					property = concat(sources);
				}
				
				/*
				 *  SET DATA VALUE, DEPENDING ON THE TARGET REFERENCE INFORMATION
				 */
				String fieldId;
				// An explicit field id is resolved through the cache to a field name. Otherwise
				// the name is derived from the target's data, detail and field indexes.
				if((fieldId = masterMap[attrIdx].getFieldId()) == null) {
					fieldId = getFieldId(sOut, dataIndex, detailIndex, fieldIndex);
				} else {
					Field field = mgr.getField(fieldId);
					fieldId = field.getName();
				}
				
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("__DD add data to DAObject["+attrIdx+"]["+fieldId+"]["+property+"]");
				}
				
				nrowMap.addData(fieldId, property);
				// END OF SET DATA VALUE
			}
		} catch (TransformerException e) {
			if(eh == null) {
				DefaultLogger.logE(e, "exception handler is not registered. just throw exception "+e.getClass().getName());
				throw e;
			} else {
				// if exception handler is not null, call handleTransformException callback and continue
				length--;
				eh.handleTransformException(projectName, path, sources, e);
				nrowMap.removeData();
			}
		}

		// add map object
		nrow.addData(nrowMap);
		// END OF DATA MAPPING
		return length;
	}

	/**
	 * data mapping
	 * @param nrowMap output data
	 * @param detailMap mapping definition
	 * @param orow input data
	 * @throws TransformerException when mapping fails and no exception handler is registered
	 * @throws RuleInterfaceException when failed to get information from the cache
	 */
	private void getDetailMappedValue(DAObject nrowMap, DataMapping[] detailMap, 
			DSObject orow, String detailName, int detailIdx,
			IExceptionHandler eh, String path) throws TransformerException, RuleInterfaceException {
		
		if(mgr == null)
			mgr = RuleCacheManager.getInstance(projectName);

		DetailObject ndetailObj;
		
		// attach detail data to each map object
		ndetailObj = nrowMap.getDetailAt(detailIdx);
		if(ndetailObj == null) {
			ndetailObj = new DetailObject();
			// detail index is used as key
			nrowMap.addDetail(detailIdx, ndetailObj);
			ndetailObj.setName(detailName);
		}
		
		int i = 1;
		int loopLength = 0;
		// Walks the detail rows one by one. The loop ends once i-1 reaches loopLength, so with 3
		// source rows it runs for i = 1, 2, 3 and writes detail rows 0..2.
		while(true) {
			Object[] sources = null;
			String customFunction;
			
			try {
				for(int attrIdx=0; attrIdx<detailMap.length; attrIdx++) {
					sources = null;
					customFunction = null;
					customFunction = detailMap[attrIdx].getCustomFunction();
					
					SourceColumn[] sourceCol = detailMap[attrIdx].getSource();
					
					// The repeat count is taken from the first attribute that reports a nonzero
					// count and is fixed after that. If every attribute returns 0, the body runs
					// once and writes row 0.
					if(loopLength == 0)
						loopLength = getSourceCount(sourceCol, orow);
					
					sources = getSource(sourceCol, orow, i-1);
					Object property;
					
					if(customFunction != null && customFunction.trim().length() > 0) {
						property = convert(sources, customFunction);
					} else {
						property = concat(sources);
					}
	
					String attrName = detailMap[attrIdx].getFieldId();
					Field field = mgr.getField(attrName);
	
					if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("__DD add detail to DetailObject["+loopLength+"]["+attrIdx+"]["+field.getName()+"]["+property+"]");
					}
					
					ndetailObj.addDetail(i-1, field.getName(), property);
				}
				
				// RECORDINDEX is set only after a row succeeds, so during attribute mapping it
				// still holds the previous value.
				RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, (i-1)+"");
				i++;
				
			} catch (TransformerException e) {
				if(eh == null)
					throw e;
				RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, (i-1)+"");
				path += "."+(i-1);
				eh.handleTransformException(projectName, path, sources, e);
				i++;
			}
			
			// The index has to stay below loopLength. Otherwise the loop
			// stops, even after failures.
			if(loopLength > i-1) {
				continue;
			} else {
				break;
			}
		}
	}
	
	/**
	 * generate an empty DSObject
	 * @param structure
	 * @return DSObject
	 */
	private DSObject generateDSObject(DataStructure structure) {
		DSObject empty;
		empty = new DSObject();
		return empty;
	}
	
	/**
	 * concatenate collected source values
	 * @param values collected source values
	 * @return converted values
	 */
	private Object concat(Object[] values) {
		String retVal = "";
		
		// Null input gives null. A single value is returned as is, keeping its type. Two or more
		// values are joined as strings, with null parts treated as "". For example, "A", null, "7"
		// gives "A7".
		if(values == null)
			return null;
		
		if(values.length > 1) {
			for(int i=0; i<values.length; i++) {
				retVal += values[i] == null ? "" : values[i].toString();
			}
			return retVal;
		}
		
		return values[0];
	}
	
	/**
	 * Returns the row count of the last column that reads a detail and has no default value, or 0
	 * if there is none. Master-only columns do not affect the count.
	 */
	private int getSourceCount(SourceColumn[] columns, DSObject orow) {
		int count = 0;
		
		for(int i=0; i<columns.length; i++) {
			SourceColumn sc = columns[i];
			String defaultVal = sc.getDefaultValue();
			
			// default value is null. get real value from the input data
			if(defaultVal == null || defaultVal.length() <= 0) {

				/*
				 * if default value is null
				 */
				int dataIdx = sc.getDataIndex();
				int detailIdx = sc.getDetailIndex();
				
				
				DAObject masterRow = orow.getDataAt(dataIdx);
				// for source
				if(detailIdx != -1) {
					DetailObject detailRow = masterRow.getDetailAt(detailIdx);
					count = detailRow.getDetailRowCount();
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("source repeat count is "+count);
				}
			}
		}
		
		return count;
	}

	/**
	 * get source value from the input data
	 * @param columns source column objects
	 * @param orow input data
	 * @return converted values
	 */
	private Object[] getSource(SourceColumn[] columns, DSObject orow) {
		
		Object[] outValues = new Object[columns.length];
		
		for(int i=0; i<columns.length; i++) {
			SourceColumn sc = columns[i];
			String defaultVal = sc.getDefaultValue();
			
			// A non-empty default value replaces the whole source list with a single value, and
			// any later columns are ignored.
			if(defaultVal != null && defaultVal.length() > 0) {
				outValues = new Object[1];
				outValues[0] = defaultVal;
				break;
			} else {
				
				/*
				 * if default value is null
				 */
				int dataIdx = sc.getDataIndex();
				int detailIdx = sc.getDetailIndex();
				int fieldIdx = sc.getFieldIndex();
				
				
				DAObject masterRow = orow.getDataAt(dataIdx);
				Object value;
				// for source
				if(detailIdx != -1) {
					DetailObject detailRow = masterRow.getDetailAt(detailIdx);
					// This overload has no row index, so the first detail row is read.
					value = detailRow.getDetailAt(0, fieldIdx);
				} else {
					value = masterRow.getDataAt(fieldIdx);
				}
				outValues[i] = value;
			}
		}
		
		return outValues;
	}

	/**
	 * get source value from the input data
	 * @param columns source column objects
	 * @param orow input data
	 * @param idx detail row index
	 * @return converted values
	 */
	private Object[] getSource(SourceColumn[] columns, DSObject orow, int idx) {
		
		Object[] outValues = new Object[columns.length];
		
		for(int i=0; i<columns.length; i++) {
			SourceColumn sc = columns[i];
			String defaultVal = sc.getDefaultValue();
			
			if(defaultVal != null && defaultVal.length() > 0) {
				outValues = new Object[1];
				outValues[0] = defaultVal;
				break;
			} else {
				
				/*
				 * if default value is null
				 */
				int dataIdx = sc.getDataIndex();
				int detailIdx = sc.getDetailIndex();
				int fieldIdx = sc.getFieldIndex();
				
				
				DAObject masterRow = orow.getDataAt(dataIdx);
				Object value;
				// for source
				if(detailIdx != -1) {
					DetailObject detailRow = masterRow.getDetailAt(detailIdx);
					// Reads row idx of the detail. Master columns give the same value for every
					// row.
					value = detailRow.getDetailAt(idx, fieldIdx);
					if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
						DefaultLogger.logV("getSource() source value from ["+idx+"]["+fieldIdx+"]["+value+"]");
				} else {
					value = masterRow.getDataAt(fieldIdx);
				}
				outValues[i] = value;
			}
		}
		
		return outValues;
	}

	/**
	 * check whether transaction should be rollbacked
	 * @return true if transaction should be rollbacked
	 */
	private boolean isRollbackAll() {
	
		// if exception handler is not used, use default handler (rollback all)
		if(Common.getPropertyBoolean("common.exceptionhandler.used") == false) {
			// default handler
			return true;
		}
		
		try {
			if(mgr == null)
				mgr = RuleCacheManager.getInstance(projectName);
			
			IntegrationService ifs = mgr.getIntegrationService(projectName);
			int type = ifs.getIntegrationType();
			// Only batch integrations can skip rows. For those, a nonzero rollback type disables
			// rollback-all.
			if(type != Constants.BATCH_INF)
				return true;
			else {
				
				int ro = ifs.getBatchSvc().getRollbackType();
				if(ro != 0)
					return false;
				else
					return true;	
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to get rule cache manager");
			return true;
		} 
	}
	
	private String getFieldId(DataStructure sOut, 
			int dataIndex, int detailIndex, int fieldIndex) throws TransformerException {
		
		DefaultLogger.logV("__DEBUG__ "+dataIndex+","+detailIndex+","+fieldIndex);
		try {
			if(mgr == null)
				mgr = RuleCacheManager.getInstance(projectName);
			
			Data odata = sOut.getData()[dataIndex];
			String fieldGroupId;
			FieldGroup fieldGroup;
			FieldGroupMap[] fieldGroupMap;
			Field field;
			String fieldId;
			// A negative detailIndex means the field belongs to the master field group. Otherwise
			// the field comes from that detail's group.
			if(detailIndex < 0) {
				// IN CASE OF MASTER
				fieldGroupId = odata.getMasterFieldGroupId();
				fieldGroup = mgr.getFieldGroup(fieldGroupId);
				
				fieldGroupMap = fieldGroup.getFields();
				fieldId = fieldGroupMap[fieldIndex].getFieldId();
				field = mgr.getField(fieldId);
				
				return field.getName();
			}
			
			// IN CASE DETAIL
			Detail detail = odata.getDetail()[detailIndex];
			fieldGroupId = detail.getDetailId();
			fieldGroup = mgr.getFieldGroup(fieldGroupId);
			
			fieldGroupMap = fieldGroup.getFields();
			fieldId = fieldGroupMap[fieldIndex].getFieldId();
			field = mgr.getField(fieldId);
			
			return field.getName();

		} catch (ISMException e) {
			throw new TransformerException(e.getErrorCode(), e);
		}
	}

	/**
	 * Returns null when no handler class is configured or it fails to load. Callers then treat
	 * mapping errors as fatal.
	 */
	private IExceptionHandler getExceptionHandler() {
		IExceptionHandler eh = null;
		
		String className = Common.getProperty("common.exceptionhandler.transformer."+projectName);
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("_D_ o transformer exception handler : common.exceptionhandler.transformer."+projectName+" "+className);
		
		if(className==null || className.trim().length() <= 0) {
		} else {
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("transformer exception handler is defined["+className+"]");
			try {
				eh = (IExceptionHandler) ISMClassLoader.newInstance(className);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to load exception handler");
			}
		}
		
		return eh;
	}
}
