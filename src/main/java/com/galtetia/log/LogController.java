package com.galtetia.log;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;

/**
 * Log controller for extended class
 *
 */
public abstract class LogController {

	/**
	 * Retry flag shared by subclasses: true allows one retry after a failure, and a successful
	 * call sets it back to true.
	 */
	protected boolean _reset = true;

	
	/**
	 * Free connection
	 * @param cd Instance of CommonDatabase
	 */
	protected void freeConnection(CommonDatabase cd){
		// Must name the same resource key as getConnection so the connection goes back to the pool
		// it came from.
		ConnectionManager2.getInstance().freeConnection("rule.db.resource",cd);
	}
	
	/**
	 * Gets CommonDatabase instance
	 * @return Instance of CommonDatabase
	 * @throws ISMException 
	 */
	protected CommonDatabase getConnection() throws ISMException{
		return ConnectionManager2.getInstance().getConnection("rule.db.resource");
	}
	
	
	
}
