/*
 * Decides whether an incoming event may be processed, based on whether a BPO record exists for the
 * process id it carries. Only events whose repository id contains "dfd_management" are considered,
 * and the first event parameter is taken as the process id. Events whose id contains "start" are
 * accepted only when no record exists, and other events only when one does. When the database
 * cannot be obtained, start events are accepted and others are rejected.
 */
package com.galtetia.bw.deferred;

import com.galtetia.common.logger.DefaultLogger;
import com.vitria.bpe.runtime.ProcessRequestMapImpl;
import com.vitria.container.client.Persister;
import com.vitria.container.client.ProjectExecutionContext;
import com.vitria.container.map.ReadableRequestDescriptor;
import com.vitria.fc.flow.EventBody;
import com.vitria.rstore.Database;
import com.vitria.rstore.Storable;
import com.vitria.rstore.TableInformation;

import java.util.Vector;


public class InputPortMap extends ProcessRequestMapImpl
{
	public boolean canProcess (ReadableRequestDescriptor inputPortRequest, ProjectExecutionContext context)
	{
		EventBody eventBody = inputPortRequest.getEventBody();
		String eventId = eventBody.getDef().getRepositoryId();
		
		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("input event [" + eventId + "]");

		if(eventId.indexOf("dfd_management") != -1)
		{
			Object[] params = eventBody.getJavaParameters();
			String proc_id = (String)params[0];
			Persister persister = context.getPersister();

			Storable obj = null;
			Database db = null;
			Vector ja_bpos = null;
			try{
				db = persister.getDatabase();

				TableInformation information = db.getTableInformation("dfd.dfd_bpo_Schema");
				String as_table = information.getRealTableName();

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("----------------------------------------Current Model's BPO Table Name : " + as_table);

				// Loads BPO rows that have a rule id only to log their ids; the result does not
				// affect the decision.
				ja_bpos = db.load(as_table, "WHERE RULEID IS NOT NULL");
				for(int i=0; ja_bpos!=null && i<ja_bpos.size(); i++)
				{
					Storable bpo = (Storable)ja_bpos.get(i);

					String del_bpoId = bpo.getID().toString();

					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("bpo vector object " + del_bpoId);
				}
			}
			catch(Exception ex)
			{
				DefaultLogger.logE(ex, "failed to read bpo db");
			}

			// db stays null only when getDatabase threw or returned null; a failure in the table
			// lookup after that leaves db set.
			if(db == null){
				if(eventId.indexOf("start") == -1){
					return false;
					} else {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + proc_id + "] doesn't exist in current list. start as a new job");
						return true;
				}
			}

			try{
				// The cache lookup uses the trimmed id but loadObject uses it as given. A failure
				// here leaves obj null, so the id is treated as absent.
				db.findObjectInCache(proc_id.trim());
				obj = db.loadObject("dfd.dfd_bpo_Schema", proc_id);
			}
			catch(Exception ex)
			{
				DefaultLogger.logE(ex, "failed to get bpo");
			}
			finally
			{
				// Closes the database handle whatever the lookup outcome, ignoring any error on
				// close.
				try{db.close();}catch(Exception de){}
			}

			if(obj != null)
			{
				// A start for an id that already has a record is refused, as the warning says; any
				// other command for it is accepted.
				if(eventId.indexOf("start") != -1)
				{
					if(DefaultLogger.getLevel() > 0)
						DefaultLogger.logW("[" + proc_id + "] already exist in current list. ignore request");

					return false;
				}

				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
					DefaultLogger.logN("[" + proc_id + "] request job processing");

				return true;
			}
			else
			{
				if(eventId.indexOf("start") != -1){
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						DefaultLogger.logN("[" + proc_id + "] doesn't exist in current list. start as a new job");

						return true;
				} else {
					if(DefaultLogger.getLevel() > 0)
						DefaultLogger.logW("[" + proc_id + "] doesn't exist in current list. only start command is allowed");

					return false;
				}
			}
		}
		else
		{
			if(DefaultLogger.getLevel() > 0)
				DefaultLogger.logW("unrecognizable event. ignore[" + eventId + "]");

			return false;
		}
	}
}
