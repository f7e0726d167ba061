/*
 * Walks every integration service with rule status R and pairs each of its system ids with the
 * service at the same position in its template. It then checks that system with the file, database
 * or socket checker picked by the service's type. Each outcome is stored as a CheckResult under
 * the system id, and include and exclude substring filters decide which systems get checked.
 */
package com.galtetia.util.checkcon;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.util.RepositoryController;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Checks the systems used by integration services in status 'R', at most once per system per
 * execute run, and keeps the results in checkResults across runs.
 */
public final class IntegrationConnectionChecker extends RepositoryController 
{
	/**
	 * Nothing in this class removes entries, so a system with any stored result, failed or not, is
	 * skipped by every later run.
	 */
	private Hashtable checkResults = new Hashtable();
	/**
	 * Ids of systems checked during the current run.
	 */
	private Vector checkedSystemIds = new Vector();
	/**
	 * Both filter lists hold substrings matched against system ids; a null or empty list disables
	 * that filter.
	 */
	private String[] includes;
	private String[] excludes;

	public IntegrationConnectionChecker()
	{
		// The no-arg constructor passes null for both lists, so every system passes the filters.
		this(null, null);
	}

	public IntegrationConnectionChecker(String[] includes, String[] excludes)
	{
		this.init();

		this.includes = includes;
		this.excludes = excludes;
	}

	/* (non-Javadoc)
	 * @see com.galtetia.util.RepositoryController#execute()
	 */
	@Override
	public final void execute()
	{
		String query = "select * from integrationservice where RULESTATUS = 'R'";

		ResultSet rs = null;
		PreparedStatement stmt = null;

		try {
			stmt = database.createPreparedStatement(query);
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("query : " + query);

			// A failure while reading rows ends the whole run in the outer catch, while a failure
			// for a single service or system only skips that item.
			rs = stmt.executeQuery();
			while (rs.next()) {
				String integrationServiceID =
					rs.getString("integrationserviceid");

				IntegrationService integrationService = null;

				try {
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("check for integration service id : " + integrationServiceID);
					integrationService =
						this.rmgr.getIntegrationService(integrationServiceID);
				} catch (Exception ex) {
					DefaultLogger.logE(ex, "failed to get interface info");
					continue;
				}

				String serviceTempleteID = integrationService.getServiceTempleteId();
				ServiceTemplete serviceTemplete = null;
				try {
					serviceTemplete =
						this.rmgr.getServiceTemplete(serviceTempleteID);
				} catch (Exception ex) {
					DefaultLogger.logE(ex, "failed to get service templete info");
					continue;
				}
				if (serviceTemplete == null) continue;

				ServiceEntity[] services = serviceTemplete.getServices();
				String[] systemIDs = integrationService.getSystemIds();
				// serviceIDs runs parallel to the template's services, and system i is checked by
				// the type of service i. For services [S1, S2] and systems [A, B], A uses S1's
				// type. A system index past the last service throws inside the try below and is
				// logged and skipped.
				String[] serviceIDs = new String[services.length];
				for (int i = 0 ; i < services.length ; i++)
					serviceIDs[i] = services[i].getServiceId();

				for (int i = 0 ; i < systemIDs.length ; i++) {
					if (systemIDs[i] == null) continue;

					AppSystem appSystem = null;
					try {
						appSystem = this.rmgr.getAppSystem(systemIDs[i]);

						// Systems already checked in this run are skipped, after getAppSystem has
						// already been called for them.
						if (isAlreadyChecked(systemIDs[i])) {
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("already check : " + systemIDs[i]);
							continue;
						}

						if (appSystem == null) continue;

						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("check for system id : " + systemIDs[i]);
                        
                        // Only systems whose check actually ran are recorded. Systems skipped by a
                        // stored result, by the filters or by the index-0 rule stay unrecorded, so
                        // isAlreadyChecked runs again for them when they recur.
                        if (!isAlreadyChecked(appSystem, serviceIDs[i], i))
                            checkedSystemIds.add(appSystem.getSystemID());
					} catch (Exception ex) {
						DefaultLogger.logE(ex, "failed to get system info");
					}
				}
			}
		} catch (Exception ex) {
			DefaultLogger.logE(ex, "failed to check connection...");
		}
		finally {
			if (rs != null) try { rs.close(); } catch (Exception ex) {}
			if (stmt != null) try { stmt.close(); } catch (Exception ex) {}
			// Cleared after every run so the next run checks systems again; stored results in
			// checkResults still make it skip them.
			checkedSystemIds.clear();
		}
	}

	private boolean isIncluded(String systemID)
	{
		// With no include list, or an empty pattern before any match, every system is included.
		// Otherwise a substring must match, so includes {"PAY"} admits PAY01 but not ACC01.
		if (this.includes == null || this.includes.length <= 0) {
			return true;
		}

		for (int i = 0 ; i < this.includes.length ; i++) {
			if (this.includes[i].length() <= 0) {
				return true;
			}
			if (systemID.indexOf(this.includes[i]) != -1) {
				return true;
			}
		}

		return false;
	}

	private boolean isExcluded(String systemID)
	{
		if (this.excludes == null || this.excludes.length <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("exclude value is null");
			return false;
		}

		for (int i = 0 ; i < this.excludes.length ; i++) {
			// The first empty pattern ends the scan with false, so later patterns are ignored:
			// excludes {"", "TEST"} excludes nothing.
			if (this.excludes[i].length() <= 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("exclude value is null");
				return false;
			}

			if (systemID.indexOf(this.excludes[i]) != -1) {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("[" + systemID + "][" + excludes[i] + "] is in exclude list");
				return true;
			}
		}

		return false;
	}

	/**
	 * Check results keyed by system id.
	 */
	public final Hashtable getExceptions()
	{
		// The live table is returned, so later runs keep adding to what the caller holds.
		return this.checkResults;
	}

	private boolean isAlreadyChecked(String systemID)
	{
		for (int i = 0 ; i < checkedSystemIds.size() ; i++) {
			String temp = (String) checkedSystemIds.get(i);

			if (temp.equals(systemID)) return true;
		}

		return false;
	}
    
    /**
     * Checks the system's connection and stores the result.
     * Returns true when the system was skipped.
     */
    private boolean isAlreadyChecked(AppSystem appSystem, String serviceID, int index)
        throws Exception
    {
        CheckResult checkResult;
        // Any stored result stops a recheck, including a failed one.
        if ((checkResult = (CheckResult) checkResults.get(appSystem.getSystemID())) != null) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("old check result exist. skip " + appSystem.getSystemID());
            return true;
        }

        if (isExcluded(appSystem.getSystemID())) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("excluded " + appSystem.getSystemID());
            return true;

        } else if (!isIncluded(appSystem.getSystemID())) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("not included " + appSystem.getSystemID());
            return true;

        }

        // This lookup is outside the try, so its failure propagates to execute, where it is logged
        // and no result is stored.
        Service service = this.rmgr.getService(serviceID);
        int serviceType = service.getServiceType();

        Exception[] exceptions;
        // Preset to false with one slot per entry, so a result stored after a failure still has
        // the expected length.
        boolean[] succeededs = new boolean[appSystem.getAppInfos().length];
        try {
            if (serviceType == 2) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check as file : " + appSystem.getSystemID() + "," + appSystem.getSystemName());
                FileConnectionChecker checker = new FileConnectionChecker();
                succeededs = checker.checkFtp(appSystem.getSystemID());
                exceptions = checker.getExceptions();

            } else if (serviceType == 1) {
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check as db : " + appSystem.getSystemID() + "," + appSystem.getSystemName());
                DbConnectionChecker checker = new DbConnectionChecker();
                succeededs = checker.checkDatabase(appSystem.getSystemID());
                exceptions = checker.getExceptions();

            } else {
                // For socket checks the system at index 0 is skipped without storing a result. The
                // same system can still be checked where it appears at a later index in another
                // integration service.
                if (index == 0) {
                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("first system. skip checking " + appSystem.getSystemID());
                    return true;
                }

                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("check as socket : " + appSystem.getSystemID() + "," + appSystem.getSystemName());
                SocketConnectionChecker checker = new SocketConnectionChecker();
                succeededs = checker.checkSocket(appSystem.getSystemID());
                exceptions = checker.getExceptions();

            }

            checkResult =
                new CheckResult(appSystem, succeededs, exceptions, serviceType);
            checkResults.put(appSystem.getSystemID(), checkResult);
        } catch (Exception ex) {
            String message = "failed to check connection to system[" + appSystem.getSystemID() + "][" + ex.getMessage() + "]";

            DefaultLogger.logE(ex, message);

            // On failure the single caught exception replaces the checker's array, and execute
            // still records the system because false is returned.
            checkResult = new CheckResult(appSystem, succeededs, new Exception[] { ex }, serviceType);
            checkResults.put(appSystem.getSystemID(), checkResult);
        }

        return false;
    }
}
