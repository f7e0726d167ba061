/*
 * Joins the records of a multi-record input into one byte buffer, either separating fields with
 * the master field group's delimiter or, when that group has none, padding each field to its
 * rule-defined length. The constructor loads the project's rule cache and the last-field-delimiter
 * setting once. combine then resolves a Field definition for each master-group entry. For every
 * input group it first sizes and grows the output buffer, then writes that group's records into
 * the new part, with any record delimiter after each record.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.common.Output;
import com.galtetia.transformer.exception.TransformerException;

/**
  * 
  * 여러개의 레코드를 구분자 또는 고정 길이 형식으로 결합하여 출력한다.
  */
public class MultiDataMaker {
	/**
	 * Rule cache for the project; combine resolves each master-group field id through it to get
	 * lengths and padding rules.
	 */
	private RuleCacheManager rMgr 	= null;

	boolean initialized = false;
	private String projectName;
	/**
	 * When true, a field delimiter also follows the last field of each record; init changes it
	 * only when transformer.file2file.lastdelimeter is set, so otherwise it stays false.
	 */
	private boolean last_field_delimeter = false;
	
	public MultiDataMaker(String projectName) throws TransformerException {
		this.projectName = projectName;
		
		this.init();
	}
	
	private void init() throws TransformerException {
		if(initialized) return;
		
		try{
			if(rMgr == null)				rMgr = RuleCacheManager.getInstance(this.projectName);
			
			initialized = true;
		} catch(RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
		}
		
		String value = Common.getProperty("transformer.file2file.lastdelimeter");
		
		if(value != null){
			last_field_delimeter = Common.getPropertyBoolean("transformer.file2file.lastdelimeter");
		}
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
			DefaultLogger.logN("property name : transformer.file2file.lastdelimeter. field delimeter for last column end = " + last_field_delimeter);
		}
	}
	
	public Output combine(MultiDataInput data, DataStructure ds) throws TransformerException{
		
		byte[] recordDelimeter = new byte[0];
		
		// Both delimiters come from the first data definition only, and getBytes uses the platform
		// default charset.
		if(ds.getData()[0].getRecordDelimeter() != null && ds.getData()[0].getRecordDelimeter().length() != 0){
			recordDelimeter = ds.getData()[0].getRecordDelimeter().getBytes();
		}
		
		FieldGroup fg = ds.getData()[0].getMaster();
		String fieldDelimeter = fg.getFieldDelimeter();
		byte[] byteFieldDelimeter = null;
		
		// A null or empty field delimiter switches every field to fixed-length output.
		if(fieldDelimeter != null && fieldDelimeter.length() != 0){
			byteFieldDelimeter = fieldDelimeter.getBytes();
		}
		
		FieldGroupMap[] fgItem = fg.getFields();
		
		// Definitions are indexed by column position, so column j of every record uses fields[j];
		// in fixed-length mode a record must not have more columns than the master group.
		Field[] fields = new Field[fgItem.length];
		
		for(int i = 0; i < fgItem.length; i++){
			try{
				fields[i] = rMgr.getField(fgItem[i].getFieldId());
			} catch(RuleInterfaceException e){
				throw new TransformerException(e.getErrorCode(), "failed to get field info from rule repository", e);
			}
		}
		
		byte[][][][] input = data.getData();
		
		byte[] output = null;
		
		// index is never reset, so it holds the running total size of all groups so far, which
		// becomes the new buffer size.
		int index = 0;
		
		for(int k = 0; k < input.length; k++){
			byte[][][] line = input[k];
			
			// write offset into the output buffer of this group
			int position = output == null ? 0 : output.length;
			
				// This first pass only sizes the group and must match the writing pass byte for
				// byte, since the copies below fill exactly that space. With delimiter ",", record
				// delimiter "\n" and record {"a","bc"}: 1+1, then 2, then 1 gives 5 bytes,
				// "a,bc\n", or 6 bytes, "a,bc,\n", when last_field_delimeter is true.
				for(int i = 0; i < line.length; i++){
					byte[][] lineItem = line[i];
					
					for(int j = 0; j < lineItem.length; j++){
						byte[] real = line[i][j];
						
						if(byteFieldDelimeter != null){
							// A null field contributes only its delimiter, including in the last
							// column, whatever last_field_delimeter says.
							if(real == null) {
								index += byteFieldDelimeter.length;
							} else {
								if(last_field_delimeter){
									index += real.length + byteFieldDelimeter.length;
								} else {
									if(j == lineItem.length - 1){
										index += real.length;
									} else {
										index += real.length + byteFieldDelimeter.length;
									}
								}
							}
						} else {
							index += fields[j].getLength();
						}
					}
					
					//add record delimeter
					
					if(i < line.length) index += recordDelimeter.length;
				}
				
				// The buffer is reallocated per group and the earlier groups' bytes are copied
				// over; position already points just past them.
				byte[] previous = output;
				output = new byte[index];
				if(previous != null) System.arraycopy(previous, 0, output, 0, previous.length);
				
				for(int i = 0; i < line.length; i++){
					byte[][] lineItem = line[i];
					
					for(int j = 0; j < lineItem.length; j++){
						byte[] real = line[i][j];
						
						if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
							DefaultLogger.logT("transformed input [" + (real == null ? "null" : new String(real)) + "]");
						}
						byte[] value = null;
						 
						byte[] delimeter = null;
						
						if(byteFieldDelimeter != null){
							if(real == null){
								delimeter = byteFieldDelimeter;
							} else {
								// The variable delimeter holds the whole chunk to copy: the value,
								// followed by the field delimiter except on the last column when
								// last_field_delimeter is false.
								if(j == lineItem.length - 1) {							
									if(last_field_delimeter){
										value = real;
										delimeter = new byte[value.length + byteFieldDelimeter.length];
										
										System.arraycopy(value, 0, delimeter, 0, value.length);
										System.arraycopy(byteFieldDelimeter, 0, delimeter, value.length, byteFieldDelimeter.length);
									} else {
										delimeter = new byte[real.length];
										System.arraycopy(real, 0, delimeter, 0, real.length);
									}
								} else {						
									value = real;
									delimeter = new byte[value.length + byteFieldDelimeter.length];
									
									System.arraycopy(value, 0, delimeter, 0, value.length);
									System.arraycopy(byteFieldDelimeter, 0, delimeter, value.length, byteFieldDelimeter.length);
								}
							}
							System.arraycopy(delimeter, 0, output, position, delimeter.length);
							
							position += delimeter.length;
							
							if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
								DefaultLogger.logT("transformed output with field delimeter[" + new String(delimeter) + "]");
							}
						} else {
							// padBytes returns exactly the field's length here, so position
							// advances by the same amount the sizing pass added.
							byte[] buffer = padBytes(fields[j], real);
							
							System.arraycopy(buffer, 0, output, position, buffer.length);
							
							position += buffer.length;
							
							if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
								DefaultLogger.logT("transformed output with fixed length [" + new String(buffer) + "]");
							}
						}
					}
					
					//add record delimeter
					
					if(i < line.length) {
						// Written after every record of the group, including the last one.
						System.arraycopy(recordDelimeter, 0, output, position, recordDelimeter.length);
					 
						position += recordDelimeter.length;
					}
				}
		}
		return new Output(output);
	}
	/**
	 * Builds a fixed-length image of value: the buffer starts full of the fill byte, then value is
	 * copied in by alignment. A null value yields only fill bytes, and a null field returns value
	 * unchanged. A zero fill byte counts as unset and becomes '0' for type 1, otherwise a space.
	 */
	private byte[] padBytes(Field field, byte[] value){
		if(field == null) return value;
		
		int type = field.getType();		
		int length = field.getLength();
		int alignType = field.getAlignType();
		
		byte fillChar = field.getFillChar();
		
		//default fill character
		if(fillChar == 0){
			//numeric
			if(type == 1){			
				fillChar = '0';
			} else {
				//string
				fillChar = ' ';
			}
		}
		byte[] fieldValue = new byte[length];		
		for(int i = 0; i < fieldValue.length; i++)
			fieldValue[i] = fillChar;
		
		int diff = 0;

		if (value != null){
			// Left alignment copies at most length bytes to the front, cutting the tail of a
			// longer value; length 5, value "ab", fill ' ' gives "ab   ".
			if(alignType == Constants.ALIGN_LEFT) {
				diff = length - value.length;
				System.arraycopy(value, 0, fieldValue, 0, (diff > 0? value.length : length));
				
				//set filled value using fill char
				for(int i = value.length; i < fieldValue.length; i++) fieldValue[i] = fillChar;
			} else {
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE){
					DefaultLogger.logT("field length [" + length + "] value length [" + fieldValue.length + "]");
				}
				
				// Every alignment other than left is treated as right: a longer value keeps its
				// first length bytes, a shorter one goes to the end, so length 5, value "12", fill
				// '0' gives "00012".
				if(value.length > length){
					System.arraycopy(value, 0, fieldValue, 0, length);
				} else {
					System.arraycopy(value, 0, fieldValue, length - value.length, value.length);
				}
			}
		}
		
		return fieldValue;
	}
}
