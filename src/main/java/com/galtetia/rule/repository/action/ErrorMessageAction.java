/*
 * Refreshes the error message table as a whole. getChanged always loads and saves the fixed key
 * "MSG", whatever key it is given, and then calls ErrorMessage.refresh. The given key is used only
 * in the not-found message and as the return value. No history is written, and remove is a no-op
 * that returns the key.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.ErrMessage;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ErrorMessageManager;

import java.sql.SQLException;

/**
 <code>ErrorMessageAction</code> handles error message changes and
 refreshes <code>ErrorMessage</code>.

*/
public class ErrorMessageAction extends AbstractAction {

    @Override
    public byte[] getChanged(String key) throws ISMException {
        // The second argument is ignored anyway, so both overloads behave the same.
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String obj) throws ISMException {
        ErrMessage entity = null;
        initDB();

        ErrorMessageManager manager = new ErrorMessageManager(this.db);

        try {
            // Always the single "MSG" entry; the caller's key does not select anything.
            entity = (ErrMessage)manager.load("MSG");

            if (entity == null)
            {
                // The caller's key is reported even though "MSG" was the key looked up.
                String[] replacements = ExUtil.params("ErrorMessage", key);
                throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
            }

            manager.save("MSG", 0, entity);
			// Reached only after the save succeeds; a load or save failure skips the refresh.
			ErrorMessage.refresh();
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

    public ErrorMessageAction() {
        // The store name is set but never passed to saveHistory in this class.
        bTreeName = "errmsg";
    }

    /**
     * Nothing is removed; returns the key.
     */
    @Override
    public byte[] remove(String key, String obj) throws ISMException {
        // Opens no connection and deletes nothing.
        return key.getBytes();
    }
}
