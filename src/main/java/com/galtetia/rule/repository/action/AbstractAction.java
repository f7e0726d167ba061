package com.galtetia.rule.repository.action;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.exception.RuleNotFoundException;
import com.galtetia.rule.loader.RuleDBManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Base for cache actions keyed by a btree name; each subclass opens its own connection per call
 * and frees it before returning, so one instance should not run two calls at once over the shared
 * db field.
 */
public abstract class AbstractAction {

    /**
     * database interface object
     */
    protected CommonDatabase db = null;

    /**
     * Btree table name
     */
    protected String bTreeName;

    /**
     * Initialize database
     */
    public void initDB() {
        ConnectionManager2 manager = ConnectionManager2.getInstance();
        try {
            // On failure db stays null and the caller goes on with it; no exception reaches the
            // caller from here.
            db = manager.getConnection("rule.db.resource");
        } catch (ISMException e) {
            DefaultLogger.logE(e, "failed to get connection");
        }
        DefaultLogger.logV("__DD__ 20131231 initDB("+db+") ");
    }

    /**
     * Close database
     */
    public void closeDB() {
        ConnectionManager2 manager = ConnectionManager2.getInstance();
        // Frees whatever db holds, so every initDB must be matched by exactly one closeDB,
        // normally in a finally block.
        manager.freeConnection("rule.db.resource", db);
        DefaultLogger.logV("__DD__ 20131231 closeDB("+db+") ");
    }

    /**
     * Return Rule instance with given key
     * @param key btree key
     * @return the rule, or null if it could not be read
     * @throws RuleNotFoundException
     */
    public Rule getRule(String key) throws RuleNotFoundException {
        // Reads from the btree named by the subclass, so bTreeName must be set in the constructor
        // before this is called.
        RuleDBManager rdm = new RuleDBManager(bTreeName);
        Rule ruleObj = null;
        try {
            ruleObj = (Rule)rdm.get(key, 0);
        } catch (RuleInterfaceException e) {
            DefaultLogger.logE(e, "failed to get rule - " + key);
        }

        // Null when the read fails; RuleNotFoundException is declared but not thrown by this body.
        return ruleObj;
    }

    /**
     * Loaded object will be backup into file.
     * It makes it possible to check history.
     *
     * @param key
     * @param objName
     * @param entity
     */
    protected void saveHistory(String key, String objName, Rule entity) {
        // Two separate Date calls, so near midnight the folder day and the time stamp can come
        // from different seconds.
        String dirname = Utility.getFormattedDate("yyyyMMdd", new Date());
        String fname = Utility.getFormattedDate("HHmmss", new Date());
        FileOutputStream out = null;

        try {
            String basePath = Common.replaceEnv(Common.getProperty("rule.cache"));
            File dir = new File(basePath + File.separator + "backup/" + dirname);
            if (!dir.exists()) dir.mkdirs();
            // One history file per object type per day, opened in append mode, so entries for the
            // same day accumulate in order.
            String filename = dir.getAbsolutePath() + "/" + objName + ".history";
            File bFile = new File(filename);
            out = new FileOutputStream(bFile, true);
            // Banner is 80 asterisks above and below a line like "* [143005]KEY applied ".
            String h1 = Utility.formatString("*", 80, (short) 0, '*');
            String h2 = "* [" + fname + "]" + key + " applied ";
            String h3 = Utility.formatString("*", 80, (short) 0, '*');

            out.write(h1.getBytes());
            out.write("\n".getBytes());

            out.write(h2.getBytes());
            out.write("\n".getBytes());

            out.write(h3.getBytes());
            out.write("\n".getBytes());

            // Uses the platform default charset for all bytes written.
            out.write(entity.toString().getBytes());
            out.write("\n".getBytes());

            out.flush();
        } catch (Exception ex) {
            // history backup failures are ignored
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Reloads the changed object with given key.
     * @param key
     * @return the key as bytes
     * @throws ISMException
     */
    public abstract byte[] getChanged(String key) throws ISMException;
    /**
     * cmd "remove" drops the key instead of reloading it in the implementing actions.
     */
    public abstract byte[] getChanged(String key, String cmd) throws ISMException;

    /**
     * Removes object from cache with given key.
     *
     * @param key
     * @return the key as bytes
     * @throws ISMException
     */
    public abstract byte[] remove(String key, String objGrp) throws ISMException;
}
