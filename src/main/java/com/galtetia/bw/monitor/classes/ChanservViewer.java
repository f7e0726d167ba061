/*
 * Prints status tables for channel servers, their queues and their channels, or purges queue
 * events, driven by command-line options that main parses into static fields. main initialises the
 * common layer, builds one viewer (which prepares its AdminUtil), reads the options, asks for
 * confirmation before an unfiltered purge, makes sure the output directory exists, and then calls
 * showChanservStatus. That method walks the selected bservs. Depending on the -c, -q and -p flags
 * it hands each one to showBServStatus, showQueueStatus and showChannelStatus, or runs purgeQueues
 * once. printUsage ends the program itself.
 */
package com.galtetia.bw.monitor.classes;

import VTScalableChannel.ChannelInfo;
import VTScalableChannel.QueueInfo;

import com.galtetia.bw.beans.ChanservBean;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.roi.exchange.DispatchLib;

import java.io.File;

/**
 * <p><code>Viewer</code></p>
 *
 */
public class ChanservViewer {

	// 테이블 헤더의 각 항목 확장 길이
	private static int queueNameWidth = 30;
	/**
	 * Column widths shared by the queue, channel and purge tables, so their headers and rows line
	 * up; all option fields below are written only by main, before any table is printed.
	 */
	private static int valueWidth = 10;

	// AdminUtil instance
	private AdminUtil adminUtil;

	// bserv name
	private static String bservName = null;

	// chanserv 상태정보만 출력
	private static boolean chanservOnly = false;

	// Queue 정보만 출력
	private static boolean queueOnly = false;

	// purge 수행
	private static boolean purgeMode = false;

	// purge mode일때 해당 Queue 문자열을 포함하는 Queue만 purge
	private static String queueFilter = null;

	// purge한 데이터를 저장할 디렉토리
	private static String outputDirectory = null;

	// purge시 시작 이벤트 아이디
	private static long startEventId = 0;

	// purge시 마지막 이벤트 아이디
	private static long endEventId = 0;

	// chanserv 테이블 헤더 출력 횟수
	private int rowCount = 0;

	/**
	 * Prepares the AdminUtil that every query goes through; a failure in construction or
	 * initialize is only logged, so the viewer is still built and later calls run against the
	 * field as it stands.
	 */
	public ChanservViewer() {
		try {
			this.adminUtil = new AdminUtil();
			this.adminUtil.initialize();
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}


	/**
	 * <p>chanserv 의 상태를 조회</p>
	 */
	private void showChanservStatus() {
		// The title names the single bserv given with -b, or All when none was given.
		String headerMessage = "list chanserv status for " + (bservName == null ? "All" : bservName);
		System.out.println("");
		System.out.println(Utility.formatString("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", 60, (short) 0));
		System.out.println("++  " + Utility.formatString(headerMessage, 54, (short) 0) + "++");
		System.out.println(Utility.formatString("++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", 60, (short) 0));

		try {
			// bserv 목록 조회
			String[] bservNames = null;
			// With -b only that name is used, without checking it against the server; otherwise
			// the server's full list is fetched.
			if (bservName != null) {
				bservNames = new String[] { bservName };
			} else {
				bservNames = this.adminUtil.getAllBServs();
			}

			// non-null check
			if (bservNames == null || bservNames.length <= 0) {
				Utility.showInfoMessage("bserv list is null");
				return;
			}

			// For each bserv the chanserv row comes first, then its queue and channel tables; -q
			// drops the row and -c drops the tables.
			for (int i = 0; i < bservNames.length; i++) {
				// show chanserv  information
				if (!queueOnly) {
					this.showBServStatus(bservNames[i]);
				}

				if (!chanservOnly) {

					// purge mode
					if (purgeMode) {

						// queue filter 가 있는 경우 filter 조건으로 처리
						if (i == 0) {
							// purgeQueues applies the queue filter to queue names itself and reads
							// its own statics, not bservNames[i], so it already covers every
							// selected bserv and runs only once.
							purgeQueues();
						}
					} else {
						// show queue status
						showQueueStatus(bservNames[i]);

						// show channel status
						showChannelStatus(bservNames[i]);
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the listing ends the whole report after printing its message; the
			// per-bserv methods catch their own exceptions, so one bserv failing does not reach
			// here.
			System.out.println("Error getting bserv list[" + e.getMessage() + "]");
		}
	}

	/**
	 * queue purge 작업
	 */
	private void purgeQueues() {

		// Holds the backup path written for a queue; it is declared outside the loop and stays the
		// empty string when no -d directory was given.
		String fileName = "";

		try {
			String headerMessage = Utility.formatString("Queue", queueNameWidth, (short) 1) +
					Utility.formatString("purged", valueWidth, (short) 1) +
					Utility.formatString("file name", 30, (short) 1);

			System.out.println(headerMessage);

			// 모든 queue 목록 조회
			String[] queueNames = this.adminUtil.listallQueue();

			// A queue is purged only when its full name contains both the -p filter and the -b
			// name as substrings; an unset value matches every queue, so with neither set all
			// queues are purged.
			for (int i = 0; i < queueNames.length; i++) {

				// queue 이름에 filter 및 bserv name 포함 여부
				if (queueFilter == null || queueNames[i].indexOf(queueFilter) != -1 ) {
					if (bservName == null || queueNames[i].indexOf(bservName) != -1) {
	
						// queue의 상태정보 조회
						QueueInfo queueInfo = this.adminUtil.getQueueInfo(queueNames[i]);
						// A null QueueInfo returns from the method, so no queue after it is
						// examined.
						if (queueInfo == null) return;
	
						long numEvents = queueInfo.numEvents;
						long numUnavailable = queueInfo.numUnavailable;
						long latest = queueInfo.latest;
						long oldest = queueInfo.oldest;
	
						// Per-queue copies leave the statics unchanged, so zero defaults are
						// recomputed from each queue's own range. Example: with no -s or -e, a
						// queue whose oldest id is 100 and latest is 180 is purged from 100
						// through 180.
						long startEid = startEventId;
						long endEid = endEventId;
	
						// queue 가 비어있는 경우
						if (numEvents + numUnavailable == 0) {
							String message = Utility.formatString(queueNames[i], queueNameWidth, (short) 0);
							message += Utility.formatString("0", valueWidth, (short) 1);
							message += Utility.formatString(fileName, valueWidth, (short) 1);
							System.out.println(message);
						} else {
	
							// start eid가 있는 경우 queue에 이벤트가 있는지 확인
							if (startEid != 0) {
								// If every event in the queue is older than the requested start
								// id, the queue is skipped with a message and nothing is saved or
								// purged.
								if (latest < startEventId) {
									System.out.println(queueNames[i] + " start event id is greater than " + startEventId);
									continue;
								}
							} else {
								// start eid 가 0 이면 queue의 첫번째 이벤트 값으로 설정
								startEid = oldest;
							}
	
							// end eid 가 0 이면 queue의 마지막 이벤트 값으로 설정
							if (endEid == 0) {
								endEid = latest;
							}
	
							// 데이터 백업여부 판단
							if (outputDirectory != null) {
								// The backup file is named from the last '/'-separated part of the
								// queue name; a name that splits into nothing ends the whole purge
								// run.
								String[] tokens = Utility.split(queueNames[i], '/');
	
								if (tokens == null || tokens.length <= 0) {
									System.out.println("queue name is invalid " + queueNames[i]);
									return;
								} else {
									String qName = tokens[tokens.length - 1];
									// Example: queue /a/OrderQ with range 100 to 180 and -d out
									// gives out/OrderQ.100.180.dat on a system whose separator is
									// '/'. EventPublisher later recovers OrderQ from the part
									// before the first dot.
									fileName = outputDirectory + File.separator + qName + "." + startEid + "." + endEid + ".dat";
	
									// purge 전에 이벤트를 파일로 저장
									EventSubscriber eventSubscriber = new EventSubscriber();
									// Events are written out before the purge call, so the saved
									// range still exists on the queue when it is read.
									eventSubscriber.saveEvents(queueNames[i], startEid, endEid, fileName);
								}
							}
	
							// queue purge 수행
							int purged = this.adminUtil.purge(queueNames[i], startEid, endEid);
	
							// 결과 출력
							String message = Utility.formatString(queueNames[i], queueNameWidth, (short) 0);
							// The row shows the count returned by the purge call, followed by the
							// backup file name.
							message += Utility.formatString(String.valueOf(purged), valueWidth, (short) 1);
							message += Utility.formatString(fileName, 30, (short) 1);
							System.out.println(message);
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Error purge queue " + queueFilter + ". reason : [" + e.getMessage() + "]");
		}
	}

	/**
	 * queue 현황을 출력한다.
	 */
	private void showQueueStatus(String bservName) {

		// 대제목 테이블 헤더
		String headerMessage = Utility.formatString("Queue", queueNameWidth, (short) 0) +
			Utility.formatString("Total", valueWidth, (short) 1) +
			Utility.formatString("Unavailable", valueWidth, (short) 1) +
			Utility.formatString("Latest", valueWidth, (short) 1) +
			Utility.formatString("Oldest", valueWidth, (short) 1);

		System.out.println(headerMessage);

		try {
			// 모든 queue 목록 조회
			String[] queueNames = this.adminUtil.listallQueue();

			// The bservName parameter shadows the static field and filters by substring, so a name
			// contained in another bserv's name also matches that bserv's queues.
			for (int i = 0; i < queueNames.length; i++) {

				// show all or filtering
				if (bservName != null && queueNames[i].indexOf(bservName) == -1) {
					continue;
				}

				// queue의 상태정보 조회
				QueueInfo queueInfo = null;
				// A queue whose info cannot be read is skipped, while a null result returns from
				// the method and ends the table.
				try {
					queueInfo = this.adminUtil.getQueueInfo(queueNames[i]);
				} catch(Exception e) {
					continue;
				}
				if (queueInfo == null) return;

				// 상태정보 출력
				String message = Utility.formatString(queueNames[i], queueNameWidth, (short) 0);
				message += Utility.formatString(Integer.toString(queueInfo.numEvents), valueWidth, (short) 1);
				message += Utility.formatString(Integer.toString(queueInfo.numUnavailable), valueWidth, (short) 1);
				message += Utility.formatString(Long.toString(queueInfo.latest), valueWidth, (short) 1);
				message += Utility.formatString(Long.toString(queueInfo.oldest), valueWidth, (short) 1);
				System.out.println(message);
			}
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * channel 현황을 출력한다.
	 */
	private void showChannelStatus(String bservName) {
		// 대제목 테이블 헤더
		String headerMessage = Utility.formatString("Channel", queueNameWidth, (short) 0) +
			Utility.formatString("Total", valueWidth, (short) 1) +
			Utility.formatString("Latest", valueWidth, (short) 1) +
			Utility.formatString("Oldest", valueWidth, (short) 1);

		System.out.println(headerMessage);

		try {
				// 모든 channel 목록 조회
				String[] chanNames = this.adminUtil.listallChannel();

				// Same filtering and skip rules as the queue table, using the channel's info() for
				// the event count and id range.
				for (int i = 0; i < chanNames.length; i++) {

					// show all or filtering
					if (bservName != null && chanNames[i].indexOf(bservName) == -1) {
						continue;
					}

					// channel의 상태정보 조회
					ChannelInfo chanInfo = null;
					try {
						chanInfo = this.adminUtil.getChannel(chanNames[i]).info();
					} catch(Exception e) {
						continue;
					}
					if (chanInfo == null) return;

					// 상태정보 출력
					String message = Utility.formatString(chanNames[i], queueNameWidth, (short) 0);
					message += Utility.formatString(Integer.toString(chanInfo.nevents), valueWidth, (short) 1);
					message += Utility.formatString(Long.toString(chanInfo.latest), valueWidth, (short) 1);
					message += Utility.formatString(Long.toString(chanInfo.oldest), valueWidth, (short) 1);
					System.out.println(message);
				}
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * Common.init must succeed before anything else; if it fails, the error is logged and main
	 * returns without printing usage.
	 */
	public static void main(String[] args) {

		try {
			Common.init();
		} catch(Exception e) {
			DefaultLogger.logE(e, e.getMessage());
			return ;
		}

		// Built before option parsing, so AdminUtil is initialised even when an option ends the
		// program through printUsage.
		ChanservViewer viewer = new ChanservViewer();

		// 명령어 파싱
		for (int i = 0; i < args.length; i++) {

			if (args[i].startsWith("-b")) {
				// -b needs a following value that does not start with '-'; otherwise usage is
				// printed and the program exits.
				if (args.length <= i + 1) { printUsage(); }
				else if (args[i+1].startsWith("-")) { printUsage();	}
				else { bservName = args[i+1]; }
			}

			if (args[i].startsWith("-c")) {
				chanservOnly = true;
			}

			if (args[i].startsWith("-q")) {
				queueOnly = true;
			}

			if (args[i].startsWith("-p")) {
				purgeMode = true;
				if (args.length > i + 1 && !args[i+1].startsWith("-")) {
					queueFilter = args[i+1];
				}
			}

			// -s, -e and -d take the next argument only when it does not start with '-'; without
			// one the option is ignored and the field keeps its default.
			if (args[i].startsWith("-s") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				startEventId = Integer.parseInt(args[i+1]);
			}

			if (args[i].startsWith("-e") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				endEventId = Integer.parseInt(args[i+1]);
			}

			if (args[i].startsWith("-d") && args.length > i + 1 && !args[i+1].startsWith("-")) {
				outputDirectory = args[i+1];
			}

			if (args[i].startsWith("-h")) {
				printUsage();
			}

			// Asking for chanserv only and queue only together is rejected with usage.
			if (chanservOnly && queueOnly) {
				printUsage();
			}

			// invalid option length check
			if (args[i].startsWith("-")) {
				// Every token starting with '-' must be exactly two characters and one of the
				// known letters; -h exits earlier, so it never reaches this check.
				if (args[i].length() != 2) {
					printUsage();
				}
	
				// undefined option check
				if (args[i].charAt(1) != 'b' && args[i].charAt(1) != 'c'
						&& args[i].charAt(1) != 'q' && args[i].charAt(1) != 'p' && args[i].charAt(1) != 's' && args[i].charAt(1) != 'e'
						&& args[i].charAt(1) != 'd') {
					printUsage();
				}
			}
		}

		// Only a purge without a queue filter asks for confirmation: over all queues when no bserv
		// was chosen, otherwise over that bserv's queues. Declining exits with status 0.
		if (purgeMode && queueFilter == null) {
			if (bservName == null) {
				boolean confirmed;
				if((confirmed = Utility.showConfirmMessage("You didn't select a bservName. Would you like to purge all queues?")) == false) {
					System.exit(0);
				}
			}

			if (bservName != null) {
				boolean confirmed;
				if ((confirmed = Utility.showConfirmMessage("Would you like to purge all queues in " + bservName)) == false) {
					System.exit(0);
				}
			}
		}

		File file = null;

		// output directory 존재여부 체크
		if (outputDirectory != null) {

			file = new File(outputDirectory);

			if (file.exists() == false ) {

				System.out.println("directory " + outputDirectory + " doesn't exist");
				boolean confirmed;
				// On consent, each missing level of the path is created in turn by building
				// prefixes; for example out/q gives out/ and then out/q/, and levels that already
				// exist are skipped.
				if ((confirmed = Utility.showConfirmMessage("Would you like to create directory " + outputDirectory + "?"))) {

					// 디렉토리 레벨만큼 디렉토리 생성
					String[] tokens = Utility.split(outputDirectory, File.separatorChar);
					String fileName = "";
					for (int i = 0; i < tokens.length; i++) {
						fileName += tokens[i] + File.separator;	

						file = new File(fileName);
						if (file.exists()) continue;
						file.mkdir();
					}

				} else {
					System.exit(0);
				}
			}
		}

		// get chanserv information
		viewer.showChanservStatus();

		System.out.println("Job Finished");

		// resource cleanup
		DispatchLib.shutdown(1000L);

		System.exit(0);
	}

	/**
	 * <p>테이블 헤더 출력</p>
	 */
	private static void printChanservHeader() {

		// Column widths 15, 12, 12, 9, 12 and 12 match the row built in showBServStatus.
		String name = Utility.formatString("Name", 15, (short) 0);
		String size = Utility.formatString("Max Size", 12, (short) 0);
		String currentSize = Utility.formatString("Current Size", 12, (short) 1);
		String currentPesent = Utility.formatString("Usage(%)", 9, (short) 1);
		String currentMemory = Utility.formatString("Current Memory", 12, (short) 1);
		String maxMemory = Utility.formatString("Max Memory", 12, (short) 1);

		System.out.println(name + size + currentSize + currentPesent + currentMemory + maxMemory);
	}

	/**
	 * <p>사용법 출력</p>
	 */
	private static void printUsage() {

		// Ends the program with status 0 after printing, so every call site in main stops there.
		System.out.println(ChanservViewer.class.getName() + " 실행 옵션 ");
		printOptionLine("-b ", "[bserv명]", "bserv를 지정하여 채널서버 상태 및 Queue 상태 조회");
		printOptionLine("-c|q ", "[chanserv,queue]", "chanserv만 조회, queue만 조회, default는 모두. 둘 다 입력하면 처리하지 않는다.");
		printOptionLine("-p ", "[queue name]", "queue name을 넣으면 해당 큐에 대한 purge");
		printOptionLine("-s ", "[start event id]", "purge할 이벤트 시작 번호 ");
		printOptionLine("-e ", "[last event id]", "purge할 이벤트 마지막 번호 ");
		printOptionLine("-d ", "[directory name]", "purge한 데이터를 저장할 디렉토리. 큐 이름으로 파일 생성.");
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

	/**
	 * bserv 상태 정보
	 */
	private void showBServStatus(String bservName) {

		try {
			// chanserv 정보 조회
			if (bservName != null) {
				// Usage is the integer percent of current size over max size; for example, 250 of
				// 1000 gives 25.
				ChanservBean chanservBean = this.adminUtil.getChanservInfo(bservName);
				// With -c the header is printed only before the first row, because rowCount is
				// incremented only when chanservOnly is set; otherwise a header precedes every
				// bserv row.
				if (bservName != null && (!chanservOnly || rowCount++ == 0)) printChanservHeader();

				// bserv 이름과 Size 출력
				long usage = chanservBean.getCurSize() * 100L / chanservBean.getMaxSize();

				String name = Utility.formatString(bservName, 15, (short) 0);
				String size = Utility.formatString(Long.toString(chanservBean.getMaxSize()), 12, (short) 0);
				String currentSize = Utility.formatString(Long.toString(chanservBean.getCurSize()), 12, (short) 1);
				String currentPesent = Utility.formatString(Long.toString(usage), 9, (short) 1);
				String currentMemory = Utility.formatString(Long.toString(chanservBean.getCurMemory()), 12, (short) 1);
				String maxMemory = Utility.formatString(Long.toString(chanservBean.getMaxMemory()), 12, (short) 1);

				System.out.println(name + size + currentSize + currentPesent + currentMemory + maxMemory);
			}
		} catch(Exception e) {
			Utility.showErrorMessage("Error getting chanserv info for " + bservName + ". reason : [" + e.getMessage() + "]");
		}
	}

} ////~ End Of File.
