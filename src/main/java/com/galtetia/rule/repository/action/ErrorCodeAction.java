/*
 * Reloads one error code map from the database, saves it under its key and then refreshes the
 * ErrorCodeMapper instance named "FISS_RULE". The second argument of getChanged is never read, so
 * there is no delete path and no history backup. remove does nothing beyond returning the key and
 * opens no connection.
 */
package com.galtetia.rule.repository.action;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorCodeMapper;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.ErrorCodeMap;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.manager.ErrorCodeManager;

import java.sql.SQLException;

/**
 <code>ErrorCodeAction</code> handles error code map changes and
 refreshes the <code>ErrorCodeMapper</code>.

*/
public class ErrorCodeAction extends AbstractAction {

    @Override
    public byte[] getChanged(String key) throws ISMException {
        return getChanged(key, "");
    }

    @Override
    public byte[] getChanged(String key, String obj) throws ISMException {
        ErrorCodeMap entity = null;
        initDB();

        ErrorCodeManager manager = new ErrorCodeManager(this.db);

        try {
            entity = (ErrorCodeMap)manager.load(key);
            // A missing map throws RULE_NOT_FOUND naming "ErrorCodeMap" and the key.
            if (entity == null)
            {
                String[] replacements = ExUtil.params("ErrorCodeMap", key);
                throw new RuleNotFoundException(ErrorCode.RULE_NOT_FOUND, ErrorMessage.getMessage(ErrorCode.RULE_NOT_FOUND, replacements), replacements);
            }
            entity.getId();

            manager.save(key, 0, entity);
			ErrorCodeMapper errorMapper;
			// The refresh is reached only after both the load and the save succeed; any failure
			// before it leaves the mapper untouched.
			errorMapper = ErrorCodeMapper.getInstance("FISS_RULE");
			errorMapper.refresh();
        } catch (SQLException e) {
            String[] replacements = ExUtil.params(e.getMessage(), e.getErrorCode());
            throw new RuleNotFoundException(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_WITH_DB_ERROR, replacements), replacements, e);
        } finally {
            closeDB();
        }

        return key.getBytes();
    }

    public ErrorCodeAction() {
        // Set although no history is written for this type; the inherited getRule still reads this
        // store.
        bTreeName = "errcode";
    }

    /**
     * Nothing is removed; returns the key.
     */
    @Override
    public byte[] remove(String key, String obj) throws ISMException {
        // No database access and no connection is opened.
        return key.getBytes();
    }
}
