/*
 * Runs one BatchAgentThread per included batch, waits for each, and raises a custom alert for
 * every batch that did not end with exit code 0, worded through a locale-chosen resource bundle.
 * The constructor loads that bundle, getStatus reads it when alerts are built, and getString
 * serves a small built-in message table.
 */
package com.galtetia.util.monitor.impl;

import com.galtetia.agent.batch.Messages;
import com.galtetia.agent.batch.Messages_ko;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;

import java.util.Locale;
import java.util.ResourceBundle;

public class BatchHealthCheckMonitor extends ISMMonitor {

    /**
     * keys, messages and messages_ko are parallel arrays: the same index holds a key, its English
     * text and its Korean text.
     */
    private String[] keys = { "batch.service.timeout" };
    private String[] messages = { "batch service may not run" };
    private String[] messages_ko = { "배치 서비스 상태를 확인하세요" };

    public BatchHealthCheckMonitor() {
        _componentName = "BATCHHC";
        _monitorName = "BATCHHC";
        loadResource();
    }

    public void monitor() {

        // Each thread gets one entry of _includes, so an empty include list starts no threads and
        // raises no alerts.
        BatchAgentThread[] threads = new BatchAgentThread[_includes.length];

        for (int i = 0; i < threads.length; i++) {
            threads[i] = new BatchAgentThread(this, _includes[i]);
            threads[i].start();
        }

        // wait for all threads finishing.
        try {
            for (int i = 0; i < threads.length; i++) {
                // Joins run one after another, each waiting up to 600000 ms, so a later thread can
                // get well over 10 minutes in total; an interrupt ends all waiting early.
                threads[i].join(10 * 60 * 1000); //  10 min.
            }
        } catch (InterruptedException e) {
        }

        for (int i = 0; i < threads.length; i++) {
            // A thread still alive after the waits is given code 98, which getStatus turns into
            // the job.timeout text.
            int exitCode = threads[i].isAlive() ? 98 : threads[i].getExitCode();

            if (0 != exitCode) {

                super.alert(_componentName, "BATCH", "Timeout", Configurator.THRESHOLD_TYPE_CUSTOM, false, threads[i]
                        .getBatchId()
                        + " " + getStatus(exitCode), getHost());
            }
        }

    }

    /**
     * send data to dashboard.
     * 
     * @param columns []
     * @param rows data
     * @return void
     */
    public void sendToDashboard(String monitorName, int[] columns,
            String[] columnNames, Object[][] rows, boolean clearFirst) {

        // do nothing.
    }

    /**
     * Maps an exit code to a bundle message: 0 to job.success, 9 to job.fail, 10 to 15 to the
     * specific failure keys, 98 to job.timeout, and 1 and any unlisted code to job.continue.
     */
    private String getStatus(int status) {
        String msg = "";
        switch (status) {
        case 0:
            msg = rb.getString("job.success");
            break;
        case 1:
            msg = rb.getString("job.continue");
            break;
        case 9:
            msg = rb.getString("job.fail");
            break;
        case 10:
            msg = rb.getString("job.count.fail");
            break;
        case 11:
            msg = rb.getString("job.collect.fail");
            break;
        case 12:
            msg = rb.getString("job.update.fail");
            break;
        case 13:
            msg = rb.getString("job.pre.fail");
            break;
        case 14:
            msg = rb.getString("job.post.fail");
            break;
        case 15:
            msg = rb.getString("job.rule.fail");
            break;
        case 98:
            msg = rb.getString("job.timeout");
            break;
        default:
            msg = rb.getString("job.continue");
        }
        return msg;
    }

    private ResourceBundle rb;

    private void loadResource() {
        String name = "user.language";
        String userlang = System.getProperty(name);
        Locale lc = null;

        // Only "ko" selects Korean; "en" and every other language fall back to English.
        if (userlang.equalsIgnoreCase("ko")) {
            lc = Locale.KOREAN;
        } else if (userlang.equalsIgnoreCase("en")) {
            lc = Locale.ENGLISH;
        } else {
            lc = Locale.ENGLISH;
        }

        // Korean loads the Messages_ko bundle family, everything else loads Messages, each with
        // the chosen locale.
        if (lc == Locale.KOREAN) {
            rb = ResourceBundle
                    .getBundle(Messages_ko.class.getName(),
                            lc);
        } else {
            rb = ResourceBundle.getBundle(
                    Messages.class.getName(), lc);
        }
    }

    protected String getString(String key, String[] params) {
        String message = "";
        String language = System.getProperty("user.language");
        String[] _msgdata = messages;
        if ("ko".equals(language))
            _msgdata = messages_ko;

        // An unknown key leaves message as "", and if a key appeared twice the last match would
        // win.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) message = _msgdata[i];
        }

        String msg = message;

        // Each parameter in turn is passed to Utility.replaceAll for "%S"; for example
        // "batch.service.timeout" with language "en" gives "batch service may not run", which has
        // no "%S", so params change nothing.
        for (int i = 0; params != null && i < params.length; i++) {
            msg = Utility.replaceAll(msg, "%S", params[i]);
        }

        return msg;
    }

}
