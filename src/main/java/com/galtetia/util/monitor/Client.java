/*
 * Connects over JMX RMI to a monitor process and either prints a status table of the configured
 * monitors or runs a console loop that invokes stop and start operations on one monitor's MBean.
 * main reads the options, initializes Common and Configurator, opens the connector, dispatches on
 * the command and closes the connector in its finally block. Both view and control build each
 * MBean's ObjectName from this class's package name plus a monitor title from
 * Configurator.getMonitors(), so that list's order sets the numbers the user picks. control calls
 * view on every pass, so mbeanServer must be set before either runs.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.Common;
import com.galtetia.util.Utility;
import com.galtetia.util.monitor.bean.AlertGroup;

import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Monitor client
 *
 */
public class Client {
	private static String   title              = "ISM Monitor client controller";
	/**
	 * Parallel to optionDescriptions: the letter at index i is described by the text at index i
	 * when usage is printed.
	 */
	private static String[] optionLetters      = {"-c", "-h", "-p"};
	private static String[] optionDescriptions = {
		  "command [view|control]. default command is view"
		, "monitor host or ipaddress"
		, "monitor jmx port no"
	};

	/**
	 * Set in main before view or control runs, and closed there in the finally block.
	 */
	private JMXConnector         connector;
	private MBeanServerConnection mbeanServer;

	public static void main(String[] args) throws Exception {
		Client client = new Client();
		Hashtable options = Utility.parseArguments(args);
		// With no arguments at all, usage is printed and nothing connects, even though every
		// option has a default.
		if (args.length <= 0) {
			Utility.printUsage(title, optionLetters, optionDescriptions);
			return;
		}
		// set program argument default values
		String monitorHost   = "localhost";
		String monitorPort   = "9999";
		String command       = "view";

		try {
			// override argument variables
			if (options.get("-h") != null) monitorHost   = (String) options.get("-h"); 
			if (options.get("-p") != null) monitorPort   = (String) options.get("-p"); 
			if (options.get("-c") != null) command       = (String) options.get("-c"); 

			// initialize common parameters
			Common.init();
			Configurator.configure("");

			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"+monitorHost+":"+monitorPort+"/jmxrmi");
			client.connector = JMXConnectorFactory.connect(url, null);
			client.mbeanServer = client.connector.getMBeanServerConnection();

			String[] domains = client.mbeanServer.getDomains();
			Arrays.sort(domains);

			// A blank -c value falls back to view, and any word other than control or view prints
			// usage.
			if (command == null || command.trim().length() <= 0) {
				client.view();
			} else {
				if ("control".equals(command)) {
					client.control();
				} else if ("view".equals(command)) {
					client.view();
				} else {
					Utility.printUsage(title, optionLetters, optionDescriptions);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs whether the command succeeded or threw; connector stays null if connect itself
			// failed.
			try {
				if (client.connector != null) {
					client.connector.close();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void control() throws IOException, MalformedObjectNameException, InstanceNotFoundException, ReflectionException, IntrospectionException, MBeanException {
		// Menu numbers 1 and 2 map to indexes 0 and 1, and each string must equal an MBean
		// operation name exactly.
		final String[] commandList = {
			  "stopMonitor"
			, "startMonitor"
		};
		StringBuffer sb = new StringBuffer();
		sb.append("\n** command list\n");
		sb.append("**  1. stop monitor\n");
		sb.append("**  2. start monitor\n");
		sb.append("** 99. exit\n");
		// Read once before the loop, so monitor numbers line up with the table view prints only
		// while Configurator keeps the same order.
		AlertGroup[] monitors = Configurator.getMonitors();
		while (true) {
			this.view();
			System.out.println(sb.toString());
			System.out.print("choose command number");
			String number = Utility.readConsoleLine();
			// End of input ends the loop as 99 does; an empty line just redraws the status view and
			// menu without asking for a monitor.
			if (number == null) break;
			if (number != null && number.trim().length() > 0) {
				int commandNumber;
				try {
					commandNumber = Integer.parseInt(number.trim());
					if (commandNumber == 99) break;
					// For example, "3" is rejected and the menu is shown again, while "2" selects
					// startMonitor.
					if (commandNumber != 99 && (commandNumber < 1 || commandNumber > commandList.length)) {
						System.out.println("invalid command number. 1 or 2");
						continue;
					}
				} catch(Exception ex) {
					System.out.println("invalid command number. 1 or 2");
					continue;
				}
				String command = commandList[commandNumber-1];

				System.out.print("choose monitor number from the list");
				number = Utility.readConsoleLine();
				// An empty answer for the monitor number returns to the menu without invoking
				// anything.
				if (number != null && number.trim().length() > 0) {
					int monitorNumber;
					try {
						monitorNumber = Integer.parseInt(number.trim());
						// Accepted numbers run from 1 to monitors.length; with four monitors, "4"
						// becomes index 3 after the decrement below.
						if (monitorNumber < 1 || monitorNumber > monitors.length) {
							System.out.println("invalid monitor number. 0 to " + monitors.length);
							continue;
						}
					} catch(Exception ex) {
						System.out.println("invalid monitor number. 0 to " + monitors.length);
						continue;
					}
					--monitorNumber;
					ObjectName objectName = new ObjectName(Client.class.getPackage().getName()+":type="+monitors[monitorNumber].getTitle());

					MBeanInfo mbeanInfo = this.mbeanServer.getMBeanInfo(objectName);
					MBeanOperationInfo[] mBeanOperationInfos = mbeanInfo.getOperations();
					// The operation is invoked, with no parameters or signature, only if the MBean
					// lists an operation of that name; otherwise nothing is printed.
					for (int m=0; m<mBeanOperationInfos.length; m++) {
						if (command.equals(mBeanOperationInfos[m].getName())) {
							this.mbeanServer.invoke(objectName, command, null, null);
							System.out.println("[" + command + "] is invoked");
							break;
						}
					}
				}
			}
		}
		System.out.println("end of control");
	}

	private void view() throws IOException, MalformedObjectNameException, InstanceNotFoundException, ReflectionException, IntrospectionException {
		String line = Utility.padStringWithChar("", 100, (short) 1, '*');
		System.out.println(line);
		System.out.println("* view monitor status");
		line = Utility.padStringWithChar("", 100, (short) 1, '*');
		System.out.println(line);

		String defaultDomain = mbeanServer.getDefaultDomain();

		String defaultDomainString = "\nMBeanServer default domain = " + defaultDomain;

		String mbeanCountString = "\nMBean count = " + mbeanServer.getMBeanCount();

		AlertGroup[] monitors = Configurator.getMonitors();
		String monitorLength = "monitor length = " + monitors.length;

		StringBuffer sb = new StringBuffer();
		sb.append(Utility.padString("no", 3, (short) 1));
		sb.append(Utility.padString("name", 50, (short) 1));
		sb.append(Utility.padString("status", 15, (short) 1));
		sb.append(Utility.padString("last updated", 40, (short) 1));
		line = sb.toString();
		System.out.println(line);

		line = Utility.padStringWithChar("", 100, (short) 1, '-');
		System.out.println(line);

		// The k-th value returned for a monitor is padded to padding[k], so the first fills the
		// 15-wide status column and the second the 40-wide last-updated column.
		int[] padding = { 15, 40 };

		for (int i=0; i<monitors.length; i++) {
			// build mbean object name for the monitor
			ObjectName objectName = new ObjectName(Client.class.getPackage().getName()+":type="+monitors[i].getTitle());

			MBeanInfo mbeanInfo = mbeanServer.getMBeanInfo(objectName);
			MBeanAttributeInfo[] mBeanAttributeInfos = mbeanInfo.getAttributes();
			// Every attribute the MBean lists is requested in one getAttributes call, in the order
			// getAttributes returned them in MBeanInfo.
			String[] attrNames = new String[mBeanAttributeInfos.length];
			for (int j=0; j<mBeanAttributeInfos.length; j++) {
				attrNames[j] = mBeanAttributeInfos[j].getName();
			}

			AttributeList list = mbeanServer.getAttributes(objectName, attrNames);

			int listLength = list.size();
			sb = new StringBuffer();
			// The row number such as "1." uses padding mode 2, while the other columns use mode 1.
			sb.append(Utility.padString((i+1)+".", 3, (short) 2));
			sb.append(Utility.padString(monitors[i].getTitle(), 50, (short) 1));

			for (int k=0; k<listLength; k++) {
				Object o = list.get(k);
				// Each list entry is checked before the cast, and only Attribute entries add a
				// column to the row.
				if (o instanceof Attribute) {
					Object value = ((Attribute)o).getValue();
					sb.append(Utility.padString(""+value, padding[k], (short) 1));
				}
			}
			line = sb.toString();
			System.out.println(line);
		}

		line = Utility.padStringWithChar("", 100, (short) 1, '*');
		System.out.println(line);
		// The footer text is padded with spaces to the same width as the star rules above it.
		line = Utility.padStringWithChar("end of list", 100, (short) 1, ' ');
		System.out.println(line);
	}
}
