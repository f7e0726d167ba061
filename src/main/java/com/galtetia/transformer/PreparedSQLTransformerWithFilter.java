/*
 * Follows the same clean, map and combine flow as the plain prepared-SQL transformer, but produces
 * SQLOutput2 through PreparedSQLMaker2. The String[] overload splits the strings into columns and
 * hands them to the String[][] overload without a length, which does the marker replacement,
 * optional mapping and SQL assembly. The length overload forwards its length to the maker.
 */
package com.galtetia.transformer;

import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.SQLOutput2;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.PreparedSQLMaker2;
import com.galtetia.transformer.mapper.StringMapper;
import com.galtetia.transformer.parser.ColumnSepParser;

public class PreparedSQLTransformerWithFilter {
	
	public SQLOutput2[] transform(String[] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			String projectName, String key) throws TransformerException {

		ColumnSepParser parser = new ColumnSepParser();
		String[][] newParam = parser.parseColumnDelimeter(input, inDstr);
		// Delegating means parsed rows get the same null-checked marker replacement as rows passed
		// in directly.
		return transform(newParam, inDstr, rule, outDstr, service, 
				projectName, key);
	}
	
	public SQLOutput2[] transform(String[][] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			int length, String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker2 maker = new PreparedSQLMaker2(projectName);

		for(int i = 0; i < input.length; i++) {
			for(int k = 0; k < input[i].length; k++) {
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
		
		// The mapped rows, or the cleaned input when no rule is given, are combined together with
		// the caller's length.
		return maker.combinePreparedSQL(output, outDstr, service, length);
	}
	
	public SQLOutput2[] transform(String[][] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker2 maker = new PreparedSQLMaker2(projectName);

		for(int i = 0; i < input.length; i++) {
			for(int k = 0; k < input[i].length; k++) {
				// This check skips cells that are already null, so rows coming from the column
				// parser can hold nulls.
				if(input[i][k] != null && input[i][k].equals("<__NULL__>")) {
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
