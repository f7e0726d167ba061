/*
 * Logs the held transaction at error level around its completion: once before it completes, and
 * once after with the status code passed in.
 */
package com.galtetia.bw.deferred;

import com.galtetia.common.logger.DefaultLogger;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class BWTxnSynchronization implements Synchronization {
    
	TransactionManager _mgr;
	Transaction _txn;
	
	public BWTxnSynchronization (TransactionManager mgr, Transaction txn)
	{
		_mgr = mgr;
		_txn = txn;
	}
	public void afterCompletion(int status)
	{
		DefaultLogger.logE ("after completion - status ["+_txn.toString()+"]["+status+"]");
	}
	
	public void beforeCompletion(){
		DefaultLogger.logE ("before completion - "+_txn.toString());
	}   
}
