/*
 * Keeps the "appsystem" store in step with the database for one key. getChanged either deletes the
 * key or reloads the entity, saves it and appends it to a dated history file, while remove only
 * deletes. Each public method opens a pooled connection through initDB into the inherited db
 * field, builds an AppSystemManager on it and frees the connection in a finally block.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.AppSystemManager;

import java.sql.SQLException;

public class AppSystemAction extends AbstractAction {

    public AppSystemAction() {
        // The name saveHistory uses for the history file, and the store the inherited getRule
        // reads.
        bTreeName = "appsystem";
    }

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // An empty command never equals "remove", so this overload always takes the
        // reload-and-save path.
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String cmd) throws ISMException {
        AppSystem entity = null;
        initDB();

        AppSystemManager manager = new AppSystemManager(this.db);

        try {
            // Only the exact command "remove" deletes; any other value, null included, reloads.
            if ("remove".equals(cmd)) {
                manager.remove(key, 0);
            } else {
                entity = (AppSystem)manager.load(key);
                // A missing row is reported as RULE_NOT_FOUND with the type name and key as
                // message parameters; the finally block still frees the connection.
                if (entity == null) {
                    String[] replacements = ExUtil.params("AppSystem", key);
                    throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
                }

                // Saving comes before the backup, so a failed save writes no history entry;
                // saveHistory swallows its own errors and never fails the change.
                manager.save(key, 0, entity);

                // backup
                saveHistory(key, bTreeName, entity);
            }
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            // The SQL message and vendor error code become the message parameters, and the
            // original exception is kept as the cause.
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        // The key in the platform default charset is returned whichever branch ran.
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

        AppSystemManager manager = new AppSystemManager(this.db);

        try {
            manager.remove(key, 0);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

}
