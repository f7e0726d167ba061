/*
 * Syncs one field definition for a key into the "fld" store. getChanged with "remove" deletes the
 * key; any other command reloads the entity, saves it back and appends it to fld.history. remove
 * deletes directly. All paths open a connection with initDB first and free it in a finally block.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.FieldManager;

import java.sql.SQLException;

/**
 <code>FieldAction</code> handles field changes.

*/
public class FieldAction extends AbstractAction {

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // An empty command means reload and save.
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String obj) throws ISMException {
        Field entity = null;
        initDB();

        FieldManager manager = new FieldManager(this.db);

        try {
            // The exact string "remove" deletes; null or any other text falls through to reload.
            if ("remove".equals(obj))
            {
                manager.remove(key, 0);
            }
            else
            {
                entity = (Field)manager.load(key);
                // RULE_NOT_FOUND carries "Field" and the key when the database has no row for it.
                if (entity == null) {
                    String[] replacements = ExUtil.params("Field", key);
                    throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
                }

                // The backup follows the save, so history is appended only for saved entries;
                // backup errors are swallowed.
                manager.save(key, 0, entity);
                
                // backup
                saveHistory(key, bTreeName, entity);
            }
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            // A SQLException is wrapped with its message and vendor code; the connection is still
            // freed by the finally block.
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

    public FieldAction() {
        // The file name for this type's history backups.
        bTreeName = "fld";
    }

    @Override
    public byte[] remove(String key, String obj) throws ISMException {
        initDB();

        FieldManager manager = new FieldManager(this.db);

        try {
            // Plain delete with no load; exceptions still pass through the finally block.
            manager.remove(key, 0);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }
}
