/*
 * Dumps or inspects events held in a named queue. Each method opens a browsing queue subscriber
 * under a name made from the current time and browses from a starting event id. saveEvents writes
 * each event's id, arrival time and XML text to a file until it reaches endId. inspectEvents
 * builds BWEvent objects and logs their parameters by reflection. Both methods look up the queue
 * through the AdminUtil made in the constructor, which is also used for arrival times. The static
 * outputDir is shared by all instances and only affects files opened after setOutputDir is called.
 */
package com.galtetia.bw.monitor.classes;

import VTScalableChannel.NoEvent;
import VTScalableChannel.Queue;

import com.galtetia.bw.beans.BWEvent;
import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.fc.data.ObservableList;
import com.vitria.fc.flow.EventBody;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.QueueSubscriber;
import com.vitria.roi.exchange.DispatchLib;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class EventSubscriber{

    private AdminUtil adminUtil;
    private static String outputDir = null;
    private byte[] separator = {30}; // 레코드 구분자(RS)
 
    /**
     * Exceptions from creating or initializing AdminUtil are logged and not rethrown, so
     * construction always completes. adminUtil stays null if the constructor itself throws, and
     * holds an uninitialized instance if only initialize() throws.
     */
    public EventSubscriber(){
    	try{
    		adminUtil = new AdminUtil();
    	    adminUtil.initialize();
    	}catch(Exception e){
    	    DefaultLogger.logE(e, e.getMessage());    		
    	}
    }
    
    /**
     * Being static, the directory applies to every instance; passing null turns the prefixing back
     * off.
     */
    public static void setOutputDir(String aoutputDir){
    	outputDir = aoutputDir;
    }
    
    /** 큐 이름과 출력 파일을 인자로 받아서 이벤트 내용을 출력한다.
     *	1. 이벤트 ID 
     *  2. 도착시간 
     *  3. 이벤트 내용(xml)
     * @param qName
     * @param startId
     * @param endId
     * @param baseName
     * @throws Exception
     */
    final public void saveEvents(String qName, long startId, long endId, String baseName)
    throws Exception{
    	DefaultLogger.logN("browse from "+startId+" to "+endId);
    	Queue jctQ = null;
    	jctQ = adminUtil.getQueue(qName);
    	PrintWriter pw = null;
	    boolean shouldExit = false;// 루프의 종료 여부
	    	    
    	// For example, with outputDir "/tmp" and baseName "q.dat", the file becomes /tmp/q.dat on
    	// a system whose separator is '/'.
    	if(outputDir != null){
    		baseName = outputDir +File.separator+ baseName;    		
    	}

    	File df = new File(baseName);
	    try {
	    	DefaultLogger.logN("save data to "+baseName);
	    	// FileWriter truncates an existing file. If opening fails, the error is only logged
	    	// and pw stays null.
	    	pw = new PrintWriter(new BufferedWriter(new FileWriter(baseName)));
	    }
	    catch (FileNotFoundException fnfe) {
	    	DefaultLogger.logN("(FileNotFound)Error opening file "+baseName+". reason : ["+fnfe.getMessage()+"]");
	    }
	    catch (IOException ie) {
	    	DefaultLogger.logN("(IO)Error opening file "+baseName+". reason : ["+ie.getMessage()+"]");
	    	// ignore error
	    }
	    
	    String tsName = "TS-"+System.currentTimeMillis();
	    long btime = System.currentTimeMillis();
	    QueueSubscriber qs = ChanFlowLib.queueSubscriber(qName, tsName, true);
	    btime = System.currentTimeMillis();
	    qs.startEvents();
	    btime = System.currentTimeMillis();


		EventBody fs2Event = null;
		EventBody[] fs2Events = null; //browser에서 사용
		long currentEventId = startId; // 다음 이벤트의 ID

	    // Polling waits 50 ms by default and is reset each pass, so the 1000 ms wait set below
	    // lasts for one pass only.
	    int sleepTime = 50;
    	do{
    		sleepTime = 50;
			fs2Events = qs.browse(10, -1, 0, currentEventId);
			if(fs2Events != null){
				// A non-null but empty batch aborts the save by throwing, and the stopEvents and
				// close calls after the loop are not reached.
				if(fs2Events.length  <= 0){
					throw new Exception("No event");
				}
				// 이벤트 개수만큼 iteration 한다.
				for(int evtIdx = 0; shouldExit == false && evtIdx<fs2Events.length;evtIdx++){
					fs2Event = fs2Events[evtIdx];
					try{
						byte[] idD = fs2Event.getEventIdentifier();
						// The identifier bytes are parsed as a decimal long and become the new
						// cursor. An unparsable id is logged and skipped, leaving the cursor at
						// the previous id.
						currentEventId = Long.parseLong(new String(idD));
					}catch(Exception e){
						DefaultLogger.logE(e, e.getMessage());
						continue;
					}
					
					if(currentEventId<startId){
						// 먼저 startId 부터 browse 한다.
						continue;
					}
					if(currentEventId >=endId){
						// 지정한 이벤트 ID 값보다 같거나 클 경우에는 루프를 종료한다.
						shouldExit = true;
					}
					
					// 이벤트 데이터를 파일로 출력한다.
					long arrivalTime = 0;
					try{
						// When the queue no longer holds the event, arrivalTime stays 0, so the
						// epoch instant is formatted in local time.
						arrivalTime = jctQ.arrivalTime(currentEventId);
					}catch(NoEvent e){
						// 해당 이벤트를 큐가 보유하지 않을 경우 발생함
						DefaultLogger.logN("(NoEvent)Error get arrival time for event id "+currentEventId+". reason : ["+e.getMessage()+"]");
					}
	                String destStr = Utility.getFormattedDate("yyyyMMdd HH:mm:ss.SSS", new Date(arrivalTime));
                	
                	PrintWriter printWriter = pw;
                	long eventId = currentEventId;
                	
                	// Each event becomes three lines, EID, ARRIVAL and DATA, each with its label
                	// and value joined by the separator byte. Flushing after every event keeps the
                	// file complete up to the last event written if the loop ends by interrupt.
                	printWriter.println("EID"+new String(separator)+eventId);
                	printWriter.println("ARRIVAL"+new String(separator)+destStr);
                	printWriter.println("DATA"+new String(separator)+new String(fs2Event.getXMLText(true)));
                	printWriter.flush();
				}
			}
			// When the cursor equals the queue's latest id, the reader has caught up, so this pass
			// sleeps 1000 ms instead of 50.
			long newLatest = adminUtil.getQueueInfo(qName).latest;
			if(currentEventId==newLatest) sleepTime = 1000;
            // The cursor moves one past the last id seen so the next browse starts after it; a
            // cursor of 0 is left at 0. A null batch leaves the cursor untouched and the same
            // browse is retried.
            if(currentEventId != 0){
            	currentEventId += 1;	//다음 이벤트 id 를 저장한다
            }
    		try{
    			Thread.sleep(sleepTime);
    		}catch(InterruptedException e){
    			DefaultLogger.logN("Breaking");
    			break;
    		}
    	}while(!shouldExit);
		
		qs.stopEvents();
		if(pw != null) pw.close();

	    return;
    }//end saveEvents

    private BWEvent[] inspectEvents(String qName, long startId, long endId){  
    	// The logged range shows 1 and 10 for non-positive bounds, but the filtering below uses
    	// startId and endId as given.
    	DefaultLogger.logN("inspect "+qName+" from "+(startId<=0?1L:startId)+" to "+(endId<=0?10L:endId));
    	Vector bwEvents = new Vector();

    	Queue jctQ = null;
    	jctQ = adminUtil.getQueue(qName);
	    
	    String tsName = "TS-"+System.currentTimeMillis();
	    long btime = System.currentTimeMillis();
	    QueueSubscriber qs = ChanFlowLib.queueSubscriber(qName, tsName, true);
	    btime = System.currentTimeMillis();
	    qs.startEvents();
	    btime = System.currentTimeMillis();

	    // Browsing always starts from id 1 whatever startId is; the range is applied in the loop.
	    EventBody[] fs2Events = qs.browse(10, -1, 0, 1);

	    // A null result is logged as a count of 0.
	    DefaultLogger.logN("event count "+(fs2Events == null ? 0 : fs2Events.length));
	    
	    EventBody fs2Event = null;
	    if(fs2Events != null){
			for(int evtIdx = 0; evtIdx<fs2Events.length;evtIdx++){
				fs2Event = fs2Events[evtIdx];
				byte[] idD = fs2Event.getEventIdentifier();
				// Unlike saveEvents, an unparsable id here throws NumberFormatException out of the
				// method.
				long currentEventId = Long.valueOf(new String(idD)).longValue();
				DefaultLogger.logN("["+evtIdx+"]"+"event id "+currentEventId);
				
				// Ids below startId are skipped. An endId of 0 means no upper bound; otherwise the
				// first id above endId ends the loop, which relies on the batch arriving in
				// ascending id order.
				if(currentEventId >=startId){
				}else continue;
				
				if(endId==0){
				}else if(currentEventId <=endId){
				}else break;
				
				long arrivalTime = 0;
				try{
					arrivalTime = jctQ.arrivalTime(currentEventId);
				}catch(NoEvent e){
					// 해당 이벤트를 큐가 보유하지 않을 경우 발생함
					DefaultLogger.logN("(NoEvent)Error get arrival time for event id "+currentEventId+". reason : ["+e.getMessage()+"]");
				}
				String dest = Utility.getFormattedDate("yyyyMMdd HH:mm:ss.SSS", new Date(arrivalTime));
				
				BWEvent bwEvent = new BWEvent();
				bwEvent.setName(new String(fs2Event.getEventDescriptor()));
				bwEvent.setId(currentEventId);
				Object[] objectParameter = fs2Event.getJavaParameters();					
				Object javaObject;
				String javaObjectName;
				// The definition's parameter list is only logged; nothing from it is stored in
				// bwEvent.
				ObservableList params = fs2Event.getDef().getParameterList();
				Enumeration elements = params.elements();
				int count = 0;
				while(elements.hasMoreElements()){
					Object xmlElement = params.elementAt(count ++);//XMLNode
					javaObject = elements.nextElement();
					javaObjectName = javaObject.toString();
					DefaultLogger.logN(javaObjectName+"="+xmlElement.toString());
				}
				
				for(int i = 0; i < objectParameter.length; i ++) {
					// getClass() of an object never returns a primitive class, so every parameter,
					// boxed numbers included, is passed to logFields.
					boolean isGeneric = objectParameter[i].getClass().isPrimitive();
					if(isGeneric){
						// 기본 타입은 필드를 출력하지 않는다
					}else{
						// Not a simple data type
			            logFields(objectParameter, i);
           			}
		
				}
				// The arrival time is 0 when the queue no longer holds the event.
				bwEvent.setData(fs2Event.getXMLText(true));
				bwEvent.setArrived(arrivalTime);
				bwEvents.add(bwEvent);
			}

	    }
		qs.stopEvents();
		
		DefaultLogger.logN("inspect "+qName+" browsed "+bwEvents.size()+"events");
	    return (BWEvent[])bwEvents.toArray(new BWEvent[0]);
    }//end inspectEvents
    
	/**
	 * Logs each field declared directly on root[sequence]'s class, but not inherited ones. Fields
	 * that already report accessible are skipped. Char and byte arrays are printed as strings. A
	 * null field value throws inside the try and is logged as an error.
	 */
	private static void logFields(Object[] root, int sequence){
        Class anyClass = root[sequence].getClass();
        Field[] sub = anyClass.getDeclaredFields();
        for (int j=0; j < sub.length; j++) {
        	if(sub[j].isAccessible()) continue;
            sub[j].setAccessible(true);
            try{
                Object onObj = sub[j].get( root[sequence] );
                if(onObj instanceof char[]){
                	onObj = new String((char[])onObj);
                }else if(onObj instanceof byte[]){
                	onObj = new String((byte[])onObj);
                }
                DefaultLogger.logN(sub[j].getName()+"="+onObj.toString());
            }catch(Exception e){
            	DefaultLogger.logE(e, e.getMessage());
            }
        }
	}

	public static void main(String[] args) {

		EventSubscriber es = null;

		// The property is set before construction so it is already in place when the constructor
		// initializes AdminUtil.
		System.setProperty("ism.conf", "c:/sw/bwmonitor30/remon/conf/bwmonitor.xml");
		
		es = new EventSubscriber();
		es.inspectEvents("/Servers/BO11/NOTIFYQ", 1, 10);
    
		DispatchLib.shutdown();
    }	

}// end of class
