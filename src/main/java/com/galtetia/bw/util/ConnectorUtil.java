/*
 * Console tool that lists the connectors of a project and changes their properties through a
 * directory context. The constructor opens the context and installs a version-aware class loader
 * as the thread's context loader. getConnectors parses a project's deployment descriptor XML into
 * ConnectorBeans with their property sets, and can add running state read from each integration
 * server. From main's menu the user views one project's connector properties, or edits a property
 * on one connector or on every connector of one class across all active projects;
 * setConnectorProperties writes the change back. addExtraProjects is called before connectors are
 * loaded, so the class loader also covers referenced projects.
 */
package com.galtetia.bw.util;

import com.galtetia.bw.beans.BWIntegrationServerBean;
import com.galtetia.bw.beans.BWProjectBean;
import com.galtetia.bw.beans.ConnectorBean;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.vitria.fc.bversion.PartitioningInfoReader;
import com.vitria.fc.bversion.VersionClassLoader;
import com.vitria.modeling.common.AdminLib;
import com.vitria.services.management.admin.ProjectRuntimeState;
import com.vitria.services.management.admin.SourceFlowRuntimeState;
import com.vitria.services.management.client.ProjectAdmin;
import com.vitria.services.management.client.ServerAdmin;
import com.vitria.web.admin.ConnectorLib;
import com.vitria.web.admin.RowData;

import java.net.ConnectException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import vtEvents.NameValue;

public class ConnectorUtil {

	/**
	 * Directory context opened in the constructor and used for every lookup and property write.
	 */
	private DirContext _context;

	private static ConnectorUtil _instance;
	private static AdminUtil _admin;
	private ProjectUtil _projectLoader = new ProjectUtil();
	/**
	 * Installed as the thread's context class loader in the constructor; addExtraProjects
	 * registers referenced projects on it.
	 */
	private VersionClassLoader _classLoader;

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; main
	 * builds its own instance directly instead.
	 */
	public static ConnectorUtil getInstance() {
		if(_instance == null)
			_instance = new ConnectorUtil();
		return _instance;
	}

	/**
	 * If creating the context throws, the error is logged and the admin helper and class loader
	 * are left unset.
	 */
	private ConnectorUtil() {
		try {
			if(_context == null)
				_context = AdminUtil.createInitialContext();
			_admin= new AdminUtil();
			_classLoader= new VersionClassLoader("project", "version",Thread.currentThread().getContextClassLoader());
			// Later class loading on this thread goes through the version loader.
			Thread.currentThread().setContextClassLoader(_classLoader);			
		}
		catch(NamingException ne) {
			DefaultLogger.logE(ne, "fatiled ConnectorUtil.initialize.");
		}
	}


	/**
	 * Each key is cut up to and including its first dot, so "conn.timeout" is written as
	 * "timeout"; a key with no dot is kept whole, since indexOf gives -1 and substring(0) follows.
	 * Every pair is printed, and true is returned only when the library call reports 0.
	 */
	public final boolean   setConnectorProperties(String conPath,Properties attrList)
	throws NamingException {

		Vector err = new Vector(0);

		NameValue res[] = new NameValue[attrList.size()] ;

		Enumeration enumeration = attrList.keys();

		StringBuffer buff = new StringBuffer();

		// The key enumeration is consumed in step with res, whose length equals attrList.size().
		for (int i = 0; i < res.length; i++) {

			res[i] = new NameValue();

			String key = (String)enumeration.nextElement();

			res[i].name = key.substring(key.indexOf(".")+1);
			res[i].value = attrList.getProperty(key);

			buff.append(res[i].name).append("=").append(res[i].value);

			System.out.println(buff.toString());

			buff.setLength(0);

		}

		System.out.println("set properties for connector : " +  conPath );

		int rc = ConnectorLib.
		setProperties(_context, conPath, null, res, err);

		if (rc == 0) {

			System.out.println("Succeeded.");

			return true;

		}

		else {

			System.out.println("Failed...");

			return false;

		}
	}

	/**
	 * Returns two sets keyed by property name, each holding the row's default value: index 0 for
	 * the "Properties" category and index 1 for "Expert". Null rows and rows of any other category
	 * are dropped.
	 */
	private Properties[] getConnectorProperties(String path) throws NamingException {
		Properties prop[] = new Properties[2];
		Properties props = new Properties();
		Properties expertProps = new Properties();
		Vector err = new Vector(0);

		int count = ConnectorLib.getPropertyCount(_context,path);

		// Sized from the property count so that getProperties can fill it in place.
		RowData[] rows=new RowData[count];
		ConnectorLib.getProperties(_context, path, rows, true, err);

		for (int i = 0; i < rows.length; i++) {

			if (rows[i] == null) continue;

			String defaultValue=rows[i].getDefaultValue();

			if(rows[i].getCategoryName().equals("Properties")) {
				props.put(rows[i].getNameRef(),defaultValue);
			} else if(rows[i].getCategoryName().equals("Expert")) {
				expertProps.put(rows[i].getNameRef(),defaultValue);
			}
		}
		prop[0] = props;
		prop[1] = expertProps;

		return prop;
	}


	/**
	 * Returns the res-ref-name of each resource reference whose res-link equals
	 * project/Resources/connector; for project P and connector C, only links of exactly
	 * P/Resources/C match. The descriptor is read from the vtserializeddata attribute of
	 * P/DeploymentDescriptor and parsed as XML, and any failure is rethrown.
	 */
	public final String[] getConnectorResources(String projectName, String strConnectorName) throws Exception{

		Document _nodeObj=null;
		String connectorRef="";

		String deploymentDescriptorStr = projectName+"/DeploymentDescriptor";

		Vector result = new Vector();

		try{

			Attributes attrs = _context.getAttributes(deploymentDescriptorStr);

			Attribute attr = attrs.get("vtserializeddata");
			byte[] data=(byte[])attr.get();
			_nodeObj = XMLUtil.getDocument(data);

			NodeList nList = _nodeObj.getElementsByTagName("component");

			for(int i=0;i< nList.getLength();i++){

				Node linksNode = nList.item(i);

				NodeList childList = linksNode.getChildNodes();

				for (int j = 0; j < childList.getLength();j++){

					Node node = childList.item(j);

					String parentNodeName = node.getNodeName();

					// Only direct children of each component are checked, whereas getConnectors
					// searches the whole document.
					if (parentNodeName.equals("resource-ref")){

						Node resref_name = XMLUtil.getNode(node,"res-ref-name");
						Node reslink = XMLUtil.getNode(node,"res-link");

						Node restype = XMLUtil.getNode(node,"res-type");
						Node repositoryid = XMLUtil.getNode(node,"repository-id");

						String connectorNameStr = XMLUtil.getNodeValue2(reslink);

						// check whether the connector belongs to the deploymentdescriptor or not
						if (connectorNameStr.equals(projectName+"/Resources/"+strConnectorName)){
							connectorRef = XMLUtil.getNodeValue2(resref_name);
							result.add(connectorRef);
						}
					}
				}
			}

		} catch (Exception ncne) {

			throw ncne;

		}

		return (String[])result.toArray(new String[0]);
	}


	/**
	 * Builds beans for every source-flow-ref (type 1), then for every resource-ref (type 2), so
	 * source flows come first in the result. A NamingException is logged and the beans built
	 * before it are still returned. With loadStatus, type 1 beans get a status looked up by bean
	 * name; names missing from the map keep the bean's default.
	 */
	public final ConnectorBean[] getConnectors(String project, boolean loadStatus) {
		Vector activeConnectors = new Vector();
		Vector passiveConnectors = new Vector();
		try {
			Attributes attrs = _context.getAttributes((new StringBuilder(String.valueOf(project))).append("/DeploymentDescriptor").toString());
			Attribute attr = attrs.get("vtserializeddata");
			byte barr[] = (byte[])attr.get();
			Document _nodeObj = XMLUtil.getDocument(barr);
			NodeList nList2 = _nodeObj.getElementsByTagName("source-flow-ref");
			for(int i = 0; i < nList2.getLength(); i++) {
				Node nd = nList2.item(i);
				Node nd0 = XMLUtil.getNode(nd, "source-flow-type");
				Node nd1 = XMLUtil.getNode(nd, "source-flow-link");
				Node nd2 = XMLUtil.getNode(nd, "component-name");
				// Source flows take their name and link from source-flow-link.
				ConnectorBean bean = createConnectorBean(project, nd0, nd1);
				bean.setType(1);
				activeConnectors.add(bean);
			}

			nList2 = _nodeObj.getElementsByTagName("resource-ref");
			for(int i = 0; i < nList2.getLength(); i++) {
				Node nd = nList2.item(i);
				Node nd0 = XMLUtil.getNode(nd, "res-type");
				Node nd1 = XMLUtil.getNode(nd, "res-ref-name");
				Node nd2 = XMLUtil.getNode(nd, "res-link");
				// Resources take their name and link from res-link.
				ConnectorBean bean = createConnectorBean(project, nd0, nd2);
				bean.setType(2);
				passiveConnectors.add(bean);
			}

		}
		catch(NamingException ne) {
			DefaultLogger.logE(ne, (new StringBuilder("failed to get connectors of the project [")).append(project).append("]").toString());
		}
		for(int i = 0; i < passiveConnectors.size(); i++)
			activeConnectors.add(passiveConnectors.get(i));

		ConnectorBean cons[] = (ConnectorBean[])activeConnectors.toArray(new ConnectorBean[0]);
		if(loadStatus) {
			Hashtable stats = getConnectorStatus(project);
			for(int i = 0; i < cons.length; i++) {
				// Only source-flow beans are matched against the status map.
				if(cons[i].getType() == 1) {
					Boolean stat = (Boolean)stats.get(cons[i].getName());
					if(stat != null)
						cons[i].setStatus(stat);
				}
			}

		}
		return cons;
	}

	/**
	 * The name is the link with the project/Resources/ prefix cut off, so link P/Resources/Queue
	 * in project P gives Queue; the link must be at least that long. getAttributes throws a
	 * NamingException when the link is not in the directory, and getConnectors catches it.
	 */
	private ConnectorBean createConnectorBean(String project, Node nd0, Node nd1)
	throws NamingException {
		ConnectorBean bean = new ConnectorBean();
		bean.setClassName(XMLUtil.getNodeValue(nd0));
		bean.setName(XMLUtil.getNodeValue(nd1).substring((new StringBuilder(String.valueOf(project))).append("/Resources/").toString().length()));
		bean.setLink(XMLUtil.getNodeValue(nd1));
		Attributes attrs = _context.getAttributes(XMLUtil.getNodeValue(nd1));
		Properties props[] = getConnectorProperties(bean.getLink());
		bean.setProps(props[0]);
		bean.setExpertProps(props[1]);
		return bean;
	}

	/**
	 * Asks each integration server of the project for its runtime state and maps every flow key to
	 * true when its state code is 1, false otherwise. Later servers overwrite earlier entries for
	 * the same key. Any exception ends the scan and is logged by its cause; the entries gathered
	 * so far are returned and the elapsed time is printed.
	 */
	private Hashtable getConnectorStatus(String project)  {
		long start = System.currentTimeMillis();
		Hashtable result = new Hashtable();
		try {
			PartitioningInfoReader reader = new PartitioningInfoReader(_context, project, true);
			com.vitria.fc.diag.DefaultLogger.consoleLogger();
			long st0 = System.currentTimeMillis();
			BWIntegrationServerBean servers[] = _admin.getIntegrationServers(project);
			long sp0 = System.currentTimeMillis();
			for(int i = 0; i < servers.length; i++) {

				st0 = System.currentTimeMillis();
				// Each server is reached by name and asked for this project's runtime state.
				ServerAdmin sa = AdminLib.getServerRuntimeAdmin(servers[i].getName());
				sp0 = System.currentTimeMillis();
				ProjectAdmin pa_ = sa.getProjectRuntimeAdmin(project);
				st0 = System.currentTimeMillis();
				ProjectRuntimeState prs = pa_.getProjectRuntimeState();
				sp0 = System.currentTimeMillis();
				// a flow state of 1 is recorded as running
				HashMap flowStates = prs.flowStates_;
				for(Object key : flowStates.keySet()) {
					SourceFlowRuntimeState srs = (SourceFlowRuntimeState)flowStates.get(key);
					result.put(key, new Boolean(srs.get() == 1));
				}
			}

		}
		catch(Exception e) {
			// A wrapped cause is checked first, so lookup and connection failures get short
			// messages without a trace.
			Throwable err;
			if((err = e.getCause()) != null) {
				if(err instanceof NameNotFoundException)
					DefaultLogger.logE((new StringBuilder("failed to connecto project[")).append(project).append("]").toString());
				else
				if(err instanceof ConnectException)
					DefaultLogger.logE("failed to connecto server");
				else
					DefaultLogger.logE(err, "failed to check connector status");
			}else
			if(e instanceof NameNotFoundException)              	
				DefaultLogger.logE(e, (new StringBuilder("failed to connect to project [")).append(project).append("]").toString());
			else
				DefaultLogger.logE(e, (new StringBuilder("failed to check status of the connector of the project[")).append(project).append("]").toString());
		}

		long end = System.currentTimeMillis();
		
		System.out.println((new StringBuilder("elapsed time[")).append(end - start).append("ms]").toString());
		
		return result;
	}



	/**
	 * Repeats the prompt while the project name is blank, and returns when 99 is entered at that
	 * repeated prompt; as the first answer, 99 is taken as a project name. An unknown project is
	 * reported. Connectors are numbered from 1, and the properties of the chosen one are shown.
	 */
	private void viewSingleProjectConnectors() {

		System.out.print("only one project connectors available. enter project name only.");

		String answer = Utility.getCommand();

		while( answer == null || answer.trim().equals("")) {

			System.out.print("enter project name");

			answer = Utility.getCommand();

			try {

				int persisted = Integer.parseInt(answer);

				if(persisted == 99) {

					return;

				}

			}catch(Exception e) {

			}
		}
		BWProjectBean project = ProjectUtil.getProject(answer);

		if (project == null) {

			printError( "project ["+answer+"] doesn't exist in the directory");

			return;

		}
		BWProjectBean[] projects = new BWProjectBean[]{project};

		addExtraProjects(projects);

		ConnectorBean[] connectors = null;

		for ( int i = 0; i < projects.length; i++ ) {

			connectors = this.getConnectors(projects[i].getFullPath(), false);

			for ( int j=0; j < connectors.length; j++ ) {

				// Each row is the 1-based number followed by the bean's text, each formatted to
				// its width.
				String res = Utility.formatString(""+(j+1), 3, (short)1)+Utility.formatString(connectors[j].toString(), 100, (short)0);

				System.out.println(res);

			}

		}

		int selected = this.promptForNumber("enter connector no to view properties");

		if (selected == 99 || selected < 1 || selected > connectors.length) {

			return;

		}

		// The list is rebuilt for each project, so the number indexes only the last project's
		// connectors; 99 or an out-of-range number exits.
		showConnectorProperties(connectors[selected-1]);

	}

	/**
	 * Splits each referenced project string on '/' and passes pieces 1 and 2 to the class loader,
	 * so every entry needs at least three pieces; a null reference list is skipped.
	 */
	private void addExtraProjects(BWProjectBean[] projects) {

		for ( int i = 0; i < projects.length; i++ ) {

			String[] ep = _projectLoader.getReferencedProjects(projects[i].getFullPath());

			for ( int j=0; ep != null && j < ep.length; j++ ) {

				String[] arr = Utility.split(ep[j], '/');

				_classLoader.addExtraProject(arr[1], arr[2]);

			}

		}

	}

	/**
	 * For a named project, the user picks one connector and enters name=value, which is written
	 * back after confirmation. Otherwise connectors of all active projects are grouped by class
	 * name. The user picks a class and one of its properties, and after confirmation the new value
	 * goes to every connector of that class. Only the regular property set is edited, never the
	 * expert set.
	 */
	private void changeConnectorProperty() {

		System.out.print("enter project name only. for all the projects enter 'all'");

		String answer = Utility.getCommand();

		NameValue2 res=null;

		BWProjectBean[] projects=null;

		// A non-blank answer other than "all" is taken as one project name; null, blank or "all"
		// goes to the all-projects branch.
		if (answer != null && answer.trim().length() > 0 && !answer.equals("all")) {

			BWProjectBean project = ProjectUtil.getProject(answer);

			if ( project == null ) {

				printError("project ["+answer+"] doesn't exist in the directory");

				return;

			}

			BWProjectBean[] singleProject = new BWProjectBean[]{project};

			this.addExtraProjects(singleProject);

			ConnectorBean[] connectors = this.getConnectors(project.getFullPath(), false);

			for (int i = 0; i < connectors.length; i++) {

				String res2 =Utility.formatString(""+(i+1), 3, (short)1)+" "+Utility.formatString(connectors[i].getName(), 30, (short)0)+" "+Utility.formatString(connectors[i].getClassName(), 30, (short)0);

				System.out.println(res2);

			}

			int selected = this.promptForNumber("enter connector no to view properties");

			if (selected == 99 || selected < 1 || selected > connectors.length) {

				return;

			}

			showConnectorProperties(connectors[selected-1]);

			res = readPropertyInput(null);

			// The value is set in the bean's props even if the change is then declined; only the
			// write is skipped.
			connectors[selected-1].getProps().setProperty(res.name, (String)res.value);

			boolean confirmChange = Utility.showConfirmMessage("property of "+connectors[selected-1].getName()+" will be changed. "+res.name+"="+res.value+". Is this right?");

			if (confirmChange) {

				try {

					setConnectorProperties(connectors[selected-1].getLink(), connectors[selected-1].getProps());

				}catch(NamingException ne) {

					printError("failed to change connector property");

					DefaultLogger.logE(ne, ne.getMessage());

				}

			}

			return;

		}
		else {

			ConnectorUtil sh = this;
			Properties props2 = new Properties();
			ConnectorBean[] connectors;
			try {

				projects = ProjectUtil.getActiveProjects(true);
				sh.addExtraProjects(projects);

				for(int i = 0; i < projects.length; i++) {

					connectors = sh.getConnectors(projects[i].getFullPath(), false);

					for(int j = 0; j < connectors.length; j++) {

						Properties p = connectors[j].getProps();						

						// Keyed by class name, so when several connectors share a class, the last
						// one's properties are the ones listed.
						props2.put(connectors[j].getClassName(),p);
					}
				}

			}
			catch(Exception e) {

				DefaultLogger.logE(e, e.getMessage());

				return;

			}
			NameValue2[] pty = toPropertyEntries(props2);
			System.out.println("* connector types ");
			sh.printPropertyEntries(pty);

			int selected = sh.promptForNumber("select connector type");
			// 99 or an out-of-range number cancels at each selection step.
			if (selected == 99 || selected < 1 || selected > pty.length) return;
			String name = pty[selected-1].name;
			// Lists the property names of the chosen class with the last such connector's values.
			pty = toPropertyEntries((Properties)props2.get(name));
			sh.printPropertyEntries(pty);
			selected = sh.promptForNumber("select connector property");
			if (selected == 99 || selected < 1 || selected > pty.length) return;
			res = sh.readPropertyInput(pty[selected-1].name);

			boolean flag = Utility.showConfirmMessage("value of "+res.name+" will be changed. ["+res.value+"]. Is this right?");
			if(flag) {

				for(int i = 0; i < projects.length; i++) {
					// Connectors are reloaded from the directory, so each write starts from that
					// connector's current defaults rather than from the listed copy.
					connectors = sh.getConnectors(projects[i].getFullPath(), false);
					for(int j = 0; j < connectors.length; j++) {
						if(connectors[j].getClassName().equals(name)) {
							connectors[j].getProps().put(res.name, (String)res.value);
							try {
								sh.setConnectorProperties(connectors[j].getLink(), connectors[j].getProps());
							}
							catch(Exception e) {
								printError((new StringBuilder("failed to change properties for connector[")).append(connectors[j].getLink()).append("]").toString());
							}
						}
					}

				}

			}

		}
	}

	/**
	 * With propName null, the line must contain "=" and is split at its first "=", so "a=b=c"
	 * gives name a and value b=c. With a given propName, only the value is taken from the line.
	 */
	private NameValue2 readPropertyInput(String propName) {

		String answer=null;

		if (propName == null) {

			System.out.print("enter property name and value to change (ex, name=value)");

		}else {

			System.out.print("enter property value to change "+propName+"=");

		}

		answer = Utility.getCommand();

		while (propName == null && answer.indexOf("=") < 0) {

			System.out.print("enter property name and value to change (ex, name=value)");

			answer = Utility.getCommand();

		}

		// Without "=" idx is -1, so the whole line is taken as the value, and with no given name
		// the line is asked for again.
		int idx = answer.indexOf("=");

		String name = (propName !=null ? propName:answer.substring(0, idx));

		String value = answer.substring(idx+1);

		NameValue2 res = new NameValue2();

		res.name = name;

		res.value = value;

		return res;

	}

	private void showConnectorProperties(ConnectorBean connector) {

		System.out.println("* properties");

		Properties props = connector.getProps();

		printPropertyEntries(toPropertyEntries(props));

		System.out.println("* expert properties");

		props = connector.getExpertProps();

		printPropertyEntries(toPropertyEntries(props));

	}

	/**
	 * Copies every entry into name/value pairs in the Properties enumeration order, which is
	 * unsorted, so the numbers shown by printPropertyEntries follow that order.
	 */
	private static  NameValue2[] toPropertyEntries(Properties props) {

		NameValue2[] result = new NameValue2[props.size()];

		int cont = 0;

		for(Enumeration enumeration = props.keys(); enumeration.hasMoreElements();) {

			String name = (String)enumeration.nextElement();

			Object value = props.get(name);

			NameValue2 res = new NameValue2();

			res.name=name;

			res.value=value;

			result[cont++] = res;
		}

		return result;
	}

	/**
	 * Numbers rows from 1, matching the 1-based choices that callers subtract 1 from.
	 */
	private void printPropertyEntries(NameValue2 propertyEntries[]) {

		int count = 1;

		for (int i = 0; i < propertyEntries.length; i++) {

			String name = propertyEntries[i].name;

			Object value = propertyEntries[i].value;

			String sline = Utility.formatString(String.valueOf(count++), 3, (short)1)+" "+Utility.formatString(name, 30, (short)0)+" = "+
			Utility.formatString(value.toString(), 200, (short)0);

			System.out.println(sline);
		}
	}

	/**
	 * Repeats until the input parses as an int other than -1, so entering -1 also asks again. 99
	 * is returned like any other number, and callers treat it as cancel.
	 */
	private int promptForNumber(String prompt) {

		int result = -1;

		do {
			System.out.print(prompt);

			String temp = Utility.getCommand();			

			try {

				result = Integer.parseInt(temp);

			}catch(Exception e) {

				String errorMsg="wrong number["+temp+"]. try again";

				System.out.println(errorMsg);

			}
		}
		while(result == -1);

		return result;

	}

	private static void printError(String msg) {

		System.err.println("[E]"+msg);

	}

	/**
	 * Loops until 99. Non-numeric input prints an error, and any number other than 1 or 2 just
	 * shows the menu again.
	 */
	public static void main(String args[]) {
		ConnectorUtil loader = new ConnectorUtil();
		String answer=null;
		while(true) {

			System.out.println(" 1. get connectors");
			System.out.println(" 2. change properties");
			System.out.println("99. exit");		

			System.out.print("* select one");

			answer = Utility.getCommand();

			int selected = -1;

			try {

				selected = Integer.parseInt(answer);

			}catch(Exception e) {

			}

			if (selected == -1) {

				String errorMsg="wrong number["+answer+"]. try again";

				System.out.println(errorMsg);

			}

			if (selected == 99) {

				break;

			}

			switch(selected) {

			case 1: loader.viewSingleProjectConnectors(); break;
			case 2: loader.changeConnectorProperty(); break;

			}
		}
	}

}
