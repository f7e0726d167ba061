/*
 * Keeps one process-wide table of job progress values, reached through the lazily created
 * singleton from getInstance. get builds the lookup key from the job id, the list number and the
 * progress type, and traces entry and exit when the logger is at TRACE level.
 */
package com.galtetia.batch.progress;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Batch Progress Hashtable for all Jobs (Singleton Pattern)
 */
public class ProgressTable implements Serializable
{
	/**
	 * Static, so the table is shared by every caller, whichever instance they hold.
	 */
	private static Hashtable _progresses = new Hashtable();
	private static ProgressTable instance;

	private static final long serialVersionUID = 1L;

	/**
	 * return singleton class ProgressTable
	 * @return ProgressTable
	 */
    public synchronized static ProgressTable getInstance()
	{
		// The synchronized modifier on getInstance keeps concurrent first calls from each creating
		// an instance.
		if (instance == null) {
			instance = new ProgressTable();
		}

		return instance;
	}

    public long get(String jobId, int listNumber, int progressType)
    {
    	if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
    		DefaultLogger.logT ("> ProgressTable.get(String, int, int)");
    	}

    	long progress = 0L;

    	// The list number comes first, followed by the progress type passed through
    	// Utility.formatString with width 2 and '0' fill.
    	String listAndType = listNumber + Utility.formatString(String.valueOf(progressType), 2, (short) 1, '0');
    	// Key shape is jobId, a dot, then the list-and-type text.
    	String progressKey = jobId + "." + listAndType;

    	_progresses.get(progressKey);

   		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
   			DefaultLogger.logT ("< ProgressTable.get(String, int, int)");
		}

        return progress;
    }
}
