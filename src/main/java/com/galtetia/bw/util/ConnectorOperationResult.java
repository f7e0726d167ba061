/*
 * Serializable holder that pairs a connector name with a result string, both set in the
 * constructor.
 */
package com.galtetia.bw.util;

import java.io.Serializable;

public class ConnectorOperationResult
implements Serializable {

    public ConnectorOperationResult(String name, String res)
    {
        _name = name;
        _result = res;
    }

	public String getName() {
		return _name;
	}

	public String getResult() {
		return _result;
	}

	public String _name;
	public String _result;
}
