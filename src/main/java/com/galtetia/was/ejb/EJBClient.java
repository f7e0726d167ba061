package com.galtetia.was.ejb;

import com.galtetia.common.exception.ISMException;

import java.util.Properties;

public interface EJBClient {
  
  /**
   * Sends a message request to the server.
   * @param serviceName
   * @param message to be request
   * @param timeout sec
   * @return byte buffer
   */
  byte[] request(String serviceName, byte[] message, int timeout) throws Exception; 
  
  /**
   * EJB client interface init
   * @param properties
   * @throws ISMException
   */
  void init(Properties properties) throws ISMException;
  
  /**
   * EJB client interface init
   * @throws ISMException
   */
  void init() throws ISMException;
}
