/*
 * Replays events from data files into a queue. main parses options into static fields and requires
 * exactly one of a single file (-f) or a directory (-d). For each file it works out the target
 * queue, either from -q or from the file name looked up through AdminUtil. Each file is read line
 * by line: EID and ARRIVAL lines set the current event id and arrival text, and each DATA line is
 * turned into an event from XML and pushed to a QueuePublisher, optionally limited to an id range.
 * At the end of the run the dispatch layer is shut down before the process exits.
 */
package com.galtetia.bw.monitor.classes;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.util.Utility;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.EventLib;
import com.vitria.jct.QueuePublisher;
import com.vitria.roi.exchange.DispatchLib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.naming.NamingException;

/**
 * <p><code>EventPublisher</code></p>
 *
 */
public class EventPublisher {
	
	// 테이블 헤더의 각 항목 확장 길이
	private static int eidWidth = 10;
	
	// AdminUtil instance
	private AdminUtil adminUtil;
	
	// target queue name
	private static String queueName = null;
	
	// directory name
	private static String directoryName = null;
	
	// input data file. 
	private static String dataFile = null;
	
	// start eventid
	private static long startEventId = 0;
	
	// end eventid
	private static long endEventId = 0;
	
	/**
	 * main creates one instance and discards it, so only the creation and initialisation of the
	 * AdminUtil matter.
	 */
	public EventPublisher(){

		try {
			this.adminUtil = new AdminUtil();
			this.adminUtil.initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		// 명령어 파싱
		for (int i = 0; i < args.length; i++) {
			
			// Each value option takes the next argument only when it does not start with '-';
			// otherwise it is ignored and the field keeps its default of null or 0.
			if (args[i].startsWith("-s") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				startEventId = Integer.parseInt(args[i+1]);
			}

			if (args[i].startsWith("-e") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				endEventId = Integer.parseInt(args[i+1]);
			}
			
			if (args[i].startsWith("-f") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				dataFile = args[i+1];
			}			

			if (args[i].startsWith("-q") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				queueName = args[i+1];
			}			

			if (args[i].startsWith("-d") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				directoryName = args[i+1];
			}

			if (args[i].startsWith("-h")) {
				printUsage();
			}

			// invalid option length check
			if (args[i].startsWith("-")) {
				// Every '-' token must be two characters and one of f, q, s, e or d; -h exits
				// before this check, since printUsage ends the program.
				if (args[i].length() != 2) {
					printUsage();
				}
	
				// undefined option check
				if (args[i].charAt(1) != 'f' 
						&& args[i].charAt(1) != 'q' && args[i].charAt(1) != 's' && args[i].charAt(1) != 'e'
						&& args[i].charAt(1) != 'd') {
					printUsage();
				}
			}
		}
		
		// Exactly one of -d and -f is required. The reading below uses dataFile, each file of the
		// directory in turn with -d.
		if (directoryName != null && dataFile != null) {
			printUsage();
		}
		if (directoryName == null && dataFile == null) {
			printUsage();
		}
		
		// AdminUtil 초기화
		new EventPublisher();		
		
		// With -d each file of the directory is published, to the queue its name gives unless -q names one.
		String queueOption = queueName;
		// A single file becomes a one-element list. For a directory, File.list returns null when
		// the path is not a readable directory, and usage then exits.
		String[] names = (directoryName == null) ? new String[] { dataFile } : new File(directoryName).list();
		if (names == null) printUsage();
		for (int f = 0; f < names.length; f++) {
			if (directoryName != null) dataFile = new File(directoryName, names[f]).getPath();
			// The -q value is restored for each file, so a queue found for one file is not reused
			// for the next.
			queueName = queueOption;
			
			// queue name이 없으면 dataFile로 부터 queue 검색
			if (queueName == null) {
				String queueSimpleName = "";
			
				// Example: data/OrderQ.100.180.dat gives OrderQ, the same shape of name that
				// purgeQueues in ChanservViewer writes.
				String[] tokens = Utility.split(dataFile, '/');
				// The name is taken from the last path element; a bare file name is used as is.
				if (tokens != null && tokens.length > 0) {
					queueSimpleName = tokens[tokens.length-1];
				}
			
				// 데이터 파일의 이름에 ".eid.eid"를 붙여서 넘어오므로 .을 기준으로 분리한다.
				int dotIndex = queueSimpleName.indexOf(".");						
				if (queueSimpleName.indexOf(".") != -1) {
					queueSimpleName = queueSimpleName.substring(0, dotIndex);
				}			
			
				try {
					System.out.println("[DEBUG]find queue " + queueSimpleName);
				
					// If the lookup fails or finds nothing, the whole program ends here, including
					// any directory files not yet published.
					queueName = AdminUtil.findQueue(queueSimpleName);
					if (queueName == null) {
						throw new Exception("queue not found");					
					}

				} catch(Exception e) {
					System.out.println("(Ex)Error get queue from ldap " + dataFile + ". reason : [" + e.getMessage() + "]");
				
					System.out.println("Job Finished");
				
					// resource cleanup
					DispatchLib.shutdown(1000L);
				
					System.exit(0);
					return ;
				}
			}
		
			String headerMessage = Utility.formatString("eid", eidWidth+1, (short) 1) +
				Utility.formatString("arrived", 31, (short) 1) +
				Utility.formatString("result", 11, (short) 1);
		
			System.out.println(headerMessage);

			try {				
				// The publisher name carries the current time in milliseconds, so publishers
				// created in different milliseconds get distinct names.
				QueuePublisher qPublisher = ChanFlowLib.queuePublisher(queueName, "BWMonitor.QUEUE.PUB-" + System.currentTimeMillis(), false);

				qPublisher.startEvents();
				System.out.println("start publishing events to " + queueName);
			
				BufferedReader br = new BufferedReader(new FileReader(dataFile));
			
				String oneLine;
				String[] tokens = null;
				String eid = "";
				String arrived = "";
				byte[] eventData = null;
				int numPublished = 0;
				// stop is set once an event id passes the end of the range; the loop tests it only
				// after reading the next line, so no later DATA line is published.
				int stop = 0;
			
				while ((oneLine = br.readLine()) != null && stop == 0) {

					// 0x1e 기준으로 분리
					tokens = Utility.split(oneLine, (char) 0x1e);
				
					if (tokens[0].equals("EID")){ 
						eid = tokens[1];
					}
					if (tokens[0].equals("ARRIVAL")){
						arrived = tokens[1];
					}
					if (tokens[0].equals("DATA")) {

						// event id로 범위 publish시.
						if ((startEventId != 0 || endEventId != 0) && eid != null) {
							try {
								long id = Long.parseLong(eid);
							
								if (startEventId > id) {
									continue;
								} else if (endEventId != 0 && endEventId < id) {
									stop = 1;
									continue;
								}
							} catch(Exception e) {}
						}
					
						eventData = tokens[1].getBytes();

						// create event and publish
						qPublisher.push(EventLib.createEventFromXML(eventData));
						// The eid and arrival columns show the values from the most recent EID and
						// ARRIVAL lines before this DATA line.
						String message = Utility.formatString(eid, eidWidth+1, (short) 1) +
							Utility.formatString(arrived, 31, (short) 1) +
							Utility.formatString("success", 11, (short) 1);
					
						System.out.println(message);
					
						numPublished++;
					}
				}
			
				qPublisher.stopEvents();
			
				System.out.println("published " + numPublished + " events to " + queueName);
			
			} catch(NamingException e) {
				System.out.println("(NamingEx)Error creating publisher " + queueName + ". reason : [" + e.getMessage() + "]");
			} catch (IOException e) {
				System.out.println("(IO)Error reading file " + dataFile + ". reason : [" + e.getMessage() + "]");
			}
		}

		System.out.println("Job Finished");
		
		// resource cleanup
		DispatchLib.shutdown(1000L);		
		
		System.exit(0);
	}
	
	/**
	 * <p>사용법 출력</p>
	 */
	private static void printUsage() {
		
		// Prints the options and exits with status 0, so any call to it ends the program.
		System.out.println(ChanservViewer.class.getName() + " 실행 옵션 ");
		printOptionLine("-q ", "[queue name]", "queue name을 넣으면 해당 큐로 publish. Queue 이름은 /Servers로 시작해야 함.");
		printOptionLine("-s ", "[start event id]", "publish할 이벤트 시작 번호 ");
		printOptionLine("-e ", "[last event id]", "publish할 이벤트 마지막 번호 ");
		printOptionLine("-f ", "[chanserv,queue]", "데이터 파일 명.");
		printOptionLine("-d ", "[directory name]", "데이터 파일 디렉토리명");
		System.exit(0);
	}
	
	/**
	 * <p>option line을 적당히 출력</p>
	 */
	private static void printOptionLine(String option, String argument, String description) {
		System.out.println(Utility.formatString(option, 10, (short) 0) + " " 
				+ Utility.formatString(argument, 30, (short) 0)
				+ Utility.formatString(description, 100, (short) 0));
	}

} ////~ End Of File.
