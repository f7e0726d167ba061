/*
 * Administers an integration-server deployment through a JNDI directory. It reads and rewrites
 * server, proxy, database, transaction and connection-manager settings stored as XML in directory
 * attributes, and it resolves running servers from their stored CORBA references. It also creates,
 * inspects and purges queues and channels, and it starts, stops, deploys and monitors projects.
 * The directory context sits in one static field, so every instance and every static helper shares
 * it; initialize or createInitialContext creates it lazily and it is reused from then on. Most
 * setters follow one sequence: read the attribute, parse the XML, patch the OBJECT elements whose
 * PROPERTY matches, serialize, write back with REPLACE_ATTRIBUTE and, for integration servers,
 * call update on the live server.
 */
package com.galtetia.bw.util;

import VTScalableChannel.Channel;
import VTScalableChannel.ChannelAdmin;
import VTScalableChannel.ChannelAdminHelper;
import VTScalableChannel.ChannelHelper;
import VTScalableChannel.Destination;
import VTScalableChannel.NoEvent;
import VTScalableChannel.PublisherInfo;
import VTScalableChannel.Queue;
import VTScalableChannel.QueueHelper;
import VTScalableChannel.QueueInfo;
import VTScalableChannel.QueueSubscriberInfo;
import VTScalableChannel.ServiceQuality;
import VTScalableChannel.SubscriberInfo;

import com.galtetia.bw.beans.BWComponentBean;
import com.galtetia.bw.beans.BWComponentPropertyBean;
import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.BWProxyBean;
import com.galtetia.bw.beans.ChanservBean;
import com.galtetia.bw.beans.DBResourceBean;
import com.galtetia.bw.beans.InputPort;
import com.galtetia.bw.beans.ProcessComponentBean;
import com.galtetia.bw.beans.TransactionInfoBean;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.util.ProcessRunner;
import com.vitria.diag.DiagLoggerManager;
import com.vitria.fc.bversion.DeploymentConstants;
import com.vitria.fc.bversion.DeploymentDescriptorReader;
import com.vitria.fc.bversion.PartitioningInfoReader;
import com.vitria.fc.bversion.VersionClassLoader;
import com.vitria.fc.bversion.VersionClassLoaderLib;
import com.vitria.fc.data.StringUtil;
import com.vitria.fc.diag.TextFileLogger;
import com.vitria.fc.directory.ByteArray;
import com.vitria.fc.directory.DirBServ;
import com.vitria.fc.directory.DirChanServer;
import com.vitria.fc.directory.DirIntegrationServer;
import com.vitria.fc.directory.DirLib;
import com.vitria.fc.object.ORB;
import com.vitria.fc.object.Obj;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.ChannelExistsException;
import com.vitria.jct.ChannelPublisher;
import com.vitria.jct.ChannelPublisherImpl;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;
import com.vitria.jct.QueuePublisherImpl;
import com.vitria.jct.QueueSubscriber;
import com.vitria.modeling.common.AdminLib;
import com.vitria.modeling.deployment.DeployConstants;
import com.vitria.modeling.deployment.JarDeployer;
import com.vitria.modeling.deployment.RstoreDatabaseRep;
import com.vitria.modeling.deployment.Undeployer;
import com.vitria.modeling.sdk.project.ProjectLib;
import com.vitria.project.DatabaseUrl;
import com.vitria.project.ProjectDef;
import com.vitria.project.ProjectInfo;
import com.vitria.project.ProjectJar;
import com.vitria.roi.exchange.CallEnv;
import com.vitria.roi.exchange.IOPExchange;
import com.vitria.roi.javanative.XportNative;
import com.vitria.roi.marshal.ObjrefStub;
import com.vitria.rstore.DatabaseConnectionFactoryImpl;
import com.vitria.security.SecurityLib;
import com.vitria.services.management.client.ServerAdmin;
import com.vitria.web.admin.ConnectorLib;
import com.vitria.web.admin.DataElement;
import com.vitria.web.admin.PropList;
import com.vitria.web.admin.RowData;
import com.vitria.web.admin.VtAdminLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vtEvents.NameValue;
import vtEvents.byteArrayEventInterface;
import vtEvents.stringEventInterface;

import vtServer.BWServer;
import vtServer.BWServerHelper;
import vtServer.IntegrationServer;
import vtServer.IntegrationServerHelper;
import vtServer.IntegrationServerPackage.AttributeInfo;
import vtServer.OperationFailure;
import vtServer.PoolInfoRec;

/**
 * Instances differ only in their per-instance flags, their load type and the root and credentials
 * used for listings. The directory connection, the project cache and the operation timeout are
 * static, so all instances share them.
 */
public class AdminUtil implements Runnable {
	/**
	 * The first context created wins. Both createInitialContext overloads and both initialize
	 * overloads assign this field only while it is null, so later credentials never replace it.
	 */
	static DirContext _context = null;
	
	/**
	 * Either initialize overload sets this, even when the context already existed. Some methods
	 * test this flag to decide whether to call initialize; others test _context for null instead.
	 */
	boolean initialized = false;
	
	/**
	 * Passed to getAttributes so the directory returns only the deployment time, which getProject
	 * parses as epoch milliseconds.
	 */
	private final String TIME_ATTR[] = { "vtdeploymenttime" };
	PropList props_;

	VtAdminLogger loggers[];

	boolean isLogger;
	
	/**
	 * getProjectStatus reads this cache and setLoaded(false) clears it. While it is null,
	 * getProjectStatus answers OTHERS for every valid name.
	 */
	private static BWProjectBean[] projects = null;
	
	boolean loaded = false;
	/**
	 * Values for the loadType field. PROJECT_ONLY stays in effect when the no-argument or
	 * credential constructor is used.
	 */
	public final static int PROJECT_ONLY = 1;
	public final static int PROJECT_COMPONENT = 2;

	// server type
	public static final short INTEGRATION_SERVER = 1;
	/**
	 * These two server-type values select which ps pattern checkProcess builds; any other value
	 * leaves its command null.
	 */
	public static final short BW_SERVER = 2;

	/* project status */
	public final static int NAME_NOTFOUND = -1;
	/**
	 * Status codes returned by checkProject, checkBServ and checkIntegrationServer and named by
	 * getStatusName. STARTING, INVALID and OTHERS have no case there and map to UNKNOWN.
	 */
	public final static int STARTED = 1;
	public final static int PARTIAL = 3;
	public final static int STOPPED = 0;
	public final static int NOTSTARTABLE = 4; /* library */
	public final static int OTHERS = 5;
	public final static int NOTSTARTED = 8;
	public final static int STARTING = 6;
	public final static int INVALID = 7;

	int loadType = PROJECT_ONLY;

	/**
	 * Destination kinds numbered from zero. They are separate from the short CHANNEL and QUEUE
	 * connector codes below, which start at one.
	 */
	public static final int QUEUE_TYPE = 0;
	public static final int CHANNEL_TYPE = 1;

	// connector types
	public final static short CHANNEL = 1;
	/**
	 * Connector codes returned by getConnectorType and set by getConnectors. The numbering does
	 * not follow declaration order: CUSTOM is 9 and SOCKET is 10.
	 */
	public final static short QUEUE = 2;
	public final static short RDBMS = 3;
	public final static short FTP = 4;
	public final static short FILE = 5;
	public final static short TUXEDO = 6;
	public final static short TMAX = 7;
	public final static short MRM = 8;
	public final static short SOCKET = 10;
	public final static short CUSTOM = 9;

	/**
	 * Root that scopes directory listings of servers and queues. The three-argument constructor
	 * sets it, or initialize() reads it from the process parameter bw_root when that call creates
	 * the context.
	 */
	private String bwRoot;
	private String user;
	private String password;
	
	/**
	 * Milliseconds: 300 * 1000 = 300000, i.e. five minutes. The field is static, so setTimeout
	 * changes it for every instance.
	 */
	private static int OPERATION_TIMEOUT = 300*1000;

	/**
	 * Boolean.getBoolean is true only when the system property DEBUG exists and equals "true",
	 * ignoring case. It gates extra logging in setConnectionPool and setConnectorProperty.
	 */
	private boolean DEBUG = Boolean.getBoolean("DEBUG");

	/**
	 * Static and overwritten by every constructor; startProjects uses it as a prefix on verbose
	 * log lines.
	 */
	private static String _className = null;

	public AdminUtil(int loadType) {
		// Chains to the no-argument constructor so the class-name prefix is set before loadType.
		this();
		this.loadType = loadType;
	}

	public AdminUtil() {
		_className = Utility.getClassName(this, true);
	}
	

	/**
	 * Stores the root and credentials without connecting. initialize still creates the context
	 * later, and initialize() overwrites these three fields with process parameters if that call
	 * is the one that creates it.
	 */
	public AdminUtil(String bwRoot, String user, String password) {
	  this();
	  this.bwRoot = bwRoot;
	  this.user = user;
	  this.password = password;
	}

	
	/**
	 * Builds a simple-authentication environment and returns a freshly created context every time.
	 * The context is stored in the shared field only when none exists yet, so a caller passing
	 * other credentials after the first connection gets its own context while instance methods
	 * keep using the first one.
	 */
	public static DirContext createInitialContext(String providerURL, String dn, String passwd) throws Exception {
        Hashtable env = new Hashtable();

        env.put(Context.INITIAL_CONTEXT_FACTORY, DirLib.getContextFactoryName());
        env.put(Context.PROVIDER_URL, providerURL);
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, dn);
        env.put(Context.SECURITY_CREDENTIALS, passwd);

        env.put(Context.INITIAL_CONTEXT_FACTORY, DirLib.getContextFactoryName());

        DirContext ctx = DirLib.createInitialContext(env);
        if (_context == null) {
            _context = ctx;
        }

        return ctx;
    }

	/**
	 * Lazily creates the shared context from the library defaults and returns it; repeated calls
	 * return the same object.
	 */
	public static DirContext createInitialContext() throws NamingException {
		if (_context == null) {
			_context = DirLib.createInitialContext();
		}

		return _context;
	}
	
	/**
	 * The URL and credentials are used only if no context exists yet. Otherwise they are ignored
	 * and the instance is only marked initialized.
	 */
	public void initialize(String providerURL, String dn, String passwd) throws NamingException {
		if (_context == null) {
			_context = DirLib.createInitialContext(providerURL, "simple", dn, passwd);
		}
		initialized = true;
	}

	/**
	 * With no context yet, the login DN, password and root are read from the transport parameters
	 * and the context is opened with them. With a context already present, the three fields keep
	 * whatever the constructor set.
	 */
	public void initialize() throws NamingException {
		if (_context == null) {
			this.user = XportNative.getParam("bw_logindn");
		    this.password = XportNative.getParam("bw_password");
		    this.bwRoot = XportNative.getParam("bw_root");
			_context = DirLib.createInitialContext(null, null, user, password);
		}
		initialized = true;
	}

	public static void dumpIOR(String ior) {
		// Parses the stringified object reference into a stub and prints the stub's contents to
		// standard output as a diagnostic.
		ObjrefStub stub = IOPExchange.unstringify(ior);
		stub._display(System.out);
	}

	public String[] getAllBServs() throws Exception {
	  if (!initialized) initialize();
		// Lists servers below bwRoot; a null list gives an empty array. Each entry is normalized,
		// so "Servers\b1" becomes "/Servers/b1" before RDN conversion.
		List<String> list = DirLib.listBServs(bwRoot);
		int size = list == null ? 0 : list.size();

		String[] bservs = new String[size];
		for (int i = 0; i < size; i++) {
			String bservs_ = list.get(i);
			bservs[i] = normalizePath(bservs_);
		}

		return bservs;
	}

	public String printSecurityConfig() throws NamingException {
		// Reads the vtsecuritymodel attribute of /Config. The attribute must exist, because its
		// value is read without a null check.
		if (_context == null) initialize();

		Attributes oAttrs = _context.getAttributes("/Config");
		Attribute oAttr = oAttrs.get("vtsecuritymodel");

		return (oAttr.get().toString());
	}

	public void setSecurityConfig(String securityModel) throws NamingException {
		if (_context == null) initialize();
		Attributes oAttrs = _context.getAttributes("/Config");
		Attribute oAttr = oAttrs.get("vtsecuritymodel");
		// The current attribute is fetched only to log its runtime class; the write below replaces
		// the value regardless.
		DefaultLogger.logN(oAttr.getClass().getName());

		_context.modifyAttributes("/Config", DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vtsecuritymodel",
				securityModel));
	}

	public ChanservBean getChanservInfo(String name) throws NamingException {
		// Accepts a bare server name or a path. "b1" becomes "/Servers/b1", and its channel-server
		// entry is looked up at "/Servers/b1/local/chanserv"; a name already containing "/Servers"
		// is used as given. The shared context is used directly, so it must already be
		// initialized.
		if (name.indexOf("/Servers") == -1) {
			name = "/Servers/" + name;
		}
		DirChanServer chanserv = (DirChanServer) _context.lookup(name+"/local/chanserv");
		String ior = chanserv.getCorbaIor();
		ChannelAdmin channelAdmin = ChannelAdminHelper.narrow(ORB.init().string_to_object(ior));
		ChanservBean bean = new ChanservBean();
		bean.setName(name);
		// A null narrow result means the stored reference did not resolve to a channel
		// administrator, so only the running flag is reported.
		if (channelAdmin == null) {
			bean.setRunning(false);
		} else {
      // The maximum log size comes from the directory entry; current sizes, memory and thread
      // counts come from the live administrator. Each threadInfo call is a separate remote call.
      long maxSize =  chanserv.getMaxLogSize();
			long currentSize = channelAdmin.currentLogSize();
			long maxMemSize =  channelAdmin.maxMemSize();
			long currentMemSize = channelAdmin.currentMemSize();

			bean.setWalName(chanserv.getWalName());
			bean.setDatName(chanserv.getDatName());
			bean.setCurSize(currentSize);
			bean.setMaxSize(maxSize);
			bean.setNThreads(channelAdmin.threadInfo().numIdleThreads);
			bean.setMaxMemory(maxMemSize);
			bean.setCurMemory(currentMemSize);
			bean.setIdle(channelAdmin.threadInfo().numIdleThreads);
			bean.setPending(channelAdmin.threadInfo().numPendingTasks);
		}

		return bean;
	}

	public void setBServTraceLevel(String name, String level) throws NamingException, OperationFailure {
	  // Same name expansion as getChanservInfo: names lacking "/Servers" get the "/Servers/"
	  // prefix.
	  if (name.indexOf("/Servers") == -1) {
	      name = "/Servers/" + name;
	  }
	  DirBServ bserv = (DirBServ) _context.lookup(name);
	  String before = bserv.getTracelevel();
	  DefaultLogger.logN("before:"+before);
	  // The level is set on the directory object and also written as the vttracelev attribute.
	  // Only after both does update ask the running server to reload; a server with no live
	  // reference is skipped.
	  bserv.setTracelevel(level);
    String after = bserv.getTracelevel();
    DefaultLogger.logN("after:"+after);
    _context.modifyAttributes(name, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vttracelev", level));
    // call update
    BWServer boa = BWServerHelper.narrow(bserv.getCorbaRef());
    if (boa != null) boa.update();

	}

	public void setBServTraceOut(String name, String traceOut) throws NamingException, OperationFailure {
	  if (name.indexOf("/Servers") == -1) {
        name = "/Servers/" + name;
      }
	  DirBServ bserv = (DirBServ) _context.lookup(name);
	  // Same order as setBServTraceLevel: directory object first, then the vttraceout attribute,
	  // then update on the running server if it is reachable.
	  bserv.setTraceout(traceOut);
	  _context.modifyAttributes(name, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vttraceout", traceOut));    
    // call update
    BWServer boa = BWServerHelper.narrow(bserv.getCorbaRef());
    if (boa != null) boa.update();

	}

	public String getBServTraceOut(String name) throws NamingException, OperationFailure {
       if (name.indexOf("/Servers") == -1) {
        name = "/Servers/" + name;
      }
       // Reads the trace output setting from the directory object, not from the running server.
       DirBServ bserv = (DirBServ) _context.lookup(name);
     return bserv.getTraceout();   
    
	}

	
	public boolean setProxyProperty(String path, BWProxyBean bean) throws Exception {
        String url = bean.getJndiUrl();
        String pathName = bean.getPathName();
        String factoryName = bean.getFactoryName();
        String user = bean.getUserName();
        String dynamicMapClass = bean.getDynamicPortMapClass();
        String password = bean.getPassword();
        
        // Each property goes through a separate call that rereads, patches and rewrites the whole
        // serialized document, so this costs six directory round trips. The result is true in
        // every case, because the single-property overload returns true even after logging a
        // failure.
        setProxyProperty(path, "SimpleProxyRep.url_", url);
        setProxyProperty(path, "SimpleProxyRep.pathName_", pathName);
        setProxyProperty(path, "SimpleProxyRep.factoryName_", factoryName);
        setProxyProperty(path, "SimpleProxyRep.userName_", user);
        setProxyProperty(path, "Password.value_", password);
        setProxyProperty(path, "SimpleTargetProxyRep.dynamicMapClass_",dynamicMapClass);
	    
        return true;
    }

	
    public boolean setProxyProperty(String path, String attrName, String attrValue) throws Exception {
        // Every OBJECT element whose PROPERTY equals attrName gets its VALUE attribute replaced;
        // if none matches, the document is still rewritten unchanged. Failures are logged and true
        // is returned regardless.
        if (!initialized) initialize();

        try {
            Attributes oAttrs = _context.getAttributes(path);
            Attribute attribute = oAttrs.get("vtserializeddata");
            byte[] value = (byte[]) attribute.get();
            Document doc = XMLUtil.getDocument(value);
            NodeList nodes = XMLUtil.getElements(doc, "OBJECT");

            // set the value of the matching property
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String property = XMLUtil.getAttributeValue(node, "PROPERTY");
                Node attrNode = XMLUtil.getAttrNode(node, "VALUE");
                if (property != null && property.equals(attrName)) {
                    attrNode.setNodeValue(attrValue);
                }
            }

              String attrValueString = XMLUtil.toString(doc);
              // Everything before the archive root element, such as an XML declaration emitted by
              // the serializer, is cut so the stored value starts at the root. A newline is then
              // appended.
              int pos = attrValueString.indexOf("<JAVA-OBJECT-ARCHIVE");
              if (pos != -1) {
                  attrValueString = attrValueString.substring(pos);
              }

              attrValueString += "\n";

            _context.modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vtserializeddata", attrValueString));
        } catch (Exception e) {
            DefaultLogger.logE(e, "Proxy Property Setting Failed");
        }

        return true;
    }
    
    /**
     * 현재 pool에 할당된 connection 수를 알려줍니다.
     * @param name
     */
    public void getConnectionPoolInfo(String name) {
        try {
            // Pool names and pool records are read as two arrays and paired by index. If the
            // server is not running, getIntegrationServer returns null and the resulting exception
            // is logged here.
            if (!initialized) initialize();
            IntegrationServer is = getIntegrationServer(name);
            String[] connectionPoolName = is.getPoolNames();
            PoolInfoRec[] info = is.getPoolInfo(connectionPoolName);
            for (int i = 0; i < info.length; i++) {
                DefaultLogger.logN(connectionPoolName[i]+":"+ info[i].allocated);
            }
            
        } catch (Exception e) {
            DefaultLogger.logE(e, "IntegrationServer Property Setting Failed");
        }
    }


    public boolean setIntegrationServerProperty(String path, String attrName, String attrValue) {
        try {
            if (!initialized) initialize();
            
            // The attribute is written first and update called afterwards, so the running server
            // reloads the new value; if the server is not running, only the directory changes.
            // Returns false when anything throws.
            _context.modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes(attrName, attrValue));
            IntegrationServer is = getIntegrationServer(path);
            if (is != null)
                is.update();
        } catch (Exception e) {
            DefaultLogger.logE(e, "IntegrationServer Property Setting Failed");
            return false;
        }
        return true;
    }

    public boolean setIntegrationServerProperty(String path, String rdn, String attrName, String attrValue) {
        try {
            if (!initialized) initialize();

            // Writes onto a child entry but updates the parent server. Path "/Servers/IS1" with
            // rdn "ConnectionManagerRep" writes "/Servers/IS1/ConnectionManagerRep" and then
            // updates "/Servers/IS1". Unlike the three-argument overload, this one returns true
            // even after a logged failure.
            _context.modifyAttributes(path + "/" + rdn, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes(attrName, attrValue));
            IntegrationServer is = getIntegrationServer(path);
            if (is != null)
                is.update();
        } catch (Exception e) {
            DefaultLogger.logE(e, "IntegrationServer Property Setting Failed");
        }
        return true;
    }


    public boolean setISPort(String path, String port) {
        // Each of these wrappers names one server attribute and stores the value as a string. For
        // example, setISPort(path, "10000") writes vtport="10000" and then updates the running
        // server.
        return setIntegrationServerProperty(path, "vtport", port);
    }

    public boolean setISTraceLevel(String path, String traceLevel) {
        return setIntegrationServerProperty(path, "vttracelev", traceLevel);
    }

    public String getISCommandLine(String path) throws NamingException {
      // The vtcommandline value is an XML document that the classpath and Java-option accessors
      // parse. This method tests the context for null rather than the initialized flag.
      if (_context == null) initialize();
      Attributes oAttrs = _context.getAttributes(path);
      Attribute oAttr = oAttrs.get("vtcommandline");
      return oAttr.get().toString();
    }
    
    public String getISTraceLevel(String path) throws NamingException {
      if (_context == null) initialize();
      Attributes oAttrs = _context.getAttributes(path);
      Attribute oAttr = oAttrs.get("vttracelev");
      return oAttr.get().toString();
    }

    public boolean setISTraceOut(String path, String traceOut) {
        return setIntegrationServerProperty(path, "vttraceout", traceOut);
    }

    public boolean setISCommandLine(String path, String javaClass) {
      return setIntegrationServerProperty(path, "vtcommandline",javaClass);
    }

    public boolean setISNumOfThread(String path, String numOfThread) {
        return setIntegrationServerProperty(path, "vtnumofthreads", numOfThread);
    }

	public BWProxyBean[] getProxies(String path) throws Exception {
	  if (!initialized) initialize();

	  Vector<BWProxyBean> list = new Vector<BWProxyBean>();
	  try {
	    // The deployment descriptor lists the project's proxy entries; each entry's serialized XML
	    // is parsed into one bean.
	    DeploymentDescriptorReader reader = new DeploymentDescriptorReader(_context, DeploymentConstants.convertRDN(path));
	    List proxies = reader.getProxies();
	    for (int i = 0; i < proxies.size(); i++) {
	      Attributes oAttrs = _context.getAttributes((String) proxies.get(i));
          Attribute attribute = oAttrs.get("vtserializeddata");
          byte[] value = (byte[]) attribute.get();
          Document doc = XMLUtil.getDocument(value);
          boolean isSource = false;
          NodeList nodes = XMLUtil.getElements(doc, "CLASS");

          BWProxyBean bean = new BWProxyBean();
          // CLASS elements decide the proxy kind. Any CLASS with ID SimpleSourceProxyRep marks a
          // source proxy, and one with ID EJBTargetProxyRep sets the EJB proxy type.
          for (int j = 0; j < nodes.getLength(); j++) {
              Node node = nodes.item(j);
              String id = XMLUtil.getAttributeValue(node, "ID");
              XMLUtil.getAttributeValue(node, "NAME");

              if (id.equals("SimpleSourceProxyRep")) isSource = true;
              if (id.equals("EJBTargetProxyRep")) bean.setProxyType(BWProxyBean.EJB_PROXY);
          }

	      NodeList nodes2 = XMLUtil.getElements(doc, "OBJECT");

	      bean.setIsSource(isSource);
          bean.setProxyName((String) proxies.get(i));
	      // OBJECT elements are PROPERTY/VALUE pairs mapped onto bean fields. Dynamic-map classes
	      // are taken only for non-source proxies, which is why the CLASS scan has to run first.
	      for (int j = 0; j < nodes2.getLength(); j++) {
	          Node node = nodes2.item(j);
	          String property = XMLUtil.getAttributeValue(node, "PROPERTY");
	          String value2 = XMLUtil.getAttributeValue(node, "VALUE");
	          if (property != null) {
        	    if (property.equals("SimpleProxyRep.url_")) bean.setJndiUrl(value2);
        	    if (property.equals("SimpleProxyRep.userName_")) bean.setUserName(value2);
        	    if (property.equals("SimpleProxyRep.pathName_")) bean.setPathName(value2);
        	    if (property.equals("SimpleProxyRep.factoryName_")) bean.setFactoryName(value2);
        	    if (property.equals("SimpleProxyRep.pathName_")) bean.setPathName(value2);
        	    if (property.equals("Password.value_")) bean.setPassword(value2);
        	    if (property.equals("NamedBeanRep.name_")) bean.setName(value2);
        	    if (!isSource && property.equals("SimpleTargetProxyRep.dynamicMapClass_")) bean.setDynamicPortMapClass(value2);
        	    if (!isSource && property.equals("EJBTargetProxyRep.dynamicMapClass_")) bean.setDynamicPortMapClass(value2);
        	    if (property.equals("EJBTargetProxyRep.homeInterface_")) bean.setHomeInterface(value2);
        	    if (property.equals("EJBTargetProxyRep.mapClass_")) bean.setMapClass(value2);
        	    if (property.equals("EJBTargetProxyRep.transactionAttribute_")) bean.setTransactionAttribute(value2);
	          }
	      }

	      list.add(bean);
        }
	  } catch (Exception e) {
	    // Any exception ends the scan, and the beans collected before it are still returned.
	    DefaultLogger.logE(e, "Proxy list getting failed");
	  }
	  return list.toArray(new BWProxyBean[0]);
	}

    public BWProxyBean getProxy(String path) throws Exception {
      // Same parsing as getProxies, for a single entry. On failure the bean is returned with only
      // the fields set before the error.
      if (!initialized) initialize();

      BWProxyBean bean = new BWProxyBean();
      try {
        Attributes oAttrs = _context.getAttributes(path);
        Attribute attribute = oAttrs.get("vtserializeddata");
        byte[] value = (byte[]) attribute.get();
        Document doc = XMLUtil.getDocument(value);
        boolean isSource = false;
        NodeList nodes = XMLUtil.getElements(doc, "CLASS");


        for (int j = 0; j < nodes.getLength(); j++) {
            Node node = nodes.item(j);
            String id = XMLUtil.getAttributeValue(node, "ID");
            XMLUtil.getAttributeValue(node, "NAME");

            if (id.equals("SimpleSourceProxyRep")) isSource = true;
            if (id.equals("EJBTargetProxyRep")) bean.setProxyType(BWProxyBean.EJB_PROXY);
        }

        bean.setIsSource(isSource);
        NodeList nodes2 = XMLUtil.getElements(doc, "OBJECT");

        bean.setProxyName(path);
        for (int j = 0; j < nodes2.getLength(); j++) {
            Node node = nodes2.item(j);
            String property = XMLUtil.getAttributeValue(node, "PROPERTY");
            String value2 = XMLUtil.getAttributeValue(node, "VALUE");
            if (property != null) {
              if (property.equals("SimpleProxyRep.url_")) bean.setJndiUrl(value2);
              if (property.equals("SimpleProxyRep.userName_")) bean.setUserName(value2);
              if (property.equals("SimpleProxyRep.factoryName_")) bean.setFactoryName(value2);
              if (property.equals("SimpleProxyRep.pathName_")) bean.setPathName(value2);
              if (property.equals("Password.value_")) bean.setPassword(value2);
              if (property.equals("NamedBeanRep.name_")) bean.setName(value2);
              if (!isSource && property.equals("SimpleTargetProxyRep.dynamicMapClass_")) bean.setDynamicPortMapClass(value2);
              if (!isSource && property.equals("EJBTargetProxyRep.dynamicMapClass_")) bean.setDynamicPortMapClass(value2);
              if (property.equals("EJBTargetProxyRep.homeInterface_")) bean.setHomeInterface(value2);
              if (property.equals("EJBTargetProxyRep.mapClass_")) bean.setMapClass(value2);
              if (property.equals("EJBTargetProxyRep.transactionAttribute_")) bean.setTransactionAttribute(value2);
            }
        }
      } catch (Exception e) {
        DefaultLogger.logE(e, e.getMessage());
      }
      return bean;
    }
	
    public DBResourceBean[] getDatabases(String path) {
        Vector list = new Vector();
        try {
            if (!initialized) initialize();

            // The descriptor may come back as a raw byte array or as a ByteArray wrapper, so both
            // are unwrapped to bytes.
            Object obj = _context.lookup(path+"/DeploymentDescriptor");
            byte[] value = null;
            if (obj instanceof byte[])
              value = (byte[]) obj;
            else if (obj instanceof ByteArray)
              value = ((ByteArray)obj).getValue();
            Document doc = XMLUtil.getDocument(value);
            NodeList nodes = XMLUtil.getElements(doc, "env-entry");

            for (int i = 0; i < nodes.getLength(); i++) {
              Node node = nodes.item(i);
              Node node3 = XMLUtil.getNode(node, "env-entry-type");
              String value3 = XMLUtil.getNodeValue(node3);
              // Only env-entry elements typed "database" are used. Their value is the directory
              // path of the database resource, which becomes the bean name and is read next.
              if (value3.equals("database")) {
                Node node2 = XMLUtil.getNode(node, "env-entry-name");
                Node valueNode = XMLUtil.getNode(node, "env-entry-value");
                XMLUtil.getNodeValue(node2);
                String value2 = XMLUtil.getNodeValue(valueNode);
                DBResourceBean bean = new DBResourceBean();
                bean.setName(value2);
                Attributes dbAttrs = _context.getAttributes(value2);
                Attribute attribute = dbAttrs.get("vtserializeddata");
                byte[] dbValue = (byte[]) attribute.get();
                Document dbDoc = XMLUtil.getDocument(dbValue);
                NodeList dbNodes = XMLUtil.getElements(dbDoc, "OBJECT");
    
                for (int j = 0; j < dbNodes.getLength(); j++) {
                  Node node4 = dbNodes.item(j);
                  String property = XMLUtil.getAttributeValue(node4, "PROPERTY");
                  String value4 = XMLUtil.getAttributeValue(node4, "VALUE");
                  XMLUtil.getAttributeValue(node4, "ID");
                  
    
                  if (property != null) {
                    if (property.equals("DatabaseRep.user_")) {
                        bean.setUser(value4);
                    }
    
                    if (property.equals("Password.value_")) {
                        bean.setPassword(value4);
                    }
    
                    // The database type is chosen by a substring of the type value and encoded as
                    // the short codes 2, 1, 4 and 3 for the four recognized families. An
                    // unrecognized value leaves the type unset.
                    if (property.indexOf("DatabaseRep.databaseType_") != -1) {
                        if (value4.indexOf("OracleOCI") != -1) {
                            bean.setDatabaseType((short) 2);
                        } else if (value4.indexOf("OracleThin") != -1) {
                            bean.setDatabaseType((short) 1);
                        } else if (value4.indexOf("DB2") != -1) {
                            bean.setDatabaseType((short) 4);
                        } else if (value4.indexOf("Informix") != -1) {
                            bean.setDatabaseType((short) 3);
                        }
                    }
    
                    // Type-specific server and URL properties are read only once the type is
                    // known. They are therefore picked up only when they follow the type property
                    // in document order; earlier ones are skipped. Type 4 has no specific
                    // properties here.
                    if (bean.getDatabaseType() == 2) {
                        if (property.equals("OracleOCIDatabaseRep.server_")) {
                                bean.setServer(value4);
                        }
                        if (property.equals("OracleOCIMCFImpl2.url_")) {
                            bean.setUrl(value4);
                        }
                    } else if (bean.getDatabaseType() == 1) { 
                        if (property.equals("OracleThinDatabaseRep.server_")) {
                            bean.setServer(value4);
                        }
                        if (property.equals("OracleThinMCFImpl2.url_")) {
                            bean.setUrl(value4);
                        }
                    } else if (bean.getDatabaseType() == 3) { // informix
                        if (property.equals("InformixDatabaseRep.host_")) {
                            bean.setUrl(value4);
                        }
                        if (property.equals("InformixDatabaseRep.serverName_")) {
                            bean.setServer(value4);
                        }
                        if (property.equals("InformixDatabaseRep.databaseName_")) {
                            bean.setDatabaseName(value4);
                        }
                    }
                    if (property.equals("ResourceBeanRep.changeDate_")) {
                        // The change date is stored as text and parsed to a Long; a non-numeric
                        // value throws and ends the whole scan.
                        bean.setLastModified(new Long(value4));
                    }
                  }
                }
                list.add(bean);
              }
            }
            DeploymentDescriptorReader reader = new DeploymentDescriptorReader(_context, DeploymentConstants.convertRDN(path));

        } catch (Exception e) {
          DefaultLogger.logE(e, e.getMessage());
        }
        return (DBResourceBean[]) list.toArray(new DBResourceBean[0]);
      }

    /**
     * database를 설정하기 위해서 database에 해당하는 path를 넣습니다.
     * @param bean
     * @return
     */
    public boolean setDatabaseProperty(DBResourceBean bean) {
        String path = bean.getName();
        String user = bean.getUser();
        String server = bean.getServer();
        String url = bean.getUrl();
        String password_ = bean.getPassword();
      String password = password_;
      password_ = password;
      // The password is encrypted and base64-encoded, so Password.value_ receives the encoded
      // ciphertext. The log line prints only a mask.
      byte[] encrypted =  SecurityLib.encryptPassword(password_);
      password = StringUtil.dataToBase64(encrypted);
      if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
      DefaultLogger.logV("decrypted : [****]");
      }
    
        try {
            setDatabaseProperty(path, "DatabaseRep.user_", user);
          setDatabaseProperty(path, "Password.value_", password);
            
            // Type 1 writes its own server and URL properties. Every other type, including an
            // unset one, writes only the other family's server property and no URL.
            if (bean.getDatabaseType() == 1) {
                setDatabaseProperty(path, "OracleThinDatabaseRep.server_", server);
                setDatabaseProperty(path, "OracleThinMCFImpl2.url_", url);
            } else {
                setDatabaseProperty(path, "OracleOCIDatabaseRep.server_", server);
            }
            
            
        } catch (Exception e) {
          DefaultLogger.logE(e, e.getMessage());
            return false;
        }
        return true;
    
    }


    public boolean setDatabaseProperty(String path, String attr, String value) throws Exception {
        // Same read-patch-write cycle as the proxy setter, except that CRLF is appended instead of
        // a newline. Failures are logged and true is returned.
        if (!initialized) initialize();

        try {
            Attributes oAttrs = _context.getAttributes(path);
            Attribute attribute = oAttrs.get("vtserializeddata");
            byte[] value1 = (byte[]) attribute.get();
            Document doc = XMLUtil.getDocument(value1);
            NodeList nodes = XMLUtil.getElements(doc, "OBJECT");

            // set the value of the matching property
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String property = XMLUtil.getAttributeValue(node, "PROPERTY");
                XMLUtil.getAttributeValue(node, "VALUE");
                Node attrNode = XMLUtil.getAttrNode(node, "VALUE");
                if (property != null) {
                    if (property.equals(attr)) {
                      attrNode.setNodeValue(value);  
                    }
                }
            }

              String attrValue = XMLUtil.toString(doc);
              int pos = attrValue.indexOf("<JAVA-OBJECT-ARCHIVE");
              if (pos != -1) {
                  attrValue = attrValue.substring(pos);
              }
              attrValue += "\r\n";
            
            _context.modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vtserializeddata", attrValue));
        } catch (Exception e) {
          DefaultLogger.logE(e, e.getMessage());
        }

        return true;
    }    
    
    
    public boolean setDatabaseProperty(String path, String attrValue) throws Exception {
    if (!initialized) initialize();
    // The file's entire contents replace the serialized data, decoded with the platform default
    // charset. If the file cannot be read, readFromFile returns null and building the String
    // throws.
    byte[] value1 = readFromFile(attrValue);
    _context.modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vtserializeddata", new String(value1)));
    return true;
}

    private byte[] readFromFile(String configName) {
        try {
            File file = new File(configName);
            FileInputStream fin = new FileInputStream(file);
            // The buffer is sized from the file length, cast to int, and filled by one read call.
            byte[] buffer = new byte[ (int) (file.length())];

            fin.read(buffer);
            return buffer;
        }
        catch (Exception e) {
          DefaultLogger.logE(e, e.getMessage());
            return null;
        }
    }
	
	public String[] getProjectsOnServer(String path) throws Exception {
	    
    // Returns null when the server is not running or when the library gives no list. The names
    // come from the running server, not from the directory.
    IntegrationServer server = getIntegrationServer(path);
    
    if ( server == null ) {
      return null;
    }
    
    ArrayList list = AdminLib.getProjectsOnServer( server);
    
		if (list == null) {
		  return null;
		}
		String[] res = (String[])list.toArray(new String[0]);

		return res;
	}

	public BWIntegrationServerBean[] getIntegrationServers(String path) throws Exception {
		BWIntegrationServerBean[] beans = null;
		try {
		  if (!initialized) initialize();
		  
			// The partitioning information lists the project's integration-server entries; each
			// one becomes a bean filled from its directory attributes.
			PartitioningInfoReader reader = new PartitioningInfoReader(_context, path);
			List list = reader.getIntegrationServers();
			if (list == null || list.size() <= 0) {
				return null;
			}
			ArrayList vector = new ArrayList();
			for (int i = 0; i < list.size(); i++) {

				BWIntegrationServerBean bean = new BWIntegrationServerBean();
				bean.setName((String) list.get(i));
				
				Attributes oAttrs = _context.getAttributes((String)list.get(i));
				
				Attribute attribute = oAttrs.get("vtdata");
				byte[] value1 = (byte[]) attribute.get();
				
				
				Document doc = XMLUtil.getDocument(value1);
				Attribute attr = oAttrs.get("vtport");
				
				Attribute attr2 = oAttrs.get("vtnumofthreads");
				Attribute attr3 = oAttrs.get("vtcommandline");
				Attribute attr4 = oAttrs.get("vttraceout");
				Attribute attr5 = oAttrs.get("vttracelev");
        
				// The port defaults to "0" when vtport is absent. The thread-count, trace and
				// command-line attributes are read without null checks, so each must exist.
				String port = "0";
				if (attr != null) {
					port = (String) attr.get();
				}
				bean.setPort(port);
				bean.setNumThreads((String) attr2.get());
				bean.setTraceLevel((String) attr5.get());
				bean.setCommandLineOption((String) attr3.get());
				bean.setTraceOut((String) attr4.get());
				bean.setConnectionManager(getConnectionManager(bean.getName()));
				vector.add(bean);
				// The array is rebuilt after every add, so if a later server fails, the beans
				// completed before it are what gets returned.
				beans = (BWIntegrationServerBean[]) vector.toArray(new BWIntegrationServerBean[0]);
			}

		} catch (Exception e) {
		  DefaultLogger.logE(e, "Failed to get Integration Server information of ["+path+"]");
		  // Only a missing name is rethrown; any other failure is logged and the partial or null
		  // result is returned.
		  if(e instanceof NameNotFoundException){
		    throw e;
		  }
		}
		return beans;
	}

    /**
     * Project안에 들어 있는 component들을 가져와서 2가지 정보만을 가지고 있는 bean(BWComponentBean)으로 
     * 돌려줍니다.
     * @param path
     * @return
     * @throws Exception
     */
    public BWComponentBean[] getProjectComponents(String path) throws Exception {
        if (!initialized) initialize();

        // connector 일 때는 skip합니다.
        if (path.indexOf("vtFTP") != -1) {
            // The skip is reported as null rather than an empty array, with no directory access.
            return null;
        }

        PartitioningInfoReader reader = null;
        try {
            reader = new PartitioningInfoReader(_context, path);
          } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
            DefaultLogger.logN(path +":"+ e.getMessage() );
          }
          // A reader that could not be built, or a project with no integration servers, yields
          // null rather than an empty array.
          if (reader == null) {
            DefaultLogger.logN("reader is null");
            return null;
          }
          List list = reader.getIntegrationServers();
          if (list == null || list.size() <= 0) {
              return null;
          }
          String xmlString = reader.getXML();
            // source-flow, process-model, managed-connection-factory, source-proxy를
            // 가져옵니다.

            Vector vector = new Vector();

            // For each server, components are appended in a fixed order: source flows, process
            // models, managed connection factories, source proxies. The bean name is the kind and
            // the value is the component, so one server with two flows and one model gives three
            // beans, flows first.
            for (int i = 0; i < list.size(); i++) {
                // source flow
                List sources = reader.getComponents((String) list.get(i), "source-flow");
                for (int j = 0; j < sources.size(); j++) {
                    BWComponentBean cbean = new BWComponentBean();
                    cbean.setName("source-flow");
                    cbean.setValue((String)sources.get(j));
                    vector.add(cbean);
                }

                // process component
                 List components = reader.getComponents((String) list.get(i), "process-model");

                for (int k = 0; k < components.size(); k++) {
                    BWComponentBean cbean = new BWComponentBean();
                    cbean.setName("process-model");
                    cbean.setValue((String)components.get(k));
                    vector.add(cbean);
                }

                // connector
                List mcfs = reader.getComponents((String) list.get(i), "managed-connection-factory");
                for (int k = 0; k < mcfs.size(); k++) {
                    BWComponentBean cbean = new BWComponentBean();
                    cbean.setName("managed-connection-factory");
                    cbean.setValue((String)mcfs.get(k));
                    vector.add(cbean);
                }

                //source-proxy
                List proxies = reader.getComponents((String) list.get(i), "source-proxy");
                for (int k = 0; k < proxies.size(); k++) {
                    BWComponentBean cbean = new BWComponentBean();
                    cbean.setName("source-proxy");
                    cbean.setValue((String)proxies.get(k));
                    vector.add(cbean);
                }
            }

            BWComponentBean[] beans2 = new BWComponentBean[vector.size()];

            for (int i = 0; i < vector.size(); i++) {
                beans2[i] = (BWComponentBean) vector.get(i);
            }

            return beans2;
        }
    
    /**
     * Project안에 있는 Connectors를 가져옵니다.
     * @return
     * @throws Exception
     */
    public BWComponentBean[] getConnectors(String path) throws Exception {
        if (!initialized) initialize();
        
        // connector 일 때는 skip합니다.
        if (path.indexOf("vtFTP") != -1) {
            // As in getProjectComponents, the skip returns null.
            return null;
        }

        PartitioningInfoReader reader = null;
        try {
            reader = new PartitioningInfoReader(_context, path);
          } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
            DefaultLogger.logN(path +":"+ e.getMessage() );
          }
          if (reader == null) {
            DefaultLogger.logN("reader is null");
            return null;
          }
          List list = reader.getIntegrationServers();
          if (list == null || list.size() <= 0) {
              return null;
          }

            // source-flow, managed-connection-factory를 가져옵니다.

            Vector vector = new Vector();

            // Only source flows and connection factories are collected. Their type is fixed by
            // kind, CHANNEL for flows and RDBMS for factories, and is not read from the component.
            for (int i = 0; i < list.size(); i++) {
                String connectorName = (String)list.get(i);
                if (connectorName != null) {
                    // source flow
                    List sources = reader.getComponents(connectorName, "source-flow");
                    for (int j = 0; j < sources.size(); j++) {
                        BWComponentBean cbean = new BWComponentBean();
                        cbean.setName("source-flow");
                        cbean.setValue((String)sources.get(j));
                        cbean.setType(CHANNEL);
                        vector.add(cbean);
                    }
    
                    // connector
                    List mcfs = reader.getComponents((String) list.get(i), "managed-connection-factory");
                    for (int k = 0; k < mcfs.size(); k++) {
                        BWComponentBean cbean = new BWComponentBean();
                        cbean.setName("managed-connection-factory");
                        cbean.setValue((String)mcfs.get(k));
                        cbean.setType(RDBMS);
                        vector.add(cbean);
                    }
                }
            }

            return (BWComponentBean[])vector.toArray(new BWComponentBean[0]);
        }
    
    
	public BWProjectBean[] getAllProjects() throws Exception {
		return getAllProjects(null);
	}

	public BWProjectBean[] getAllProjects(String filter) throws Exception {
	  if (!initialized) initialize();
	  
	  NamingEnumeration bindEnum = null;
		List projectList = new ArrayList();
		ArrayList list = new ArrayList();
		try {
        // Children of Projects are names. Each is RDN-converted and its first character (the
        // leading slash) dropped, so "/ORDER" becomes "ORDER" before the filter test.
        bindEnum = _context.list("Projects");
        while(bindEnum.hasMore()){
          String name = ((NameClassPair)bindEnum.next()).getName();
          name = DeploymentConstants.convertRDN(name);
          name = name.substring(1);
          // apply filter
          if (filter == null || name.indexOf(filter) != -1) {
            // A null filter keeps every project; otherwise a plain substring test applies, so
            // filter "ORD" keeps both "ORDER" and "BORDER". Projects that getProject rejects with
            // null are left out.
            BWProjectBean pBean = getProject(name);
            if (pBean != null) {
              list.add(pBean);
            }
          }
        }

        bindEnum.close();
        
      } catch (NameNotFoundException e) {
        // A missing Projects container is logged and gives an empty array; other exceptions
        // propagate.
        DefaultLogger.logE(e, "Getting Projects Information Failed");
      }

		BWProjectBean[] beans = new BWProjectBean[list.size()];
		for (int i = 0; i < list.size(); i++) {
		  beans[i] = (BWProjectBean) list.get(i);
		}
		return beans;
	}

	
    public BWProjectBean getProject(String projectName) {
      
      try {
        
        if (!initialized)  initialize();
        
        BWProjectBean pBean = new BWProjectBean();
        String path = "/Projects/"+projectName;
        
        // Names containing this marker are skipped with a warning and reported as null, which
        // getAllProjects drops.
        if (projectName.indexOf("TmaxTarget") != -1) {
          DefaultLogger.logW("skip project : {} ",projectName);
          return null;
        }
        
        pBean.setName(projectName);

        NamingEnumeration enum2 = _context.list(path);
        // Each child of the project is a version, and setVersion is called for every one. With
        // several versions the bean keeps the last one enumerated, and the deployed date is
        // likewise overwritten by any later version that has one.
        while (enum2.hasMore()) {

            // retrieve key (version)
            String project = ((NameClassPair) enum2.next()).getName();
            project = DeploymentConstants.convertRDN(project);
            pBean.setVersion( project.substring(1) );

            String fullName = path + project;

            // check if exists or not
            if (DeploymentConstants.projectExists(_context, fullName)) {
                // Only the deployment-time attribute is requested. A value of 0 or less, or a
                // missing attribute, leaves the deployed date unset; a non-numeric value throws,
                // and the whole method returns null.
                Attributes attrs = _context.getAttributes(fullName, TIME_ATTR);
                long time = -1;
                if (attrs.size() > 0) {
                    Attribute attr = null;
                    if (attrs != null) {
                        attr = attrs.get(TIME_ATTR[0]);
                    }
                    if (attr != null) {
                        time = Long.parseLong( (String) attr.get());
                    }
                    if (time > 0) {
                        pBean.setDeployed(new Date(time));
                    }
                }
            }
        }

        enum2.close();
        return pBean;
      } catch (Exception e) {
        DefaultLogger.logE(e,"Getting Project Information of [" +projectName + "] Failed");
        return null;
      }
    }
	
	public static String normalizePath(String path) {
		// Null and empty paths are returned unchanged.
		if (path == null || path.length() == 0) {
			return path;
		}
		if (path.indexOf("\\") >= 0) {
			path = path.replace('\\', '/');
		}

		// prefix a '/' to relative paths
		if (path.indexOf('/') > 0 && path.charAt(0) != '/') {
			// Only paths with a slash after the first character get a leading slash.
			// "Partitions/P1" becomes "/Partitions/P1", while a single segment such as "isserv01"
			// stays unprefixed.
			path = "/" + path;
		}

		// check the path startswith "//""
		// it is possible to input path like this : "//Partitions/MBPPRJ01/isserv01"
		if (path.startsWith("//")) {
			// One slash of a doubled prefix is removed, so "//Partitions/MBPPRJ01/isserv01"
			// becomes "/Partitions/MBPPRJ01/isserv01"; a tripled prefix keeps two.
			path = path.substring(1, path.length());
		}

		path = DeploymentConstants.convertRDN(path);
		return path;
	}

	public short getConnectorType(String path) {
	    Attributes oAttrs = null;
		try {

            if (!initialized) initialize();
            
            oAttrs = _context.getAttributes(path);
			Attribute attribute = oAttrs.get("vtserializeddata");
			byte[] value = (byte[]) attribute.get();

			Document doc = XMLUtil.getDocument(value);

			NodeList nodes = XMLUtil.getElements(doc, "CLASS");
			
			// CLASS elements are checked in document order, and the first recognized ID decides
			// the result; file connectors also report FTP. If no ID matches, CUSTOM is returned,
			// and a read or parse failure is printed and also yields CUSTOM.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String property = XMLUtil.getAttributeValue(node, "ID");
				if (property.equals("ChannelSourceConnectorRep") || property.equals("ChannelTargetConnectorRep"))
				  return CHANNEL;
				if (property.equals("QueueSourceConnectorRep") || property.equals("QueueTargetConnectorRep"))
				  return QUEUE;
				if (property.equals("RDBTargetConnectorRep") || property.equals("RDBSourceConnectorRep"))
				    return RDBMS;
				if (property.equals("FTPTargetConnectorRep") || property.equals("FTPSourceConnectorRep"))
				    return FTP;
				if (property.equals("FileTargetConnectorRep") || property.equals("FileSourceConnectorRep"))
				    return FTP;
				if (property.equals("TmaxTargetConnectorRep"))
				    return TMAX;
				if (property.equals("Tuxedo2TargetConnectorRep"))
				    return TUXEDO;
                if (property.equals("MRMSourceConnectorRep"))
                    return MRM;
                if (property.equals("DynamicSocketSourceSourceConnectorRep")||property.equals("DynamicSocketTargetTargetConnectorRep"))
                    return SOCKET;
			}
             
            return CUSTOM;// others..

        } catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return CUSTOM;
	}


	public String getQueueChannelResourceName(String path, short type) {
	  
	  try {
	    if (!initialized) initialize();
	    Attributes oAttrs = _context.getAttributes(path);
	    Attribute attribute = oAttrs.get("vtserializeddata");
	    
	    byte[] value = (byte[]) attribute.get();
	    Document doc = XMLUtil.getDocument(value);
	    NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
	    
	    // Only source-connector properties are matched: the queue name for QUEUE, the channel name
	    // for CHANNEL. The first match is returned; any other type, no match or a failure gives
	    // null.
	    for (int i = 0; i < nodes.getLength(); i++) {
	      Node node = nodes.item(i);
	      String property = XMLUtil.getAttributeValue(node, "PROPERTY");
	      if (property != null) {
	        if (type == QUEUE) {
	          if (property.equals("QueueSourceConnectorRep.queueName_")) {
		            return XMLUtil.getAttributeValue(node, "VALUE");
	          }  
	        } else if (type == CHANNEL) {
	          if (property.equals("ChannelSourceConnectorRep.channelName_")) {
	            return XMLUtil.getAttributeValue(node, "VALUE");
	          }	              
	        }
	      }
	    }
	    
	    return null;
	  } catch (Exception e) {
	    DefaultLogger.logE(e, e.getMessage());
	    return null;
	  }
	}

    public static Queue resolveQueue(DirContext ctx, String name) throws Exception {
        if (ctx == null) {
            ctx = createInitialContext();
        }

        // The name is resolved to any destination first and narrowed second. A name that exists
        // but is a channel fails the narrow and is reported as NameNotFoundException.
        Destination dest = ChanFlowLib.resolveDestination(name, ctx);
        Queue que = QueueHelper.narrow(dest);
        if (que == null)  {
            throw new NameNotFoundException(name);
        }
        return que;
    }
    
    public static QueueSubscriber createQueueSubscriber(DirContext ctx, String queueName, String subscriberName, boolean p_error) throws Exception {
      if (ctx == null) {
          ctx = createInitialContext();
      }

      // The subscriber is built against the given or shared context and initialized with the queue
      // and subscriber names before being returned.
      DirectoryQueueSubscriber sub = new DirectoryQueueSubscriber(ctx);
      
      sub.init(queueName, subscriberName, p_error);
      
      return sub;
    }

    public static QueuePublisher createQueuePublisher(DirContext ctx, String queueName, String publisherName, boolean p_error) throws Exception {

        if (ctx == null) {
            ctx = createInitialContext();
        }
        // A queue that cannot be resolved is reported as NameNotFoundException. The publisher
        // carries the queue name, the publisher name and the error flag.
        Queue que = ChanFlowLib.resolveQueue(queueName, ctx);
        if (que != null)  {
            return new QueuePublisherImpl(que, queueName, publisherName, p_error);
        } else {
            throw new NameNotFoundException(queueName);
        }
    }
    
    public static ChannelPublisher createChannelPublisher(DirContext ctx, String channelName, String publisherName, boolean p_error) throws Exception {

        if (ctx == null) {
            ctx = createInitialContext();
        }
        // Resolved as a generic destination and then narrowed to a channel, so a queue of the same
        // name is reported as not found.
        Destination dest = ChanFlowLib.resolveDestination(channelName, ctx);
        Channel chl = ChannelHelper.narrow(dest);
        
        if (chl != null)  {
            return new ChannelPublisherImpl(chl, channelName, publisherName, p_error);
        } else {
            throw new NameNotFoundException(channelName);
        }
    }


	public BWComponentPropertyBean[] getConnectorProperties(String path) throws Exception {
        
	    if (!initialized) initialize();
	    
		ArrayList list = new ArrayList();
		// The property count sizes the row array that getProperties fills; rows it leaves null are
		// skipped below.
		int count = ConnectorLib.getPropertyCount(_context, path);
		ConnectorLib.getCategories(_context, path);
		Vector warnings = new Vector(0);
		RowData[] rows = new RowData[count];
		ConnectorLib.getProperties(_context, path, rows, true, warnings);
		for (int i = 0; i < rows.length; i++) {
            RowData row;
            if ((row = rows[i]) != null) {
                BWComponentPropertyBean bean = new BWComponentPropertyBean();
                String category = row.getCategoryName();
                // Element 0 of a row holds the name, display name, description and element type.
                // Element 1 holds the value metadata, whose data-type flags are read next.
                DataElement element = (DataElement)row.getElement(0);
                String name = element.getValues()[0];
                String displayName = element.getDisplayName();
                String desc = element.getShortDescription();

                // value
                String type = element.getElementType();
                element = (DataElement)row.getElement(1);
                String[] values = element.getValues();
                String value = null;
                boolean editable = false;
                boolean valueExist = false;
                // Bit 0x1 marks the value editable, and bit 0x10000000 marks that a value exists.
                // Only without the second bit is the row's default used; otherwise the value stays
                // null. Flags 0x10000001 give an editable bean with a null value, and flags 0 give
                // a read-only bean with the default.
                int fd = element.getDataType();
                // editable flag
                if ((fd & 1) == 1) {
                    editable = true;
                }
                
                if ((fd & 0x10000000) == 0x10000000) {
                    valueExist = true;
                }
                
                if (!valueExist)
                    value = row.getDefaultValue();
                bean.setEditable(editable);
                bean.setName(name);
                bean.setDisplayName(displayName);
                bean.setShortDescription(desc);
                bean.setType(type);
                bean.setValue(value);

                list.add(bean);
            }
        }

        BWComponentPropertyBean[] beans = new BWComponentPropertyBean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            beans[i] = (BWComponentPropertyBean) list.get(i);
        }
        return beans;
    }

    /**
     * IntegrationServer의 vtdata를 log에 출력합니다. 돌려주는 배열은 항상 비어 있습니다.
     * @param path
     * @return
     * @throws Exception
     */
    public BWComponentPropertyBean[] getIntegrationServerProperties(String path) throws Exception {
        
      if (!initialized) initialize();
      
        Vector vector = new Vector();

        try {
            Attributes oAttrs = _context.getAttributes(path);
            Attribute attribute = oAttrs.get("vtdata");
            byte[] value = (byte[]) attribute.get();
            Document doc = XMLUtil.getDocument(value);
            DefaultLogger.logN(XMLUtil.toString(doc));
            Attribute attr = oAttrs.get("vtdport");
            Attribute attr2 = oAttrs.get("vtnumthreads");
            Attribute attr3 = oAttrs.get("vtcommandline");
            Attribute attr4 = oAttrs.get("vttraceout");
            Attribute attr5 = oAttrs.get("vttracelev");

        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }

        BWComponentPropertyBean[] beans = new BWComponentPropertyBean[vector.size()];
        beans = (BWComponentPropertyBean[]) vector.toArray(new BWComponentPropertyBean[0]);
        return beans;

    }

    
    /**
     * IS안에 있는 connection pool 정보를 넘겨줍니다.
     * @param name
     * @return
     * @throws Exception
     */
    public PoolInfoRec[] getPoolInfo(String name) throws Exception {
        // Returns null when the server is not running; otherwise the pool records come back in the
        // order of the pool names.
        if (!initialized) initialize();
        IntegrationServer is = getIntegrationServer(name);
        if (is == null) {
           DefaultLogger.logN("is is not started or doesn't exist.");
            return null;
        }
        return is.getPoolInfo(is.getPoolNames());
    }
    
	public BWComponentPropertyBean[] getPersistenceValue(String path)  {
	  
	  // The persistor entry is a child of the given path, and its serialized XML names the
	  // database resource.
	  String persistence_rep = path+"/DefaultPersistor";
	  String persistence_key = "RstoreDatabaseRep.databaseResourceName_";
	  String persistence_name = "NamedBeanRep.name_";
	  String persistence_value = "";
	  try {
	    
	    if (!initialized) initialize();
	    
	    Attributes oAttrs = _context.getAttributes(persistence_rep);
	    Attribute attribute = oAttrs.get("vtserializeddata");
	    byte value[] = (byte[]) attribute.get();
	    Document doc = XMLUtil.getDocument(value);
	    
	    Node kNode = doc.getDocumentElement();
	    NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
	    
	    for (int i = 0; i < nodes.getLength(); i++) {
	      Node node = nodes.item(i);
	      String key = XMLUtil.getAttributeValue(node, "PROPERTY");
	      if (key != null) {
	        if ( key.equals(persistence_key) ) {
	          
	          // Inside the OBJECT for the database resource name, the direct child whose PROPERTY
	          // is NamedBeanRep.name_ holds the name. If several children match, the last one
	          // wins.
	          NodeList childNodes = node.getChildNodes();
	          
	          for (int j = 0; j< childNodes.getLength(); j++) {
	            Node childNode = childNodes.item(j);
	            String property = null;
	            // Children include whitespace text nodes, which have no attributes, so a failed
	            // attribute read is ignored per child instead of ending the scan.
	            try {
	              property = XMLUtil.getAttributeValue(childNode, "PROPERTY");
	            } catch (Exception ee) {}
	            
	            if (property != null) {
	              if (property.equals(persistence_name)) {
	                persistence_value = XMLUtil.getAttributeValue(childNode, "VALUE");
	              }
	            }
	          }
	          
	        }
	      }
	    }
	    
	  } catch (Exception e) {
	    DefaultLogger.logE(e, e.getMessage());
	  }
	  
      // A one-element array is returned in every case; its value is empty when nothing was found
      // or the read failed.
      BWComponentPropertyBean[] bean2 = new BWComponentPropertyBean[1];
      bean2[0] = new BWComponentPropertyBean();
      bean2[0].setDisplayName("Persistence");
      bean2[0].setName("Persistence");
      bean2[0].setValue(persistence_value);
      return bean2;
	}
	
	
	 public String getPrefix(String path) { 
        
        // Same persistor entry as getPersistenceValue, but this searches the connection-factory
        // property list instead of the resource name.
        String persistence_rep = path+"/DefaultPersistor";
        String persistence_key = "ManagedConnectionFactoryImpl.prop_";
        String persistence_value = "";
        try {
          
          if (!initialized) initialize();
          
          Attributes oAttrs = _context.getAttributes(persistence_rep);
          Attribute attribute = oAttrs.get("vtserializeddata");
          byte value[] = (byte[]) attribute.get();
          Document doc = XMLUtil.getDocument(value);
          
          Node kNode = doc.getDocumentElement();
          NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
          
          for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String key = XMLUtil.getAttributeValue(node, "PROPERTY");
            if (key != null) {
              if ( key.equals(persistence_key) ) {
                
                NodeList childNodes = node.getChildNodes();
                
                for (int j = 0; j<childNodes.getLength(); j++) {
                  Node childNode = childNodes.item(j);
                  // Text nodes between elements are skipped at both levels, so only elements count
                  // as entries.
                  if(childNode.getNodeType() == Node.TEXT_NODE) {
                      continue;
                  }
                  NodeList childrenNodes = childNode.getChildNodes();
                  // the entry following the "prefix" entry holds the prefix value
                  int increment = 0;
                  
                  for (int k = 0; k < childrenNodes.getLength() ; k++) {
                      Node node1 = childrenNodes.item(k);
                      if(node1.getNodeType() == Node.TEXT_NODE) {
                          continue;
                      }
                    try {
                      String property = XMLUtil.getAttributeValue(node1, "VALUE");
                    
                      // increment acts as a flag and is tested before the current entry is
                      // examined. Once an entry whose VALUE is "prefix" has been seen, the next
                      // element's VALUE is taken: entries with VALUEs "prefix" then "APP_" give
                      // "APP_". The break leaves only the innermost loop, so a later match can
                      // replace the result.
                      if (increment != 0) {
                            persistence_value = XMLUtil.getAttributeValue(node1, "VALUE");
                            DefaultLogger.logN("Found prefix for persistence " + persistence_value);
                            break;
                      }
                        
                      if ("prefix".equals(property)) increment++;
                    } catch (Exception ee) {
                        DefaultLogger.logE(ee, ee.getMessage());
                    }
                  }
                }
                
              }
            }
          }
          
        } catch (Exception e) {
          DefaultLogger.logE(e, e.getMessage());
        }

       
        return persistence_value;
      }	

	 
	 
	 public BWComponentPropertyBean[] getTransactionManager(String path)  {
	      
	      String persistence_rep = path+"/TransactionManagerRep";
	      String retryInterval_key = "TransactionManagerRep.retryInterval_";
          String transientRetryCount_key = "TransactionManagerRep.transientRetryCount_";
          String durationTimeout_key = "TransactionManagerRep.durationTimeout_";
          String inactivityTimeout_key = "TransactionManagerRep.inactivityTimeout_";
      
	      // The slots are fixed: 0 retry interval, 1 retry count, 2 duration timeout, 3 inactivity
	      // timeout. A property that is not found leaves its slot null, and the array has four
	      // elements in every case.
	      BWComponentPropertyBean[] bean3 = new BWComponentPropertyBean[4];
	      String persistence_value = "";
	      try {
	        
	        if (!initialized) initialize();
	        
	        Attributes oAttrs = _context.getAttributes(persistence_rep);
	        Attribute attribute = oAttrs.get("vtserializeddata");
	        byte value[] = (byte[]) attribute.get();
	        Document doc = XMLUtil.getDocument(value);
	        
	        Node kNode = doc.getDocumentElement();
	        NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
	        
	        for (int i = 0; i < nodes.getLength(); i++) {
	          Node node = nodes.item(i);
	          // OBJECT PROPERTY names are matched against the four keys, and each match builds a
	          // bean from that element's VALUE attribute.
	          String key = XMLUtil.getAttributeValue(node, "PROPERTY");
	          if (key != null) {
	            if ( key.equals(retryInterval_key) ) {
	                try {
	                    persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
	                    BWComponentPropertyBean bean = new BWComponentPropertyBean();
	                    bean.setDisplayName("RetryInterval");
	                    bean.setName("RetryInterval");
	                    bean.setValue(persistence_value);
	                    bean3[0] = bean;
	                } catch (Exception ee) {
	                    DefaultLogger.logE(ee, ee.getMessage());
	                }
	            }
	            if (key != null) {
                    if ( key.equals(transientRetryCount_key) ) {
                        try {
                            persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                            BWComponentPropertyBean bean = new BWComponentPropertyBean();
                            bean.setDisplayName("retryCoun");
                            bean.setName("retryCoun");
                            bean.setValue(persistence_value);
                            bean3[1] = bean;
                        } catch (Exception ee) {
                            DefaultLogger.logE(ee, ee.getMessage());
                        }
                    }
                }
                if (key != null) {
                    if ( key.equals(durationTimeout_key) ) {
                        try {
                            persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                            BWComponentPropertyBean bean = new BWComponentPropertyBean();
                            bean.setDisplayName("DurationTimeout");
                            bean.setName("DurationTimeout");
                            bean.setValue(persistence_value);
                            bean3[2] = bean;
                        } catch (Exception ee) {
                            DefaultLogger.logE(ee, ee.getMessage());    
                        }
                    } 
	            }
                if (key != null) {
                    if ( key.equals(inactivityTimeout_key) ) {
                        try {
                            persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                            BWComponentPropertyBean bean = new BWComponentPropertyBean();
                            bean.setDisplayName("InactivityTimeout");
                            bean.setName("InactivityTimeout");
                            bean.setValue(persistence_value);
                            bean3[3] = bean;
                        } catch (Exception ee) {
                            DefaultLogger.logE(ee, ee.getMessage());    
                        }
                    }
                }
	          }
	        }
	        
	      } catch (Exception e) {
	        DefaultLogger.logE(e, e.getMessage());
	      }
	      
	     return bean3;
	    }
	 
	 
	    public boolean setTransactionManager(String path, Hashtable propertyList) throws Exception {
	        String persistence_rep = path+"/TransactionManagerRep";
	        String retryInterval_key = "TransactionManagerRep.retryInterval_";
	        String transientRetryCount_key = "TransactionManagerRep.transientRetryCount_";
	        String durationTimeout_key = "TransactionManagerRep.durationTimeout_";
	        String inactivityTimeout_key = "TransactionManagerRep.inactivityTimeout_";
	        
            // Unlike the getter, read and parse failures here propagate to the caller.
            if (!initialized) initialize();
            
            Attributes oAttrs = _context.getAttributes(persistence_rep);
            Attribute attribute = oAttrs.get("vtserializeddata");
            byte value[] = (byte[]) attribute.get();
            Document doc = XMLUtil.getDocument(value);
            
            Node kNode = doc.getDocumentElement();
            NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
            
            for (int i = 0; i < nodes.getLength(); i++) {
              Node node = nodes.item(i);
              String key = XMLUtil.getAttributeValue(node, "PROPERTY");
              if (key != null) {
                // Each recognized property takes its new VALUE from propertyList under
                // RetryInterval, RetryCount, DurationTimeout or InactivityTimeout. The prior value
                // is read and then overwritten.
                if ( key.equals(retryInterval_key) ) {
                    try {
                        String persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                        persistence_value = (String) propertyList.get("RetryInterval");
                        XMLUtil.setAttributeValue(doc, node, "VALUE", persistence_value);
                    } catch (Exception ee) {
                        DefaultLogger.logE(ee, ee.getMessage());
                    }
                }
                if (key != null) {
                    if ( key.equals(transientRetryCount_key) ) {
                        try {
                            String persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                            persistence_value = (String) propertyList.get("RetryCount");
                            XMLUtil.setAttributeValue(doc, node, "VALUE", persistence_value);
                        } catch (Exception ee) {
                            DefaultLogger.logE(ee, ee.getMessage());
                        }
                    }
                }
                if (key != null) {
                    if ( key.equals(durationTimeout_key) ) {
                        try {
                            String persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                            persistence_value = (String) propertyList.get("DurationTimeout");
                            XMLUtil.setAttributeValue(doc, node, "VALUE", persistence_value);
                        } catch (Exception ee) {
                            DefaultLogger.logE(ee, ee.getMessage());    
                        }
                    } 
                }
                if (key != null) {
                    if ( key.equals(inactivityTimeout_key) ) {
                        try {
                            String persistence_value = XMLUtil.getAttributeValue(node, "VALUE");
                            persistence_value = (String) propertyList.get("InactivityTimeout");
                            XMLUtil.setAttributeValue(doc, node, "VALUE", persistence_value);
                        } catch (Exception ee) {
                            DefaultLogger.logE(ee, ee.getMessage());    
                        }
                    }
                }
              }
            }

            // The whole patched document is written to the TransactionManagerRep child, and the
            // parent server is then asked to update.
            return setIntegrationServerProperty(path, "TransactionManagerRep", "vtserializeddata", XMLUtil.toString(doc, true));
        }
	    
		public BWComponentPropertyBean[] getConnectionManager(String path) throws Exception {
		  
		  // Uses the shared context directly, so it must already exist. getServer and
		  // getIntegrationServers call this only after they have ensured that.
		  Attributes oAttrs = _context.getAttributes(path + "/ConnectionManagerRep");
		    
	        Attribute attribute = oAttrs.get("vtserializeddata");
	        byte value[] = (byte[]) attribute.get();
	        // An XML declaration is prepended to the stored bytes before parsing; the
	        // declaration's bytes come from the platform default charset.
	        byte header[] = new String("<?xml version=\"1.0\"?>").getBytes();
		    
	        byte[] value2 = new byte[value.length+header.length];
	        System.arraycopy(header, 0, value2, 0, header.length);
	        System.arraycopy(value, 0, value2, header.length, value.length);
	        
		    Document doc = XMLUtil.getDocument(value2);
		    Vector<BWComponentPropertyBean> vector = new Vector<BWComponentPropertyBean>();
		    
		    NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
		    
		    // Four properties map to the bean names MaxConnection, MinConnection, ConnTimeout and
		    // UnusedTimeout. The result follows document order and omits properties that are not
		    // present.
		    for (int i = 0; i < nodes.getLength(); i++) {
	          Node node = nodes.item(i);
	          String key = XMLUtil.getAttributeValue(node, "PROPERTY");
	          if (key != null) {
	            if (key.equals("ConnectionManagerRep.maxConnPerMCF_")) {
	              BWComponentPropertyBean bean = new BWComponentPropertyBean();
	              bean.setName("MaxConnection");
	              bean.setValue(XMLUtil.getAttributeValue(node, "VALUE"));
	              vector.add(bean);
	            }

	            if (key.equals("ConnectionManagerRep.minConnPerMCF_")) {
	              BWComponentPropertyBean bean = new BWComponentPropertyBean();
	              bean.setName("MinConnection");
	              bean.setValue(XMLUtil.getAttributeValue(node, "VALUE"));
	              vector.add(bean);                
	            }

	            if (key.equals("ConnectionManagerRep.connReqTimeout_")) {
	              BWComponentPropertyBean bean = new BWComponentPropertyBean();
	              bean.setName("ConnTimeout");
	              bean.setValue(XMLUtil.getAttributeValue(node, "VALUE"));
	              vector.add(bean);                
	            }

	            if (key.equals("ConnectionManagerRep.unusedConnTimeout_")) {
	              BWComponentPropertyBean bean = new BWComponentPropertyBean();
	              bean.setName("UnusedTimeout");
	              bean.setValue(XMLUtil.getAttributeValue(node, "VALUE"));
	              vector.add(bean);                
	            }
	          }
	        }

	        return vector.toArray(new BWComponentPropertyBean[0]);
		}
		
		
        public boolean setConnectionManager(String path, Hashtable list) throws Exception {
            
          Attributes oAttrs = _context.getAttributes(path + "/ConnectionManagerRep");
            Attribute attribute = oAttrs.get("vtserializeddata");
            byte value[] = (byte[]) attribute.get();
            Document doc = XMLUtil.getDocument(value);
            NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
            
            for (int i = 0; i< nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String key = XMLUtil.getAttributeValue(node, "PROPERTY");
                // Only keys present in the table are written, since a Hashtable holds no null
                // values. A table holding just MaxConnection changes only the maximum and leaves
                // the other three as stored.
                if (key != null) {
                    if (key.equals("ConnectionManagerRep.maxConnPerMCF_")) {
                        if ((String)list.get("MaxConnection") != null)
                            XMLUtil.setAttributeValue(doc, node, "VALUE", (String)list.get("MaxConnection"));
                    }
                    if (key.equals("ConnectionManagerRep.minConnPerMCF_")) {
                        if ((String)list.get("MinConnection") != null)
                            XMLUtil.setAttributeValue(doc, node, "VALUE", (String)list.get("MinConnection"));
                    }
                    if (key.equals("ConnectionManagerRep.connReqTimeout_")) {
                        if ((String)list.get("ConnTimeout") != null)
                            XMLUtil.setAttributeValue(doc, node, "VALUE", (String)list.get("ConnTimeout"));
                    }
                    if (key.equals("ConnectionManagerRep.unusedConnTimeout_")) {
                        if ((String)list.get("UnusedTimeout") != null)
                            XMLUtil.setAttributeValue(doc, node, "VALUE", (String)list.get("UnusedTimeout"));
                    }
                }
            }
            // The document is logged, then written to the ConnectionManagerRep child, after which
            // the server is updated.
            DefaultLogger.logN(XMLUtil.toString(doc, true));
            return setIntegrationServerProperty(path, "ConnectionManagerRep", "vtserializeddata", XMLUtil.toString(doc, true));
        }


        public BWComponentPropertyBean[] getProjectProperties(String path)  {
          
          // Project properties are stored as a flat list of pair objects under the ProjectData
          // entry.
          String project_rep = path+"/ProjectData";
          Vector vector = new Vector();
          try {
            
            if (!initialized) initialize();
            
            Attributes oAttrs = _context.getAttributes(project_rep);
            Attribute attribute = oAttrs.get("vtserializeddata");
            byte value[] = (byte[]) attribute.get();
            Document doc = XMLUtil.getDocument(value);
            
            Node kNode = doc.getDocumentElement();
            NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
            
            for (int i = 0; i < nodes.getLength(); i++) {
              Node node = nodes.item(i);
              String key = XMLUtil.getAttributeValue(node, "PROPERTY");
              String kvalue = XMLUtil.getAttributeValue(node, "VALUE");
              if (key != null) {
                // An OBJECT with PROPERTY Pair.a gives the key in its VALUE, and the next OBJECT
                // in the flat list, whatever its PROPERTY, gives the value. The index is advanced
                // so the value element is not examined again; elements Pair.a/"timeout" then
                // x/"30" give timeout=30. If Pair.a is the last element, the next item is null and
                // the scan ends with what was collected.
                if ( key.equals("Pair.a") ) {
                    // the next OBJECT holds the value of the pair
                    i++;
                    node = nodes.item(i);
                    String valvalue = XMLUtil.getAttributeValue(node, "VALUE");
                    BWComponentPropertyBean bean = new BWComponentPropertyBean();
                    bean.setDisplayName(kvalue);
                    bean.setName(kvalue);
                    bean.setValue(valvalue);
                    vector.add(bean);
                }
              }
            }
            
          } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
          }
          
           return (BWComponentPropertyBean[]) vector.toArray(new BWComponentPropertyBean[0]);
        }


        public ProcessComponentBean[] getProcessComponents(String path) {
            
            String descriptor = path+"/DeploymentDescriptor";
            
            Vector vector = new Vector();
            try {
                
                if (!initialized) initialize();
                
                Attributes oAttrs = _context.getAttributes(descriptor);
                Attribute attribute = oAttrs.get("vtserializeddata");
                byte value[] = (byte[]) attribute.get();
                Document doc = XMLUtil.getDocument(value);
                
                Node kNode = doc.getDocumentElement();
                NodeList nodes = XMLUtil.getElements(doc, "component");
                
                // A component is left out when its component-name or model-name contains
                // "_Service" or "__VtService", which also ends its child scan. It is also left out
                // when one of its input ports has a repository-id without a value. Otherwise its
                // model name and input ports are reported.
                for (int i = 0; i < nodes.getLength(); i++) {
                    boolean isStatableComponent = false;
                    ProcessComponentBean pBean = new ProcessComponentBean();
                    Node node = nodes.item(i);
                    NodeList childNodes = node.getChildNodes();
                    for (int j =0; j < childNodes.getLength(); j++) {
                        Node node1 = childNodes.item(j);
                        String nodeName = node1.getNodeName();
                        if (nodeName.equals("component-name")) {
                            String nodeValue = XMLUtil.getNodeValue(node1);
                            if ((nodeValue.indexOf("_Service") != -1) || (nodeValue.indexOf("__VtService") != -1)) {
                                isStatableComponent = true;
                                break;
                            }
                        }
                        if (nodeName.equals("model-name")) {
                            String nodeValue = XMLUtil.getNodeValue(node1);
                            if ((nodeValue.indexOf("_Service") != -1) || (nodeValue.indexOf("__VtService") != -1)) {
                                isStatableComponent = true;
                                break;
                            } else {
                                pBean.setComponentName(nodeValue);
                            }
                        }
                        
                        if (nodeName.equals("input-port")) {
                           NodeList inputList = node1.getChildNodes();
                           InputPort port = new InputPort();
                           for (int k= 0; k< inputList.getLength(); k++) {
                               Node node2 = inputList.item(k);
                               String portNodeName = node2.getNodeName();
                               String portNodeValue = XMLUtil.getNodeValue(node2);
                               if (portNodeName.equals("repository-id")) {
                                   // A repository-id element with no value marks the component as
                                   // excluded; ports are added only while it is not excluded.
                                   if (portNodeValue == null) {
                                       isStatableComponent = true;
                                   }
                                   port.setRepositoryId(portNodeValue);
                               }
                               if (portNodeName.equals("protocol-link")) port.setProtocolLink(portNodeValue);
                               if (portNodeName.equals("trans-attribute")) port.setTransAttribute(portNodeValue);
                           }
                           if (!isStatableComponent) {
                               pBean.addInPortType(port);   
                           }
                        }
                    }

                    if (!isStatableComponent) vector.add(pBean);
                }
                
            } catch (Exception e) {
                DefaultLogger.logE(e, e.getMessage());
            }
            
             return (ProcessComponentBean[]) vector.toArray(new ProcessComponentBean[0]);
        }
	
	public boolean setConnectionPool(String path, String number_data)  {
	  try {

		String connmgr_rep = path+"/ConnectionManagerRep";
		
		  // Uses the shared context directly, so it must already exist.
		  Attributes oAttrs = _context.getAttributes(connmgr_rep);
	        Attribute attribute = oAttrs.get("vtserializeddata");
	        byte value[] = (byte[]) attribute.get();
	        byte header[] = new String("<?xml version=\"1.0\"?>").getBytes();
		    
	        byte[] value2 = new byte[value.length+header.length];
	        System.arraycopy(header, 0, value2, 0, header.length);
	        System.arraycopy(value, 0, value2, header.length, value.length);
		    
		    Document doc = XMLUtil.getDocument(value2);
		    NodeList nodes = XMLUtil.getElements(doc, "OBJECT");
		    
		    for (int i = 0; i < nodes.getLength(); i++) {
		      Node node = nodes.item(i);
		      String key = XMLUtil.getAttributeValue(node, "PROPERTY");
		      if (key != null) {
		        // Only maxConnPerMCF_ changes, to number_data; every other connection-manager
		        // property is written back as parsed.
		        if (key.equals("ConnectionManagerRep.maxConnPerMCF_")) {
		          XMLUtil.setAttributeValue(doc, node, "VALUE", number_data);
		          if(DEBUG){
		                DefaultLogger.logN("SET POOL SIZE "+XMLUtil.getAttributeValue(node,"VALUE"));
		           }
		        }
		      }
		    }
		    
		    String attrValue = XMLUtil.toString(doc);
		    // The serialized text is cut after the declaration. For the 21-character declaration
		    // <?xml version="1.0"?>, "?>" sits at index 19, and substring(19 + 2 + 1) =
		    // substring(22) skips the declaration plus one line-break character. If the
		    // declaration ends with CRLF, the LF stays at the start.
		    int pos = attrValue.indexOf("?>");

		    // strip the XML declaration and the line break after it
		    attrValue = attrValue.substring(pos+2 +1);
            if(DEBUG){
                DefaultLogger.logN(attrValue);
              }
			
			_context.modifyAttributes(connmgr_rep, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes("vtserializeddata", attrValue));
			return true;
	  } catch (Exception e) {
	    DefaultLogger.logE(e, e.getMessage());
	  }

	  return false;
	}

	public boolean setConnectorProperty(String path, NameValue[] list) throws Exception {
		// initialize is called unconditionally; an existing context is reused, so this only
		// ensures the flag is set. A return code of 0 means success.
		initialize();
		
		Vector warnings = new Vector(0);
		if(DEBUG){
	      DefaultLogger.logN("Set Connector Property for : "+path);
		}
	    int rc = ConnectorLib.setProperties(_context, path, null, list, warnings);
	    if (rc == 0) {
	      DefaultLogger.logN("Succeeded.");
	      return true;
	    }
	    DefaultLogger.logN("Failed...");
	    return false;
	  }

	  public void startBServ(String bserv) {
	  }

	private boolean isLoaded() {
		return loaded;
	}

	/**
	 * Setting false also drops the static project cache, which affects every instance.
	 */
	private void setLoaded(boolean loaded) {
		this.loaded = loaded;
		if (!this.loaded) {
			projects = null;
		}
	}

	/**
	 * Console logger passed to the library's synchronous start and stop calls.
	 */
	TextFileLogger logger = DiagLoggerManager.consoleLogger();

	public void startProject(String projectName) throws Exception {
		initialize();
		// Uses the current static timeout, which setTimeout may have changed.
		startProjects(new String[] { projectName }, OPERATION_TIMEOUT);
	}

	public void startProjects(String[] projectNames, long timeout) throws Exception {
		initialize();
		if (projectNames != null && projectNames.length > 0) {
			// One thread per project runs a start task with the given timeout; all of them are
			// started before any is waited on.
			ProjectOperationTask[] tasks = new ProjectOperationTask[projectNames.length];
			Thread[] threads = new Thread[tasks.length];
			for (int i = 0; i < projectNames.length; i++) {
				tasks[i] = new ProjectOperationTask(this, projectNames[i], "start");
				tasks[i].setTimeout(timeout);
				threads[i] = new Thread(tasks[i]);
				threads[i].start();
			}
			// Joins run one after another, each bounded by timeout, so the total wait can reach
			// the project count times timeout: three projects at 300000 ms can take up to 15
			// minutes. Results are logged afterwards whether or not every task finished.
			for (int i = 0; i < threads.length; i++) {
				threads[i].join(timeout);
			}
			for (int i = 0; i < tasks.length; i++) {
				DefaultLogger.logN(tasks[i].getResult());
			}
		}
	}

	public void startProject(String vtparams, String projectPath, long timeout) throws Exception {
		BWProjectBean[] beans = new BWProjectBean[1];
		// projectPath is /Projects/<name>/<version>
		String[] parts = projectPath.split("\\/");
		// Splitting "/Projects/ORD/1.0" on "/" gives ["", "Projects", "ORD", "1.0"], so the name
		// sits at index 2 and the version at index 3. The path must therefore start with a slash.
		beans[0] = new BWProjectBean();
		beans[0].setName(parts[2]);
		beans[0].setVersion(parts[3]);
		beans[0].setVtparams(vtparams);
		startProjects(beans, timeout);
	}

	public void startProjects(BWProjectBean[] beans, long timeout) throws Exception {
		if (beans != null && beans.length > 0) {
			ProcessRunner[] runners = new ProcessRunner[beans.length];
			for (int i = 0; i < beans.length; i++) {
				// Beans without vtparams are not launched and leave a null runner, which the
				// polling loop skips.
				String vtparams = beans[i].getVtparams();
				String fullPath = beans[i].getFullPath();
				if (vtparams != null && vtparams.length() > 0) {
					String paramsFile;
					// Quotes are stripped only for the existence check; the original text, quotes
					// included, goes into the generated script. A missing file throws at once,
					// while runners already started keep running.
					if (vtparams.indexOf('"') != -1) {
						paramsFile = removeQuotation(vtparams);
					} else {
						paramsFile = vtparams;
					}
					File file = new File(paramsFile);
					if (!file.exists()) {
						throw new Exception("vtparams file : [" + vtparams + "] not found");
					}
					// Each project starts through a generated script, run as a separate process on
					// its own thread. The timeout is passed to the script, not enforced here.
					String command = makeScriptFile(vtparams, fullPath, timeout);
					DefaultLogger.logV(_className + ' ' + "start command : " + command);
					ProcessRunner runner = new ProcessRunner(command);
					runners[i] = runner;
					Thread thread = new Thread(runner);
					thread.start();
					DefaultLogger.logV(_className + ' ' + "executing command : " + command);
				}
			}
			boolean running = true;
			boolean[] reported = new boolean[runners.length];
			// Polls once a second until every launched runner has finished; the reported flags
			// make each runner's elapsed time appear exactly once. There is no overall time limit,
			// and the loop sleeps once more after the last runner finishes.
			while (running) {
				running = false;
				for (int i = 0; i < runners.length; i++) {
					if (runners[i] == null) {
						continue;
					}
					if (!runners[i].isFinished()) {
						running = true;
					} else if (!reported[i]) {
						DefaultLogger.logN(beans[i].getFullPath() + " " + Messages.getString("elapsed.time") + " "
								+ runners[i].getElapsedMillis() / 1000.0 + Messages.getString("second"));
						reported[i] = true;
					}
				}
				Thread.sleep(1000L);
			}
			return;
		}
		DefaultLogger.logV("nothing to start. List is null");
	}

	public void startProjects(String[] projectNames) throws Exception {
		startProjects(projectNames, OPERATION_TIMEOUT);
	}

	public String startProject(String projectName, boolean wait) throws Exception {
		initialize();
		// Starts the project synchronously through the library and reports the elapsed time in
		// seconds, so 2500 ms reads as 2.5.
		long start = System.currentTimeMillis();
		AdminLib.startProject(_context, projectName, logger);
		long end = System.currentTimeMillis();
		return projectName + Messages.getString("elapsed.time") + (end - start) / 1000.0 + Messages.getString("second");
	}

	public void stopConnector(String projectName, String sourceFlow) throws Exception {
		// The library call takes a list, so the single source flow is wrapped in a one-element
		// list. The shared context must already exist.
		ArrayList list = new ArrayList();
		list.add(sourceFlow);
		AdminLib.stopProjectSourceFlow(_context, projectName, list, logger);
	}

	public void startConnector(String projectName, String sourceFlow) throws Exception {
		ArrayList list = new ArrayList();
		list.add(sourceFlow);
		AdminLib.startProjectSourceFlow(_context, projectName, list, logger);
	}

	public void purgeQueue(String queueName) {
	}

	public String[] listQueue(String filter) throws Exception {
		// A plain substring filter over the full listing. The filter must be non-null, and a null
		// listing makes this fail.
		String[] queues = listallQueue();
		Vector vector = new Vector();
		for (int i = 0; i < queues.length; i++) {
			if (queues[i].indexOf(filter) != -1) {
				vector.add(queues[i]);
			}
		}
		return (String[]) vector.toArray(new String[0]);
	}

	public String[] listallQueue() throws Exception {
		// Returns null when the directory gives no list, unlike getAllBServs, which returns an
		// empty array.
		List list = DirLib.listQueues(bwRoot);
		if (list == null) {
			DefaultLogger.logN("LIST is null");
			return null;
		}
		String[] queues = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			queues[i] = normalizePath((String) list.get(i));
		}
		return queues;
	}

	public String[] listQueueSubscribers(String queueName) throws Exception {
		String[] names = null;
		// The queue must resolve, because subInfo is called on the result of getQueue, which is
		// null after naming errors. A null info array yields null.
		Queue queue = getQueue(queueName);
		QueueSubscriberInfo[] infos = queue.subInfo();
		if (infos != null) {
			names = new String[infos.length];
			for (int i = 0; i < infos.length; i++) {
				names[i] = infos[i].name;
			}
		}
		return names;
	}

	public String[] listQueuePublishers(String queueName) throws Exception {
		String[] names = null;
		Queue queue = getQueue(queueName);
		PublisherInfo[] infos = queue.pubInfo();
		if (infos != null) {
			names = new String[infos.length];
			for (int i = 0; i < infos.length; i++) {
				names[i] = infos[i].name;
			}
		}
		return names;
	}

	public String[] listallChannel() throws Exception {
		List list = DirLib.listChannels(bwRoot);
		if (list == null) {
			return null;
		}
		String[] channels = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			channels[i] = normalizePath((String) list.get(i));
		}
		return channels;
	}

	private String execute(String command, String options, String verbose) throws Exception {
		// Builds one command line for the admin tool with fixed heap settings. It reads standard
		// output to the end, then standard error, joining lines without separators, and returns
		// after the process exits.
		String cmd = "java -Xms4m -Xmx96m com.vitria.vtadmin.vtadmin " + options + " -v " + verbose + " " + command;
		Runtime runtime = Runtime.getRuntime();
		DefaultLogger.logN("\n" + cmd);
		Process process = runtime.exec(cmd);
		process.getOutputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		StringBuffer buffer = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
		}
		String errorLine;
		while ((errorLine = errorReader.readLine()) != null) {
			buffer.append(errorLine);
		}
		process.waitFor();
		return buffer.toString();
	}

	public Queue getQueue(String queueName) {
		// Lazily creates the shared context; a failure is logged, and with no context the method
		// returns null.
		if (_context == null) {
			try {
				_context = createInitialContext();
			} catch (NamingException e) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
		}
		if (_context == null) {
			return null;
		}
		return getQueue(_context, queueName);
	}

	public Queue getQueue(DirContext ctx, String queueName) {
		try {
			// After resolving, the queue's info is fetched, which is a remote call on the live
			// queue. Naming failures give null, and only a service-unavailable error is logged.
			Queue queue = ChanFlowLib.resolveQueue(queueName, ctx);
			ServiceQuality qos = queue.info().qos;
			return queue;
		} catch (NamingException e) {
			if (e instanceof ServiceUnavailableException) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
			return null;
		}
	}

	public int purge(String queueName, long from, long to) {
		if (_context == null) {
			try {
				_context = createInitialContext();
			} catch (NamingException e) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
		}
		if (_context == null) {
			return -1;
		}
		// Returns -1 when there is no context or no queue; otherwise the purge count.
		return purge(_context, queueName, from, to);
	}

	public int purge(DirContext ctx, String queueName, long from, long to) {
		int count = 0;
		// Resolution goes through getQueue(String) and so through the shared context. A NoEvent
		// from the purge leaves the count at 0.
		Queue queue = getQueue(queueName);
		if (queue == null) {
			return -1;
		}
		try {
			count = queue.purge(from, to);
		} catch (NoEvent e) {
		}
		return count;
	}

	public QueueInfo getQueueInfo(String queueName) {
		if (_context == null) {
			try {
				_context = createInitialContext();
			} catch (NamingException e) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
		}
		if (_context == null) {
			return null;
		}
		return getQueueInfo(_context, queueName);
	}

	public QueueInfo getQueueInfo(DirContext ctx, String queueName) {
		try {
			// The queue is resolved twice; the second resolution only calls admin. Naming failures
			// yield null.
			QueueInfo info = ChanFlowLib.resolveQueue(queueName, ctx).info();
			ChanFlowLib.resolveQueue(queueName, ctx).admin();
			return info;
		} catch (NamingException e) {
			if (e instanceof ServiceUnavailableException) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
			return null;
		}
	}

	/**
	 * project의 PartitioningInfo에서 queue 이름에 해당하는 전체 이름을 찾습니다.
	 * queueName이 "<project>name" 형식이면 해당 project에서 찾습니다.
	 */
	public String resolveQueue(String projectPath, String queueName) {
		try {
			// Names starting with "__Vt" are returned unchanged. A name of the form "<P>q" is
			// searched in "/Projects/P" as q; otherwise projectPath is used. A name like "a>q"
			// without a leading "<" still searches for the part after ">".
			if (queueName != null && !queueName.startsWith("__Vt")) {
				String path = projectPath;
				int pos = queueName.indexOf(">");
				if (queueName.startsWith("<")) {
					String projectName = queueName.substring(1, pos);
					path = "/Projects/" + projectName;
				}
				String name = queueName;
				if (pos > 0) {
					name = queueName.substring(pos + 1);
				}
				if (!initialized) initialize();
				Attributes oAttrs = _context.getAttributes(path + "/PartitioningInfo");
				Attribute attribute = oAttrs.get("vtserializeddata");
				byte[] value = (byte[]) attribute.get();
				String xml = new String(value, "UTF-8");
				// The partitioning XML is cut at the first "<clusters/>" marker before parsing; a
				// marker at position 0 is not cut.
				int clusterPos = xml.indexOf("<clusters/>");
				if (clusterPos > 0) {
					xml = xml.substring(0, clusterPos);
				}
				Document doc = XMLUtil.getDocument(xml.getBytes("UTF-8"));
				NodeList nodes = XMLUtil.getElements(doc, "queue");
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					String queue = XMLUtil.getAttributeValue(node, "name");
					// A queue matches when its full name contains the requested name and the last
					// path segments are equal. For "q1", "/Queues/P/q1" matches, while
					// "/Queues/P/q10" contains it but differs in the last segment and is only
					// logged. No match, or any failure, returns the original queueName.
					if (queue != null && queue.indexOf(name) != -1) {
						int namePos = name.lastIndexOf("/");
						int queuePos = queue.lastIndexOf("/");
						String shortName = name;
						if (namePos != -1) {
							shortName = name.substring(namePos + 1);
						}
						String queueShortName = queue;
						if (queuePos != -1) {
							queueShortName = queue.substring(queuePos + 1);
						}
						if (shortName.equals(queueShortName)) {
							return queue;
						}
						DefaultLogger.logN("[" + shortName + "][" + queueShortName + "]");
					}
				}
				return queueName;
			}
			return queueName;
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to resolve queue[" + queueName + "]");
			return queueName;
		}
	}

	public static String findQueue(String queueName) throws Exception {
		// The root comes from the bw_root process parameter, and the match rule is the same as
		// resolveQueue: containment plus an equal last segment, so "q1" finds "/Queues/q1" but not
		// "/Queues/q10". Returns null when nothing matches.
		String root = XportNative.getParam("bw_root");
		List list = DirLib.listQueues(root);
		if (list == null) {
			DefaultLogger.logN("LIST is null");
			return null;
		}
		String[] queues = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			queues[i] = normalizePath((String) list.get(i));
			if (queues[i].indexOf(queueName) != -1) {
				int namePos = queueName.lastIndexOf("/");
				int queuePos = queues[i].lastIndexOf("/");
				String shortName = queueName;
				if (namePos != -1) {
					shortName = queueName.substring(namePos + 1);
				}
				String queueShortName = queues[i];
				if (queuePos != -1) {
					queueShortName = queues[i].substring(queuePos + 1);
				}
				if (shortName.equals(queueShortName)) {
					return queues[i];
				}
			}
		}
		return null;
	}

	public static String findQueue(String root, String queueName) throws Exception {
		// Same search as findQueue(String), with the root passed in.
		List list = DirLib.listQueues(root);
		if (list == null) {
			DefaultLogger.logN("LIST is null");
			return null;
		}
		String[] queues = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			queues[i] = normalizePath((String) list.get(i));
			if (queues[i].indexOf(queueName) != -1) {
				int namePos = queueName.lastIndexOf("/");
				int queuePos = queues[i].lastIndexOf("/");
				String shortName = queueName;
				if (namePos != -1) {
					shortName = queueName.substring(namePos + 1);
				}
				String queueShortName = queues[i];
				if (queuePos != -1) {
					queueShortName = queues[i].substring(queuePos + 1);
				}
				if (shortName.equals(queueShortName)) {
					return queues[i];
				}
			}
		}
		return null;
	}

	public static void createQueue(DirContext ctx, String queueName) throws Exception {
		if (ctx == null) {
			ctx = createInitialContext();
		}
		try {
			Hashtable props = new Hashtable();
			// New queues get Guaranteed quality; an existing queue is logged as a warning and left
			// as it is.
			props.put("ServiceQuality", "Guaranteed");
			ChanFlowLib.makeQueue(queueName, props, ctx);
		} catch (ChannelExistsException e) {
			DefaultLogger.logW(e, "already exist queue [" + queueName + "]");
		}
	}

	public static void createQueue(DirContext ctx, String queueName, int qos, int ageLimit, int capacity) throws Exception {
		DefaultLogger.logN("create queue with " + queueName + "[qos=" + qos + ",age limit=" + ageLimit + ",capacity="
				+ capacity + "]");
		if (ctx == null) {
			ctx = createInitialContext();
		}
		try {
			Hashtable props = new Hashtable();
			// Any qos other than GUARANTEED's numeric value gives Reliable. Age limit and capacity
			// are passed as decimal strings, so 3600 becomes "3600".
			if (qos == ServiceQuality.GUARANTEED.value()) {
				props.put("ServiceQuality", "Guaranteed");
			} else {
				props.put("ServiceQuality", "Reliable");
			}
			props.put("AgeLimit", String.valueOf(ageLimit));
			props.put("Capacity", String.valueOf(capacity));
			ChanFlowLib.makeQueue(queueName, props, ctx);
		} catch (ChannelExistsException e) {
			DefaultLogger.logW(e, "already exist queue [" + queueName + "]");
		}
	}

	/**
	 * Age limit, capacity and qos are set on the live queue; any qos other than GUARANTEED's value
	 * sets Reliable.
	 */
	public static void changeQueue(DirContext ctx, String queueName, int qos, int ageLimit, int capacity) throws Exception {
		DefaultLogger.logN("create queue with " + queueName + "[qos=" + qos + ",age limit=" + ageLimit + ",capacity="
				+ capacity + "]");
		if (ctx == null) {
			ctx = createInitialContext();
		}
		// Resolution failures propagate, and a failure partway leaves the settings applied before
		// it in place.
		Queue queue = ChanFlowLib.resolveQueue(queueName, ctx);
		queue.agelimit(ageLimit);
		queue.capacity(capacity);
		if (qos == ServiceQuality.GUARANTEED.value()) {
			queue.qos(ServiceQuality.GUARANTEED);
			return;
		}
		queue.qos(ServiceQuality.RELIABLE);
	}

	public static void removeQueue(DirContext ctx, String queueName) throws Exception {
		if (ctx == null) {
			ctx = createInitialContext();
		}
		// Destroys whatever destination the name resolves to, queue or channel alike.
		Destination dest = ChanFlowLib.resolveDestination(queueName, ctx);
		dest.destroy();
	}

	public void removeTemporaryQueue(String queueName) throws Exception {
		if (!initialized) initialize();
		try {
			// The destination is resolved through the shared context, and the queue again through
			// the library default; info is called before destroy. A missing name is logged as a
			// warning, and other failures propagate.
			Destination dest = ChanFlowLib.resolveDestination(queueName, _context);
			Queue queue = ChanFlowLib.resolveQueue(queueName);
			queue.info();
			dest.destroy();
		} catch (NameNotFoundException e) {
			DefaultLogger.logW("queue not found[" + queueName + "]");
		}
	}

	public static void putMessage(String queueName, byte[] data) throws Exception {
		// The publisher is named "PUB" plus the current thread's hash code. Events must be
		// bracketed by startEvents and stopEvents, so the single byte-array event is sent between
		// them.
		QueuePublisher publisher = ChanFlowLib.queuePublisher(queueName,
				"PUB" + Thread.currentThread().hashCode(), false);
		byteArrayEventInterface encoder = (byteArrayEventInterface) EventLib.createEncoder(publisher,
				"vtEvents.byteArrayEventInterface");
		publisher.startEvents();
		encoder.byteArrayEvent(data);
		publisher.stopEvents();
	}

	public void putMessage(String queueName, String message) throws Exception {
		// Same sequence as the byte-array overload, using a string encoder.
		QueuePublisher publisher = ChanFlowLib.queuePublisher(queueName,
				"PUB" + Thread.currentThread().hashCode(), false);
		stringEventInterface encoder = (stringEventInterface) EventLib.createEncoder(publisher,
				"vtEvents.stringEventInterface");
		publisher.startEvents();
		encoder.stringEvent(message);
		publisher.stopEvents();
	}

	public int getEventCount(String queueName) throws Exception {
		// Resolves through the library's default context, not the shared field.
		QueueInfo info = ChanFlowLib.resolveQueue(queueName).info();
		DefaultLogger.logN("event \uac2f\uc218\ub294 : " + info.numEvents);
		return info.numEvents;
	}

	public int getEventCount(DirContext ctx, String queueName) throws Exception {
		Queue queue;
		// With no context the library default is used; otherwise the static resolveQueue, which
		// reports a non-queue destination as NameNotFoundException.
		if (ctx == null) {
			queue = ChanFlowLib.resolveQueue(queueName);
		} else {
			queue = resolveQueue(ctx, queueName);
		}
		if (queue == null) {
			throw new Exception("Failed to retrive queue information");
		}
		QueueInfo info = queue.info();
		DefaultLogger.logN("event \uac2f\uc218\ub294 : " + info.numEvents);
		return info.numEvents;
	}

	public void getSubscribers(String queueName) {
		try {
			// Logs each subscriber name; any failure, including an unresolved queue, is logged.
			Queue queue = ChanFlowLib.resolveQueue(queueName, _context);
			QueueSubscriberInfo[] infos = queue.subInfo();
			for (int i = 0; i < infos.length; i++) {
				DefaultLogger.logN(infos[i].name);
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	public static String findChannel(String channelName) throws Exception {
		// Same search rule as findQueue, applied to channels: containment plus an equal last
		// segment. Returns null when nothing matches or the listing is null.
		String root = XportNative.getParam("bw_root");
		List list = DirLib.listChannels(root);
		if (list == null) {
			return null;
		}
		String[] channels = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			channels[i] = normalizePath((String) list.get(i));
			if (channels[i].indexOf(channelName) != -1) {
				int namePos = channelName.lastIndexOf("/");
				int channelPos = channels[i].lastIndexOf("/");
				String shortName = channelName;
				if (namePos != -1) {
					shortName = channelName.substring(namePos + 1);
				}
				String channelShortName = channels[i];
				if (channelPos != -1) {
					channelShortName = channels[i].substring(channelPos + 1);
				}
				if (shortName.equals(channelShortName)) {
					return channels[i];
				}
			}
		}
		return null;
	}

	public static String findChannel(String root, String channelName) throws Exception {
		// Same search with an explicit root.
		List list = DirLib.listChannels(root);
		if (list == null) {
			return null;
		}
		String[] channels = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			channels[i] = normalizePath((String) list.get(i));
			if (channels[i].indexOf(channelName) != -1) {
				int namePos = channelName.lastIndexOf("/");
				int channelPos = channels[i].lastIndexOf("/");
				String shortName = channelName;
				if (namePos != -1) {
					shortName = channelName.substring(namePos + 1);
				}
				String channelShortName = channels[i];
				if (channelPos != -1) {
					channelShortName = channels[i].substring(channelPos + 1);
				}
				if (shortName.equals(channelShortName)) {
					return channels[i];
				}
			}
		}
		return null;
	}

	public Channel getChannel(String channelName) {
		// Same lazy context creation and null result as getQueue(String).
		if (_context == null) {
			try {
				_context = createInitialContext();
			} catch (NamingException e) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
		}
		if (_context == null) {
			return null;
		}
		return getChannel(_context, channelName);
	}

	public Channel getChannel(DirContext ctx, String channelName) {
		try {
			// Mirrors getQueue(DirContext, String) for channels.
			Channel channel = ChanFlowLib.resolveChannel(channelName, ctx);
			ServiceQuality qos = channel.info().qos;
			return channel;
		} catch (NamingException e) {
			if (e instanceof ServiceUnavailableException) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
			return null;
		}
	}

	public int purgeChannel(String channelName, long from, long to) {
		if (_context == null) {
			try {
				_context = createInitialContext();
			} catch (NamingException e) {
				DefaultLogger.logE(e, "Failed to connect to ChannelServer");
			}
		}
		if (_context == null) {
			return -1;
		}
		return purgeChannel(_context, channelName, from, to);
	}

	public int purgeChannel(DirContext ctx, String channelName, long from, long to) {
		int count = 0;
		// As with queue purging, resolution goes through getChannel(String) and the shared
		// context. Returns -1 when there is no channel, and 0 when NoEvent is raised.
		Channel channel = getChannel(channelName);
		if (channel == null) {
			return -1;
		}
		try {
			count = channel.purge(from, to);
		} catch (NoEvent e) {
		}
		return count;
	}

	public String[] listChannelSubscribers(String channelName) throws Exception {
		String[] names = null;
		// The channel must resolve; a null info array yields null.
		Channel channel = getChannel(channelName);
		SubscriberInfo[] infos = channel.subInfo();
		if (infos != null) {
			names = new String[infos.length];
			for (int i = 0; i < infos.length; i++) {
				names[i] = infos[i].name;
			}
		}
		return names;
	}

	public String[] listChannelPublishers(String channelName) throws Exception {
		String[] names = null;
		Channel channel = getChannel(channelName);
		PublisherInfo[] infos = channel.pubInfo();
		if (infos != null) {
			names = new String[infos.length];
			for (int i = 0; i < infos.length; i++) {
				names[i] = infos[i].name;
			}
		}
		return names;
	}

	public static void removeChannel(DirContext ctx, String channelName) throws Exception {
		if (ctx == null) {
			ctx = createInitialContext();
		}
		// Destroys whatever destination the name resolves to.
		Destination dest = ChanFlowLib.resolveDestination(channelName, ctx);
		dest.destroy();
	}

	public static void createChannel(DirContext ctx, String channelName, int qos, int ageLimit, int capacity) throws Exception {
		DefaultLogger.logN("create queue with " + channelName + "[qos=" + qos + ",age limit=" + ageLimit + ",capacity="
				+ capacity + "]");
		if (ctx == null) {
			ctx = createInitialContext();
		}
		try {
			Hashtable props = new Hashtable();
			// Same mapping as createQueue: GUARANTEED's value selects Guaranteed and anything else
			// Reliable. An existing channel is only logged.
			if (qos == ServiceQuality.GUARANTEED.value()) {
				props.put("ServiceQuality", "Guaranteed");
			} else {
				props.put("ServiceQuality", "Reliable");
			}
			props.put("AgeLimit", String.valueOf(ageLimit));
			props.put("Capacity", String.valueOf(capacity));
			ChanFlowLib.makeChannel(channelName, props, ctx);
		} catch (ChannelExistsException e) {
			DefaultLogger.logN("\uc874\uc7ac\ud558\ubbc0\ub85c \uc0dd\uc131\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
		}
	}

	public static void changeChannel(DirContext ctx, String channelName, int qos, int ageLimit, int capacity) throws Exception {
		DefaultLogger.logN("create queue with " + channelName + "[qos=" + qos + ",age limit=" + ageLimit + ",capacity="
				+ capacity + "]");
		if (ctx == null) {
			ctx = createInitialContext();
		}
		// Mirrors changeQueue for channels; resolution failures propagate.
		Channel channel = ChanFlowLib.resolveChannel(channelName, ctx);
		channel.agelimit(ageLimit);
		channel.capacity(capacity);
		if (qos == ServiceQuality.GUARANTEED.value()) {
			channel.qos(ServiceQuality.GUARANTEED);
			return;
		}
		channel.qos(ServiceQuality.RELIABLE);
	}

	public void close() {
		try {
			// Closes the context shared by all instances. The field keeps the closed object, so
			// the lazy creators, which test for null, will not open a new one.
			if (_context != null) {
				_context.close();
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	public void showPersistence(String path) {
		try {
			// Looks up the persistor as an object and logs every attribute of its database
			// resource whose value is a byte array; other values are not printed.
			DatabaseConnectionFactoryImpl factory = (DatabaseConnectionFactoryImpl) _context.lookup(path + "/DefaultPersistor");
			RstoreDatabaseRep rep = factory.getRstoreDatabaseRep();
			DatabaseUrl databaseUrl = rep.getDatabaseResourceName();
			Attributes attrs = databaseUrl.getAllAttributes();
			NamingEnumeration all = attrs.getAll();
			while (all.hasMoreElements()) {
				BasicAttribute attribute = (BasicAttribute) all.nextElement();
				Object value = attribute.get();
				if (value instanceof byte[]) {
					DefaultLogger.logN(new String((byte[]) value));
				}
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	public void stopProject(String projectName) throws Exception {
		// Single-name form of the parallel stop; initialize runs first so the context exists.
		initialize();
		stopProjects(new String[] { projectName });
	}

	public void stopProjects(BWProjectBean[] beans) throws Exception {
		if (beans != null && beans.length > 0) {
			// Starts one stop task per bean, using its full path, then polls every second until
			// all report finished, with no time limit, and logs each result.
			ProjectOperationTask[] tasks = new ProjectOperationTask[beans.length];
			for (int i = 0; i < beans.length; i++) {
				tasks[i] = new ProjectOperationTask(this, beans[i].getFullPath(), "stop");
				Thread thread = new Thread(tasks[i]);
				thread.start();
			}
			boolean running = true;
			while (running) {
				running = false;
				for (int j = 0; j < tasks.length; j++) {
					if (!tasks[j].isFinished()) {
						running = true;
						break;
					}
				}
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
			}
			for (int j = 0; j < tasks.length; j++) {
				DefaultLogger.logN(tasks[j].getResult());
			}
		}
	}

	public void stopProjects(String[] projectNames, int timeout) throws Exception {
		if (projectNames != null && projectNames.length > 0) {
			ProjectOperationTask[] tasks = new ProjectOperationTask[projectNames.length];
			// Stops run one after another: each thread is started and joined before the next is
			// created. The timeout is in seconds, so 30 gives the task 30000 ms and the join 31000
			// ms, and four projects can take about 124 seconds.
			for (int i = 0; i < projectNames.length; i++) {
				tasks[i] = new ProjectOperationTask(this, projectNames[i], "stop");
				tasks[i].setTimeout(timeout * 1000);
				Thread thread = new Thread(tasks[i]);
				thread.start();
				thread.join((timeout + 1) * 1000);
			}
			for (int i = 0; i < tasks.length; i++) {
				DefaultLogger.logN(tasks[i].getResult());
			}
		}
	}

	public void stopProjects(String[] projectNames) throws Exception {
		if (projectNames != null && projectNames.length > 0) {
			// Same parallel polling as stopProjects(BWProjectBean[]), but taking names directly.
			ProjectOperationTask[] tasks = new ProjectOperationTask[projectNames.length];
			for (int i = 0; i < projectNames.length; i++) {
				tasks[i] = new ProjectOperationTask(this, projectNames[i], "stop");
				Thread thread = new Thread(tasks[i]);
				thread.start();
			}
			boolean running = true;
			while (running) {
				running = false;
				for (int j = 0; j < tasks.length; j++) {
					if (!tasks[j].isFinished()) {
						running = true;
						break;
					}
				}
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
				}
			}
			for (int j = 0; j < tasks.length; j++) {
				DefaultLogger.logN(tasks[j].getResult());
			}
		}
	}

	public String stopProject(String projectName, boolean wait) throws Exception {
		initialize();
		// Stops the project synchronously through the library and returns a message with the
		// elapsed seconds.
		long start = System.currentTimeMillis();
		AdminLib.stopProject(_context, projectName, logger);
		long end = System.currentTimeMillis();
		return projectName + "\uc744 \uc885\ub8cc\ud558\ub294 \ub370 \uc18c\uc694\ub41c \uc2dc\uac04\uc740 \ucd1d "
				+ (end - start) / 1000.0 + "\ucd08\uc785\ub2c8\ub2e4.";
	}

	public int checkProject(String projectName) {
		try {
			DefaultLogger.logV("Checking project " + projectName);
			// Library projects cannot be started and are reported as NOTSTARTABLE before the
			// status is queried. A missing name gives NAME_NOTFOUND, and any other failure gives
			// OTHERS.
			if (!AdminLib.isStartable(_context, projectName)) {
				return NOTSTARTABLE;
			}
			return AdminLib.checkProjectStatus(_context, projectName);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to check project [" + projectName + "]");
			if (e instanceof NameNotFoundException) {
				return NAME_NOTFOUND;
			}
			return OTHERS;
		}
	}

	public int checkProject(String projectName, int timeout) {
		try {
			// Sets the millisecond call timeout on the current call environment before the two
			// remote calls; failures are not logged here.
			CallEnv.current().milliTimeout(timeout);
			DefaultLogger.logV("Checking project " + projectName);
			if (!AdminLib.isStartable(_context, projectName)) {
				return NOTSTARTABLE;
			}
			return AdminLib.checkProjectStatus(_context, projectName);
		} catch (Exception e) {
			if (e instanceof NameNotFoundException) {
				return NAME_NOTFOUND;
			}
			return OTHERS;
		}
	}

	public static int getProjectStatus(String projectName) {
		// Null gives OTHERS and a malformed name gives INVALID. A name that splits into [Projects,
		// ORD, 1.0] is matched on name and version against the static cache, and with no cached
		// match the result is OTHERS.
		if (projectName == null) {
			return OTHERS;
		}
		if (!isValidProjectName(projectName)) {
			return INVALID;
		}
		String[] parts = Utility.split(projectName, '/');
		for (int i = 0; projects != null && i < projects.length; i++) {
			if (projects[i].getName().equals(parts[1]) && projects[i].getVersion().equals(parts[2])) {
				return projects[i].getRunningStatus();
			}
		}
		return OTHERS;
	}

	public static boolean isValidProjectName(String projectName) {
		String[] parts = Utility.split(projectName, '/');
		// A name is valid only when it splits into exactly three parts and the first part is
		// "Projects".
		if (parts != null && parts.length == 3) {
			if (!parts[0].equals("Projects")) {
				return false;
			}
			return true;
		}
		return false;
	}

	public int checkBServ(String path) {
		try {
			DirBServ bserv = (DirBServ) _context.lookup(path);
			String ior = bserv.getCorbaIor();
			// STARTED when the stored reference resolves and narrows to a server; no reference, or
			// one that does not narrow, gives STOPPED.
			Obj obj = ior != null ? ORB.init().string_to_object(ior) : null;
			BWServer server = obj != null ? BWServerHelper.narrow(obj) : null;
			if (server != null) {
				return STARTED;
			}
			return STOPPED;
		} catch (Exception e) {
			if (e instanceof NameNotFoundException) {
				DefaultLogger.logE("bserv " + path + " is not found in the LDAP!");
				return NAME_NOTFOUND;
			}
			DefaultLogger.logE(e, e.getMessage());
			return OTHERS;
		}
	}

	public static void createTemporaryQueue(DirContext ctx, String queueName) throws Exception {
		if (ctx == null) {
			ctx = createInitialContext();
		}
		try {
			Hashtable props = new Hashtable();
			// Temporary queues are created with Reliable quality; an existing one is only logged.
			props.put("ServiceQuality", "Reliable");
			ChanFlowLib.makeQueue(queueName, props, ctx);
		} catch (ChannelExistsException e) {
			DefaultLogger.logN("\uc874\uc7ac\ud558\ubbc0\ub85c \uc0dd\uc131\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
		}
	}

	public int checkIntegrationServer(String path) {
		try {
			// getIntegrationServer logs and swallows lookup failures and returns null, so an
			// absent entry is reported as STOPPED, just like a stopped server.
			IntegrationServer is = getIntegrationServer(path);
			if (is != null) {
				return STARTED;
			}
			return STOPPED;
		} catch (Exception e) {
			if (e instanceof NameNotFoundException) {
				return NAME_NOTFOUND;
			}
			DefaultLogger.logE(e, e.getMessage());
			return OTHERS;
		}
	}

	public boolean checkProcess(String name, short serverType) {
		String command = null;
		// Only the two server types build a command. The process output is not read, and true is
		// returned in every case.
		if (serverType == INTEGRATION_SERVER) {
			command = "ps -efx | grep " + name;
		} else if (serverType == BW_SERVER) {
			command = "ps -efx | grep \"-bservdn cn=" + name + "\"";
		}
		try {
			Runtime.getRuntime().exec(command);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
		return true;
	}

	public static String getStatusName(int status) {
		// Maps status codes to English labels: 0 gives STOPPED and 3 gives PARTIALLY STARTED.
		// Codes without a case, such as 6 or 7, give UNKNOWN.
		switch (status) {
		case NAME_NOTFOUND:
			return "NOT FOUND";
		case STOPPED:
			return "STOPPED";
		case STARTED:
			return "STARTED";
		case PARTIAL:
			return "PARTIALLY STARTED";
		case NOTSTARTABLE:
			return "LIBRARY";
		case NOTSTARTED:
			return "NOT STARTED";
		default:
			return "UNKNOWN";
		}
	}

	public static String getStatusNameKorean(int status) {
		// Same code-to-label mapping as getStatusName, with localized labels.
		switch (status) {
		case NAME_NOTFOUND:
			return "\uc874\uc7ac\ud558\uc9c0 \uc54a\uc74c.";
		case STOPPED:
			return "\uc911\ub2e8\ub428";
		case STARTED:
			return "\uc2dc\uc791\ub428.";
		case PARTIAL:
			return "\uc77c\ubd80\ub9cc \uc2dc\uc791\ub428.";
		case NOTSTARTABLE:
			return "\ub77c\uc774\ube0c\ub7ec\ub9ac";
		case NOTSTARTED:
			return "\uc2dc\uc791\ub418\uc9c0 \uc54a\uc74c";
		default:
			return "\uc54c \uc218\uc5c6\uc74c.";
		}
	}

	public void setTimeout(int timeout) {
		// The field is static, so the new timeout applies to later startProject calls on every
		// instance. The call timeout is also set on the current call environment.
		OPERATION_TIMEOUT = timeout;
		CallEnv.current().milliTimeout(timeout);
	}

	private String removeQuotation(String value) {
		// Splits on double quotes and rejoins the pieces, removing every quote, so "\"/opt/a
		// b.params\"" becomes /opt/a b.params.
		if (value.indexOf('"') != -1) {
			String[] parts = Utility.split(value, '"');
			String joined = "";
			for (int i = 0; i < parts.length; i++) {
				joined = joined + parts[i];
			}
			value = joined;
		}
		return value;
	}

	public static void main(String[] args) {
		try {
			AdminUtil util = new AdminUtil();
			// The shared context is created first, so the instance methods below find it already
			// present: initialize then only sets the flag and reads no process parameters.
			createInitialContext();
			BWIntegrationServerBean server = util.getServer("/Servers/ISM/ISM_WEB");
			server.toString();
			util.setISPort("/Servers/ISM/ISM_WEB", "10000");
			util.setISNumOfThread("/Servers/ISM/ISM_WEB", "100");
			util.getPoolInfo("/Servers/ISM/ISM_WEB");
			Hashtable list = new Hashtable();
			list.put("RetryInterval", "100");
			util.setTransactionManager("/Servers/ISM/ISM_WEB", list);
			String ior = "IOR:000000000000001749444c3a7831686337377737786f783568623a312e300000000000030000000000000094000101000000000b696561696170325f627700004e3d00000000001356543a313437353231313032302f2f7463703a00000000030000000000000008000000005649545300000001000000380000000005010001000000030001000100010020ffff00070001010200000006000101090001010000010101000101040001010500010106e9287e10000000080000000004030200e9287e170000003700010100000000157463703a323030323940696561696170325f6277000000000000001356543a313437353231313032302f2f7463703a00000000010000006800000000000000030000000000000008000000005649545300000001000000380000000005010001000000030001000100010020ffff00070001010200000006000101090001010000010101000101040001010500010106e9287e10000000080000000004030200";
			dumpIOR(ior);
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

  public void run() {
    
  }
  
  public void deployProjectWithUI(String sourcePrj, boolean force, boolean keepQueue) {
    ProjectJar proj = null;
    String silent = "-J-Dcom.vitria.bme.mode.customui.silent=true"; 

    try {
      // The name and version of the project come from the project jar itself.
      proj = new ProjectJar(sourcePrj);
      ProjectDef projdef = ProjectLib.getProjectDef(proj);
      ProjectInfo info = projdef.info();
      
      int keepChannels = keepQueue ? 2 : 5;
      int keepQueues = keepQueue ? 9 : 8;
      
  	  String os = System.getProperty("os.name");
    
    String targetPrjDn = "/Projects/" + info.getName() + "/" + info.getVersion();

    String vitriaHome = XportNative.Obj().getenv("VITRIA");
    String bmedir = vitriaHome+"/bme";
    
    String bmeOption = "-mainclass com.vitria.bme.customui.CustomUIMain";
    String bmeOption2 = "-nosplash -noinfo "+silent+" -J-Dnetbeans.logger.console=true";
    String customUIId = "-mainpanel"+"com.vitria.bme.modules.projectinstaller.CommandLineInstaller";
    String verbode_ = "-Dverbose=false";
    String overwrite_ = "-Doverwrite="+force;
    String keepChannel_ = "-Dkeepchannels="+ (keepChannels == 1);
    String keepQueue_ = "-Dkeepqueues="+ (keepQueues == 8);
    String sourcePrj_ = "-Dproject=\"" + sourcePrj + "\"";

    // The launcher is chosen by OS name: names starting with "Win" use the Windows launcher in
    // bin, and every other OS uses the shell launcher. Both sit under the home directory read from
    // the environment.
    String execPath = bmedir+((os.startsWith("Win")) ? "/bin/bmec" : "/bin/bme.sh");

    String bmeExec = execPath+" "+bmeOption+" "+bmeOption2+" "
		+customUIId+" "+verbode_+" "+overwrite_+" "+keepChannel_+" "+keepQueue_+" "
		+sourcePrj_;

    
    // The installer runs as a separate process; this waits for it to exit and then sleeps three
    // seconds. Failures anywhere are logged, not thrown.
    Process proc = Runtime.getRuntime().exec(bmeExec);
    proc.waitFor();
    
    Thread.sleep(3000);
    
    int exitValue = proc.exitValue();
    } catch (Exception e) {
	    DefaultLogger.logE(e, e.getMessage());
    }
  }
 
  public void deployProjectWithoutUI(String sourcePrj, boolean overwrite, boolean keepQueue) {
    JarDeployer deployer = null;
    ClassLoader orgClassLoader = null;
    orgClassLoader = Thread.currentThread().getContextClassLoader();

    try {

      // The deployer works against the shared context.
      deployer = new JarDeployer(sourcePrj, _context, null);

      Undeployer undeployer = deployer.getUndeployer();

      // The undeployer finds the resources shared with the previously deployed version and removes
      // them. With keepQueue, the channel, queue and integration-server entries are taken out of
      // the map first, so those are kept.
      if (undeployer != null) {
        Map map = undeployer.findSharedResources();

        if (keepQueue) {
          map.remove(Undeployer.CHANNEL);
          map.remove(Undeployer.QUEUE);
          map.remove(Undeployer.INTEGRATION_SERVER);
          map.remove(Undeployer.MASTER_INTEGRATION_SERVER);
        }

        undeployer.removeSharedResources(map);
      }

      ProjectJar jarObj = new ProjectJar(sourcePrj);
      ProjectDef projDef = ProjectLib.getProjectDef(jarObj);
      ProjectInfo pInfo_ = projDef.info();

      PartitioningInfoReader reader = deployer.getPartitioningInfoReader();
      reader.getChannelServers();
      DeploymentDescriptorReader descriptorReader = deployer.getDeploymentDescriptorReader();

      List dependencies = descriptorReader.getDependencies();
      // With more than one dependency, the first dependency whose project name is not the reserved
      // base name picks the class loader by name and version. Every other such dependency is added
      // as an extra project, so for [base, A 1.0, B 2.0] the loader is A 1.0 with B 2.0 added.
      if (dependencies.size() > 1) {
        // use the first dependency that is not BusinessWare for the class loader
        String name = null;
        String version = null;

        for (int j = 0; j < dependencies.size(); j++) {
          String fullName = (String) dependencies.get(j);
          String name_ = DeployConstants.getProjectName(fullName);
          String version_ = DeployConstants.getProjectVersion(fullName);
          if (!name_.equals("BusinessWare")) {
            name = name_;
            version = version_;
            break;
          }
        }

        VersionClassLoader loader = (VersionClassLoader) VersionClassLoaderLib.findLoader(name, version);

        // add the remaining non-BusinessWare dependencies
        for (int i = 0; i < dependencies.size(); i++) {
          String fullName = (String) dependencies.get(i);
          String name_ = DeployConstants.getProjectName(fullName);
          String version_ = DeployConstants.getProjectVersion(fullName);
          if (!name_.equals("BusinessWare") && (!name_.equals(name) || !version_.equals(version))) {
            // add extra versions
            loader.addExtraProject(name_, version_);
          }
        }

        // The context class loader is switched before installProject, so classes referenced during
        // installation resolve through the dependency loader.
        Thread.currentThread().setContextClassLoader(loader);
      }
      deployer.installProject();

      // Success and failure are only logged.
      DefaultLogger.logN("Succeeded to deploy project " + sourcePrj);

    } catch (Exception e) {
      DefaultLogger.logE(e, "Failed to deploy project " + sourcePrj);
    }

  }
  
    public String getIntegrationServerClasspath(String isPath) {
        // Delegates with a null context.
        return getIntegrationServerClasspath(null, isPath);
    }

    public String getIntegrationServerClasspath(DirContext ctx,String isPath) {
        try {

            // The command line is read through the shared context, and the classpath is taken from
            // its commandline.classpath element.
            String data = getISCommandLine(isPath);
            Document document = XMLUtil.getDocument(data.getBytes());
            return XMLUtil.getValue(document, "commandline.classpath", 1);
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }
        return null;
    }

    /**
     * IS시작하려면 필요한 정보들로서 commandline에 필요합니다.
     * 
     * @param isPath
     * @param classpath
     */
    public void setIntegrationServerClasspath(String isPath, String classpath) {
      // Delegates with a null context.
      setIntegrationServerClasspath(null, isPath, classpath);
    }

    public void setIntegrationServerClasspath(DirContext ctx, String isPath, String classpath) {
        try {
            // The classpath element is replaced in the command-line XML, and the document is
            // written back in its declared encoding, or EUC-KR when it declares none. The write
            // also updates the running server; failures are logged.
            String data = getISCommandLine(isPath);

            Document document = XMLUtil.getDocument(data.getBytes());

            XMLUtil.setValue(document, "commandline.classpath", classpath, 1);
            String encoding = document.getXmlEncoding();
            if (encoding == null) { // default
                encoding = "EUC-KR";
            }
            setIntegrationServerProperty(isPath, "vtcommandline", XMLUtil.toString(document, encoding));
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }
    }

    public String getIntegrationServerJavaOption(String isPath) {
        try {
            // Same as the classpath getter, for the commandline.javaoptions element.
            String data = getISCommandLine(isPath);

            Document document = XMLUtil.getDocument(data.getBytes());
            return XMLUtil.getValue(document, "commandline.javaoptions", 1);
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }
        return null;    
    }

    public void setIntegrationServerJavaOption(DirContext ctx, String isPath, String javaOption) {
        try {
            // Same rewrite as setIntegrationServerClasspath, for the javaoptions element,
            // including the EUC-KR default.
            String data = getISCommandLine(isPath);

            Document document = XMLUtil.getDocument(data.getBytes());

            XMLUtil.setValue(document, "commandline.javaoptions", javaOption, 1);

            String encoding = document.getXmlEncoding();
            if (encoding == null) { // default
                encoding = "EUC-KR";
            }
            setIntegrationServerProperty(isPath, "vtcommandline", XMLUtil.toString(document, encoding));
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
        }
    }    

    public void setIntegrationServerJavaOption(String isPath, String javaOption) {
      // Delegates with a null context.
      setIntegrationServerJavaOption(null, isPath, javaOption);
    }    

    /**
     * path에 해당하는 IntegrationServer를 가져옵니다.
     * 
     * @param path
     *            IntegrationServer의 directory path
     * @return IntegrationServer, 없으면 null
     */
    public IntegrationServer getIntegrationServer(final String path) {
      try {
        // Delegates to the two-argument lookup with a null context, which makes it use the shared
        // one.
        return getIntegrationServer(null,path);
      } catch (Exception e) {
        DefaultLogger.logE(e, e.getMessage());
      }
      return null;
    }
    
    public IntegrationServer getIntegrationServer(DirContext ctx, String path) {
        // With ctx null, the shared context is created if needed and used; otherwise ctx is used.
        // The entry must be a directory integration-server object, whose stored IOR is turned into
        // an object and narrowed. Every failure is logged and gives null.
        DefaultLogger.logV("get integration server["+path+"]");
        try {
            Object isObject = null;
            if (ctx == null) {
                if (_context == null) {
                    createInitialContext();
                }
                if (_context != null)   
                    isObject = _context.lookup(path);
            } else {
                isObject = ctx.lookup(path);
            }
            
            if (isObject == null) {
                DefaultLogger.logN("IS Name [{}] lookup result is null.", path);
                return null;
            }
            if (!(isObject instanceof DirIntegrationServer)) {
                DefaultLogger.logN("IS Name [{}] lookup result is not DirIntegrationServer.[{}]", path, isObject.getClass().getName());
                return null;
            }
            DirIntegrationServer obj1 = (DirIntegrationServer) isObject;
            String IOR = obj1.getCorbaIor();

            ORB orb = ORB.init();
            Obj obj = orb.string_to_object(IOR);

            // A null object from the reference gives null.
            if (obj == null) {
                return null;
            }

            IntegrationServer stub = IntegrationServerHelper.narrow(obj);

            return stub;
        } catch (Exception ine) {
          DefaultLogger.logE(ine, "failed to get integration server ["+path+"]");
        }

        return null;
    }
    
    
    
    public String[] listAllIntegrationServers() {
      try {
        // Lists all base servers from the directory as strings; returns null on failure.
        List list = DirLib.listAllBaseServers();
        String[] servers = new String[list.size()];
        for (int i =0; i < list.size(); i++){
          servers[i] = list.get(i).toString();
        }
        
        return servers;        
      } catch (Exception e) {
        DefaultLogger.logE(e, e.getMessage());
      }

      return null;
    }

    /**
     * 해당 String을 포함하는 것들만 가져옵니다. 
     * 
     * @param startName
     *            찾을 문자열
     * @return server 이름 목록
     */
    public String[] listAllIntegrationServers(String startName) {
      // A null startName yields an empty array; otherwise a plain substring test applies.
      Vector vector = new Vector();
      try {
        List list = DirLib.listAllBaseServers();
        for (int i =0; i < list.size(); i++){
          if (startName != null && list.get(i).toString().indexOf(startName) != -1)
          vector.add(list.get(i).toString());
        }
        
        return (String[])vector.toArray(new String[0]);        
      } catch (Exception e) {
        DefaultLogger.logE(e, e.getMessage());
      }

      return null;
    }

    
    public BWIntegrationServerBean getServer(String path) {
      BWIntegrationServerBean bean = null;
          
      // The path is normalized before the lookup, so "Servers\ISM\ISM_WEB" and
      // "/Servers/ISM/ISM_WEB" read the same entry.
      String name = normalizePath(path);
      try {
        if (_context == null) {
          _context = createInitialContext();
        }
        Attributes oAttrs = _context.getAttributes(name);
        // Returns null when there are no attributes or no vtdata. The port defaults to "0", while
        // the thread-count, trace and command-line attributes must exist.
        if (oAttrs == null) {
          return null;
        }
        Attribute attribute = oAttrs.get("vtdata");
        if (attribute == null) {
          return null;
        }
        byte[] value = (byte[]) attribute.get();
        Document doc = XMLUtil.getDocument(value);
        Attribute attr = oAttrs.get("vtport");
        
        Attribute attr2 = oAttrs.get("vtnumofthreads");
        Attribute attr3 = oAttrs.get("vtcommandline");
        Attribute attr4 = oAttrs.get("vttraceout");
        Attribute attr5 = oAttrs.get("vttracelev");
        String port = "0";
        if (attr != null) {
          port = (String) attr.get();
        }

        bean = new BWIntegrationServerBean();
        bean.setName(name);
        bean.setPort(port);
        bean.setNumThreads((String) attr2.get());
        bean.setTraceLevel((String) attr5.get());
        bean.setCommandLineOption((String) attr3.get());
        bean.setTraceOut((String) attr4.get());
        // If the connection-manager read fails after the bean exists, the partly filled bean is
        // still returned; a failure before that returns null.
        bean.setConnectionManager(getConnectionManager(bean.getName())); 
      } catch (Exception e) {
        DefaultLogger.logE(e,"failed to get integration server["+name+"]");
      }
      return bean;
    }

    
	public TransactionInfoBean[] showTransactions(String isName) {
      Vector vector = new Vector();
	  try {
	    // Returns null when the server is not running; otherwise one bean per listed transaction.
	    IntegrationServer _is = getIntegrationServer(isName);
	    if (_is == null) {
	      return null;
	    }
	    
	    AttributeInfo[][] list = _is.listTransactions();
	    for (int i = 0; i < list.length; i++) {
	      AttributeInfo[] value = list[i];
	      
	      
	      // Xid and State are matched by attribute name, ignoring case, and default to a single
	      // space. The start and last-update times are the local time of this call, not values
	      // from the server.
	      String xid = " ";
	      String state = " ";
	      for (int j = 0; j < value.length; j++) {
	        
	        if(value[j].name.equalsIgnoreCase("Xid")){
	          xid = (String)value[j].value;
	        }
	        if (value[j].name.equalsIgnoreCase("State")) {
	          state = (String)value[j].value;
	        }
	      } 
	      TransactionInfoBean bean = new TransactionInfoBean();
	      bean.setName(isName);
	      bean.setXid(xid);
	      bean.setState(state);
	      bean.setStartTime(System.currentTimeMillis());
	      bean.setLastUpdateTime(bean.getStartTime());
	      vector.add(bean);
	    }
	    
	  } catch (Exception e) {
	    DefaultLogger.logE(e, "failed to get transaction info["+isName+"]");
	  }
      return (TransactionInfoBean[]) vector.toArray(new TransactionInfoBean[0]);
	}
	
	/**
	 * rollback=롤백, finish=완료, force=강제완료 를 처리합니다.
	 */
	public void processTransaction(String isName, String xid, String action) {
      // Actions are compared exactly and case-sensitively, and an unknown action does nothing;
      // force passes true to the heuristic outcome. Nothing happens when the server is not
      // running.
      IntegrationServer _is = getIntegrationServer(isName);
      if (_is == null) {
        return;
      }
      if (action.equals("rollback")) 
        _is.rollbackTransaction(xid);
      if (action.equals("finish"))
        _is.finishTransaction(xid);
      if (action.equals("force")) 
        _is.forceHeuristicOutcome(xid, true);
	}
	
    public static String convertArrayToString(Object[] array) {
        // Joins with commas and no spaces, so [a, b, null] gives "a,b,null"; a null array gives
        // "null" and an empty one gives "".
        if (array == null) {
            return "null";
        }
        StringBuffer buffer = new StringBuffer("");
        for (int i = 0; i < array.length; i++) {
            if (i != 0)
                buffer.append(",");
            buffer.append(array[i]);
        }
        return buffer.toString();
    } 
    
    private String makeScriptFile(String paramsFile, String project, long timeout) throws Exception {

        int OS_TYPE = 1;//1=unix, 0=window
        String str = "\n";//
        // Windows is detected by an OS name starting with "Window" and gets CRLF line ends and a
        // batch file. Every other OS gets LF line ends, a ksh script and a sh prefix on the
        // returned command.
        String osName = System.getProperty("os.name");
        if (osName.startsWith("Window")) {
            str = "\r\n";
            OS_TYPE = 0;
        }

        String path = System.getProperty("java.io.tmpdir", "/tmp/");
        String shellFileName = path + System.currentTimeMillis();

        String cmd = "";
        String content = "";

        if (OS_TYPE == 0) { // window
            content += "@echo off" + str;
            content += "setlocal" + str;
            // The script sets VTPARAMS to file=<paramsFile> and CLASSPATH to this JVM's class
            // path. It then runs ProjectStarter with the project, the word start and the timeout,
            // passing along the ism.conf system property.
            content += "set VTPARAMS=file="+paramsFile + str;
            content += "set CLASSPATH=" + System.getProperty("java.class.path")+ str;
            content += "java ";
            content += "-Dism.conf="+System.getProperty("ism.conf")+" ";
            content += "com.galtetia.bw.util.ProjectStarter " + project  + " start " + timeout + str;
            shellFileName += ".bat";

        } else { // linux, aix, hpux
            content += "#!/bin/ksh" + str;
            content += "export VTPARAMS=file="+paramsFile + str;

            content += "export CLASSPATH=" + System.getProperty("java.class.path") + str;
            content += "java ";
            content += "-Dism.conf="+System.getProperty("ism.conf")+" ";
            content += "com.galtetia.bw.util.ProjectStarter " + project + " start " + timeout + str;

            shellFileName += ".sh";

            cmd += "/usr/bin/sh ";
        }

        DefaultLogger.logV("shell file content : [" + content + "]");
        // The timestamped name only supplies the suffix, ".bat" or ".sh"; the actual file is a new
        // temporary file in the temp directory.
        String suffix = shellFileName.substring(shellFileName.lastIndexOf('.'));
        File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), suffix, new File(path));
        shellFileName = file.getPath();
        // create file
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(content.getBytes());
        fos.flush();
        fos.close();

        // The script is deleted when this JVM exits, so it stays available to the child process in
        // the meantime.
        file.deleteOnExit();

        // On Unix the returned command is "/usr/bin/sh " plus the script path; on Windows it is
        // the batch path alone.
        cmd = cmd + shellFileName;

        return cmd;
    }
    
    /** 
     * String replace method.
     * @param s src string
     * @param old old string
     * @param newStr new string
     * @return change old to new string
     */
    public static String replace(String s, String old, String newStr) {
        // The search resumes after the inserted text, so a replacement that contains old is not
        // replaced again: replace("aaa", "a", "ba") gives "bababa". Null inputs return s
        // unchanged.
        if (s == null || old == null || newStr == null)
            return s;
        try {
            int index = s.indexOf(old);
            while (index >= 0) {
                String s1 = s.substring(0, index);
                String s2 = s.substring(index + old.length());
                s = s1 + newStr + s2;
                index = s.indexOf(old, s1.length() + newStr.length());
            }
            return s;
        } catch (Exception _ex) {
            return null;
        }
    }  
    
  public ServerMonitorPoller startMonitor(String name) throws Exception {
    // Monitors are started only if they are not already running. The poller is built from the name
    // alone and returned without connecting.
    ServerAdmin admin = AdminLib.getServerRuntimeAdmin(name);
    
    if (!admin.isMonitorStarted()) {
      admin.startMonitors();
    }
    
    DirContext ctx = _context;
    
    ServerMonitorPoller poller2 = new ServerMonitorPoller(name);

    return poller2;
  }
  
  public ServerMonitorPoller startMonitor(String name, String monitorName) throws Exception {
    // The administrator is looked up by monitorName, and the poller is built on the shared context
    // and connected before it is returned.
    ServerAdmin admin = AdminLib.getServerRuntimeAdmin(monitorName);
    
    if (!admin.isMonitorStarted()) {
      admin.startMonitors();
    }
    
    ServerMonitorPoller poller = new ServerMonitorPoller(_context, name, monitorName);
    poller.connect();

    return poller;
  }
  
  public void stopMonitor(String name) throws Exception {
    // Stops the monitors only when they are running.
    ServerAdmin admin = AdminLib.getServerRuntimeAdmin(name);
    if (admin.isMonitorStarted()) {
      admin.stopMonitors();
    }
  }
  
  public void stopMonitorServer(String name) throws Exception {
    ServerAdmin admin = AdminLib.getServerRuntimeAdmin(name);
    if (admin.isMonitorStarted()) {
      admin.stopMonitors();
    }
    
    // After the monitors stop, every live thread in the current thread group named "T-" plus the
    // server name is interrupted. Threads started after the array is sized are missed.
    ThreadGroup group = Thread.currentThread().getThreadGroup();
    Thread[] threads = new Thread[group.activeCount()];
    int count = group.enumerate(threads);
    for (int i=0 ; i<count;i++){
      if (threads[i].getName().equals("T-"+name)){
        if (threads[i].isAlive()) {
          threads[i].interrupt();
        }
      }
    }
  }
  
  
  public static void setAttribute(DirContext ctx, String path, String name, String value) throws NamingException {
	    // Writes through the shared context.
	    _context.modifyAttributes(path, DirContext.REPLACE_ATTRIBUTE, new BasicAttributes(name, value));
  }
	
	public static String getVtparams() {
		// VTPARAMS is expected as key=value. The text after the first '=' and before any second
		// one is kept, all double quotes are removed and the result is trimmed, so
		// file="/opt/x.params" gives /opt/x.params. The buffer holds at most 1024 characters.
		String orgVtparams = XportNative.Obj().getenv("VTPARAMS");
		String[] params = orgVtparams.split("=");
		char[] chs = params[1].toCharArray();
		CharBuffer buffer = CharBuffer.allocate(1024);
		for (int i =0; i < chs.length;i++){
			if (chs[i] != '\"') {
				buffer.put(chs[i]);
			}
		}
		char[] xchs = buffer.array();
		String value = new String(xchs,0, buffer.position());
		DefaultLogger.logN("["+value+"]");
		return value.trim();
	}
}
