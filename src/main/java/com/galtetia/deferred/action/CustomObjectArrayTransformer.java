/*
 * Contract for plug-in transformers. Each call gets the source and target structures, a mapping
 * rule, a file name, Object values for one row or for a batch of rows, and an output stream.
 */
package com.galtetia.deferred.action;

import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.transformer.exception.TransformerException;

import java.io.BufferedOutputStream;

public interface CustomObjectArrayTransformer {
	public void transform(DataStructure source_message, ServiceMappingRule rule, DataStructure target_message, String fileName, Object[] data,
			BufferedOutputStream bos) throws TransformerException;

	public void transform(DataStructure source_message, ServiceMappingRule rule, DataStructure target_message, String fileName,
			Object[][] convertedValues, BufferedOutputStream bos) throws TransformerException;
}
