/*
 * Plain holder of one server's host, port, user and password, paired with the FileHandler given at
 * construction.
 */
package com.galtetia.common.file;

public class ConnectionInfo {
    public String host;
    public String user;
    public String password;
    public int port;
    final FileHandler fileHandler;
    
    public ConnectionInfo(FileHandler fileHandler)
    {
        this.fileHandler=fileHandler;
    }
}
