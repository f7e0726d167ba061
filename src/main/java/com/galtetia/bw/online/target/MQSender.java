/*
 * Static helpers put a byte message on an MQSeries queue through a mqSeriesEventsWithRouteInfo
 * handler. reply addresses the reply queue named in the incoming message properties and copies
 * connection settings from the incoming route. send uses the given route as it is. createInfo
 * builds a route from the rule cache's application, server and MQ service data, and display logs a
 * route with the password masked.
 */
package com.galtetia.bw.online.target;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.service.MQService;

import vtMQSeries.MQRouteInfo;
import vtMQSeries.mqSeriesEventsWithRouteInfo;
import vtMQSeries.property;

public class MQSender {
    public static void reply(property[]              sourceProperty,
                             byte[]                  data,
                             MQRouteInfo             route,
                             mqSeriesEventsWithRouteInfo mqHandler
                             ) throws Exception 
    {
        MQRouteInfo info = new MQRouteInfo();
        boolean bIsReplyToQueue = false;
        
        // this for reply to sender
        for(int i=0;sourceProperty!=null && i<sourceProperty.length; i++)         // property loop
        {
            // A null property array skips the loop; if a name appears twice the later value wins.
            property n = sourceProperty[i];
            
            if (n.name.equals("ReplyToQueueManagerName")) {
                info.queueManager = n.value.stringVal();
            }   
            
            // Only ReplyToQueueName marks the reply as possible; a queue manager name alone is not
            // enough.
            if (n.name.equals("ReplyToQueueName")) {
                info.queueName = n.value.stringVal();
                bIsReplyToQueue = true;
            }     
        }  
        
        // reply queue is not defined
        if(!bIsReplyToQueue) {
            // Without a reply queue the method returns quietly and nothing is sent.
            DefaultLogger.logN("reply queue is not defined. ");
            return;
        }
        
        // Credentials, port, channel and host are taken from the route the message arrived on, so
        // only the queue and queue manager differ from it.
        info.userID = route.userID;
        info.password = route.password;
        info.alternateUserID = route.alternateUserID;
        info.port = route.port;
        info.channelName = route.channelName;
        info.hostName = route.hostName;

        display(info);
        
        // The original properties travel with the reply.
        mqHandler.mqseriesByteMessage(sourceProperty, data, info);
    }
    
    public static void send(property[]              sourceProperty,
                            byte[]                  data,
                            MQRouteInfo             routeInfo,
                            mqSeriesEventsWithRouteInfo mqHandler
                            ) throws Exception 
    {
        display(routeInfo);
        mqHandler.mqseriesByteMessage(sourceProperty, data, routeInfo);
    }    

    private static void display(MQRouteInfo r){
        DefaultLogger.logN( "----- information -----");
        DefaultLogger.logN( "reply queue name " + r.queueName );
        DefaultLogger.logN( "reply queue manager " + r.queueManager );
        DefaultLogger.logN( "user id " + r.userID);
        DefaultLogger.logN( "alternate id " + r.alternateUserID);
        DefaultLogger.logN( "password ****");        
        
        DefaultLogger.logN( "port "+r.port );
        DefaultLogger.logN( "channel "+r.channelName);        
    }
    
    /**
     * Connection data comes from the Application and Server, while channel, queue manager and
     * queue come from the MQ service named serviceName; the application user id also serves as the
     * alternate user id.
     */
    public static MQRouteInfo createInfo(Application app, Server server, String serviceName) throws ISMException {
        MQRouteInfo info = new MQRouteInfo();
        info.hostName = server.getIpAddress();
        info.port = app.getPort();
        info.userID = app.getAppUserID();
        info.password = app.getAppUserPwd(); 
        info.alternateUserID = app.getAppUserID();
        
        MQService mqService = getMQService(serviceName);
        
        info.channelName = mqService.getChannel(); 
        info.queueManager = mqService.getQueueManager();
        info.queueName = mqService.getQueueName();

        return info;
    }
    
    private static MQService getMQService(String serviceName) throws ISMException {
        try {
            // The rule cache is obtained with an empty project name, not a caller-supplied one.
            RuleCacheManager mgr = RuleCacheManager.getInstance("");
                        
            Service s = mgr.getService(serviceName);
            // A service of any type other than MQ is rejected with RULE_SVCTYPE_UNMATCH before its
            // MQ settings are read.
            if(s.getServiceType() != Constants.SVC_TYPE_MQ) {
                throw new ISMException(ErrorCode.RULE_SVCTYPE_UNMATCH, "Service type does not match. MQ service type is expected ");
            }
            
            return s.getMQService();
            
        } catch(ISMException e) {
            throw e;
        } 
    }
}
