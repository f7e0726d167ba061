// Plays the integration-server host for the bw plug-in: a plain stand-in, not the host. It binds in the
// stand-in's directory what the host's projects would, using the project's own classes, serves the stand-in to the
// programs of other processes (HostLink), plays the project's integration server and runs the listeners the tools reach
// over TCP (agent port, batch server port, deferred scheduler port).
package com.galtetia.bw.host;

import batch.batch_request;

import com.galtetia.agent.deferred.Job;
import com.galtetia.agent.deferred.Scheduler;
import com.galtetia.agent.processor.AgentServer;
import com.galtetia.agent.rmi.RepositoryService;
import com.galtetia.agent.rmi.RunTimeProperty;
import com.galtetia.batch.action.ActionController;
import com.galtetia.batch.job.BatchServer;
import com.galtetia.batch.job.JobResult;
import com.galtetia.bw.deferred.BWDeferredManager;
import com.galtetia.bw.deferred.BWDeferredProcessor;
import com.galtetia.bw.deferred.InputPortMap;
import com.galtetia.bw.health.BWHealthCheckLinker;
import com.galtetia.bw.health.HealthCheckManagerImpl;
import com.galtetia.bw.online.log.QueueSub;
import com.galtetia.bw.online.target.BWTargetHttpSync;
import com.galtetia.bw.online.target.BWTargetObject;
import com.galtetia.bw.online.target.BWTargetSyncDB;
import com.galtetia.bw.router.online.RouterImpl;
import com.galtetia.bw.rule.BWRepositoryInterfaceImpl;
import com.galtetia.bw.rule.BWRuleChangeSubscriber;
import com.galtetia.bw.runtime.BWRuntimePropertyImpl;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.util.Utility;
import com.galtetia.deferred.SequenceManager;
import com.galtetia.health.HealthCheckRequest;
import com.galtetia.health.HealthService;
import com.galtetia.online.source.Source;
import com.galtetia.online.target.ITargetStarter;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.repository.Request;
import com.galtetia.rule.repository.Response;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.bpe.runtime.ProcessModelContextImpl;
import com.vitria.fc.bversion.PartitioningInfoReader;
import com.vitria.fc.directory.DirBServ;
import com.vitria.fc.directory.DirChanServer;
import com.vitria.fc.directory.DirIntegrationServer;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.flow.RequestListener;
import com.vitria.fc.meta.MetaLib;
import com.vitria.fc.object.HostLink;
import com.vitria.fc.object.ORB;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.modeling.common.AdminLib;
import com.vitria.rstore.Database;
import com.vitria.services.jta.ThreadXid;

import dfd.dfd_bpo;
import dfd.dfd_request;
import iss.sync;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import vtRDBMSConnectorEvents.StmtParam;
import VTScalableChannel.ChannelAdmin;
import vtServer.BWServer;
import vtServer.IntegrationServer;
import vtServer.IntegrationServerPackage.AttributeInfo;
import vtServer.OperationFailure;
import vtServer.PoolInfoRec;

/**
 * Usage: HostExample &lt;project&gt; [message file]. Serves the stand-in to other JVMs (link), binds, for every system of the rule DB, its batch port
 * /ism/batch/&lt;system&gt;, deferred node port /ism/dfd/&lt;system&gt;00 and queue /Queues/ISM/&lt;system&gt;, online
 * target /ism/target/&lt;system&gt; (DB and web systems) and health port /ism/health/&lt;system&gt;; for every deferred manager (DFDDomain
 * rows of ism_code) its port /ism/dfd/&lt;manager&gt; and queue /Queues/ISM/&lt;manager&gt;; the health model port,
 * the rule repository port /ism/direct with the rule channel, the project's runtime-property port and
 * directory entry, the BServ /Servers/ISM with its channel server's entry, and the project's integration server
 * /Servers/ISM/&lt;project&gt;, which starts the project. Then
 * it starts the agent listener, the batch server, the deferred scheduler, the online-log consumer and the health
 * manager, and sends each line of the message file to the online source, printing the reply.
 */
public class HostExample {

	private static final String DB = "rule.db.resource";

	public static void main(String[] args) throws Exception {
		Common.init();
		start(args);
	}

	public static void start(String[] args) throws Exception {
		String project = args[0];
		ServerSocket link = link();
		RDBMSComponent connector = new RDBMSComponent();
		BWTargetObject parent = targetParent(project);
		List<String> systems = names("select systemID from AppSystem", null), managers = new ArrayList<String>();
		for (String system : systems) {
			bindBatch(system, project, connector);
			bindNode(system, connector);
			ITargetStarter target = target(system, project, parent);
			if (target != null) {
				bindTarget(system, project, target);
				bindHealth(system, target);
			}
		}
		for (String domain : names("select codename from ism_code where codegroupname = ?", "DFDDomain"))
			managers.add(domain.substring(domain.indexOf(':') + 1));
		for (String manager : managers)
			bindManager(manager);
		bindHealthModel();
		bindRepository();
		new BWRuleChangeSubscriber().subscribe();
		bindRuntime(project);
		bindBServ();
		bindServer(project);

		ServerSocket agent = new ServerSocket(Common.getPropertyInt("common.agent.model.port"), 50, InetAddress.getLoopbackAddress());
		daemon(() -> AgentServer.serve(agent));
		ServerSocket batch = BatchServer.listen();
		daemon(() -> BatchServer.serve(batch, project));
		new Scheduler().execute(); // its listener and deferred agent; the log stays this program's
		startLogConsumer();
		new HealthCheckManagerImpl().start();
		System.out.println("host example ready: project " + project + ", systems " + systems + ", deferred managers " + managers
				+ ", agent port " + agent.getLocalPort() + ", batch port " + batch.getLocalPort() + ", stand-in " + link.getLocalSocketAddress());

		if (args.length > 1)
			for (String line : Files.readAllLines(Paths.get(args[1])))
				if (line.length() > 0)
					System.out.println("reply: " + new String(new Source().action(line.getBytes(), project, parent)));
	}

	/** Serves the stand-in to other JVMs on the loopback port of standin.host (host:port), 17330 without it. */
	public static ServerSocket link() throws Exception {
		String address = System.getProperty(HostLink.PROPERTY, "127.0.0.1:17330");
		return HostLink.serve(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
	}

	/**
	 * The host's RDBMS connector: its out port runs each statement event on the repository database, commits it and
	 * answers the update count; its transactional out port (the deferred node's commit rows, two-phase batch targets)
	 * runs them on one connection of the thread's container transaction, committed or rolled back when it ends.
	 * Its pool, as the integration server lists it: the connections its ports hold now (busy), and the most they
	 * held at once (allocated, and its maximum: the connection manager opens one more rather than keep a caller waiting).
	 */
	public static class RDBMSComponent {
		private final Map<Transaction, CommonDatabase> txns = new ConcurrentHashMap<Transaction, CommonDatabase>();
		private static final AtomicInteger HELD = new AtomicInteger(), MOST = new AtomicInteger();

		static CommonDatabase hold() throws Exception {
			CommonDatabase db = ConnectionManager2.getInstance().getConnection(DB);
			MOST.accumulateAndGet(HELD.incrementAndGet(), Math::max);
			return db;
		}

		static void release(CommonDatabase db) {
			HELD.decrementAndGet();
			ConnectionManager2.getInstance().freeConnection(DB, db);
		}

		static PoolInfoRec pool(String name) {
			return new PoolInfoRec(name, MOST.get(), MOST.get(), HELD.get(), 0);
		}

		public RequestListener getOutTxn() {
			return event -> {
				final Transaction txn = ThreadXid.lookup();
				CommonDatabase db = txns.get(txn);
				if (db == null) {
					final CommonDatabase held = hold();
					held.setAutoCommit(false);
					txns.put(txn, db = held);
					txn.registerSynchronization(new Synchronization() {
						public void beforeCompletion() {
						}

						public void afterCompletion(int status) {
							txns.remove(txn);
							try {
								if (status == Status.STATUS_COMMITTED)
									held.commit();
								else
									held.rollback();
								held.setAutoCommit(true);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								release(held);
							}
						}
					});
				}
				return run(event, db, false);
			};
		}

		public RequestListener getOutPort() {
			return event -> {
				CommonDatabase db = hold();
				try {
					return run(event, db, true);
				} finally {
					release(db);
				}
			};
		}

		private static EventBody[] run(EventBody event, CommonDatabase db, boolean commit) throws Exception {
			Object[] p = event.getJavaParameters();
			try (PreparedStatement ps = db.getConnection().prepareStatement((String) p[0])) {
				StmtParam[] params = p.length > 1 ? (StmtParam[]) p[1] : new StmtParam[0];
				for (int i = 0; i < params.length; i++)
					ps.setObject(i + 1, params[i].isNull ? null : params[i].value.value());
				int count = ps.executeUpdate();
				if (commit && !db.getConnection().getAutoCommit())
					db.commit();
				return new EventBody[] { EventLib.createEventFromJavaObjects(
						MetaLib.getEventDef("IDL:vtRDBMSConnectorEvents/RDBMSEvents:1.0#UpdateCountEvent"), new Object[] { Integer.valueOf(count) }) };
			}
		}
	}

	/**
	 * The batch port of a system: the node hands each request to the project's ActionController with the connector
	 * component's transactional port, in a transaction of the container that commits with a good job result and else rolls back.
	 */
	public static void bindBatch(String system, final String project, final RDBMSComponent connector) throws Exception {
		DirLib.createInitialContext().rebind("/ism/batch/" + system, new batch_request() {
			public byte[] request(byte[] message) {
				TransactionManager tm = new ProcessModelContextImpl("", "/Servers/ISM", null, null).getTransactionManager();
				try {
					tm.begin();
					byte[] reply = new ActionController(project).execute(message, true, connector, "getOutTxn");
					if (((JobResult) Utility.getObject(reply)).isSuccess())
						tm.commit();
					else
						tm.rollback();
					return reply;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** A dfd port of a process model: each request is one event handled in a transaction of the container. */
	abstract static class ProcessPort implements dfd_request {
		abstract byte[] handle(Request request, ProcessModelContext ctx) throws Exception;

		public byte[] request(byte[] message) {
			EventBody event = EventLib.createEventFromJavaObjects(MetaLib.getEventDef("IDL:dfd/dfd_request:1.0#request"), new Object[] { message });
			ProcessModelContext ctx = new ProcessModelContextImpl("", "/Servers/ISM", event, null);
			try {
				ctx.getTransactionManager().begin();
				byte[] reply = handle((Request) Utility.getObject(message), ctx);
				ctx.getTransactionManager().commit();
				return reply;
			} catch (Exception e) {
				try {
					ctx.getTransactionManager().rollback();
				} catch (Exception ignore) {
				}
				throw new IllegalStateException(e);
			}
		}

		public byte[] resend(byte[] message) {
			return null;
		}

		public boolean _non_existent() {
			return false;
		}
	}

	/**
	 * The deferred node of a system (and its fetch folder): BWDeferredProcessor with the connector component,
	 * on its port and on its queue /Queues/ISM/&lt;system&gt;, where the manager's queue router sends a concurrent
	 * service's units ("cupdate").
	 */
	public static void bindNode(String system, final RDBMSComponent connector) throws Exception {
		new java.io.File(Common.replaceEnv(Common.getProperty("deferred.fetch.path"))).mkdirs(); // the node's data folder
		final ProcessPort port = new ProcessPort() {
			byte[] handle(Request request, ProcessModelContext ctx) throws Exception {
				BWDeferredProcessor node = new BWDeferredProcessor(ctx, connector);
				byte[] message = Utility.getBytes(request);
				String op = request.getInterfaceName();
				return "collect".equals(op) ? node.collect(message) : "cupdate".equals(op) ? node.cupdate(message) : node.update(message, true);
			}
		};
		DirLib.createInitialContext().rebind("/ism/dfd/" + system + "00", port);
		final QueueSubscriber sub = subscriber("/Queues/ISM/" + system, system);
		daemon(() -> {
			while (true)
				for (EventBody event : sub.request(1, 0, 0, -1))
					try {
						port.request((byte[]) event.getJavaParameters()[0]);
					} catch (Exception e) {
						e.printStackTrace();
					}
		});
	}

	/** A pull subscriber on a queue of the host, the queue made if missing. */
	static QueueSubscriber subscriber(String queue, String name) throws Exception {
		if (!ChanFlowLib.list(queue, true).contains(queue))
			AdminUtil.createQueue(null, queue);
		QueueSubscriber sub = ChanFlowLib.queueSubscriber(queue, name, false);
		sub.setPullMode(true);
		sub.startEvents();
		return sub;
	}

	/**
	 * A deferred manager's process model: its port answers "list" with its jobs of the BPO table and runs
	 * "process" through BWDeferredManager; its queue's management events pass InputPortMap, a start
	 * stores the job's BPO row under the manager and a close removes it, a pause and a resume set the
	 * job's state (STATE), changeSeq its sequence and changeDate its business date. A clear changes
	 * nothing, since no caller says what it clears. A paused job is still processed when asked: the
	 * scheduler does not ask (JobTask.run requests RUN jobs only).
	 */
	public static void bindManager(final String manager) throws Exception {
		DirLib.createInitialContext().rebind("/ism/dfd/" + manager, new ProcessPort() {
			byte[] handle(Request request, ProcessModelContext ctx) throws Exception {
				if ("list".equals(request.getInterfaceName())) {
					List<Job> jobs = new ArrayList<Job>();
					for (dfd_bpo bpo : bpos(manager, null)) {
						Job job = new Job();
						job.setJobId(bpo.ruleId());
						job.setManagerName(manager);
						job.setState(state(bpo.ruleId()));
						job.setInterval(bpo.interval());
						job.setSequence(bpo.current_sequence());
						job.setBizDate(bpo.biz_date());
						job.setEnteredTime(System.currentTimeMillis()); // the model is up and holds the job
						jobs.add(job);
					}
					return Utility.getBytes(jobs.toArray(new Job[0]));
				}
				String id = (String) request.getParams()[0];
				List<dfd_bpo> found = bpos(manager, id);
				dfd_bpo bpo = found.isEmpty() ? new dfd_bpo(id) : found.get(0);
				String biz = bpo.biz_date() != null ? bpo.biz_date() : Utility.getFormattedDate("yyyyMMdd", new java.util.Date());
				BWDeferredManager mgr = new BWDeferredManager(ctx, bpo);
				mgr.init(id);
				Job job = mgr.collect(bpo.current_sequence(), biz);
				if (job.getResult() == Job._SUCCEEDED)
					job = mgr.update(SequenceManager.NUMBER_TYPE, biz, null, false, "0"); // the job's sequence is a number
				store(manager, bpo);
				return Utility.getBytes(job);
			}
		});
		final QueueSubscriber sub = subscriber("/Queues/ISM/" + manager, manager);
		daemon(() -> {
			while (true) {
				for (final EventBody event : sub.request(1, 0, 0, -1)) {
					try {
						if (!new InputPortMap().canProcess(() -> event, () -> () -> new PooledDatabase()))
							continue;
						String id = (String) event.getJavaParameters()[0];
						if ("start".equals(event.getName())) {
							dfd_bpo bpo = new dfd_bpo(id);
							bpo.interval((Integer) event.getJavaParameters()[1]);
							store(manager, bpo);
						} else if ("close".equals(event.getName())) {
							update("DELETE FROM dfd_bpo WHERE RULEID = ?", id);
						} else if ("pause".equals(event.getName()) || "resume".equals(event.getName())) {
							update("UPDATE dfd_bpo SET STATE = ? WHERE RULEID = ?", "pause".equals(event.getName()) ? PAUSE : RUN, id);
						} else if ("changeSeq".equals(event.getName())) {
							update("UPDATE dfd_bpo SET CURRENT_SEQUENCE = ? WHERE RULEID = ?", event.getJavaParameters()[2], id);
						} else if ("changeDate".equals(event.getName())) {
							update("UPDATE dfd_bpo SET BIZ_DATE = ? WHERE RULEID = ?", event.getJavaParameters()[2], id);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/** The BPO table through the repository database, closed back into its pool. */
	static class PooledDatabase extends Database {
		private final CommonDatabase db;

		PooledDatabase() throws Exception {
			this(ConnectionManager2.getInstance().getConnection(DB));
		}

		private PooledDatabase(CommonDatabase db) {
			super(db.getConnection());
			this.db = db;
		}

		public void close() {
			ConnectionManager2.getInstance().freeConnection(DB, db);
		}
	}

	static List<dfd_bpo> bpos(String manager, String id) throws Exception {
		CommonDatabase db = ConnectionManager2.getInstance().getConnection(DB);
		try (PreparedStatement ps = db.getConnection().prepareStatement(
				"SELECT RULEID, STATUS, BIZ_DATE, CURRENT_SEQUENCE, INTERVAL_VALUE FROM dfd_bpo WHERE MANAGER = ? AND (? IS NULL OR RULEID = ?)")) {
			ps.setString(1, manager);
			ps.setString(2, id);
			ps.setString(3, id);
			List<dfd_bpo> list = new ArrayList<dfd_bpo>();
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				dfd_bpo bpo = new dfd_bpo(rs.getString(1));
				bpo.status(rs.getShort(2));
				bpo.biz_date(rs.getString(3));
				bpo.current_sequence(rs.getString(4));
				bpo.interval(rs.getInt(5));
				list.add(bpo);
			}
			return list;
		} finally {
			ConnectionManager2.getInstance().freeConnection(DB, db);
		}
	}

	/**
	 * A job's state in its model, in lower case: the scheduler compares it with Job.STATE_RUN and
	 * Job.STATE_PAUSE ignoring case, DFDAgent (pa, ra), DeferredController and BWDFDMonitor with "run"
	 * and "pause". A row with no state runs.
	 */
	static final String RUN = Job.STATE_RUN.toLowerCase(), PAUSE = Job.STATE_PAUSE.toLowerCase();

	static String state(String id) throws Exception {
		CommonDatabase db = ConnectionManager2.getInstance().getConnection(DB);
		try (PreparedStatement ps = db.getConnection().prepareStatement("SELECT STATE FROM dfd_bpo WHERE RULEID = ?")) {
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();
			return rs.next() && PAUSE.equals(rs.getString(1)) ? PAUSE : RUN;
		} finally {
			ConnectionManager2.getInstance().freeConnection(DB, db);
		}
	}

	/** Stores the job's BPO row; an existing row keeps its state. */
	static void store(String manager, dfd_bpo bpo) throws Exception {
		update("INSERT INTO dfd_bpo (RULEID, STATUS, BIZ_DATE, CURRENT_SEQUENCE, INTERVAL_VALUE, MANAGER) VALUES (?, ?, ?, ?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE STATUS = VALUES(STATUS), BIZ_DATE = VALUES(BIZ_DATE), CURRENT_SEQUENCE = VALUES(CURRENT_SEQUENCE),"
				+ " INTERVAL_VALUE = VALUES(INTERVAL_VALUE), MANAGER = VALUES(MANAGER)", bpo.ruleId(),
				Short.valueOf(bpo.status()), bpo.biz_date(), bpo.current_sequence(), Integer.valueOf(bpo.interval()), manager);
	}

	static void update(String sql, Object... values) throws Exception {
		CommonDatabase db = ConnectionManager2.getInstance().getConnection(DB);
		try (PreparedStatement ps = db.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
			if (!db.getConnection().getAutoCommit())
				db.commit();
		} finally {
			ConnectionManager2.getInstance().freeConnection(DB, db);
		}
	}

	/** What the project's process hands its online targets: the process object and its context. */
	public static BWTargetObject targetParent(String project) {
		BWTargetObject parent = new BWTargetObject();
		parent.setObj(new Object());
		parent.setContext(new ProcessModelContextImpl(project, "/Servers/ISM", null, null));
		return parent;
	}

	/** The online target for a DB or web system of the rule DB, else null. */
	public static ITargetStarter target(String system, String project, BWTargetObject parent) {
		try {
			RuleCacheManager rules = RuleCacheManager.getInstance("");
			AppSystem sys = rules.getAppSystem(system);
			if (sys.getAppInfos().length == 0)
				return null;
			int type = rules.getApplicatgion(sys.getAppInfos()[0].getAppId()).getApplicationType();
			if (type == Constants.DB_APP)
				return new BWTargetSyncDB(parent, project);
			if (type == Constants.WEB_APP)
				return new BWTargetHttpSync(parent, project);
		} catch (Exception e) {
			System.out.println("no online target for " + system + ": " + e);
		}
		return null;
	}

	/** The online target port of a system. */
	public static void bindTarget(String system, final String project, final ITargetStarter target) throws Exception {
		DirLib.createInitialContext().rebind(RouterImpl.SYNC_PREFIX + system, new sync() {
			public byte[] request(byte[] message) {
				try {
					return target.process(message, false, project);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}

			public void send(byte[] message, boolean serial) {
				request(message);
			}
		});
	}

	/** The health port of a system: each health request goes to the system's target. */
	public static void bindHealth(String system, final ITargetStarter target) throws Exception {
		DirLib.createInitialContext().rebind("/ism/health/" + system, new HealthPort() {
			public byte[] requestObj(HealthCheckRequest req) {
				byte[] reply = target.processHealth(req);
				return reply == null || reply.length == 0 ? null : reply;
			}
		});
	}

	/** The health model's port: reads and sets health states through the model linker, which publishes on the health channel. */
	public static void bindHealthModel() throws Exception {
		String channel = "/Channels/ISM/" + Common.getProperty("online.health.channelname");
		if (!ChanFlowLib.list(channel, false).contains(channel))
			AdminUtil.createChannel(null, channel, 0, 0, 100);
		DirLib.createInitialContext().rebind("/ism/health/model", new HealthPort() {
			public byte[] requestObj(HealthCheckRequest req) {
				try {
					BWHealthCheckLinker linker = new BWHealthCheckLinker();
					if (req.getType() == HealthCheckRequest.SET)
						linker.setHealthInfo(req.getTargetSystemId(), req.getIndex(), req.getStatus(), req.getProjectName());
					else
						req.setHealthCheckInfo(linker.getHealthInfo(req.getTargetSystemId(), null));
					return Utility.getBytes(req);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	abstract static class HealthPort implements HealthService {
		public void send(byte[] message) {
		}

		public byte[] request(byte[] message) {
			return null;
		}
	}

	/** The rule process: its repository port goes to BWRepositoryInterfaceImpl, which publishes changes on the rule channel. */
	public static void bindRepository() throws Exception {
		if (!ChanFlowLib.list("/Channels/ISM/RULEChannel", false).contains("/Channels/ISM/RULEChannel"))
			AdminUtil.createChannel(null, "/Channels/ISM/RULEChannel", 0, 0, 100);
		DirLib.createInitialContext().rebind("/ism/direct", new RepositoryService() {
			public void send(byte[] data) {
				request(data);
			}

			public byte[] request(byte[] data) {
				return new BWRepositoryInterfaceImpl().process((Request) Utility.getObject(data));
			}
		});
	}

	/**
	 * The project's runtime-property port, its gets and sets going to BWRuntimePropertyImpl, and its directory entry with
	 * its properties (ProjectData: the example's ism.conf and ism.process), its deployment descriptor naming its one
	 * connector (the RDBMS connector, entry Resources/RDBMS), its classes' jar Jars/classes0.jar (the bytes of the build's
	 * $ISM_LIB/ism.jar, when there) and its partitioning onto its integration server.
	 */
	public static void bindRuntime(final String project) throws Exception {
		DirContext dir = DirLib.createInitialContext();
		dir.rebind("/ism/runtime/" + project, new RunTimeProperty() {
			public byte[] get(byte[] data) {
				Request request = (Request) Utility.getObject(data);
				BWRuntimePropertyImpl props = new BWRuntimePropertyImpl();
				String op = request.getInterfaceName();
				Response response = new Response();
				response.setInterfaceName(op);
				response.setParamNames(new String[] { "props" });
				Object[] p = request.getParams();
				response.setParams(new Object[] { "gets".equals(op) ? props.getSystemProperties()
						: "getc".equals(op) ? props.getConnectorProperties((String) p[1])
						: "geti".equals(op) ? props.getProcessInfo("/Projects/" + project + "/1.0") // the servers its partitioning names
						: props.getISMProperties(project) });
				return Utility.getBytes(response);
			}

			public boolean set(byte[] data) {
				Request request = (Request) Utility.getObject(data);
				BWRuntimePropertyImpl props = new BWRuntimePropertyImpl();
				String op = request.getInterfaceName();
				Object[] p = request.getParams();
				List values = (List) p[p.length - 1];
				return "sets".equals(op) ? props.setSystemProperties(values) : "setc".equals(op) ? props.setConnectorProperties((String) p[1], values)
						: "seti".equals(op) ? props.setProcessInfo((String) p[1], values) : props.setISMProperties(project, values);
			}
		});
		for (String entry : new String[] { "/Projects", "/Projects/" + project })
			if (!exists(dir, entry))
				dir.createSubcontext(entry);
		if (!exists(dir, "/Projects/" + project + "/1.0")) // the version as deployed, now (read by AdminUtil.getProject)
			dir.createSubcontext("/Projects/" + project + "/1.0", new BasicAttributes("vtdeploymenttime", Long.toString(System.currentTimeMillis())));
		String path = "/Projects/" + project + "/1.0", connector = path + "/Resources/RDBMS";
		byte[] dd = ("<dd><component><component-name>" + project + "</component-name><resource-ref><res-ref-name>RDBMS</res-ref-name><res-type>"
				+ RDBMSComponent.class.getName() + "</res-type><res-link>" + connector + "</res-link></resource-ref></component></dd>").getBytes();
		dir.rebind(path + "/DeploymentDescriptor", dd, new BasicAttributes("vtserializeddata", dd));
		java.io.File jar = new java.io.File(Common.replaceEnv("$ISM_LIB"), "ism.jar");
		if (jar.exists())
			dir.rebind(path + "/Jars/classes0.jar", Files.readAllBytes(jar.toPath()));
		for (String entry : new String[] { path + "/Resources", connector })
			if (!exists(dir, entry))
				dir.createSubcontext(entry);
		dir.rebind(path + "/PartitioningInfo", null,
				new BasicAttributes("vtserializeddata", ("<partitioning><server name=\"" + SERVERS + project + "\"/></partitioning>").getBytes()));
		String data = "<ProjectData>";
		for (String name : new String[] { "ism.conf", "ism.process" })
			data += "<OBJECT PROPERTY=\"Pair.a\" VALUE=\"" + name + "\"/><OBJECT PROPERTY=\"Pair.b\" VALUE=\"" + System.getProperty(name, "") + "\"/>";
		dir.rebind("/Projects/" + project + "/1.0/ProjectData", null, new BasicAttributes("vtserializeddata", (data + "</ProjectData>").getBytes()));
	}

	/** Where the example's integration servers are entered: under its BServ's entry. */
	static final String SERVERS = "/Servers/ISM/";

	/**
	 * The example's BServ: its entry /Servers/ISM (its object reads none of the entry's settings) and the entry of its
	 * channel server, /Servers/ISM/local/chanserv, which holds the stand-in's queues and channels. The stand-in keeps their
	 * log in this JVM's memory and delivers on the publisher's thread, so its admin answers the memory in use and the JVM's
	 * maximum as log and memory sizes, and no pool threads.
	 */
	public static void bindBServ() throws Exception {
		DirContext dir = DirLib.createInitialContext();
		if (!exists(dir, "/Servers"))
			dir.createSubcontext("/Servers");
		BWServer bserv = () -> {
		};
		dir.rebind(SERVERS.substring(0, SERVERS.length() - 1), new DirBServ(ORB.init().object_to_string(bserv)));
		ChannelAdmin chanserv = new ChannelAdmin() {
			public long currentLogSize() {
				return currentMemSize();
			}

			public long currentMemSize() {
				return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
			}

			public long maxMemSize() {
				return Runtime.getRuntime().maxMemory();
			}

			public ThreadInfo threadInfo() {
				return new ThreadInfo();
			}
		};
		dir.rebind(SERVERS + "local/chanserv", new DirChanServer(ORB.init().object_to_string(chanserv), "", "", Runtime.getRuntime().maxMemory()));
	}

	/**
	 * The project's integration server: its object under the reference of its entry /Servers/ISM/&lt;project&gt;, whose
	 * settings are the example's own start (class, class path, Java options and argument), and the entries of its
	 * connection manager and default persistor, which set nothing (the example's connections and object store use the
	 * project's own connection manager), and of its transaction manager (the stand-in's: no retries, no timeouts). The server then
	 * starts the project.
	 */
	public static void bindServer(String project) throws Exception {
		DirContext dir = DirLib.createInitialContext();
		String name = SERVERS + project, path = "/Projects/" + project + "/1.0";
		for (String entry : new String[] { "/Servers", SERVERS })
			if (!exists(dir, entry))
				dir.createSubcontext(entry);
		IntegrationServer server = new ProjectServer(name, path);
		BasicAttributes attrs = new BasicAttributes(true);
		attrs.put("vtdata", ("<server name=\"" + name + "\"/>").getBytes());
		attrs.put("vtcommandline", "<commandline><classname>" + HostExample.class.getName() + "</classname><classpath>" + System.getProperty("java.class.path")
				+ "</classpath><javaoptions>" + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()) + "</javaoptions><params>" + project
				+ "</params></commandline>");
		for (String setting : new String[] { "vtnumofthreads", "vttraceout", "vttracelev" })
			attrs.put(setting, "");
		dir.rebind(name, new DirIntegrationServer(ORB.init().object_to_string(server)), attrs);
		String tm = "";
		for (String setting : new String[] { "retryInterval_", "transientRetryCount_", "durationTimeout_", "inactivityTimeout_" })
			tm += "<OBJECT PROPERTY=\"TransactionManagerRep." + setting + "\" VALUE=\"0\"/>";
		for (String[] rep : new String[][] { { "ConnectionManagerRep", "" }, { "DefaultPersistor", "" }, { "TransactionManagerRep", tm } })
			dir.rebind(name + "/" + rep[0], null, new BasicAttributes("vtserializeddata", ("<JAVA-OBJECT-ARCHIVE>" + rep[1] + "</JAVA-OBJECT-ARCHIVE>").getBytes()));
		server.startProjectComponents(path);
		server.startProjectSourceFlows(path);
	}

	/**
	 * The example's integration server: starting a project's components or source flows (those its partitioning puts on
	 * this server) sets their states in the stand-in's project administration. Its one pool is its project's connector's
	 * (&lt;project path&gt;/Resources/RDBMS); it keeps no transactions of its own: it lists none.
	 */
	static class ProjectServer implements IntegrationServer {
		private final String name, project;

		ProjectServer(String name, String project) {
			this.name = name;
			this.project = project;
		}

		public void startProjectComponents(String p) {
			try {
				AdminLib.startProject(DirLib.createInitialContext(), p, null);
			} catch (Exception e) {
				throw new OperationFailure(String.valueOf(e));
			}
		}

		public void startProjectSourceFlows(String p) {
			try {
				DirContext dir = DirLib.createInitialContext();
				AdminLib.startProjectSourceFlow(dir, p, new ArrayList<Object>(new PartitioningInfoReader(dir, p).getComponents(name, "source-flow")), null);
			} catch (Exception e) {
				throw new OperationFailure(String.valueOf(e));
			}
		}

		public ArrayList getProjects() {
			ArrayList<String> projects = new ArrayList<String>();
			projects.add(project);
			return projects;
		}

		public void update() {
			// the example reads none of its entry's settings
		}

		public String[] getPoolNames() {
			return new String[] { project + "/Resources/RDBMS" };
		}

		public PoolInfoRec[] getPoolInfo(String[] names) {
			List<PoolInfoRec> pools = new ArrayList<PoolInfoRec>();
			for (String pool : names)
				if (pool.equals(getPoolNames()[0]))
					pools.add(RDBMSComponent.pool(pool));
			return pools.toArray(new PoolInfoRec[0]);
		}

		public AttributeInfo[][] listTransactions() {
			return new AttributeInfo[0][];
		}

		public void rollbackTransaction(String xid) {
			throw new OperationFailure("no transaction " + xid);
		}

		public void finishTransaction(String xid) {
			throw new OperationFailure("no transaction " + xid);
		}

		public void forceHeuristicOutcome(String xid, boolean commit) {
			throw new OperationFailure("no transaction " + xid);
		}
	}

	private static boolean exists(DirContext dir, String name) {
		try {
			dir.lookup(name);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The online-log consumer: takes the online log events of online.log.queueName to online.log.handler. */
	public static QueueSub startLogConsumer() throws Exception {
		QueueSub sub = new QueueSub();
		sub.init(Common.getProperty("online.log.handler", "com.galtetia.online.log.LogHandler"));
		daemon(sub);
		return sub;
	}

	static List<String> names(String sql, String param) throws Exception {
		CommonDatabase db = ConnectionManager2.getInstance().getConnection(DB);
		try (PreparedStatement ps = db.getConnection().prepareStatement(sql)) {
			if (param != null)
				ps.setString(1, param);
			List<String> list = new ArrayList<String>();
			ResultSet rs = ps.executeQuery();
			while (rs.next())
				list.add(rs.getString(1));
			return list;
		} finally {
			ConnectionManager2.getInstance().freeConnection(DB, db);
		}
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
