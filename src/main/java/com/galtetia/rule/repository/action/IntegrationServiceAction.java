/*
 * Reloads or deletes one integration service in the "integrationService" store, with a licence
 * check before any save. The reload path loads the entity and reads the service limit from the
 * "common.license" property through LicenseReader. It then compares that limit with the stored
 * count, not counting the key itself when it already exists, before saving and appending history.
 * remove and the "remove" command delete without the check. Connections are taken with initDB and
 * freed in finally blocks.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.license.LicenseException;
import com.galtetia.common.license.LicenseReader;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.IntegrationServiceManager;

import java.sql.SQLException;

/**
 <code>IntegrationServiceAction</code> handles integration service changes
 and checks the licensed service count before saving.

*/
public class IntegrationServiceAction extends AbstractAction {

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // An empty command selects the reload branch, so the licence check runs.
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String obj) throws ISMException {
        IntegrationService entity = null;
        initDB();

        IntegrationServiceManager manager = new IntegrationServiceManager(this.db);

        try {
            if ("remove".equals(obj)) {
                // The message string is built only when the logger level is at least NORMAL.
                if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
                    DefaultLogger.logN("remove item from cache " + key);
                }

                manager.remove(key, 0);
            } else {
                // The licence check below runs only for an entity that exists in the database.
                entity = (IntegrationService) manager.load(key);

                if (entity == null) {
                    String[] replacements = ExUtil.params("IntegrationService", key);

                    throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND,  ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
                }

                // licensed service count
                
                int maxServiceCount=0;
                int currentServiceCount =0;
                DefaultLogger.logN("Check license ....");

                String license = Common.getProperty("common.license");                

                try {
                     // A LicenseException here or from LicenseReader is wrapped as ISMException
                     // 6002.
                     maxServiceCount = LicenseReader.getServiceLimitation(license);
                     currentServiceCount = manager.countRules();

                    // A key already stored is a replacement, not an added service, so it is taken
                    // out of the count.
                    if (manager.ruleExists(key)) currentServiceCount--;

                    // Example: with a limit of 5, countRules returning 6 and the key already
                    // stored, the count becomes 5, which is not greater than 5, so the save goes
                    // ahead. With a new key and a count of 6, it throws 6001.
                    if (currentServiceCount > maxServiceCount) {
                        throw new ISMException(6001, "current service count reached max service count");
                    } else {
                        DefaultLogger.logN("Licensed maximum service count {}, current service count {}. "
                                , Integer.valueOf(maxServiceCount), Integer.valueOf(currentServiceCount));
                    }
                } catch (LicenseException e) {
                    // Error 6001 is not caught here or by the SQLException handler; it reaches the
                    // caller after the finally block closes the connection.
                    throw new ISMException(6002, e);
                }

                // Reached only when the licence check passes; history is appended after the save.
                manager.save(key, 0, entity);
                
                saveHistory(key, bTreeName, entity);
            }
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            // Only SQL errors from the manager calls are translated; licence errors keep their
            // codes 6001 and 6002.
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

    public IntegrationServiceAction() {
        // The name saveHistory uses for this type's history file.
        bTreeName = "integrationService";
    }

    @Override
    public byte[] remove(String key, String obj) throws ISMException {
        initDB();

        IntegrationServiceManager manager = new IntegrationServiceManager(
                this.db);

        
        try {
            // Unlike the "remove" command of getChanged, this delete writes no log line.
            manager.remove(key, 0);
        } finally {
            closeDB();
        }
        
        return key.getBytes();
    }
}
