/*
 * Runs a deferred target step that hands records to an SAP function through getResults, which
 * subclasses must implement. execute reads the serialized input file as binary objects or CSV
 * rows, depending on the deferred.fetch.binary property. It prepares a result file, passes the
 * entries to executeSection inherited from DBTargetAction, and adds up its counts into a
 * TargetResult. transform maps input DSObjects through the route's mapping rule into the target
 * input structure, keyed by function name. insert2 takes such a map, flattens it into parameter
 * maps, calls getResults, rebuilds an output DSObject and serializes it. The fields targetInDS,
 * targetOutDS, oparams and tparams are shared across these steps, so the structures must be set
 * before createHashMap and createOutDSObject read them.
 */
package com.galtetia.deferred.action.sap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.deferred.action.DBJobReturn;
import com.galtetia.deferred.action.ObjectReadWriter;
import com.galtetia.deferred.action.SectionInfo;
import com.galtetia.deferred.action.TargetResult;
import com.galtetia.deferred.action.db.DBTargetAction;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.exception.TargetException;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.ObjectArrayTransformer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class SAPTargetAction extends DBTargetAction {
	/**
	 * Binary-mode reader of the serialized input; execute's finally calls closeOut on it.
	 */
	protected ObjectReadWriter cr1 = null;
	/**
	 * Text-mode reader that parses the input file as CSV rows.
	 */
	protected CSVReader cr2 = null;

	/**
	 * Passed to getResults as its imports map; createOutDSObject reads master values and
	 * group-type-4 tables from it by upper-cased name.
	 */
	protected HashMap oparams = new HashMap();
	/**
	 * createHashMap pairs its Data entries by position with the records' data blocks; execute sets
	 * it from the service's output structure, transform from its input structure.
	 */
	protected DataStructure targetInDS;
	protected DataStructure targetOutDS;

	/**
	 * Table parameters keyed by upper-cased field group name, each an ArrayList holding one
	 * HashMap per detail row.
	 */
	protected HashMap tparams = new HashMap();

	/**
	 * insert2 calls this with the function name, the import map, oparams and tparams and ignores
	 * the int it returns; output only reaches the result object if it ends up in oparams or
	 * tparams under upper-cased names.
	 */
	public abstract int getResults(String fname, HashMap exports,
			HashMap imports, HashMap tables) throws Exception;

	@Override
	public TargetResult execute(int jobCount) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("> SAPTargetAction.execute(int)");
		
		// target job execution
		TargetResult result = new TargetResult();
		// _params may still be null here and be replaced below, so it is set again on the result
		// before returning.
		result.setExtraParams(_params);
		
		long time1 = System.currentTimeMillis();
		// A single slot, since this step writes exactly one result file.
		_resultFiles = new String[1];
		Object out = null;
		if ( _params == null )
			_params = new Hashtable();
		
		ServiceEntity[]service = _template.getServices();
		// _targetIndex picks which of the template's services is the SAP target.
		String serviceId = service[_targetIndex].getServiceId();
		String fname = null;
		String datastructure_id = null;

		try {
			fname = _manager.getService(serviceId).getSapService().getFunctionName();
			datastructure_id = _manager.getService(serviceId).getOutputDataStructureID();
			// Lookup failures are wrapped with the rule error's code so the caller keeps the
			// original cause.
			targetInDS = _manager.getDataStructure(datastructure_id);
		} catch (RuleInterfaceException e) {
			throw new DeferredException(e.getErrorCode(), "failed to get sap service info", e);
		}
		// Publishes the function name to the extra params carried back on the result.
		_params.put("functionname", fname);
		
		try {
			DefaultLogger.logN("[" + _interfaceId + "] read file " + _serialFile[_inputIndex]);
			File inFile = new File(_serialFile[_inputIndex]);
			// A missing input file fails before any reader is opened.
			if ( !inFile.exists() ) {
				throw new DeferredException(ErrorCode.DFD_TARGET_FILE_NOT_FOUND, 
						ErrorMessage.getMessage(ErrorCode.DFD_TARGET_FILE_NOT_FOUND,_serialFile[_inputIndex]));
			}
			// This reader is opened even in binary mode. There it is closed at once, because only
			// cr2 wraps it.
			FileReader in = new FileReader(inFile);
			
			List entries = null;
			// Binary mode reads every serialized object through ObjectReadWriter; text mode reads
			// every CSV line as a String array.
			if (Common.getPropertyBoolean("deferred.fetch.binary")) {
				in.close();
				cr1 = new ObjectReadWriter(_interfaceId);
				cr1.setFileName(_serialFile[_inputIndex]);
				entries = cr1.readAll();
			} else {
				cr2 = new CSVReader(in);
				entries = cr2.readAll();
			}
			
			int inputCount = entries.size();
			DefaultLogger.logN("[" + _interfaceId + "] input row size = " + inputCount);
			// The result file name is derived from the input file name by makeResultFile.
			_resultFiles[0] = makeResultFile(_serialFile[_inputIndex]);
			// Binary mode sets up a fresh ObjectReadWriter on the same file; text mode wraps a
			// buffered PrintWriter in a CSVWriter and reuses an existing _resultWriter if one is
			// set.
			if (Common.getPropertyBoolean("deferred.fetch.binary")) {
				cr1 = new ObjectReadWriter(_interfaceId);
				cr1.setFileName(_serialFile[_inputIndex]);
			} else {
				if (_resultWriter == null) {
					_resultWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(_resultFiles[0])));
					DefaultLogger.logN("[" + _interfaceId + "] result file will be saved to " + _resultFiles[0]);
				}
				_resultcw = new CSVWriter(_resultWriter);
			}
			// executeSection does the per-row work; only its section counters are copied into the
			// result.
			DBJobReturn jobReturn = executeSection(entries, inputCount);
			result.increaseSuccess(jobReturn.section.successCount);
			result.increaseFail(jobReturn.section.failCount);
			result.increaseJobSuccessCount(jobReturn.section.jobSuccessCount);
			result.increaseJobFailCount(jobReturn.section.jobFailCount);
			result.increaseJobSkipCount(jobReturn.section.jobSkipCount);
		} catch (Throwable e) {
			// Some throwables, such as a NullPointerException, carry no message, so toString is
			// used for the error text.
			String message = e.getMessage();
			if ( message == null )
				message = e.toString();

			DefaultLogger.logE(e, "failed to process update section");
			// TargetException passes through unchanged; every other throwable is wrapped as a
			// common target process error.
			if (e instanceof TargetException)
				throw (DeferredException) e;
			throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, ErrorMessage.getMessage(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, message), e);
		} finally {

			// Cleanup runs on success and failure alike, and close errors are swallowed so they
			// don't mask the real outcome.
			if (_resultcw != null) {
				try {_resultcw.close();} catch (IOException ie) {}
			}
			if (_resultWriter != null) {
				_resultWriter.close();
				// Cleared so the next execute opens a new writer instead of reusing a closed one.
				_resultWriter = null;
			}
			if (cr1 != null) 
				try {cr1.closeOut();} catch (IOException ie) {}
			if (cr2 != null) {
				try {cr2.close();} catch (IOException ie) {}
			}
		}
		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			long time2 = System.currentTimeMillis();
			DefaultLogger.logN("[" + _interfaceId + "] Finished processing for 0 rows. elapsed ["
					+ (time2 - time1) + "]ms");

			DefaultLogger.logN("[" + _interfaceId + "] Result file is saved to " + _resultFiles[0]);
		}

		if( _manager == null )
			initRule();
		result.setExtraParams(_params);
		// Errors collected in errList during processing travel back with the result.
		result.setExceptions(errList);

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("< SAPTargetAction.execute(int)");
		
		return result;
	}
	
	@Override
	public HashMap transform(List input) throws DeferredException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("> SAPTargetAction.transform(List)");

		HashMap results = new HashMap();
		try {
			ObjectArrayTransformer xformer = new ObjectArrayTransformer();
			
			// Rules are loaded lazily before any service or structure lookup.
			if (_manager == null)
				initRule();

			String receive_data_id = null;
			DataStructure receiveDS = null;
			String fname = null;
			ServiceMappingRule mapping = null;
			String datastructure_id = null;
			
			try {
				ServiceEntity[] sservice = _template.getServices();
				// The source service, chosen by _inputIndex, has an output structure that
				// describes the shape of the incoming records.
				String sserviceId = sservice[_inputIndex].getServiceId();
				Service serv = _manager.getService(sserviceId);
				receive_data_id = serv.getOutputDataStructureID();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _interfaceId + "] source service output data strucuture id is "
							+ receive_data_id);
				receiveDS = _manager.getDataStructure(receive_data_id);

				ServiceEntity[] service = _template.getServices();
				String serviceId = service[_targetIndex].getServiceId();

				serv = _manager.getService(serviceId);
				// service type 7 is an SAP service
				if (serv.getServiceType() != 7) {
					fname = serv.getSvcName();
				} else {
					fname = serv.getSapService().getFunctionName();
				}
				// Its input structure becomes targetInDS, the layout createHashMap later walks.
				datastructure_id = serv.getInputDataStructureID();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("[" + _interfaceId + "] target service input data strucuture id is "
							+ datastructure_id);
				targetInDS = _manager.getDataStructure(datastructure_id);

				// The mapping rule is taken from the input service's route at _currentRouteIndex.
				mapping = _manager.getServiceMappingRule(service[_inputIndex].getServiceRoutes()[_currentRouteIndex]
						.getServiceMappingRuleId());
				
				datastructure_id = serv.getOutputDataStructureID();
				// The output structure is optional; a null or blank ID leaves targetOutDS as it
				// was.
				if (datastructure_id != null && datastructure_id.trim().length() > 0) {
					targetOutDS = _manager.getDataStructure(datastructure_id);
				}
			} catch (RuleInterfaceException ex) {
				throw new DeferredException(ex.getErrorCode(), "failed to get data structure information", ex);
			}
			
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "] Transform data size [" + input.size()
						+ "]crud type [" + crudType + "]rollback type [" + rollbackType + "]");
			}
			// Missing structures or mapping are only logged here; any resulting failure surfaces
			// inside the transformer.
			if (receiveDS == null) {
				DefaultLogger.logN("[" + _interfaceId + "] Input message doesn't exist");
			} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "] Transform data Input [" + receiveDS.getId() + "]");
			}

			if (targetInDS == null) {
				DefaultLogger.logN("[" + _interfaceId + "] Send message doesn't exist");
			} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "] Transform data Output [" + targetInDS.getId() + "]");
			}

			if (mapping == null) {
				DefaultLogger.logN("[" + _interfaceId + "] Mapping message doesn't exist");
			} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "] Transform data Mapping [" + mapping.getId() + "]");
			}

			long start = System.currentTimeMillis();
			
			// Only binary mode transforms; every input element must be a DSObject, otherwise the
			// cast fails and is wrapped as a transformer error.
			if (Common.getPropertyBoolean("deferred.fetch.binary")) {
				DSObject[] objects = new DSObject[input.size()];
				for (int i = 0; i < input.size(); i++) {
					objects[i] = (DSObject) input.get(i);
				}
				DSObject[] transform = xformer.transform(objects, receiveDS, mapping, targetInDS, _projectName, "0");
				long end = System.currentTimeMillis();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "] transform time[" + (end - start) + "]");
				}
				// The map holds one entry: the function name (or service name for non-SAP
				// services) mapped to the whole transformed array.
				results.put(fname, transform);
			} else {
				// In text mode the method returns an empty map after logging.
				DefaultLogger.logE("[" + _interfaceId
						+ "] ascii type fetch is not expected. check fetch type in ism.xml");
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "transform failed");
			throw new DeferredException(ErrorCode.DFD_TARGET_SQL_TRANSFORMER_ERROR, e.getMessage(), e);
		} finally {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
				DefaultLogger.logT("< SAPTargetAction.transform(List)");
		}

		return results;
	}

	/**
	 * Flattens records into SAP-style parameters: master fields go into params by upper-cased
	 * field name, and later records overwrite equal names. Detail groups become lists of row maps,
	 * with group type 3 going to tparams and other types to params. An existing list is fetched
	 * first, so rows from several records append; two records with two rows each in a type-3 group
	 * give one list of four maps.
	 */
	private void createHashMap(DSObject[] data, HashMap params, HashMap tparams) throws ISMException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("> SAPTargetAction.createHashMap(DSObject[], HashMap, HashMap)");

		for (int i = 0; i < data.length; i++) {
			// Null records are skipped instead of failing the whole batch.
			if (data[i] == null) {
				DefaultLogger.logN("[" + _interfaceId + "] data object is null. nothing to create hash map.");
				continue;
			}
			FieldGroup mapgroup = null;
			FieldGroupMap[] mapfield;
			int mfSize = data[i].getSize();
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + _interfaceId + "] master field count for import parameter is " + mfSize);
			}
			for (int m = 0; m < mfSize; m++) {
				// The m-th data block of the record is paired with the m-th Data definition, so a
				// record must not have more blocks than targetInDS defines.
				Data fdata = targetInDS.getData()[m];
				DAObject object = data[i].getDataAt(m);
				String mapId = fdata.getMasterFieldGroupId();
				mapgroup = _manager.getFieldGroup(mapId);
				mapfield = mapgroup.getFields();
				// The n-th field of the master group is read from position n of the data object.
				for (int n = 0; n < mapfield.length; n++) {
					Field field = _manager.getField(mapfield[n].getFieldId());
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + _interfaceId + "] put master field " + field.getName().toUpperCase()
								+ " value=[" + object.getDataAt(n) + "]");
					}
					params.put(field.getName().toUpperCase(), object.getDataAt(n));
				}
				Detail[] details = fdata.getDetail();
				for (int j = 0; details != null && j < details.length; j++) {
					// The j-th detail of the definition is paired with the j-th detail of the data
					// object.
					DetailObject dtl = object.getDetailAt(j);
					String dtlId = details[j].getDetailId();
					FieldGroup dtlgroup = _manager.getFieldGroup(dtlId);
					FieldGroupMap[] dtlfield = dtlgroup.getFields();
					int drSize = object.getDetailRowCount(j);
					ArrayList table = null;
					// group type 3 is collected as a table parameter
					if (details[j].getGroupType() == 3) {
						table = (ArrayList) tparams.get(dtlgroup.getFieldGroupName().toUpperCase());
					} else {
						table = (ArrayList) params.get(dtlgroup.getFieldGroupName().toUpperCase());
					}
					// A new list is started when no list exists under this group name yet.
					if (table == null) {
						table = new ArrayList();
					}
					for (int k = 0; k < drSize; k++) {
						HashMap jparams = new HashMap();
						for (int l = 0; l < dtlfield.length; l++) {
							Field field = _manager.getField(dtlfield[l].getFieldId());
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
								DefaultLogger.logV("[" + _interfaceId + "] put detail field "
										+ field.getName().toUpperCase() + " value=[" + dtl.getDetailAt(k, l) + "]");
							}
							// Column l of row k is mapped to the l-th field of the detail group.
							jparams.put(field.getName().toUpperCase(), dtl.getDetailAt(k, l));
						}
						table.add(jparams);
					}
					if (details[j].getGroupType() == 3) {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + _interfaceId + "] put detail table type "
									+ dtlgroup.getFieldGroupName().toUpperCase() + " record count = " + table.size());
						}
						tparams.put(dtlgroup.getFieldGroupName().toUpperCase(), table);
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("[" + _interfaceId + "] put detail type "
									+ dtlgroup.getFieldGroupName().toUpperCase() + " record count = " + table.size());
						}
						params.put(dtlgroup.getFieldGroupName().toUpperCase(), table);
					}
				}
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("< SAPTargetAction.createHashMap(DSObject[], HashMap, HashMap)");
	}
	
	/**
	 * Rebuilds one output record from the call's parameters: one DAObject per Data block of
	 * targetOutDS, with master values from oparams. Group-type-3 rows come from tparams and type-4
	 * rows from oparams; details of other types stay empty. It returns null when no output
	 * structure is known.
	 */
	private DSObject createOutDSObject() throws ISMException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("> SAPTargetAction.createOutDSObject()");
		try {
			FieldGroup mapgroup = null;
			FieldGroupMap[] mapfield;
			DSObject retobject = new DSObject();
			if (targetOutDS == null) {
				return null;
			}
			Data[] data = targetOutDS.getData();
			for (int i = 0; i < data.length; i++) {
				DAObject dobject = new DAObject();
				retobject.addData(dobject);
				String mapId = data[i].getMasterFieldGroupId();
				mapgroup = _manager.getFieldGroup(mapId);
				mapfield = mapgroup.getFields();
				for (int j = 0; j < mapfield.length; j++) {
					Field field = _manager.getField(mapfield[j].getFieldId());
					// Names absent from oparams produce null values, which are still added.
					Object value = oparams.get(field.getName().toUpperCase());
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + _interfaceId + "] get master field " + field.getName()
								+ " value=[" + value + "]");
					}
					dobject.addData(field.getName(), value);
				}
				Detail[] details = data[i].getDetail();
				for (int j = 0; details != null && j < details.length; j++) {
					DetailObject detailObject = new DetailObject();
					dobject.addDetail(j, detailObject);
					String dtlId = details[j].getDetailId();
					FieldGroup dtlgroup = _manager.getFieldGroup(dtlId);
					FieldGroupMap[] dtlfield = dtlgroup.getFields();
					if (details[j].getGroupType() == 3) {
						// Expects a list to exist under the group's upper-cased name after the
						// call.
						ArrayList table = (ArrayList) tparams.get(dtlgroup.getFieldGroupName().toUpperCase());
						for (int k = 0; k < table.size(); k++) {
							HashMap jparams = (HashMap) table.get(k);
							for (int l = 0; l < dtlfield.length; l++) {
								Field field = _manager.getField(dtlfield[l].getFieldId());
								Object value = jparams.get(field.getName().toUpperCase());
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
									DefaultLogger.logV("[" + _interfaceId + "] get detail table "
											+ field.getName().toUpperCase() + " value=[" + value + "]");
								}
								detailObject.addDetail(k, field.getName(), value);
							}
						}
					} else if (details[j].getGroupType() == 4) {
						ArrayList table = (ArrayList) oparams.get(dtlgroup.getFieldGroupName().toUpperCase());
						for (int k = 0; k < table.size(); k++) {
							HashMap jparams = (HashMap) table.get(k);
							for (int l = 0; l < dtlfield.length; l++) {
								Field field = _manager.getField(dtlfield[l].getFieldId());
								Object value = jparams.get(field.getName().toUpperCase());
								if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
									DefaultLogger.logV("[" + _interfaceId + "] get detail field table "
											+ field.getName().toUpperCase() + " value=[" + value + "]");
								}
								detailObject.addDetail(k, field.getName(), value);
							}
						}
					}
				}
			}
			return retobject;
		} finally {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
				DefaultLogger.logT("< SAPTargetAction.createOutDSObject()");
		}
	}

	/**
	 * Serializes a single record to the first result file, creating the array and the file name if
	 * needed.
	 */
	private void writeResult(DSObject record) throws IOException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("> SAPTargetAction.writeResult(DSObject)");
		
		if (_resultFiles == null || _resultFiles.length <= 0) {
			// When the array is missing, it is sized to match the serial input files.
			_resultFiles = new String[_serialFile.length];
		}
		if (_resultFiles[0] == null) {
			_resultFiles[0] = makeResultFile(_serialFile[_inputIndex]);
		}

		// A new stream over a FileOutputStream truncates the file, so it holds only the record
		// from the latest call.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_resultFiles[0]));
		out.writeObject(record);
		out.close();
		
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
			DefaultLogger.logT("< SAPTargetAction.writeResult(DSObject)");
	}

	/**
	 * For each function name in the record map, sends the whole transformed array as one call, and
	 * the counts are all-or-nothing. It returns false only when the commit table update fails; a
	 * failed SAP call is recorded in section and still returns true.
	 */
	protected boolean insert2(HashMap record, List input, DataStructure ds, int inputCount, SectionInfo section, String logprefix) {

		Set keys = record.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String fname = (String) it.next();

			DSObject[] target = (DSObject[]) record.get(fname);
			int targetCount = target.length;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + _interfaceId + "] " + logprefix + " record count to be processed ["
						+ target.length + "]");
				DefaultLogger.logN("[" + _interfaceId + "] " + logprefix + "target record count ["
						+ targetCount + "]");
			}

			// The checkpoint property defaults to 3 and is read only for concurrent templates; the
			// commit table is updated only when it is 2 and a split range is set.
			int concurrentOption = 3;
			if (_template.isConcurrent()
					&& (concurrentOption = Common.getPropertyInt("deferred.multisequence.checkpoint",3)) == 2
					&& splited_start != null && splited_end != null) {
				try {
					updateCommitTable(commitAction, _interfaceId, splited_start,splited_end, targetCount);
				} catch (Exception e) {
					DefaultLogger.logE(e,"failed to check commit table");
					processError(inputCount, logprefix, "", -1, e,new String[] { splited_start, splited_end });
					return false;
				}
			}

			long start = System.currentTimeMillis();

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) 
				DefaultLogger.logT("[" + _interfaceId + "] " + target[0].toString());

			try {
				HashMap params = new HashMap();
				// The master fields go into a fresh params map on each pass. The table parameters
				// go into the shared tparams field, which is cleared first so rows from earlier
				// runs on the same instance are not sent again.
				tparams.clear();
				// Building the parameters is inside the try, so mapping errors count as a failed
				// call.
				createHashMap(target, params, tparams);

				DefaultLogger.logN("[" + _interfaceId + "] " + logprefix + "invoking sap rfc function [" + fname + "]");
				getResults(fname, params, oparams, tparams);
				DefaultLogger.logN("[" + _interfaceId + "] " + logprefix + "invoked sap rfc function [" + fname + "]");

				// The output record is rebuilt from the maps that getResults filled and saved to
				// the result file.
				DSObject result = createOutDSObject();
				writeResult(result);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[" + _interfaceId + "] original input record count is " + input.size()
							+ ", transformed record count is " + target.length + ".");
				}
				// Counts follow the original input, not the transformed array; for example, 10
				// input rows transformed into 1 DSObject give successCount 10.
				if (input.size() != target.length) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + _interfaceId
								+ "] original input record count is different from the transformed record count. set success count against original record count.");
					}
					 
					section.successCount = input.size();
				} else {
					section.successCount = target.length;
				}
				section.failCount = 0;
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to sap target processing");
				if (input.size() != target.length) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + _interfaceId
								+ "] original input record count is different from the transformed record count. set success count against original record count.");
					}
					 
					// On any failure, the same rule marks every input record as failed and clears
					// the success count.
					section.failCount = input.size();
				} else {
					section.failCount = target.length;
				}
				section.successCount = 0;
			}

			if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
				// Measured after the call, the output rebuild and the result write.
				long end = System.currentTimeMillis();
				DefaultLogger.logT("db update time [" + (end - start) + "]");
			}
		}

		return true;
	}
}
