/*
 * Converts rows of text input, each a String array, into target rows using the first master
 * mapping of a ServiceMappingRule. mapping checks the target structure, then for every row stores
 * the record index in the runtime context and calls map. map fills each target field either by
 * passing all source values to a custom function through getInputs, or by joining them through
 * getInput; both read single values through getSource. isRollbackAll chooses between two modes: a
 * failed row stops the whole call, or failed rows go to a configured exception handler and are
 * skipped.
 */
package com.galtetia.transformer.mapper;

import com.galtetia.common.Common;
import com.galtetia.common.context.RuntimeContext;
import com.galtetia.common.context.RuntimeContextFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.IExceptionHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.transformer.exception.TransformerException;

import java.util.Vector;

/**
 * <p>
 * title : mapper class that uses text input data. ism 元数据有文本数据处理类和XML数据处理类.
 * </p>
 */
public class StringMapper extends Mapper {

	public StringMapper(String projectName)
	{
		super(projectName);
	}
	
	/**
	 * transform input rows
	 * 
	 * @param inputs
	 *            input rows, one string array per row
	 * @param sst
	 *            source data structure
	 * @param tst
	 *            target data structure
	 * @param rule
	 *            Mapping Rule.
	 * @param ruleId
	 *            rule id passed to the exception handler
	 * @return String[][] target content
	 * 
	 */
	public String[][] mapping(String[][] inputs, DataStructure sst,
			DataStructure tst,  ServiceMappingRule rule, String ruleId) 
			throws TransformerException
	{
		// The checks run in this order so that each later getter is called only on a value already
		// known to be non-null; only the master of the first data entry is used.
		if ( tst == null )
			throw new TransformerException(ErrorCode.TRNS_NO_DATASTRUCTURE, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATASTRUCTURE));

		if ( tst.getData() == null )
		{
			String[] params = ExUtil.params(tst.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA,params), params);
		}

		if ( tst.getData().length == 0 )
		{
			String[] params = ExUtil.params(tst.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA,params),params);
		}

		if ( tst.getData()[0].getMaster() == null )
		{
			String[] params = ExUtil.params(tst.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_MASTER, ErrorMessage.getMessage(ErrorCode.TRNS_NO_MASTER,params),params);
		}
		
		if ( tst.getData()[0].getMaster().getFields() == null )
		{
			String[] params = ExUtil.params(tst.getData()[0].getMaster().getId());
			throw new TransformerException(ErrorCode.TRNS_NO_FIELD, ErrorMessage.getMessage(ErrorCode.TRNS_NO_FIELD,params), params);
		}
		
		String[][] outputs = new String[inputs.length][];
		
		FieldGroup master = tst.getData()[0].getMaster();
		FieldGroupMap[] maps = master.getFields();			
		// Only the first mapping array of the master map is used; map requires its length to equal
		// the number of target fields.
		DataMapping[] mapps = rule.getMasterMap()[0];
		
		// Rollback-all mode: any TransformerException from map escapes, and no partial result is
		// returned.
		if ( isRollbackAll() )
		{
			for( int i =0 ; i < inputs.length; i++){
				// The zero-based row index is stored as a string before the row is mapped, for
				// example "0" for the first row.
				RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, i+"");
				outputs[i] = new String[master.getFields().length];
				map( mapps, inputs[i], sst, outputs[i] , maps );
			}
		}
		else
		{
			// The handler class is looked up per project; for project P1 the key is
			// common.exceptionhandler.transformer.P1.
			String clsname = Common.getProperty( "common.exceptionhandler.transformer."+projectName );
			
			if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
				DefaultLogger.logV("_D_ s tranfsormer exception handler : common.exceptionhandler.transformer."+projectName+" "+clsname );			

			// With no handler configured, failures propagate just as in rollback-all mode, and the
			// result has one row per input.
			if ( clsname == null || clsname.trim().length() <= 0 )
			{
				for( int i =0 ; i < inputs.length; i++){
					RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, i+"");
					outputs[i] = new String[master.getFields().length];
					map( mapps, inputs[i], sst, outputs[i] , maps );
				}
				return outputs;
			}
			

			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("transformer exception handler is defined["+clsname+"]");

			// A failure to create the handler is only logged, and errhnd stays null.
			IExceptionHandler errhnd = null;
			try
			{
				errhnd =  (IExceptionHandler) ISMClassLoader.newInstance(clsname);
			}
			catch(Exception e)
			{
				DefaultLogger.logE(e,"failed to load exception handler");
			}

			// rows keeps only the rows that mapped. Each failed row is passed to the handler with
			// its original input and is left out, so 5 inputs with one failure give 4 rows.
			Vector<String[]> rows = new Vector<String[]>();

			
			for( int i =0 ; i < inputs.length; i++){
				try
				{
					outputs[i] = new String[master.getFields().length];				
					RuntimeContextFactory.getRuntimeContext().set(RuntimeContext.RECORDINDEX, i+"");
					map( mapps, inputs[i], sst, outputs[i] , maps );
					rows.add( outputs[i] );
				}
				catch(TransformerException e ) 
				{ 
					errhnd.handleTransformException(projectName, ruleId, inputs[i], e);					
				}			
			}

			// If every row failed, the call ends with error code 7 rather than returning an empty
			// array.
			if ( rows.size() <= 0 )
				throw new TransformerException(7,"no row is transformed.");
			
			// Builds the result from rows, so the array is shorter than inputs when any row was
			// skipped.
			outputs = rows.toArray(new String[0][]);
			
			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
				DefaultLogger.logN("successful transformed row count is "+outputs.length);
		}
	
		return outputs;
	}


	/**
	 * Uses the same checks as mapping, but sets no record index and uses no exception handler. It
	 * calls map_old with isHeader false, so only mappings with dataIndex >= 0 fill their field and
	 * the other fields stay null.
	 */
	public String[][] mapping_old(String[][] inputs, DataStructure sst,
			DataStructure tst,  ServiceMappingRule rule) 
			throws TransformerException
	{
		if ( tst == null )
			throw new TransformerException(ErrorCode.TRNS_NO_DATASTRUCTURE, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATASTRUCTURE));

		if ( tst.getData() == null )
		{
			String[] params = ExUtil.params(tst.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA,params), params);
		}

		if ( tst.getData().length == 0 )
		{
			String[] params = ExUtil.params(tst.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_DATA, ErrorMessage.getMessage(ErrorCode.TRNS_NO_DATA,params),params);
		}

		if ( tst.getData()[0].getMaster() == null )
		{
			String[] params = ExUtil.params(tst.getId());
			throw new TransformerException(ErrorCode.TRNS_NO_MASTER, ErrorMessage.getMessage(ErrorCode.TRNS_NO_MASTER,params),params);
		}
		
		if ( tst.getData()[0].getMaster().getFields() == null )
		{
			String[] params = ExUtil.params(tst.getData()[0].getMaster().getId());
			throw new TransformerException(ErrorCode.TRNS_NO_FIELD, ErrorMessage.getMessage(ErrorCode.TRNS_NO_FIELD,params), params);
		}
		
		String[][] outputs = new String[inputs.length][];
		
		FieldGroup master = tst.getData()[0].getMaster();
		FieldGroupMap[] maps = master.getFields();			
		for( int i =0 ; i < inputs.length; i++){
			outputs[i] = new String[master.getFields().length];
			map_old( rule.getMasterMap()[0], inputs[i], sst, outputs[i] , maps ,false);
		}
	
		return outputs;
	}
	/**
	 * transform target row using mapping rules
	 * 
	 * @param maps
	 *            mapping rules
	 * @param input
	 *            one line of input data
	 * @param sst
	 *            source data structure
	 * @param output
	 *            empty target values, filled in place
	 * @param masterMap
	 *            target fields
	 * 
	 */
	private void map(  DataMapping[] maps, String[] input, DataStructure sst,
			String[] output,  FieldGroupMap[] masterMap)
			throws TransformerException
	{
		// The number of mappings must equal the number of target fields. For example, 3 fields and
		// 4 mappings raise TRNS_ILLEGAL_COL_INDEX with the parameters 3 and 4.
		int len = masterMap.length;		
		if ( len != maps.length )
		{
			String[] params = ExUtil.params(len,maps.length);			
			throw new TransformerException(ErrorCode.TRNS_ILLEGAL_COL_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_COL_INDEX,params),params);
		}

		for ( int i = 0; i < len; i++)
		{
			DataMapping map = maps[i];	
			
			// A non-blank custom function receives every source value in column order. A byte[]
			// result is decoded with the platform default charset, and any other result is cast to
			// String.
			String clsname = map.getCustomFunction();

			if ( clsname != null && clsname.trim().length() > 0 ){
				Object o = convert( getInputs( map.getSource(), input, sst ), clsname );
				if ( o instanceof byte[])
					output[i] = new String((byte[])o);
				else
					output[i]  = (String)o;
			}			
			else{
				// Without a function, the field gets either a default value or the joined source
				// values.
				output[i] = getInput( map.getSource(), input, sst );
			}
		}
	}
	

	
	/**
	 * transform target row using mapping rules
	 * 
	 * @param maps
	 *            mapping rules
	 * @param input
	 *            one line of input data
	 * @param sst
	 *            source data structure
	 * @param output
	 *            empty target values, filled in place
	 * @param masterMap
	 *            target fields
	 * @param isHeader
	 *            Whether to use header flag, header:true, non-header:false
	 * 
	 */
	private void map_old( DataMapping[] maps, String[] input, DataStructure sst,
			String[] output,  FieldGroupMap[] masterMap, boolean isHeader)
			throws TransformerException
	{
		// Unlike map, this does not check that the two lengths match. Output position i always
		// corresponds to mapping i.
		int len = masterMap.length;		

		for ( int i = 0; i < len; i++)
		{
			DataMapping map = maps[i];			
			// isHeader true selects mappings with dataIndex < 0, and false selects those with
			// dataIndex >= 0. Positions that are not selected keep their previous value.
			if ( (isHeader && map.getDataIndex() < 0 ) || (!isHeader && map.getDataIndex() >= 0 ) )
			{			
				String clsname = map.getCustomFunction();	
				if ( clsname != null && clsname.trim().length() > 0 ){
					Object o = convert( getInputs( map.getSource(), input, sst ), clsname );
					if ( o instanceof byte[])
						output[i] = new String((byte[])o);
					else
						output[i]  = (String)o;
				}			
				else
					output[i] = getInput( map.getSource(), input, sst );
			}
		}
	}

	

	/**
	 * get input value array
	 * 
	 * @param columns
	 *            Input Column Information
	 * @param input
	 *            Input Data Rows
	 * @param sst
	 *            source data structure
	 * @return String[] input value array 
	 * 
	 */
	private String[] getInputs( SourceColumn[] columns, String[] input, DataStructure sst ) 
		throws TransformerException{
		
		// Values stay in column order; a column with a default value contributes that default
		// instead of an input value.
		String[] list = new String[columns.length];
		
		for ( int i = 0; i < columns.length; i++)
			list[i] = getSource( columns[i], input, sst );
		
		return list;
	}
	
	/**
	 * get target value
	 * 
	 * @param columns
	 *            Input Column Information
	 * @param input
	 *            Input Data Rows
	 * @param sst
	 *            source data structure
	 * @return String that target value
	 * 
	 */
	private String getInput( SourceColumn[] columns, String[] input, DataStructure sst ) 
		throws TransformerException{
		
		// The first column with a non-null default value is returned alone, and no input is read.
		// Otherwise non-null values are joined in order: "AB", null and "C" give "ABC", and an
		// empty column list gives "".
		String rtnvl = "";
		String[] list = new String[columns.length];
		for ( int i = 0; i < columns.length; i++){
			String defvalue = columns[i].getDefaultValue();
			if ( defvalue != null )
				return defvalue;
		}	
		
		for ( int i = 0; i < columns.length; i++){
			list[i] = getSource( columns[i], input, sst );
		}
		
		for ( int i = 0; i < list.length; i++)
		{
			if ( list[i] != null )
				rtnvl = rtnvl + list[i];
		}

		// At trace level, each part is logged next to the final joined value.
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) 
		{
			for ( int i = 0; i < list.length; i++)
				DefaultLogger.logT("getInput() ["+i+"]=["+list[i]+"]["+rtnvl+"]");	
		}
		
		return rtnvl;
	}

	
	/**
	 * get input value
	 * 
	 * @param column
	 *            Input Column Information
	 * @param input
	 *            Input Data Rows
	 * @param sst
	 *            source data structure
	 * @return String Input Value
	 * 
	 */
	private String getSource( SourceColumn column, String[] input, DataStructure sst ) 
		throws TransformerException{
		String rtnvl = null;
		
		// A default value takes precedence over the input. Otherwise only flat rows are accepted:
		// dataIndex must be >= 0 and detailIndex must be < 0.
		int dataIndex = column.getDataIndex();
		int detailIndex = column.getDetailIndex();
		int columnIndex = column.getFieldIndex();

		if ( column.getDefaultValue() != null )
			rtnvl = column.getDefaultValue();
		else{

			if ( dataIndex < 0 )
			{
				String[] params = ExUtil.params(dataIndex);
				throw new TransformerException(ErrorCode.TRNS_ILLEGAL_DATA_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_DATA_INDEX,params),params);
			}

			if ( detailIndex >= 0)
			{
				String[] params = ExUtil.params(detailIndex);
				throw new TransformerException(ErrorCode.TRNS_ILLEGAL_DETAIL_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_DETAIL_INDEX,params),params);
			}

			// The field index must fall inside the row; for example, index 5 on a 5-element row is
			// rejected.
			if ( input.length <= columnIndex )
			{
				String[] params = ExUtil.params("column index = "+columnIndex+",input length ="+input.length);
				throw new TransformerException(ErrorCode.TRNS_ILLEGAL_COL_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_COL_INDEX,params),params);
			}

			rtnvl = input[columnIndex];
		}
		
		return rtnvl;
	}

	/**
	 * Returns false only when the exception handler feature is enabled, the project's service is
	 * of the batch type, and its batch rollback type is not 0. Every other path returns true,
	 * including a failed lookup.
	 */
	private boolean isRollbackAll()
	{
		
		if (! Common.getPropertyBoolean("common.exceptionhandler.used") ) return true;

		try
		{
			// The rule cache manager is fetched on first use and kept in mgr for later calls.
			if ( mgr == null )
				mgr = RuleCacheManager.getInstance(projectName);
							
			IntegrationService svc = mgr.getIntegrationService(projectName);

			int intType = svc.getIntegrationType();

			if ( intType != Constants.BATCH_INF )
				return true;
			
			// A rollback type of 0 falls through to the final return true.
			if ( svc.getBatchSvc().getRollbackType() != 0 )
				return false;
			
			
		}
		catch( Exception e ) 
		{ 
			DefaultLogger.logE(e,"failed to get rule cache manager");
			return true; 
		}		
		
		return true;
	}
	
}
