/*
 * Calls SAP function modules over JCo through a destination that init opens and pings, so init
 * must succeed before any getResults call can reach SAP. The map-based getResults copies data into
 * and out of the call by field name: import parameters come from inputs, table parameters from
 * types, and after execution types is overwritten with the returned tables while exports go to
 * outputs. The array-based overloads match import parameters by position and store every export
 * value in oparams under its field name. close, commit, rollback and putResult never touch the
 * connection; only close does anything, and it just logs.
 */
package com.galtetia.deferred.action.sap;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.sap.SAPDestinationProvider;
import com.galtetia.common.util.sap.SAPUtility;
import com.galtetia.deferred.exception.DeferredException;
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
import java.util.Vector;

public class LocalJCOTargetAction extends SAPTargetAction
{
	/**
	 * Null until init reaches getDestination; two of the getResults overloads check it and throw
	 * SAP_GW_CONNECTION_FAIL while it is still null.
	 */
	JCoDestination destination = null;
	/**
	 * Holds the exception that init caught; the shown code only writes it.
	 */
	Exception exception = null;

	public LocalJCOTargetAction()
	{
		super();
	}

	/**
	 * Logs the close at normal level, with trace entry and exit lines, and leaves destination as
	 * it is.
	 */
	public void close()
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> LocalJCOTargetAction.close()");

		DefaultLogger.logN("[" + _interfaceId + "] close connection to datasource " + getSystemId());
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< LocalJCOTargetAction.close()");
	}

	public void commit()
	{
	}

	/**
	 * Returns 0 without contacting SAP.
	 */
	public int getResults(String funcName) throws DeferredException
	{
		return 0;
	}

	/**
	 * Copies inputs into the function's import parameters and types (the rows of table type detail
	 * groups) into its table parameters by name, runs it, then fills outputs by name and replaces the
	 * types rows with the returned tables.
	 */
	public int getResults(String funcName, HashMap inputs, HashMap outputs, HashMap types) throws Exception
	{
		if (destination == null) throw new DeferredException(ErrorCode.SAP_GW_CONNECTION_FAIL, "destination is null");
		int ret = 0;
		try
		{
			JCoFunction function = destination.getRepository().getFunction(funcName);

			JCoParameterList importList = function.getImportParameterList();
			// A function with no import parameters gets an empty iterator, so the loop is skipped
			// and the call still runs.
			Iterator ite = importList == null ? new ArrayList().iterator() : importList.iterator();
			while (ite.hasNext())
			{
				JCoField input = (JCoField) ite.next();
				if (input.isStructure())
				{
					String name = input.getName();
					JCoStructure importStruct = input.getStructure();
					JCoFieldIterator fieldItr = importStruct.getFieldIterator();
					// createHashMap puts the rows of the detail group named like the structure under
					// its name in inputs; the structure takes the last row, keyed by field name, as
					// master fields take the last record's values. Fields absent from that row, or
					// all fields when there is no row, are set from a null value.
					ArrayList rows = (ArrayList) inputs.get(name);
					HashMap inputValues = rows == null || rows.isEmpty() ? new HashMap() : (HashMap) rows.get(rows.size() - 1);
					while (fieldItr.hasNextField())
					{
						JCoField jcoField = fieldItr.nextField();
						Object value = inputValues.get(jcoField.getName());
						importStruct.setValue(jcoField.getName(), value);
					}
				}
				else if (input.isTable())
				{
					String name = input.getName();
					JCoTable importTable = input.getTable();
					ArrayList valuesTable = (ArrayList) inputs.get(name);

					Iterator values = valuesTable.iterator();

					while (values.hasNext())
					{
						HashMap inputValues = (HashMap) values.next();
						// appendRow adds a row and moves the table cursor onto it, so the setValue
						// calls below fill the new row; two maps in the list give two rows, and a
						// field missing from a map is set from null.
						importTable.appendRow();
						JCoFieldIterator tableItr = importTable.getFieldIterator();
						while (tableItr.hasNextField())
						{
							JCoField jcoField = tableItr.nextField();
							Object value = inputValues.get(jcoField.getName());
							importTable.setValue(jcoField.getName(), value);
						}
					}
				}
				else
				{
					// Scalar imports take inputs' value under the same name; a missing key passes
					// null.
					importList.setValue(input.getName(), inputs.get(input.getName()));
				}
			}

			// Table parameters are filled from types, not inputs; a table whose name has no entry
			// in types is sent empty.
			JCoParameterList tableList = function.getTableParameterList();
			for (Iterator it = tableList == null ? new ArrayList().iterator() : tableList.iterator(); it.hasNext();)
			{
				JCoField field = (JCoField) it.next();
				JCoTable table = field.getTable();
				ArrayList rows = (ArrayList) types.get(field.getName());
				for (Iterator values = rows == null ? new ArrayList().iterator() : rows.iterator(); values.hasNext();)
				{
					HashMap inputValues = (HashMap) values.next();
					table.appendRow();
					JCoFieldIterator tableItr = table.getFieldIterator();
					while (tableItr.hasNextField())
					{
						JCoField jcoField = tableItr.nextField();
						table.setValue(jcoField.getName(), inputValues.get(jcoField.getName()));
					}
				}
			}

			function.execute(destination);
			// ret becomes 1 only after execute returns; a JCoException is logged and rethrown.
			ret++;
			// After execute, the same table list is read back and each types entry is replaced
			// with fresh row maps, so sending 3 rows and getting 5 back leaves 5 maps under that
			// name.
			for (Iterator it = tableList == null ? new ArrayList().iterator() : tableList.iterator(); it.hasNext();)
			{
				JCoField field = (JCoField) it.next();
				JCoTable table = field.getTable();
				ArrayList rows = new ArrayList();
				for (int r = 0; r < table.getNumRows(); r++)
				{
					// setRow moves the cursor so the field iterator reads row r's values.
					table.setRow(r);
					HashMap rowValues = new HashMap();
					for (JCoFieldIterator fieldItr = table.getFieldIterator(); fieldItr.hasNextField();)
					{
						JCoField jcoField = fieldItr.nextField();
						rowValues.put(jcoField.getName(), jcoField.getValue());
					}
					rows.add(rowValues);
				}
				types.put(field.getName(), rows);
			}
			JCoParameterList exportList = function.getExportParameterList();

			Iterator output = exportList == null ? new ArrayList().iterator() : exportList.iterator();
			while (output.hasNext())
			{
				JCoField out = (JCoField) output.next();
				// Each export is read by one of three paths, mirroring the imports: structure
				// fields into a map, table rows into a list of maps, or a scalar value.
				if (out.isStructure())
				{
					String name = out.getName();
					JCoStructure struct = exportList.getStructure(name);
					JCoFieldIterator fieldItr = struct.getFieldIterator();
					HashMap structValues = new HashMap();
					while (fieldItr.hasNextField())
					{
						JCoField jcoField = fieldItr.nextField();
						structValues.put(jcoField.getName(), struct.getValue(jcoField.getName()));
					}
					outputs.put(name, structValues);
				}
				else if (out.isTable())
				{
					String name = out.getName();
					JCoTable table = exportList.getTable(name);
					ArrayList tableValues = new ArrayList();
					// tables are only put into the outputs when they contain rows
					if (table.getNumRows() > 0)
					{
						// firstRow positions on row 0; nextRow returns false once the last row is
						// read, which ends the do-while after exactly getNumRows passes.
						table.firstRow();
						do
						{
							JCoFieldIterator fieldItr = table.getFieldIterator();
							HashMap rowValues = new HashMap();
							while (fieldItr.hasNextField())
							{
								JCoField jcoField = fieldItr.nextField();
								rowValues.put(jcoField.getName(), jcoField.getValue());
							}
							tableValues.add(rowValues);
						}
						while (table.nextRow());
						outputs.put(name, tableValues);
					}
				}
				else
				{
					// Scalar exports are stored under their field name, replacing any earlier
					// value in outputs.
					outputs.put(out.getName(), exportList.getValue(out.getName()));
				}
			}
		}
		catch (JCoException e)
		{
			// Only JCoException is logged here; any other exception leaves the method unlogged
			// because it declares throws Exception.
			DefaultLogger.logE(e, e.getMessage());
			throw e;
		}
		return ret;
	}

	/**
	 * Passing null outputNames skips both the name matching and the output count warning.
	 */
	public int getResults(String funcName, Object[] params) throws DeferredException
	{
		return getResults(funcName, null, params);
	}

	public int getResults(String functionName, Object[] outputNames, Object[] params) throws DeferredException
	{
		if (destination == null)
		{
			throw new DeferredException(ErrorCode.SAP_GW_CONNECTION_FAIL, "destination is null");
		}

		try
		{

			JCoFunction function = destination.getRepository().getFunction(functionName);

			if (function == null) throw new DeferredException(ErrorCode.SAP_FUNCTION_NOT_EXIST, "function " + functionName + " not found in SAP.");

			JCoParameterList paramList = function.getImportParameterList();

			// populate parameter list with values
			Iterator ite = paramList == null ? new ArrayList().iterator() : paramList.iterator();

			int i = 0;
			while (ite.hasNext())
			{
				ite.next();
				// Imports are filled by position: params[i] goes to the i-th import. With 3
				// imports and 2 params, i stops at 2 and the third keeps its default; params
				// beyond the import count are ignored.
				if (i < params.length)
				{
					paramList.setValue(i, params[i]);
					i++;
				}
			}

			if (i > params.length)
			{
				// throw DeferredException if function param count is large than rule param count
				throw new DeferredException(ErrorCode.SAP_IN_PARAM_COUNT_NOT_MATCH, "rule param count = " + params.length + ", functino param count = " + i);
			}

			// execute function
			function.execute(destination);

			// get output param list
			JCoParameterList outParamList = function.getExportParameterList();

			// get output fields
			ite = outParamList == null ? new ArrayList().iterator() : outParamList.iterator();

			// vector to hold output values
			Vector outputItems = new Vector();

			// locOutputs is sized like outputNames; slot j receives the value of the export whose
			// name equals outputNames[j].
			Object[] locOutputs = null;
			if (outputNames != null) locOutputs = new Object[outputNames.length];
			i = 0;
			while (ite.hasNext())
			{
				JCoField field = (JCoField) ite.next();
				for (int j = 0; outputNames != null && j < outputNames.length; j++)
				{
					if (field.getName().equals(outputNames[j]))
					{
						locOutputs[j] = field.getValue();
					}
				}
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("[" + _interfaceId + "] output [" + field.getName() + "][" + field.getValue() + "]");
				i++;
				outputItems.add(field.getValue());
				// export values are handed on in oparams by name, as execute receives them
				oparams.put(field.getName(), field.getValue());
			}

			// A mismatch between the real and expected export counts is only logged; the call has
			// already run and the method still returns 0.
			if (outputNames != null && i != outputNames.length)
			{
				// error when count does not match
				DefaultLogger.logE("real output parameter count[" + i + " is not equal to defined parameter count[" + outputNames.length + "]");
				DefaultLogger.logW("use real output parameters instead of defined parameters");
			}
		}
		catch (JCoException e)
		{
			// JCo failures reach callers wrapped as BAT_TARGET_COMMON, not as JCoException.
			throw new DeferredException(ErrorCode.BAT_TARGET_COMMON, e);
		}

		// Returns 0 on success, whereas the Object[][] overload returns 1.
		return 0;
	}

	/**
	 * Same as the single-row overload, except that each params[i] row array is passed whole as the
	 * value of the i-th import parameter.
	 */
	public int getResults(String functionName, Object[] outputNames, Object[][] params) throws DeferredException
	{

		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> LocalJCOTargetAction.getResults(String, Object[], Object[])");
		try
		{
			// check for functionName/procedureName

			JCoFunction function = destination.getRepository().getFunction(functionName);

			// getFunction returns null for an unknown function name, which becomes
			// SAP_FUNCTION_NOT_EXIST.
			if (function == null) throw new DeferredException(ErrorCode.SAP_FUNCTION_NOT_EXIST, "function " + functionName + " not found in SAP.");

			JCoParameterList paramList = function.getImportParameterList();

			// populate parameter list with values
			for (int i = 0; i < params.length; i++)
			{
				paramList.setValue(i, params[i]);
			}

			// execute function
			function.execute(destination);

			// get output param list
			JCoParameterList outParamList = function.getExportParameterList();

			// get output fields
			Iterator ite = outParamList == null ? new ArrayList().iterator() : outParamList.iterator();

			// vector to hold output values
			Vector outputItems = new Vector();

			Object[] locOutputs = null;
			if (outputNames != null) locOutputs = new Object[outputNames.length];
			int i = 0;
			while (ite.hasNext())
			{
				JCoField field = (JCoField) ite.next();
				for (int j = 0; outputNames != null && j < outputNames.length; j++)
				{
					if (field.getName().equals(outputNames[j]))
					{
						locOutputs[j] = field.getValue();
					}
				}
				i++;
				outputItems.add(field.getValue());
				// export values are handed on in oparams by name, as execute receives them
				oparams.put(field.getName(), field.getValue());
			}

			// outputNames is checked for null here, as in the single-row overload.
			if (outputNames != null && i != outputNames.length)
			{
				// error when count does not match
				DefaultLogger.logE("real output parameter count[" + i + " is not equal to defined parameter count[" + outputNames.length + "]");

				DefaultLogger.logW("use real output parameters instead of defined parameters");
			}

		}
		catch (JCoException e)
		{
			throw new DeferredException(ErrorCode.BAT_TARGET_COMMON, e);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< LocalJCOTargetAction.getResults(String, Object[], Object[])");
		// Reached only after execute and output collection; JCo failures throw above.
		return 1;
	}

	/**
	 * super.init runs first; getSystemId then serves both as the key for the destination
	 * properties and as the destination name.
	 */
	public void init() throws DeferredException
	{
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("> LocalJCOTargetAction.init()");
		super.init();
		try
		{
			String dbId = getSystemId();
			SAPDestinationProvider instance = SAPDestinationProvider.getInstance();
			// Properties for this system id are reloaded on the shared provider on every init, so
			// a later init picks up changed settings.
			instance.changeProperties(dbId, SAPUtility.getDestinationProperties(dbId));
			// JCo accepts only one registered destination data provider and rejects a second
			// registration, so registration happens once per JVM.
			if (!Environment.isDestinationDataProviderRegistered()) Environment.registerDestinationDataProvider(instance);

			destination = JCoDestinationManager.getDestination(dbId);

			// ping makes an unreachable system fail here rather than at the first getResults call.
			destination.ping();
		}
		catch (Exception sqlE)
		{
			// Any failure, not only SQL, is logged, stored in exception and rethrown as
			// DB_CONNECT_FAIL; if ping failed, destination is already set and stays non-null.
			DefaultLogger.logE(sqlE, "failed to connect to database");
			exception = sqlE;
			throw new DeferredException(ErrorCode.DB_CONNECT_FAIL, sqlE);
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("< LocalJCOTargetAction.init()");
	}

	/**
	 * Both putResult overloads accept the call and do nothing.
	 */
	public void putResult(String functionName) throws DeferredException
	{
	}

	public void putResult(String functionName, Object[] params) throws DeferredException
	{
	}

	/**
	 * No-op, like commit; neither sends anything to SAP.
	 */
	public void rollback()
	{
	}

}
