package com.galtetia.online.util.simulator;

import java.io.InputStream;

/**
 * Response handlers named in a simulation row must implement this and have a public no-argument
 * constructor. TargetSimulator creates a new instance for each matched row and calls setInfo
 * before getReturn.
 */
public interface SimulatorHandler {

    /**
     * gets return.
     * @param input input
     * @param defaultMessage defaultMessage
     * @return byte[]
     * @throws SimulationException in case of an error occurs
     */
    byte[] getReturn(byte[] input, byte[] defaultMessage) throws SimulationException;

    /**
     * sets target info.
     * @param ruleId ruleId
     * @param keyOffset keyOffset
     * @param keyLength keyLength
     * @param keyValue keyValue
     * @param parameters parameters
     */
    void setInfo(String ruleId, int keyOffset, int keyLength, String keyValue, String parameters);

    /**
     * receives socket data and returns it.
     * @param is is
     * @return byte[]
     * @throws Exception in case of an error occurs
     */
    byte[] receiveSocketData(InputStream is) throws Exception;

    /**
     * alters data.
     * @param ruleId ruleId
     * @param data data
     * @return byte[]
     * @throws Exception in case of an error occurs
     */
    byte[] makeData(String ruleId, byte[] data) throws Exception;
}
