/*
 * Simulates a target system: for an integration service id and request bytes, it finds matching
 * simulation rows in the rule database, builds a response from each, may forward that response to
 * a configured server over a socket, and records the exchange. Callers set the rule id and input,
 * then call getReturn, which runs getMatch and then addLog. getMatch reads targetsim joined with
 * simulation, compares key bytes, and hands the stored response to a loaded SimulatorHandler or a
 * DefaultHandler; server host and port come from simserver. Instance fields carry the rule id, the
 * request and the last matched simulation id between these steps.
 */
package com.galtetia.online.util.simulator;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

public class TargetSimulator {
    /**
     * Last timestamp handed out by getNext, shared by every instance in the JVM.
     */
    private static long before = 0;
    private String _ruleId;
    private String _simulationId;
    private byte[] _input;

    /**
     * gets next unique id.
     * @return long
     */
    public synchronized static long getNext() {
        // The result is the last ten digits of the timestamp plus prefix times 10^9: with current
        // 12345678901234 and prefix 1, 5678901234 + 1000000000 = 6678901234.
        int prefix = Common.getPropertyInt("simulator.id.prefix", 1);
        long res10 = 10000000000L;
        long current = System.currentTimeMillis();

        // The class-level lock serializes updates of before; a repeated or earlier clock reading
        // is bumped to before + 1, so two calls in the same millisecond differ.
        if (current <= before) {
            current = before + 1;
        }

        before = current;

        long res = current % res10;
        long ret = res + prefix * 1000000000L;

        return ret;
    }

    /**
     * adds log into db.
     * @param simid simulation id
     * @param logVo logVo
     * @throws Exception in case of an error occurs
     */
    public void addLog(final String simid, final LogVo logVo) throws Exception {
        // Only request and response come from logVo; the log id is generated here, the process
        // time is the current time to the millisecond, and the simulation id is the simid
        // argument.
        final String query = "insert into simulationresult(logid, simulationid, processtime, request, response)"
            + " values(?, ?, ?, ?, ?)";
        ConnectionManager2 db = ConnectionManager2.getInstance();
        CommonDatabase conn = null;
        PreparedStatement ps = null;
        int x = 1;
        int cnt = 0;
        String seq = "";

        // creates seq
        seq = createLogId();

        try {
            conn = db.getConnection("rule.db.resource");

            ps = conn.createPreparedStatement(query);
            conn.setParameter(ps, x++, seq);
            conn.setParameter(ps, x++, simid);
            conn.setParameter(ps, x++, Utility.getFormattedDate("yyyyMMddHHmmssSSS", new Date()));
            conn.setParameter(ps, x++, logVo.request);
            conn.setParameter(ps, x++, logVo.response);

            cnt = ps.executeUpdate();

            // Commit is issued explicitly and only when a row was inserted; otherwise an exception
            // is raised, logged below and rethrown.
            if (cnt <= 0) {
                throw new Exception("[m]add log count is less than 1");
            } else {
                conn.commit();
            }
        } catch (Exception e) {
            DefaultLogger.logE(e, e.getMessage());
            throw e;
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }

            // The connection goes back to the rule.db.resource pool whether or not the insert
            // succeeded.
            db.freeConnection("rule.db.resource", conn);
        }
    }

    /**
     * gets return info.
     * @return byte[]
     * @throws ISMException in case of an error occurs
     */
    public byte[] getReturn() throws ISMException {
        // getMatch runs first because it sets _simulationId for the matched row; if it throws,
        // nothing is logged. setRuleId and setInput must have been called before this.
        byte[] result = getMatch();

        // log insert
        LogVo logVo = new LogVo();
        logVo.integrationserviceid = _ruleId;
        logVo.simulationid = _simulationId;
        logVo.request = new String(_input);
        logVo.response = result == null ? null : new String(result);

        // Logging failures are only logged, so the simulated response still reaches the caller.
        try {
            addLog(logVo.simulationid, logVo);
        } catch (Exception e) {
            // no throw.
            DefaultLogger.logE(e, "failed to log result to simulation result table..");
        }

        return result;        
    }

    /**
     * sets input data.
     * @param b bytes
     */
    public void setInput(final byte[] b) {
        this._input = b;
    }

    /**
     * sets ruleid.
     * @param s ruleid
     */
    public void setRuleId(final String s) {
        this._ruleId = s;
    }

    private String createLogId() {
        String date = Utility.getFormattedDate("yyyyMMdd", new Date());
        String s = "LOG" + date + "-" + getNext();

        return s;
    }

    /**
     * gets matching info.
     * @return byte[]
     * @throws ISMException in case of an error occurs
     */
    private byte[] getMatch() throws ISMException {
        // Returns every simulation row linked to the rule's integration service id; columns are
        // read by position below, so the select order must match the getInt and getString indexes.
        final String query = "select responsetype, response, keyoffset, keylength, keyvalue,"
            + " responsemethod, responsekeyoffset, responsekeylength, responsekeyvalue, responsekeygenerator,"
            + " a.simulationid, responsetype2, responseserverid, extraparameters "
            + "from targetsim a, simulation b "
            + "where b.integrationserviceid = ? "
            + "and a.simulationid = b.simulationid ";

        DefaultLogger.logN("integration service id [" + _ruleId + "]");

        byte[] returnData = null;
        ConnectionManager2 db = ConnectionManager2.getInstance();
        CommonDatabase conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int rsCount = 0;
        boolean bMatch = false;
        String value = null;
        int keyOffset, keyLength, responseOffset, responseLength;

        try {
            conn = db.getConnection("rule.db.resource");
            ps = conn.createPreparedStatement(query);
            conn.setParameter(ps, 1, this._ruleId);
            rs = ps.executeQuery();

            // All rows are visited, not only the first match: each matching row sets _simulationId
            // and may reassign returnData and forward a response, so later matches override
            // earlier ones.
            while (rs.next()) {
                rsCount++;

                keyOffset = rs.getInt(3);
                keyLength = rs.getInt(4);
                value = rs.getString(5);

                DefaultLogger.logN("key offset & length = " + keyOffset + "," + keyLength);
                // A row with keyLength 0 or less matches any input; otherwise a negative offset,
                // an empty key value, or a key field running past the end of the input skips the
                // row.
                if (keyLength > 0) {
                    if (keyOffset < 0) {
                        continue;
                    } else if (value == null || value.length() == 0) {
                        continue;
                    } else {
                        // compare to input data
                        int totalLength = keyOffset + keyLength;

                        if (totalLength > this._input.length) {
                            DefaultLogger.logN("total length is greater than input " + totalLength + "," + this._input.length);
                            continue;
                        } else {
                            byte[] input = new byte[keyLength];
                            System.arraycopy(this._input, keyOffset, input, 0, keyLength);
                            byte[] valuebytes = value.getBytes();

                            DefaultLogger.logN("compare key value [" + value + "][" + new String(input) + "]");

                            // Example: input ABCD1234 with offset 4 and length 4 matches key value
                            // 1234 byte for byte; value 123 gives 3 bytes against 4, and the row
                            // is skipped.
                            if (input.length != valuebytes.length) {
                                // not match
                                continue;
                            } else {
                                boolean tmpMatch = true;
                                for (int i = 0; i < input.length; i++) {
                                    if (input[i] != valuebytes[i]) {
                                        tmpMatch = false;
                                    }
                                }

                                if (tmpMatch == false) {
                                    // not match
                                    continue;
                                }
                            }
                        }
                    }
                }

                // matched.
                bMatch = true;

                byte[] dumyResponse = null;
                String response = rs.getString(2);
                if (response != null) {
                    dumyResponse = response.getBytes();
                }

                int responseType = rs.getInt(1);

                // Response type 1 takes the stored response text as the reply; any other type
                // leaves returnData as it was unless a handler below assigns it.
                if (responseType == 1) {
                    // reserves dummy info for absolute response.
                    returnData = dumyResponse;
                }

                responseOffset = rs.getInt(7);
                responseLength = rs.getInt(8);
                // value is reused here for the response key value passed to the handler.
                value = rs.getString(9);
                String responsekeyGenerator = rs.getString(10);
                String simulationid = rs.getString(11);
                String responseType2 = rs.getString(12);
                String responseServerId = rs.getString(13);
                String extraparameters = rs.getString(14);

                _simulationId = simulationid;

                DefaultLogger.logN("response key offset & length & value & key generator [{}][{}][{}][{}]", responseOffset,
                        responseLength, value, responsekeyGenerator);

                // A named generator is loaded through SimulatorClassLoader and created with its
                // no-argument constructor, and it must implement SimulatorHandler or the cast
                // fails; it gets the request and a fresh byte copy of the stored response, which
                // may be null.
                if (responsekeyGenerator != null && responsekeyGenerator.trim().length() > 0) {
                    // call handler
                    SimulatorClassLoader cl = SimulatorClassLoader.getInstance();
                    Class<?> clazz = cl.loadClass(responsekeyGenerator);
                    SimulatorHandler hl = (SimulatorHandler) clazz.newInstance();

                    hl.setInfo(this._ruleId, responseOffset, responseLength, value, extraparameters);
                    returnData = hl.getReturn(this._input, dumyResponse);
                } else {
                    // Without a generator, DefaultHandler writes the response key only when an
                    // offset other than -1 and a positive length are configured.
                    if (responseOffset != -1 && responseLength > 0) {
                        DefaultHandler hl = new DefaultHandler();
                        hl.setInfo(this._ruleId, responseOffset, responseLength, value, extraparameters);
                        returnData = hl.getReturn(this._input, dumyResponse);
                    }
                }

                // Forwarding happens only for response type 1 with type2 "1", and it is in
                // addition to returning returnData; a null reply, no host, or a port of 0 or less
                // raises ISMException.
                if (responseType == 1 && "1".equals(responseType2)) {
                    // send socket

                    String ip = getResponseServerIP(responseServerId);

                    if (returnData == null) {
                        throw new ISMException(ErrorCode.ONL_MESSAGE_TOO_SHORT, "response message is null for " + _ruleId);
                    }

                    if (ip != null && ip.trim().length() > 0) {

                        int port = getResponseServerPort(responseServerId);

                        if (port <= 0) {
                            throw new ISMException(ErrorCode.ONL_NO_TARGET_APPINFO, "port info not set " + _ruleId);
                        }

                        DefaultLogger.logN("forward response to " + ip + ":" + port);
                        send(ip, port, returnData);
                    } else {
                        throw new ISMException(ErrorCode.ONL_NO_TARGET_APPINFO, "no response target server for " + this._ruleId);
                    }
                }
            }

            // No rows at all and no matching row raise the same code and message.
            if (rsCount == 0) {
                throw new ISMException(ErrorCode.ONL_INVALID_MESSAGE, "no simulation data for " + this._ruleId);
            }

            if (bMatch == false) {
                throw new ISMException(ErrorCode.ONL_INVALID_MESSAGE, "no simulation data for " + this._ruleId);
            }
        } catch (SimulationException e) {
            // A handler may end processing by throwing SimulationException; its stored message is
            // returned as the reply, skipping the no-match checks.
            return e.getReturnMessage();
        } catch (Exception e) {
            // Any other Exception is wrapped in an ISMException with code ONL_INVALID_MESSAGE, and
            // the original is passed along.
            throw new ISMException(ErrorCode.ONL_INVALID_MESSAGE, "failed to get return data - ", e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

            // The statement, result set and connection are released on every path, including the
            // early return above.
            db.freeConnection("rule.db.resource", conn);
        }

        return returnData;
    }

    /**
     * gets response server ip.
     * @param serverid serverid
     * @return ip
     * @throws Exception in case of an error occurs
     */
    private String getResponseServerIP(final String serverid) throws Exception {
        final String query = "select host from simserver where serverid = ?";
        ConnectionManager2 db = ConnectionManager2.getInstance();
        CommonDatabase conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String ip = null;

        try {
            conn = db.getConnection("rule.db.resource");
            ps = conn.createPreparedStatement(query);
            conn.setParameter(ps, 1, serverid);
            rs = ps.executeQuery();

            // If several simserver rows share the id, the last host read wins; with no row, ip
            // stays null, which getMatch reports as a missing response target.
            while (rs.next()) {
                ip = rs.getString(1);
            }
        } catch (Exception e) {
            throw new ISMException(ErrorCode.ONL_INVALID_MESSAGE, "failed to get return data - ", e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

            db.freeConnection("rule.db.resource", conn);
        }

        return ip;
    }

    /**
     * gets response server port.
     * @param serverid serverid
     * @return port
     * @throws Exception in case of an error occurs
     */
    private int getResponseServerPort(final String serverid) throws Exception {
        final String query = "select port from simserver where serverid = ?";
        ConnectionManager2 db = ConnectionManager2.getInstance();
        CommonDatabase conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int port = 0;

        try {
            conn = db.getConnection("rule.db.resource");
            ps = conn.createPreparedStatement(query);
            conn.setParameter(ps, 1, serverid);
            rs = ps.executeQuery();

            // The port stays 0 when no row matches, which getMatch rejects as unset.
            while (rs.next()) {
                port = rs.getInt(1);
            }
        } catch (Exception e) {
            throw new ISMException(ErrorCode.ONL_INVALID_MESSAGE, "failed to get return data - ", e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (Exception e) {
                }
            }

            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

            db.freeConnection("rule.db.resource", conn);
        }

        return port;
    }

    /**
     * sends the data to the socket.
     * @param ip ip
     * @param port port
     * @param returnData return data
     * @throws Exception in case of an error occurs
     */
    private void send(final String ip, final int port, final byte[] returnData) throws Exception {
        // The constructor connects or throws; the bytes are written and flushed, then the socket
        // is closed without reading any reply.
        Socket s = new Socket(ip, port);

        if (!s.isConnected()) {
            throw new Exception("socket is not connected");
        }

        s.getOutputStream().write(returnData);
        s.getOutputStream().flush();
        s.close();
    }
}
