/*
 * Runs an interface's defined service flow for one query result. update walks the service entities
 * from index 0 along their service routes. For each route it looks up the target service, builds
 * log and error records, and passes the update to the concurrent path (RoutingProcessor through
 * updateConcurrent) or the sequential path (updateOrder); failures surface as DeferredException.
 * setQueryResult must be called before update, because update reads the query result's sequences
 * and input file names. The router, retry, interval and rollback hooks of DeferredManager return
 * null or do nothing here.
 */
package com.galtetia.deferred.manager;

import com.galtetia.agent.deferred.Job;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.action.QueryResult;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.logger.ErrorRecord;
import com.galtetia.deferred.logger.LogRecord;
import com.galtetia.deferred.process.RetryThread;
import com.galtetia.deferred.routing.DFDRouter;
import com.galtetia.deferred.routing.RoutingProcessor;
import com.galtetia.log.entity.deferred.LogDeferredError_H;
import com.galtetia.log.entity.deferred.LogDeferred_H;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.Task;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.repository.Request;

import java.util.Hashtable;

/**
 * 
 * interface that run only defined services of interface without calling target service
 *
 */
public class FlowController extends DeferredManager {
    
    /**
     * Filled by setQueryResult; update reads only element 0, as the starting file for sequential
     * runs.
     */
    private String[] inputFileNames;
    
    public FlowController (String name) {
        super(name);
    }
    
    /**
     * Always 0, and setJobOrder discards its argument, so this controller's job order cannot
     * change.
     */
    @Override
    public int getJobOrder() {
        return 0;
    }

    @Override
    public void setJobOrder(int jobOrder) {
    }
    
    /**
     * Returns null, so update passes a null router for targets whose sync type is neither 0 nor 2,
     * unless a subclass overrides this.
     */
    @Override
    protected DFDRouter makeQueueRouter() {
        return null;
    }
    
    /**
     * Also null, for sync targets (type 0 or 2); the verbose log in update then reports "router
     * class is null".
     */
    @Override
    protected DFDRouter makeRMIRouter() {
        return null;
    }
        
    /**
     * No-op: the interval and next sequence the base class hands over are ignored here.
     */
    @Override
    protected void setNextInterval(int interval) {
    }

    @Override
    protected void setNextSequence(String nextSeq) {
    }
    
    /**
     * Does nothing, so a rollback requested through the base class has no effect for this
     * controller.
     */
    @Override
    protected void rollback() throws Exception {
        
    }
    
    /**
     * Returns null, so no retry thread is created for a failed send.
     */
    @Override
    protected RetryThread makeRetryThread(String ruleId, String infId, int delay) {
        return null;
    }    
    
    //set query result
    public void setQueryResult(QueryResult queryResult) {
        
        // queryResult is the inherited field that update reads for the job sequence, the log start
        // and end values and the call parameters.
        this.queryResult = queryResult;
        
        // For sequential runs this array must hold at least one name, since update reads element 0
        // unconditionally in that case.
        inputFileNames = queryResult.getFileNames();
        
    }
    
    /**
     * interface update service
     */
    @Override
    public Job update(short userId, String sequence, Object srcLog, boolean userSend, String serviceId ) throws DeferredException {
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("> FlowController.update(short, String, Object, String)");        
        }

        // The job carries the interface id and the query's end sequence; its result is set to
        // succeeded only for user resends.
        Job job = new Job();

        job.setJobId(_interface.getId());
        job.setSequence(queryResult.getEndSequence());
        
        LogDeferred_H currentLog = null;
        LogDeferredError_H currentErrorLog = null;
        
        // Once any target service has type 2, this stays true for every later route in the same
        // call; it feeds getTargetType and the update parameters.
        boolean isColTypeTwo = false;
        
        // One Request is built here and reused for every route: the sequential branch replaces its
        // parameter array on each route, while the concurrent branch hands it to RoutingProcessor.
        Request updateOrderParams = new Request();
        updateOrderParams.setInterfaceName("update");
        updateOrderParams.setClazz(new Class[] { 
            String.class, String [].class, int.class, LogRecord.class, ErrorRecord.class, String.class, boolean.class, String.class, String.class, int.class, int.class, Hashtable.class, Boolean.class
        });

        // Stored in the shared _params table, which is passed to the update calls and to post-task
        // processing, so those steps can tell a user resend apart.
        _params.put("USER_SEND", new Boolean(userSend));
            
        // Stays true only while every target is sync (type 0 or 2); a single async target turns it
        // off and skips the temporary file cleanup at the end.
        boolean isMSACompleteSend = true;
        
        //target interface index
        int targetIntIndex = 0;
        
        // One slot per service entity, indexed by target index; a sequential update writes the
        // file it produced into its target's slot, so later routes from that entity receive it.
        String[] updateTargetFileNames = new String[serviceEntities.length];
        
        //
        //if not concurrent service, use only first input file
        //
        if (!isConcurrentService) {
            // Slot 0 gets the source file because the walk always starts at entity 0; concurrent
            // runs leave every slot null at the start and work from split sequence ranges instead.
            updateTargetFileNames[0] = inputFileNames[0];
        }
        
        //current service entity index
        int serviceEntyIndex = 0;
        
        //
        // while service route exist, process update
        //
        while(true) {

            //
            // get service routes of current service entity
            //
            ServiceRoute[] serviceRoutes = serviceEntities[serviceEntyIndex].getServiceRoutes();
            
            // An entity with no routes ends the walk, and apart from an exception this is the only
            // way out of the loop.
            if ( (serviceRoutes != null) && (serviceRoutes.length > 0) ) {
                            
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    DefaultLogger.logV("[" + _interface.getId() + "] current service entity index : " +  serviceEntyIndex + " service route count = " + serviceRoutes.length);                        
                }
                
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                    for (int i = 0; i < updateTargetFileNames.length; i++) {
                        DefaultLogger.logV("[" + _interface.getId() + "] out file name [" + i + "]" + updateTargetFileNames[i]);                            
                    }
                }
                
                //
                // process each service route of the service entity
                //
                
                for (int i = 0; i < serviceRoutes.length; i++) {

                    // The target index selects the entity, the system id and the file slot used
                    // for this route.
                    targetIntIndex = serviceRoutes[i].getTargetServiceIndex();
                    
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN("[" + _interface.getId() + "] target service entity index [" + targetIntIndex + "]");                            
                    }
        
                    //
                    // target service entity 
                    //
                    ServiceEntity targetServiceType = serviceEntities[targetIntIndex];

                    String targetSystemId = systemIDs[targetIntIndex];

                    String serviceEntityId = targetServiceType.getServiceId();

                    Service service = null;
                    try {
                        // A lookup failure is rethrown as DeferredException with the rule layer's
                        // error code kept, which stops the whole update.
                        service = ruleManager.getService( serviceEntityId);
                    } catch(RuleInterfaceException e) {                            
                        throw new DeferredException(e.getErrorCode(), "failed to get target service info[" + serviceEntityId + "]", e);                            
                    }
                        
                    int servicetype = service.getServiceType();
                    
                    if (servicetype == 2) {                            
                        isColTypeTwo = true;                            
                    }
                    
                    // A fresh log record is made per route, so each target gets its own start and
                    // end sequence entry.
                    currentLog = createLogRecord(targetSystemId, getTargetType(service, isColTypeTwo), sequence);

                    if (queryResult != null) {
                        currentLog.setEndValue(queryResult.getEndSequence());
                        currentLog.setStartValue(queryResult.getStartSequence());
                    }
    
                    currentErrorLog = createErrorRecord(targetSystemId);

                    //
                    //choose queue router or RMI router by sync type
                    //
                    DFDRouter targetRouter = null;

                    // Sync types other than 0 and 2 take the queue router and mark the run as not
                    // fully sync.
                    if (targetServiceType.getSyncType() != 0 && targetServiceType.getSyncType() != 2) {

                        targetRouter = makeQueueRouter();

                        isMSACompleteSend = false;
                    }
                    else {

                        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                            DefaultLogger.logN("[" + _interface.getId() + "] target interface type is sync[" + 
                                    targetServiceType.getSyncType() + "]");                            
                        }
                        
                        
                        targetRouter = makeRMIRouter();
                        
                        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {

                            if (targetRouter != null) {
                                
                                DefaultLogger.logV("[" + _interface.getId() + "] router class is  " + targetRouter.getClass().getName());                                    
                            } else {

                                DefaultLogger.logV("[" + _interface.getId() + "] router class is  null");                                                                
                            }
                        }
                    }

                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("[" + _interface.getId() + "] integration service is concurrent type ? " + isConcurrentService);                                                                            
                    }
                    
                    /*-------------------------------
                     * USE CONCURRENT SERVICE (MULTIPLE THREAD) 
                      ------------------------------*/
                    if (isConcurrentService) {

        
                        // The worker count is looked up per target system, and
                        // split(targetSystemId, sequence) supplies the sequence ranges those
                        // workers share.
                        RoutingProcessor rp = new RoutingProcessor(targetRouter, targetSystemId, updateOrderParams, getWorkerCount(targetSystemId));

                        rp = updateConcurrent(rp, split(targetSystemId, sequence), sequence, job, isColTypeTwo, updateOrderParams, updateTargetFileNames, targetIntIndex, currentLog, currentErrorLog, serviceEntyIndex, i, userSend, serviceId);
                        
                        // If the processor reports failure but holds no exception, nothing is
                        // thrown and the walk goes on to the next route.
                        if (rp.isSucceeded2() == false) {
                            Exception rootException = rp.getException();
                            if (rootException != null) {
                                if(rootException instanceof DeferredException){
                                    throw (DeferredException)rootException; 
                                }else{
                                throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, "failed to update target[" + targetIntIndex + "]", rootException);
                                }
                            }                            
                        }
                                                
                    } else { //not concurrent                    
                        /*-------------------------------
                         *  USE SEQUENTIAL (SINGLE THREAD)  
                         ------------------------------*/
                        //
                        // set parameters such as interface id
                        //
                        updateOrderParams.setParams(new Object[] {
                                _interface.getId(), updateTargetFileNames, new Integer(targetIntIndex), currentLog, currentErrorLog, sequence, new Boolean(isColTypeTwo), queryResult.getStartSequence(), queryResult.getEndSequence(), new Long(System.currentTimeMillis()), new Integer(serviceEntyIndex), new Integer(i), _params, new Boolean(userSend)
                                });
                            
                        // The parameter array set just above must keep this order: interface id,
                        // file names, target index, log, error log, sequence, type-2 flag, start
                        // and end sequence, timestamp, entity index, route index, _params,
                        // user-send flag.
                        try {                
                            //
                            // update data to target
                            //
                            String updatedFileName = updateOrder(targetRouter, targetSystemId, updateOrderParams, job, currentLog);
                            //
                            // set output file name
                            // 
                            if (updatedFileName != null) {                            
                                // A null result leaves the slot's previous file name in place.
                                updateTargetFileNames[targetIntIndex] = updatedFileName;                            
                            }
                        } catch(Exception e) {
                            // DeferredExceptions pass through unchanged; anything else is wrapped
                            // with the generic process error code and the target index.
                            if(e instanceof DeferredException)
                            {
                                throw (DeferredException)e;
                            }
                            throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR, "failed to update target[" + targetIntIndex + "]", e);
                        }                      

                    } //fi  
                    
                } //end of FOR 

                // The walk continues from the last route's target. Example: if entity 0 routes to
                // 1 and then 2, both are updated, the next pass starts at entity 2, and entity 1's
                // own routes are not walked.
                serviceEntyIndex = targetIntIndex;
                
            } else { //no more service route
                break;
            }

        } //end of WHILE
        
        //execute temporal file clean
        if (isMSACompleteSend) {            
            // Reached only when every route in the walk was sync.
            deleteTemporaryFiles (null);
        }

        
        //check if post task exist
        String taskName = null;
        
        // The post task runs only on the sequential path and only when the interface names a
        // non-blank task id.
        if (!isConcurrentService) {
            //if interface have task
            taskName = _interface.getDeferredSvc().getPostTaskId();
        
            if (taskName != null && taskName.trim().length() > 0) {
                try {
                    //get task entry
                    Task task = ruleManager.getTask(taskName);
    
                    //process task                    
                    processTask(task.getTasks(), _params);
                    
                } catch (Exception e) {
                    // Logged here and then rethrown, so a post-task failure still fails the job.
                    DefaultLogger.logE(e, "failed to process task");
                    if(e instanceof DeferredException){
                    throw (DeferredException)e; 
                    }else {
                        throw new DeferredException(ErrorCode.DFD_TARGET_COMMON_PROCESS_ERROR,"failed to process task " + e.getMessage(), e);
                    }
                }
            }
        }
        
        // For a user resend, the job result is explicitly set to succeeded; otherwise the result
        // is left as the Job was created.
        if (userSend) {
            DefaultLogger.logN("[" + _interface.getId() + "] user resend job finished.");                                                                                            
            job.setResult(com.galtetia.agent.deferred.Job._SUCCEEDED);
        }
        
        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            DefaultLogger.logT("< DeferreFlowControllerdManager.update(short, String, Object, String)");        
        }
        
        return job;    
    }

}
