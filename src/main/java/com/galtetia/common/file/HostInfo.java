/*
 * Holds SFTP connection settings (host, user, private key, passphrase) as a ConnectionInfo tied to
 * one SFTPFileHandler.
 */
package com.galtetia.common.file;

final class HostInfo extends FileHandler.ConnectionInfo
{
    public String host;
    public String user;
    public String privateKey;
    public String passPhrase;

    /**
     * @param handler [FileHandler] 객체
     */
    HostInfo(SFTPFileHandler handler) {
        // This qualified super call makes the given handler the enclosing instance that the inner
        // ConnectionInfo superclass needs.
        handler.super();
    }
}
