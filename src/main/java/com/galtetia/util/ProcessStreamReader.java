/*
 * A thread that drains one input stream, such as a child process's stdout or stderr, in chunks of
 * up to 1024 bytes until end of stream or a read error. At NORMAL log level or higher each chunk
 * is logged and not kept; below that level, chunks are appended to a buffer that toString returns.
 */
package com.galtetia.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.InputStream;

public final class ProcessStreamReader extends Thread {

    private InputStream stream;
    
    private StringBuffer output = new StringBuffer();
    private boolean capturing = true;

    public ProcessStreamReader(InputStream stream, boolean capture) {

        this.stream = stream;
        capturing = true;
    }

    public final void run() {

        while (true) {

            try {

                byte[] readBytes = new byte[1024];

                int count;
                if ((count = stream.read(readBytes)) == -1) {
                    break;
                }

                // Only the first count bytes were filled by read, so just those are copied out
                // before being decoded with the platform default charset.
                byte[] stdoutBytes = new byte[count];

                System.arraycopy(readBytes, 0, stdoutBytes, 0, count);

                if (capturing) {

                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN(new String(stdoutBytes));
                    } else {
                        output.append(new String(stdoutBytes));
                    }
                }

            } catch (Exception e) {
                // A read failure ends the thread after logging, and output keeps whatever was
                // appended before the failure.
                DefaultLogger.logE(e, "failed to read stdout/stderr");
                break;
            }

        }

    }

    public final String toString() {

        return output.toString();
    }
}
