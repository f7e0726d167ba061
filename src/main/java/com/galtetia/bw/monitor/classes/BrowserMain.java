/*
 * A command-line tool that follows one queue and prints each event to standard output. main builds
 * a BrowserMain, which initializes AdminUtil, and then calls browseQueue. browseQueue subscribes,
 * browses events from a moving position, and prints a banner with each event's name, identifier
 * and arrival time. printEvent then lists the event's declared parameter names and walks its XML
 * body recursively, one line per text value. The loop runs until the sleep is interrupted.
 */
package com.galtetia.bw.monitor.classes;

import VTScalableChannel.Queue;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.XMLUtil;
import com.vitria.fc.data.ObservableList;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.meta.ParameterContainerDef;
import com.vitria.fc.meta.ParameterDef;
import com.vitria.fc.meta.TypeExpr;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;

import java.util.Date;
import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrowserMain {
	private AdminUtil adminUtil;
	
	/**
	 * A failure is only logged, so browseQueue may then work with an uninitialized AdminUtil.
	 */
	public BrowserMain() {
		try {
			adminUtil = new AdminUtil();
			adminUtil.initialize();
		} catch ( Exception e ) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}
	
	private void browseQueue(String qName) {
		Queue oq=null;
		long startPosition = 0;
		
		oq = adminUtil.getQueue(qName);
		// The current time in the subscriber name makes each run's subscriber name distinct.
		QueueSubscriber qs = ChanFlowLib.queueSubscriber(qName, "TS-"+System.currentTimeMillis(), true);
		qs.startEvents();
		
		while(true) {
			int interval = 50;
			EventBody[] events = qs.browse(10,-1,0, startPosition);
			if (events!=null) {
				for(int i=0; i<events.length; i++) {
					String name = events[i].getName();
					ParameterContainerDef def = events[i].getDef();
					try {
						byte[] id = events[i].getEventIdentifier();
						// The identifier is read as a decimal number and becomes both the browse
						// position and the printed message ID; a non-numeric identifier throws,
						// and the catch below skips that event.
						startPosition = Long.parseLong(new String(id));
						
						byte[] bm = events[i].getXMLText(true);
						Document doc = XMLUtil.getDocument(bm);
						long currentTime = oq.arrivalTime(startPosition);
						long msgID = startPosition;
						String qName2 = name;
						String dateStr = Utility.getFormattedDate("yyyyMMdd HH:mm:ss.SSS", new Date(currentTime));						
						String lineStr = Utility.formatString("", 80, (short) 1, '+');
						String str = Utility.formatString("+ EVENT ID : "+qName2+" "+msgID+" "+dateStr, 80, (short) 0, ' ');
						System.out.println(lineStr);
						System.out.println(str);
						System.out.println(lineStr);
						
						printEvent(doc, def);
					} catch (Exception e) {
						DefaultLogger.logE(e, e.getMessage());
					}
				}
			}
			// Once the position reaches the queue's latest entry, the poll slows from 50 ms to
			// 1000 ms.
			long latest = adminUtil.getQueueInfo(qName).latest; 
			if ( startPosition == latest ) {
				interval = 1000;
			}
			// Position 0 means nothing has been read yet, and an empty browse read nothing, so it is
			// not advanced; otherwise the last printed event would be repeated or the next skipped.
			if ( startPosition != 0 && events != null && events.length > 0 ) {
				startPosition++;
			}
			
			//wait for next message
			try   {
				// An interrupt is the only way out of the loop.
				Thread.sleep(interval);
			} catch (InterruptedException e)   {
				System.out.println("Breaking");
				break;
		    }
		}
	}
	
	private void printEvent(Document doc, ParameterContainerDef def) {
		ObservableList list = def.getParameterList();
		Enumeration e =list.elements();
		while(e.hasMoreElements()) {
			ParameterDef paramDef = (ParameterDef)e.nextElement();
			System.out.println(paramDef.getName());
		}
		
		Element root = doc.getDocumentElement();
		NodeList childList = root.getChildNodes();
		for ( int i=0; childList!=null && i<childList.getLength(); i++ ) {
			Node child = childList.item(i);
			printEntry(child.getNodeName(), child.getNodeValue(), 0, def);
			printChildNodes(child, 1, def);
		}
	}
	
	/**
	 * Text nodes are printed under their parent's name, and elements recurse one level deeper. For
	 * a top-level a holding <b>x</b>, this prints "b x" at depth 2.
	 */
	private void printChildNodes(Node parent, int depth, ParameterContainerDef def) {
		NodeList childList = parent.getChildNodes();
		for ( int i=0; childList!=null && i<childList.getLength(); i++ ) {
			Node child = childList.item(i);
			if ( child.getNodeType() == Node.TEXT_NODE ) {
				printEntry(parent.getNodeName(), child.getNodeValue(), depth, def);
			} else {
				printChildNodes(child, depth+1, def);
			}
		}
	}
	
	/**
	 * maxLen becomes the value's length, so the value is padded to its own width. The name column
	 * is 20+4*depth wide, for example 28 at depth 2.
	 */
	private void printEntry(String name, String value, int depth, ParameterContainerDef def) {
		int maxLen = 300;
		
		ParameterDef pDef = def.findParameter(name);
		if ( pDef != null ) {
			TypeExpr type = pDef.getType();
			int typeKind = type.kind();
			// blob values arrive hex encoded
			if ( typeKind == 207 && value != null ) {
				// Each pair of characters gives one byte, high nibble first; "4a" gives
				// 4*16+10=74.
				char[] chars = value.toCharArray();
				byte[] bytes = new byte[ chars.length/2 ];
				for ( int i=0; i<chars.length; i+=2 ) {
					int val1 = (hexValue(chars[i])<<4); 
					val1+=hexValue(chars[i+1]);
					bytes[i/2] = (byte)val1;
				}
				// The decoded bytes are turned into text with the platform default charset.
				value = new String(bytes);
			}
		}
		
		if ( value != null )
			maxLen = value.length();
		
		String nameStr = Utility.formatString(name, 20+4*depth, (short) 1);
		String valueStr = "";
		if ( value != null )
			valueStr = Utility.formatString(value, maxLen, (short) 0);
		System.out.println(nameStr+" "+valueStr);
	}
	
	/**
	 * Only lowercase a to f are recognized as letters; any other character, uppercase included,
	 * yields 0.
	 */
	private static int hexValue(char ch) {
		int result = 0;

		switch (ch) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			result = Integer.parseInt(new String(new char[] { ch }));
			break;
		case 'a':
			result = 10;
			break;

		case 'b':
			result = 11;
			break;

		case 'c':
			result = 12;
			break;

		case 'd':
			result = 13;
			break;
		case 'e':
			result = 14;
			break;

		case 'f':
			result = 15;
			break;
		}

		return result;
	}
	

	public static void main(String[] args) {
		BrowserMain bm = new BrowserMain();
		// The constructor has already run before this check; without a queue name the program
		// prints usage and exits with status 0.
		if ( args.length <= 0 ) {
			System.out.println("Queue name is required"); 
			System.out.println("java "+BrowserMain.class.getName()+" [Queue_Name]");
			System.out.println("Queue_Name : /Servers/ISM/Queue_Name");
			System.exit(0);
		}
		bm.browseQueue(args[0]);
	}
}
