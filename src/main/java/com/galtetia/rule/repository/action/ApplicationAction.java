/*
 * Reloads or deletes one application entry in the "application" store. getChanged with the command
 * "remove" deletes the key; otherwise it loads the entity from the database, saves it under the
 * same key and appends it to a history file named after the store. remove deletes without loading.
 * Every path takes a connection through initDB and hands it back in a finally block, even when an
 * exception escapes.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ApplicationManager;

import java.sql.SQLException;

/**
 * Application change action.
 *
 */
public class ApplicationAction extends AbstractAction {

    public ApplicationAction() {
        super();
        // Used by saveHistory as the history file name, giving
        // backup/<yyyyMMdd>/application.history under the rule.cache directory.
        bTreeName = "application";
    }

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // Passing an empty command makes this the plain reload case.
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String cmd) throws ISMException {
        Application entity = null;
        initDB();

        try {
            // Here the manager is built inside the try, so the finally block covers its
            // construction too.
            ApplicationManager manager = new ApplicationManager(this.db);

            if ("remove".equals(cmd)) {

                manager.remove(key, 0);
            }
            else {
                entity = (Application)manager.load(key);

                // A null load means no row exists; this throws RULE_NOT_FOUND naming "Application"
                // and the key.
                if (entity == null) {
                    String[] replacements = ExUtil.params("Application", key);
                    throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
                }

                // The history entry is written only after this save returns normally.
                manager.save(key, 0, entity);

                // backup
                saveHistory(key, bTreeName, entity);
            }
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            // A database error surfaces as RULE_FIND_FAIL_WITH_DB_ERROR, with the driver message
            // and error code as parameters.
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }
    /**
     * Removes object from cache with given key.
     *
     * @param key
     * @return the key as bytes
     * @throws ISMException
     */
    @Override
    public byte[] remove(String key, String obj) throws ISMException {
        initDB();

        ApplicationManager manager = new ApplicationManager(this.db);

        try {
            // Deletes without a null or existence check; any exception still passes through the
            // finally block that frees the connection.
            manager.remove(key, 0);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }
}
