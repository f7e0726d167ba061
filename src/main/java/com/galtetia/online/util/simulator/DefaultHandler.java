/*
 * Fallback response handler: getReturn stamps a configured key value into a fixed field of the
 * stored response, and receiveSocketData reads one length-prefixed message from a stream. setInfo
 * must run before getReturn, since offset and length start at -1; TargetSimulator calls setInfo
 * with a row's response key settings, then getReturn with the request and the stored response.
 */
package com.galtetia.online.util.simulator;

import com.galtetia.common.util.Utility;

import java.io.InputStream;

public class DefaultHandler implements SimulatorHandler {

    private String defaultKeyValue = null;
    private int keyLength = -1;
    private int keyOffset = -1;
    private String extraparameters = null;

    /*
     * (non-Javadoc)
     * @see com.galtetia.online.util.simulator.SimulatorHandler#getReturn(byte[], byte[])
     */
    public byte[] getReturn(final byte[] input, final byte[] defaultMessage) throws SimulationException {

        // No copy is made: the key is written into the caller's array, and that same array is
        // returned.
        byte[] target = defaultMessage;

        // The field must fit: with a 20-byte message, offset 15 and length 10, 25 > 20, so the
        // message comes back unchanged.
        if (target.length < (keyLength + keyOffset)) {
            return target;
        }

        if (defaultKeyValue != null && defaultKeyValue.length() > 0) {
            byte[] b = defaultKeyValue.getBytes();

            // A shorter key goes through Utility.formatBytes with keyLength and a space fill
            // before the copy; a longer key is cut to its first keyLength bytes by the copy
            // itself.
            if (keyLength > b.length) {
                b = Utility.formatBytes(b, keyLength, (short) 0, ' ');
            }

            System.arraycopy(b, 0, target, keyOffset, keyLength);
        }

        return target;
    }

    /*
     * (non-Javadoc)
     * @see com.galtetia.online.util.simulator.SimulatorHandler#makeData(java.lang.String, byte[])
     */
    public byte[] makeData(final String string, final byte[] bytes) throws Exception {
        return bytes;
    }

    /*
     * (non-Javadoc)
     * @see com.galtetia.online.util.simulator.SimulatorHandler#receiveSocketData(java.io.InputStream)
     */
    public byte[] receiveSocketData(final InputStream is) throws Exception {
        // The header is 8 decimal characters, so "00000012" yields a 20-byte array of header plus
        // body; if the stream ends early, the unread tail stays zero.
        byte[] head = new byte[8];

        int hl;
        if ((hl = is.read(head)) != 8) {
            throw new Exception("failed read length.");
        }

        hl = Integer.parseInt(new String(head));

        if (hl < 0) {
            throw new Exception("invalid length.");
        }

        byte[] buffer = new byte[1024];
        byte[] array = new byte[hl + 8];
        System.arraycopy(head, 0, array, 0, head.length);

        int ret = 0;
        int offset = head.length;

        while (offset < array.length
                && (ret = is.read(buffer, 0, Math.min(buffer.length, array.length - offset))) >= 0) {
            System.arraycopy(buffer, 0, array, offset, ret);

            offset += ret;

            if (offset >= array.length) {
                break;
            }
        }

        return array;
    }

    /*
     * (non-Javadoc)
     * @see com.galtetia.online.util.simulator.SimulatorHandler#setInfo(java.lang.String, int, int, java.lang.String, java.lang.String)
     */
    public void setInfo(final String ruleId, final int keyOffset, final int keyLength, final String keyValue, final String parameters) {
        this.keyOffset = keyOffset;
        this.keyLength = keyLength;
        this.defaultKeyValue = keyValue;
        this.extraparameters = parameters;
    }
}
