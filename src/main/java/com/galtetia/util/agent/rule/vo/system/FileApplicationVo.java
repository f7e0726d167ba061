/*
 * File-transfer detail record for an application, keyed by a FileApplicationIdVo. It holds a date
 * format and an FTP mode as plain strings, passed through unchanged.
 */
package com.galtetia.util.agent.rule.vo.system;

import com.galtetia.util.agent.rule.vo.RuleVo;
import com.galtetia.util.agent.rule.vo.system.id.FileApplicationIdVo;

public class FileApplicationVo extends RuleVo {

    private static final long serialVersionUID = 1L;

    public FileApplicationIdVo id;
    /**
     * Stored as given; nothing here checks that it is a valid pattern.
     */
    public String dateFormat;
    public String ftpMode;


    public FileApplicationVo() {
    }

    public FileApplicationVo(FileApplicationIdVo id) {this.id = id;}


    ///////////////////////////////////// GET & SET /////////////////////////////////////

    public FileApplicationIdVo getId() {
        return this.id;
    }

    public void setId(FileApplicationIdVo id) {
        this.id = id;
    }

    public String getDateFormat() {
        return this.dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public String getFtpMode() {
        return this.ftpMode;
    }

    public void setFtpMode(String ftpMode) {
        this.ftpMode = ftpMode;
    }


}
