/*
 * Keeps XML text from setData, and generate delegates to the importer to import the given output
 * file. It logs any failure instead of throwing, including when importer was never assigned.
 */
package com.galtetia.util.rule.gen;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.agent.rule.RuleDBImport;

public abstract class RuleGenerator {
	protected String xmldata = null;

	protected RuleDBImport importer;

	public void setData(String xmldata) {
		this.xmldata = xmldata;
	}

	public void generate(String outputfile) {
		try {
			importer.importXml(outputfile);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to import schema");
		}
	}

}
