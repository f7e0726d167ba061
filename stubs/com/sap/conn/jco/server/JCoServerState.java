// Stand-in for SAP JCo 3 (com.sap.conn.jco.server.JCoServerState): the states of a server program.
package com.sap.conn.jco.server;

public enum JCoServerState { STOPPED, STARTED, ALIVE }
