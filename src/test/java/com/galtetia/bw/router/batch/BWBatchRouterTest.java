package com.galtetia.bw.router.batch;

import static org.junit.Assert.assertEquals;

import com.galtetia.batch.job.BatchRouter;
import com.galtetia.bw.BWTestSupport;
import com.galtetia.common.Common;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.repository.Request;
import com.vitria.fc.directory.DirLib;

import org.junit.Test;

import batch.batch_request;

/** W3: a batch request goes through the router named by batch.router.class to the batch port bound under /ism/batch/. */
public class BWBatchRouterTest {

	@Test
	public void batchRequestReachesBoundPort() throws Exception {
		BWTestSupport.init();
		DirLib.createInitialContext().rebind("/ism/batch/W3TGT", new batch_request() {
			public byte[] request(byte[] message) {
				Request request = (Request) Utility.getObject(message);
				return (request.getInterfaceName() + ":" + request.getParams()[0]).getBytes();
			}
		});
		Request request = new Request();
		request.setInterfaceName("count");
		request.setParams(new Object[] { "JOB-1" });

		BatchRouter router = (BatchRouter) ISMClassLoader.newInstance(Common.getProperty("batch.router.class"));
		byte[] reply = router.request("W3TGT", request, 0, -1);

		assertEquals("count:JOB-1", new String(reply));
	}
}
