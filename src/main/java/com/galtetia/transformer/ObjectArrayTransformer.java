/*
 * Maps DSObject records from the input data structure to the output one with ObjectMapper, or
 * returns the input array itself when the rule is null. At TRACE level it logs each record before
 * and after mapping.
 */
package com.galtetia.transformer;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DSObject;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.mapper.ObjectMapper;

public class ObjectArrayTransformer {
	
	public DSObject[] transform(DSObject[] input, DataStructure inDstr, 
				ServiceMappingRule rule, DataStructure outDstr, String projectName, String key) throws TransformerException {
		ObjectMapper mapper = new ObjectMapper(projectName);
		DSObject[] output;

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			for(int i = 0; i < input.length; i++) {
				DefaultLogger.logT("param[" + i + "][" + input[i].toString() + "]");
			}
		}

		if(rule != null) {
			output = mapper.mapping(input, inDstr, outDstr, rule, key);
		}
		else {
			output = input;
		}

		// Mapped output can contain null entries, so this loop checks each one before calling
		// toString.
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			for(int i = 0; i < output.length; i++) {
				if(output[i] != null)
					DefaultLogger.logT("transformed data contents[" + i + "][" + output[i].toString() + "]");
				else
					DefaultLogger.logT("transformed data is null. " + i + "]");
			}
		}
		
		return output;
	}
}
