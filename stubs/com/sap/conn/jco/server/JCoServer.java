// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServer): a server program that, once started,
// is registered at the stand-in gateway (jco.server.gwhost/gwserv/progid, see
// com.sap.conn.jco.StandInSystem) and runs the calls sent to it through its handlers.
package com.sap.conn.jco.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.StandInSystem;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class JCoServer {
	private final String name;
	private final Properties props;
	private JCoServerFunctionHandlerFactory factory;
	private JCoServerTIDHandler tidHandler;
	private JCoRepository repository;
	private JCoServerState state = JCoServerState.STOPPED;
	private final AtomicInteger connections = new AtomicInteger();
	private final List<JCoServerErrorListener> errorListeners = new CopyOnWriteArrayList<JCoServerErrorListener>();
	private final List<JCoServerExceptionListener> exceptionListeners = new CopyOnWriteArrayList<JCoServerExceptionListener>();
	private final List<JCoServerStateChangedListener> stateListeners = new CopyOnWriteArrayList<JCoServerStateChangedListener>();

	JCoServer(String name, Properties props) {
		this.name = name;
		this.props = props;
	}

	public String getProgramID() {
		return props.getProperty("jco.server.progid");
	}

	public String getRepositoryDestination() {
		return props.getProperty("jco.server.repository_destination");
	}

	public void setRepository(JCoRepository repository) {
		this.repository = repository;
	}

	/** the repository set, else the repository of jco.server.repository_destination */
	public JCoRepository getServerRepository() throws JCoException {
		if (repository == null && getRepositoryDestination() != null)
			repository = JCoDestinationManager.getDestination(getRepositoryDestination()).getRepository();
		if (repository == null) throw new JCoException("server " + name + " has no repository");
		return repository;
	}

	public void setCallHandlerFactory(JCoServerFunctionHandlerFactory factory) {
		this.factory = factory;
	}

	public void setTIDHandler(JCoServerTIDHandler tidHandler) {
		this.tidHandler = tidHandler;
	}

	public void addServerErrorListener(JCoServerErrorListener l) {
		errorListeners.add(l);
	}

	public void addServerExceptionListener(JCoServerExceptionListener l) {
		exceptionListeners.add(l);
	}

	public void addServerStateChangedListener(JCoServerStateChangedListener l) {
		stateListeners.add(l);
	}

	private void setState(JCoServerState newState) {
		JCoServerState old = state;
		state = newState;
		for (JCoServerStateChangedListener l : stateListeners) l.serverStateChangeOccurred(this, old, newState);
	}

	public void start() {
		StandInSystem.registerProgram(props.getProperty("jco.server.gwhost"), props.getProperty("jco.server.gwserv"), getProgramID(), this);
		setState(JCoServerState.STARTED);
		setState(JCoServerState.ALIVE);
	}

	public void stop() {
		StandInSystem.registerProgram(props.getProperty("jco.server.gwhost"), props.getProperty("jco.server.gwserv"), getProgramID(), null);
		setState(JCoServerState.STOPPED);
	}

	/** runs a call sent to this program; tid is set for a transactional call */
	public void dispatch(JCoFunction function, String tid) throws JCoException {
		JCoServerContext ctx = new JCoServerContext(this, name + "-" + connections.incrementAndGet(), tid);
		if (getServerRepository().getFunctionTemplate(function.getName()) == null)
			throw new JCoException("function " + function.getName() + " not in the repository of server " + name);
		JCoServerFunctionHandler handler = factory == null ? null : factory.getCallHandler(ctx, function.getName());
		if (handler == null) throw new JCoException("no handler for function " + function.getName());
		if (tid != null && tidHandler != null && !tidHandler.checkTID(ctx, tid)) return;
		try {
			handler.handleRequest(ctx, function);
			if (tid != null && tidHandler != null) tidHandler.commit(ctx, tid);
		} catch (AbapException e) {
			if (tid != null && tidHandler != null) tidHandler.rollback(ctx, tid);
			throw e;
		} catch (RuntimeException e) {
			if (tid != null && tidHandler != null) tidHandler.rollback(ctx, tid);
			for (JCoServerExceptionListener l : exceptionListeners) l.serverExceptionOccurred(this, ctx.getConnectionID(), ctx, e);
			throw new JCoException("handler of " + function.getName() + " failed: " + e, e);
		} catch (Error e) {
			for (JCoServerErrorListener l : errorListeners) l.serverErrorOccurred(this, ctx.getConnectionID(), ctx, e);
			throw e;
		}
		if (tid != null && tidHandler != null) tidHandler.confirmTID(ctx, tid);
	}
}
