// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.roi.exchange;

import com.vitria.roi.marshal.ObjrefStub;

public class IOPExchange {
    public static ObjrefStub unstringify(String ior) { return new ObjrefStub(ior); }
}
