package com.galtetia.common.file;

/**
 * Connection details for an SFTP handler; host and user are public fields set directly by callers.
 */
final class SFTPConnectionInfo extends FileHandler.ConnectionInfo
{
    public String host;
    public String user;

    /**
     * @param handler [FileHandler] 객체
     */
    SFTPConnectionInfo(SFTPFileHandler handler) {
        super(handler);
    }
}
