/*
 * Handles changes to one field group in the "flg" store. getChanged deletes the key for the
 * command "remove"; otherwise it loads the group from the database, saves it under the same key
 * and appends it to flg.history. remove always deletes. A pooled connection is taken with initDB
 * at the start of each call and returned by closeDB in a finally block.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.FieldGroupManager;

import java.sql.SQLException;

/**
 <code>FieldGroupAction</code> handles field group changes.

*/
public class FieldGroupAction extends AbstractAction {

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // Delegates with an empty command, which never matches "remove".
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String obj) throws ISMException {
        FieldGroup entity = null;
        initDB();

        FieldGroupManager manager = new FieldGroupManager(this.db);

        try {
            // Any value other than exactly "remove" reloads, including null.
            if ("remove".equals(obj))
            {
                manager.remove(key, 0);
            }
            else
            {
                entity = (FieldGroup)manager.load(key);

                // A group that does not exist fails with RULE_NOT_FOUND, naming "FieldGroup" and
                // the key.
                if (entity == null) {
                    String[] replacements = ExUtil.params("FieldGroup", key);
                    throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
                }

                // History is appended only once this save has returned; saveHistory ignores its
                // own I/O errors.
                manager.save(key, 0, entity);
                
                // backup
                saveHistory(key, bTreeName, entity);
            }
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            // Database failures are reported as RULE_FIND_FAIL_WITH_DB_ERROR, keeping the
            // SQLException as the cause.
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

    public FieldGroupAction() {
        // History for field groups lands in flg.history under that day's backup folder.
        bTreeName = "flg";
    }

    @Override
    public byte[] remove(String key, String obj) throws ISMException {
        initDB();

        FieldGroupManager manager = new FieldGroupManager(this.db);

        try {
            // Deletes without checking that the key exists.
            manager.remove(key, 0);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }
}
