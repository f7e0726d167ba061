// Stand-in for SAP JCo 3 (com.sap.conn.jco.JCoDestination): a connection either to an SAP system
// (jco.client.ashost/sysnr, see StandInSystem) or through a gateway to a registered server program
// (jco.client.gwhost/gwserv/tpname, see server.JCoServer).
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.server.JCoServer;

import java.util.Properties;

public class JCoDestination {
	private final String name;
	private final Properties props;

	JCoDestination(String name, Properties props) {
		this.name = name;
		this.props = props;
	}

	private boolean toProgram() {
		return props.getProperty("jco.client.tpname") != null;
	}

	private StandInSystem system() throws JCoException {
		String host = props.getProperty(DestinationDataProvider.JCO_ASHOST);
		if (host == null) throw new JCoException("destination " + name + ": no jco.client.ashost");
		StandInSystem s = StandInSystem.start(host, props.getProperty(DestinationDataProvider.JCO_SYSNR));
		if (props.getProperty(DestinationDataProvider.JCO_USER) == null)
			throw new JCoException("destination " + name + ": logon without user");
		return s;
	}

	private JCoServer program() throws JCoException {
		JCoServer server = StandInSystem.program(props.getProperty("jco.client.gwhost"),
				props.getProperty("jco.client.gwserv"), props.getProperty("jco.client.tpname"));
		if (server == null) throw new JCoException("program " + props.getProperty("jco.client.tpname")
				+ " is not registered at gateway " + props.getProperty("jco.client.gwhost"));
		return server;
	}

	public void ping() throws JCoException {
		if (toProgram()) program();
		else system();
	}

	public JCoRepository getRepository() throws JCoException {
		return toProgram() ? program().getServerRepository() : system().repository;
	}

	void execute(JCoFunction function, String tid) throws JCoException {
		if (toProgram()) program().dispatch(function, tid);
		else system().call(function, tid);
	}
}
