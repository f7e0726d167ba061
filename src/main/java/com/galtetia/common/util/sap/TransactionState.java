package com.galtetia.common.util.sap;

/**
 * Declared in lifecycle order, which ordinal() and compareTo() also follow.
 */
enum TransactionState {
	
	//================================================================================
	// Transaction states, created, executed, committed, rolled back, confirmed
	//================================================================================
	
	CREATED, EXECUTED, COMMITTED, ROLLED_BACK, CONFIRMED
}
