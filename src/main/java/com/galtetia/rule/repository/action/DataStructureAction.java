/*
 * Syncs data structure definitions for one key between the database and the "data" store.
 * getChanged reloads the entity, saves it and appends a history entry, or deletes the key when the
 * command is "remove". remove deletes directly. Both paths bracket their work with initDB and
 * closeDB, and the connection is held in the inherited db field for the length of one call.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.DataStructureManager;

import java.sql.SQLException;

/**
 <code>DataStructureAction</code> handles data structure changes.

*/
public class DataStructureAction extends AbstractAction {

    public DataStructureAction() {
        super();
        // History for this type is appended to data.history in that day's backup folder.
        bTreeName = "data";
    }

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // An empty command selects the reload branch in the two-argument overload.
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String cmd) throws ISMException {
        DataStructure entity = null;
        initDB();

        DataStructureManager manager = new DataStructureManager(this.db);

        try {
            if ("remove".equals(cmd)) {
                // The delete branch writes no history entry.
                manager.remove(key, 0);
            } else {
                entity = (DataStructure) manager.load(key);
                // A null result means the key has no row; RULE_NOT_FOUND names "DataStructure" and
                // the key.
                if (entity == null) {
                    String[] replacements = ExUtil.params("DataStructure", key);
                    throw new RuleNotFoundException(
                        ErrorCode.RULE_NOT_FOUND,
                        ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements),
                        replacements);
                }

                // Save first, then back up: history only records entries that were stored, and a
                // backup error is ignored inside saveHistory.
                manager.save(key, 0, entity);
                // backup
                saveHistory(key, bTreeName, entity);
            }
        } catch (SQLException e) {
                // Only SQL errors are translated here; RuleNotFoundException and other
                // ISMExceptions pass straight to the caller after the finally block.
                String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
                throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR,
                    ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements),
                    replacements, e);
        } finally {
            // Runs on every outcome, so the pooled connection is returned even after a thrown
            // exception.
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

        DataStructureManager manager = new DataStructureManager(this.db);

        try {
            // Same delete as the "remove" command of getChanged, but with no command check.
            manager.remove(key, 0);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

}
