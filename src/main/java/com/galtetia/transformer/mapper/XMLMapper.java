package com.galtetia.transformer.mapper;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.mapping.XmlMapping;
import com.galtetia.rule.entity.mapping.XmlSourceColumn;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;

import java.util.HashMap;

/**
 * <p>
 * title : XML格式的数据处理类
 * </p>
 */
public class XMLMapper extends Mapper {
	
	public XMLMapper(String projectName)
	{
		super(projectName);
	}
	
	/**
	 * transform input rows
	 * 
	 * @param inputs
	 *            set of input data, input type should be ArrayInput
	 * @param sst
	 *            Input data structure
	 * @param tst
	 *            Target data structure
	 * @param rule
	 *            Mapping Rule
	 * @param useFlags
	 *            Useflag of file
	 * @return HashMap of target path to value
	 */
	public HashMap mapping(ArrayInput[] inputs, DataStructure[] sst,
			DataStructure tst, ServiceMappingRule rule, boolean[] useFlags)
			throws TransformerException {
		HashMap table = new HashMap();
		
		// This produces one table entry per XML mapping, keyed by target path. A duplicate path
		// keeps only the last value.
		XmlMapping[] masterMap = rule.getXmlMapping();
		for( int i=0; i < masterMap.length; i++)
		{
			XmlMapping fldMap = masterMap[i];
			String tgtCol = fldMap.getPath();
			String customFunction = fldMap.getCustomFunction();
			String rtnvl = null;
			
			if ( customFunction!= null && customFunction.trim().length() > 0 )
			{
				// Row index 0 is always passed, so only the first row of any detail or XML
				// repetition is read here.
				Object o = convert( getInputs( fldMap.getSource(), inputs, 0 , useFlags) , customFunction );
				if ( o instanceof byte[])
					rtnvl = new String((byte[])o);
				else
					rtnvl = (String)o;
			}
			else 
				rtnvl = new String(getInput( fldMap.getSource(), inputs, 0, useFlags  ));
			
			table.put(tgtCol, rtnvl);
		}
		
		return table;
	}


	/**
	 * get input value array
	 * 
	 * @param columns
	 *            Input Column Information
	 * @param inputs
	 *            Input data
	 * @param rowIndex
	 *            row index
	 * @param useFlags
	 *            Use flag of message
	 * @return byte[][] input value array
	 * 
	 */
	private byte[][] getInputs(XmlSourceColumn[] columns, ArrayInput[] inputs, int rowIndex, boolean[] useFlags) {
		byte[][] list = new byte[columns.length][];
		for (int i = 0; i < columns.length; i++)
			list[i] = getSource(columns[i], inputs, rowIndex, useFlags);

		return list;
	}

	/**
	 * get target value
	 * 
	 * @param columns
	 *            Input Column Information
	 * @param inputs
	 *            Input data
	 * @param rowIndex
	 *            row index
	 * @param useFlags
	 *            Use flag of message
	 * @return byte[] target value
	 * 
	 */
	private byte[] getInput(XmlSourceColumn[] columns, ArrayInput[] inputs, int rowIndex, boolean[] useFlags) {		
		byte[][] list = new byte[columns.length][];
		int length = 0;
		int idx = -1;
		
		// The first column that has a default value wins. Only that column is used, and the others
		// are ignored.
		for ( int i = 0; i < columns.length; i++){
			String defvalue = columns[i].getDefaultValue();
			if ( defvalue != null ){
				idx = i;
				break;
			}
		}
		//If a default value is defined, use the default value directly
		if(idx!=-1){
			list = new byte[1][];
			list[0] = getSource(columns[idx], inputs, rowIndex, useFlags);
			length = list[0].length;
		}
		//without defining the default value, concatenate strings into one according to mapping rules
		else{
			// Without a default value, the column bytes are concatenated in column order. Null
			// parts are skipped, so for example 2 + null + 3 bytes gives a 5-byte result.
			for (int i = 0; i < columns.length; i++){
				list[i] = getSource(columns[i], inputs, rowIndex, useFlags);
				if ( list[i] != null ){
					length += list[i].length;
				}
			}
		}
		// The result is never null. When no part is found, it is an empty array.
		byte[] result = new byte[length];
		int start = 0;
		for ( int i = 0; i < list.length; i++)
		{
			if ( list[i] != null ){
				System.arraycopy( list[i], 0, result, start, list[i].length);
				start += list[i].length;
			}
		}
	
		return result;
	}

	/**
	 * get input value
	 * 
	 * @param column
	 *            Input Column Information
	 * @param inputs
	 *            Input data
	 * @param rowIndex
	 *            row index
	 * @param useFlags
	 *            Use flag of message
	 * @return byte[] Input Value
	 * 
	 */
	private byte[] getSource(XmlSourceColumn column, ArrayInput[] inputs, int rowIndex, boolean[] useFlags) {
		byte[] rtnvl = null;
		
		int dataIndex = column.getDataIndex();
		int detailIndex = column.getDetailIndex();
		int columnIndex = column.getFieldIndex();
		int msgIndex = column.getMsgIndex();

		
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) 
			DefaultLogger.logT("_D_ "+column.getFieldId()+":"+dataIndex+":"+detailIndex+":"+columnIndex+":"+msgIndex );		

		if ( column.getDefaultValue() != null )
		{		
			rtnvl = column.getDefaultValue().getBytes();
		}
		else 
		{					
			// A message index of -1 means the column is not tied to a message and reads from the
			// last input. Otherwise the message is read only when its use flag is set; if the flag
			// is clear, this returns null.
			if ( msgIndex == -1 || useFlags[msgIndex]  )
			{
				
				if ( msgIndex == -1 )
					msgIndex = inputs.length - 1;

				if ( column.isXml() )
				{
					// XML-path values are returned exactly as ArrayInput gives them, without the
					// copy made below.
					rtnvl = inputs[msgIndex].getXmlValue(column.getSourcePath(),rowIndex);
				}
				else
				{
					// The indices select header, data or detail storage. dataIndex < 0 reads the
					// header, detailIndex < 0 reads the data, and any other combination reads the
					// detail at rowIndex.
					if ( dataIndex < 0 )
						rtnvl = inputs[msgIndex].getHeader()[columnIndex];
					else if ( detailIndex < 0 )
						rtnvl = inputs[msgIndex].getData()[dataIndex][columnIndex];
					else
					{
						if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) 
							DefaultLogger.logT("dataIndex = "+dataIndex+", detailIndex = "+detailIndex+", columnIndex = "+columnIndex);				
						
						rtnvl = inputs[msgIndex].getDetail()[dataIndex][detailIndex][rowIndex][columnIndex];
					}
									
					// return a copy so callers cannot modify the input buffers
					if ( rtnvl != null )
					{
						byte[] tmp = new byte[rtnvl.length];
						System.arraycopy( rtnvl, 0, tmp, 0, rtnvl.length);
						rtnvl = tmp;
					}
					
				}
			}
		}

		
		return rtnvl;
	}

}
