/*
 * Offers three paths to prepared SQL. DSObject records are mapped by ObjectMapper and assembled by
 * PreparedSQLMaker3 into SQLOutput3. String input, either raw strings split by ColumnSepParser or
 * rows already split, has each "<__NULL__>" cell set to null, is mapped by StringMapper and is
 * assembled by PreparedSQLMaker2 into SQLOutput2. Every path skips mapping when the rule is null
 * and passes its input straight to the maker.
 */
package com.galtetia.transformer;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DSObject;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.SQLOutput2;
import com.galtetia.transformer.common.SQLOutput3;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.PreparedSQLMaker2;
import com.galtetia.transformer.maker.PreparedSQLMaker3;
import com.galtetia.transformer.mapper.ObjectMapper;
import com.galtetia.transformer.mapper.StringMapper;
import com.galtetia.transformer.parser.ColumnSepParser;

public class PreparedSQLTransformerWithFilter2 {
	
	public SQLOutput3[] transform(DSObject[] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			int length, String projectName, String key) throws TransformerException, ISMException {
		ObjectMapper mapper = new ObjectMapper(projectName);
		PreparedSQLMaker3 maker = new PreparedSQLMaker3(projectName);

		DSObject[] output;				
		if(rule != null) {
			output = mapper.mapping(input, inDstr, outDstr, rule, key);
		}
		else {
			output = input;
		}
		
		// Logging runs after mapping but lists input before output, so both sides can be compared
		// at VERBOSE level. An empty array is reported with the same null message as a null one.
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			if(input != null && input.length > 0) {
				for(int i = 0; i < input.length; i++) {
					DefaultLogger.logV("input object for transformation [" + i + "][" + input[i] + "]");
				}
			}
			else {
				DefaultLogger.logV("input object for transformation is null");
			}
			if(output != null && output.length > 0) {
				for(int i = 0; i < output.length; i++) {
					DefaultLogger.logV("output object after transformation [" + i + "][" + output[i] + "]");
				}
			}
			else {
				DefaultLogger.logV("output object after transformation is null");
			}
		}
		
		// The object path does no null-marker replacement, and only the maker receives length.
		return maker.combinePreparedSQL(output, outDstr, service, length);
	}

	public SQLOutput2[] transform(String[] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker2 maker = new PreparedSQLMaker2(projectName);

		ColumnSepParser parser = new ColumnSepParser();
		String[][] newParam = parser.parseColumnDelimeter(input, inDstr);
		for(int i = 0; i < newParam.length; i++) {
			for(int k = 0; k < newParam[i].length; k++) {
				// Replacement is in place on the parsed array, and cells that are already null are
				// skipped.
				if(newParam[i][k] != null && newParam[i][k].equals("<__NULL__>")) {
					newParam[i][k] = null;
				}
			}
		}
		
		String[][] output;				
		if(rule != null) {
			output = mapper.mapping(newParam, inDstr, outDstr, rule, key);
		}
		else {
			output = newParam;
		}
		
		return maker.combinePreparedSQL(output, outDstr, service);
	}
	
	public SQLOutput2[] transform(String[][] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker2 maker = new PreparedSQLMaker2(projectName);

		for(int i = 0; i < input.length; i++) {
			for(int k = 0; k < input[i].length; k++) {
				// Replacement overwrites the caller's array in place before mapping, so later
				// readers of that array see nulls instead of the marker.
				if(input[i][k].equals("<__NULL__>")) {
					input[i][k] = null;
				}
			}
		}
		
		String[][] output;				
		if(rule != null) {
			output = mapper.mapping(input, inDstr, outDstr, rule, key);
		}
		else {
			output = input;
		}
		
		return maker.combinePreparedSQL(output, outDstr, service);
	}
}
