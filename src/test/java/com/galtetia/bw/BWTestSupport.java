package com.galtetia.bw;

import com.galtetia.common.TestSupport;
import com.galtetia.common.logger.ConsoleLogger;
import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.flow.RequestListener;
import com.vitria.fc.meta.MetaLib;
import com.vitria.jct.EventLib;

import java.sql.Connection;
import java.sql.PreparedStatement;

import vtRDBMSConnectorEvents.StmtParam;

/** Starts a bw test behind the licence check, with the console logger the programs set up in Common.init(). */
public final class BWTestSupport {

	private BWTestSupport() {
	}

	public static synchronized void init() throws Exception {
		TestSupport.init();
		DefaultLogger.createLogger(ConsoleLogger.class.getName());
	}

	/**
	 * The component a project's process hands its database work to (the host's RDBMS connector, not
	 * in the tree): its out port runs each statement event on MariaDB and answers with the update count.
	 */
	public static class RDBMSComponent {
		public RequestListener getOutPort() {
			return new RequestListener() {
				public EventBody[] request(EventBody event) throws Exception {
					Object[] p = event.getJavaParameters();
					try (Connection c = TestSupport.connect(); PreparedStatement ps = c.prepareStatement((String) p[0])) {
						StmtParam[] params = p.length > 1 ? (StmtParam[]) p[1] : new StmtParam[0];
						for (int i = 0; i < params.length; i++)
							ps.setObject(i + 1, params[i].isNull ? null : params[i].value.value());
						return new EventBody[] { EventLib.createEventFromJavaObjects(
								MetaLib.getEventDef("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#UpdateCountEvent"),
								new Object[] { Integer.valueOf(ps.executeUpdate()) }) };
					}
				}
			};
		}
	}
}
