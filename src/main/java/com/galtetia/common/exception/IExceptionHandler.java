/*
 * Contract for receiving a record that failed while being read from a source, written to a target
 * or transformed, together with its values and the thrown error. An implementation decides how the
 * failure is recorded and may throw in turn. The transform case has one overload for a DSObject
 * and one for a plain value array.
 */
package com.galtetia.common.exception;

import com.galtetia.common.util.DSObject;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.exception.TransformerException;

public interface IExceptionHandler {

	void handleTransformException(String contextid, String serviceid,
			DSObject result, Throwable me) throws TransformerException;

	void handleTargetException(int ds_index, IntegrationService isl,
			DBService dbsvc, String contextId, String serviceid,
			Object[] params, Throwable me) throws ISMException;
	
	void handleSourceException(String serviceid,
			Object[] params, Throwable me) throws ISMException;
	
	void handleTransformException(String contextid, String serviceid,
			Object[] values, Throwable me) throws TransformerException;

}
