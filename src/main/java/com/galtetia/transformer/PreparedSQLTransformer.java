/*
 * Produces prepared SQL for a database service from string rows. Any cell equal to "<__NULL__>" is
 * replaced by a real null, the rows are remapped by StringMapper when a rule is given, and
 * PreparedSQLMaker then combines them with the output structure and the service. The String[]
 * overload first splits each string into columns with ColumnSepParser using inDstr. The String[][]
 * overloads take rows already split and differ only in passing a length to the maker. The
 * replacement happens in place, so the caller's arrays are changed.
 */
package com.galtetia.transformer;

import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.PreparedSQLMaker;
import com.galtetia.transformer.mapper.StringMapper;
import com.galtetia.transformer.parser.ColumnSepParser;

public class PreparedSQLTransformer {
	
	public SQLOutput[] transform(String[] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker maker = new PreparedSQLMaker(projectName);
		
		ColumnSepParser parser = new ColumnSepParser();
		String[][] newParam = parser.parseColumnDelimeter(input, inDstr);
		for(int i = 0; i < newParam.length; i++) {
			for(int k = 0; k < newParam[i].length; k++) {
				// The null check lets cells that are already null pass, and the marker comparison
				// is exact and case-sensitive.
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
		
		// With a null rule, the cleaned rows go straight to the maker, so they must already be
		// laid out for outDstr.
		return maker.combinePreparedSQL(output, outDstr, service);
	}
	
	public SQLOutput[] transform(String[][] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			int length, String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker maker = new PreparedSQLMaker(projectName);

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
		
		// length is used only by the maker; mapping and null replacement ignore it.
		return maker.combinePreparedSQL(output, outDstr, service, length);
	}
	
	public SQLOutput[] transform(String[][] input, DataStructure inDstr, 
			ServiceMappingRule rule, DataStructure outDstr, DBService service,
			String projectName, String key) throws TransformerException {
		StringMapper mapper = new StringMapper(projectName);
		PreparedSQLMaker maker = new PreparedSQLMaker(projectName);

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
		
		return maker.combinePreparedSQL(output, outDstr, service);
	}
}
