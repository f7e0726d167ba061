/*
 * Publishes a raw byte array as a single channel event, and finds a channel's full directory path
 * from its bare name. publishByteArray opens a publisher, wraps it in a byte-array event encoder
 * and sends one event between startEvents and stopEvents. findChannelPath lists the channels under
 * the root named by the bw_root parameter. It normalizes each path with the inherited normalizeDn
 * and returns the first one whose last segment equals the name.
 */
package com.galtetia.bw.util;

import com.galtetia.common.logger.DefaultLogger;
import com.vitria.fc.directory.DirLib;
import com.vitria.jct.ChanFlowLib;
import com.vitria.jct.ChannelPublisher;
import com.vitria.jct.EventLib;
import com.vitria.roi.javanative.XportNative;

import java.util.List;

import vtEvents.byteArrayEventInterface;

public final class ChannelEventPublisher extends DirEntryDeleter {

	public static void publishByteArray( String channelName, byte[] eventData ) throws Exception {
		// The publisher name is "PUB" followed by the calling thread's hash code.
		ChannelPublisher pub = ChanFlowLib.channelPublisher( channelName
		                                                   , "PUB" + Thread.currentThread().hashCode()
		                                                   , false) ;
		byteArrayEventInterface iBArrEvt = (byteArrayEventInterface)EventLib.createEncoder(pub, "vtEvents.byteArrayEventInterface");
		pub.startEvents();
		
		iBArrEvt.byteArrayEvent(eventData);
		
		pub.stopEvents();
	}	
	
     /**
     * 지정된 채널명을 가진 채널의 경로를 검색한다.
     */
     public static String findChannelPath( String channelName ) throws Exception {

		String bwRootName = XportNative.getParam("bw_root");

		List channelList = DirLib.listChannels(bwRootName);
 
		String channelPath = null;
		
		// A null channel list is logged and gives null, the same result the caller gets when no
		// channel matches.
		if(channelList == null) {		
		    if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("listChannel is not exsit");
			return null;
		}
    
		String[] channelNames = new String[channelList.size()];
		String channelFullPath = null;
		for(int i=0; i<channelList.size(); i++) {
			channelFullPath = (String)channelList.get(i);
			if(channelFullPath == null) continue;
			
			channelNames[i] = DirEntryDeleter.normalizeDn(channelFullPath);
			
	    	// The indexOf check is only a quick filter: "Order" occurs in "/root/OrderIn", but
	    	// that path is rejected below because only the text after the last '/' must equal the
	    	// name exactly.
	    	int index = channelNames[i].indexOf(channelName);

	    	if(index < 0) {
	    		continue;
	    	}

		int pos = channelNames[i].lastIndexOf('/');
		String channelNameTmp = channelNames[i].substring(pos + 1);

	    	if(channelNameTmp.equals(channelName) == true) {
	    		return channelNames[i];
	    	}
	    }
    
	return channelPath;
    }

}
