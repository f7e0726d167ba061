package com.galtetia.common.util.sap;

import static org.junit.Assert.assertEquals;

import com.galtetia.common.TestSupport;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;

import java.util.Properties;

import org.junit.Test;

/**
 * ISMJCOServer, run as step 1 (step1SimpleServer), starts its RFC server program, and a call sent to that program through
 * the gateway is answered by the STFC_CONNECTION handler (its interface from the repository destination's
 * SAP system, the JCo stand-in's, functions from config/sap-functions.txt).
 */
public class ISMJCOServerTest {

	@Test
	public void serverAnswersStfcConnection() throws Exception {
		TestSupport.init();
		// the demo's destinations and server live in its static block: point them at this machine
		SAPDestinationProvider destinations = SAPDestinationProvider.getInstance();
		Properties repository = (Properties) destinations.getDestinationProperties(ISMJCOServer.DESTINATION_NAME2).clone();
		repository.setProperty("jco.client.ashost", "127.0.0.1");
		destinations.changeProperties(ISMJCOServer.DESTINATION_NAME2, repository);
		Properties server = (Properties) ISMServerDataProvider.getInstance().getServerProperties(ISMJCOServer.SERVER_NAME1).clone();
		server.setProperty("jco.server.gwhost", "127.0.0.1");
		ISMServerDataProvider.getInstance().changeProperties(ISMJCOServer.SERVER_NAME1, server);

		ISMJCOServer.main(new String[] { "1" });

		Properties caller = new Properties();
		caller.setProperty("jco.client.gwhost", "127.0.0.1");
		caller.setProperty("jco.client.gwserv", server.getProperty("jco.server.gwserv"));
		caller.setProperty("jco.client.tpname", server.getProperty("jco.server.progid"));
		destinations.changeProperties("UT_TO_JCO_SERVER", caller);
		JCoDestination destination = JCoDestinationManager.getDestination("UT_TO_JCO_SERVER");
		JCoFunction function = destination.getRepository().getFunction("STFC_CONNECTION");
		function.getImportParameterList().setValue("REQUTEXT", "hello from S1");
		function.execute(destination);

		assertEquals("hello from S1", function.getExportParameterList().getString("ECHOTEXT"));
		assertEquals("answered by program JCO_SERVER", function.getExportParameterList().getString("RESPTEXT"));
	}
}
