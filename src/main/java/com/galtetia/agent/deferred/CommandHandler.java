/*
 * Serves one client connection on the deferred scheduler's command port. Each request is a 4-byte
 * length header followed by that many bytes of text; the text is split on colons and sent, by its
 * leading word, to the DeferredAgent held by the owning Scheduler. Every request gets a
 * length-prefixed reply: "success", the agent's resend result, or an exception message. run calls
 * processRequest again and again on the same socket until an exception occurs, then closes the
 * socket.
 */
package com.galtetia.agent.deferred;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class CommandHandler implements Runnable {
    private Socket socket;
    /**
     * Owning scheduler; only its agent field is used, so that field must be set before the first
     * command arrives.
     */
    private Scheduler scheduler;

    public CommandHandler(Scheduler scheduler, Socket socket) {
        this.scheduler = scheduler;
        this.socket = null;
        this.socket = socket;
    }

    public final void run() {

        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN(new StringBuilder("run a new processor for ").append(this.socket).toString());
        }
        // The loop has no normal exit. A client that closes the connection between requests makes
        // readFully throw EOFException, which is logged as an error before the finally block
        // closes the socket.
        try {
            while (true)
                processRequest();
        } catch (Exception err) {
            DefaultLogger.logE(err, new StringBuilder("failed to process request... from ").append(socket).toString());
        } finally {
            try {
                this.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void processRequest()
            throws IOException {
        InputStream sin = this.socket.getInputStream();
        OutputStream sout = this.socket.getOutputStream();

        // readFully blocks until all four header bytes arrive, or throws EOFException, so a
        // partial header is never decoded. DataInputStream does not buffer, so no bytes beyond the
        // header are taken from sin.
        byte[] header = new byte[4];
        new DataInputStream(sin).readFully(header);
        int length = Utility.Byte2Int(header);
        // A negative length ends the whole connection, because the exception propagates out to
        // run.
        if (length < 0) {
            throw new IOException(new StringBuilder("invalid request length ").append(length).toString());
        }

        // Buffer sizes are capped at 8192, so a large length does not allocate the full payload up
        // front. For example, a length of 20000 is read in chunks of at most 8192, 8192 and 3616
        // bytes. A length of 0 skips the loop and yields an empty command, which matches no prefix
        // and is answered with success.
        ByteArrayOutputStream request = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] r = new byte[Math.min(length, 8192)];
        int rret = 0;
        int pos = 0;
        while (pos < length) {
            // Each read asks for no more than the bytes still owed, so bytes of a following
            // request stay in the stream for the next call.
            rret = sin.read(r, 0, Math.min(r.length, length - pos));
            if (rret < 0) {
                throw new EOFException(new StringBuilder("connection closed after ").append(pos).append(" of ").append(length).append(" bytes").toString());
            }
            request.write(r, 0, rret);

            pos += rret;
        }

        // Decoded with the platform default charset.
        String command = new String(request.toByteArray());
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN(new StringBuilder("received request [").append(command).append("] from ").append(this.socket).toString());
        }
        // Stays "success" for status, forward and any unrecognised command, because those paths
        // make no agent call.
        String result = "success";
        try {
            // Prefixes are tested in order and the first match wins; "stop" and "start" differ at
            // the third character, so they do not collide. Fields are colon-separated:
            // "stop:J1:M1" splits into ["stop","J1","M1"], giving job id J1 and manager M1. A
            // command with too few fields throws ArrayIndexOutOfBoundsException, which the catch
            // below turns into the reply text.
            if (command.startsWith("stop")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];

                this.scheduler.agent.stop(jobId, manager, 10);
            } else if (command.startsWith("status")) {
                // status needs two fields and forward needs three, or the logging line throws;
                // beyond logging, neither does anything.
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).toString());
                }

            } else if (command.startsWith("forward")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

            } else if (command.startsWith("start")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];

                this.scheduler.agent.start(jobId, manager, 10);
            } else if (command.startsWith("resume")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];

                this.scheduler.agent.resume(jobId, manager, 10);
            } else if (command.startsWith("pause")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];

                this.scheduler.agent.pause(jobId, manager, 10);
            } else if (command.startsWith("resend")) {
                // resend needs seven fields, such as resend:J1:M1:seq:d:st:r, and is the only
                // command whose reply carries the agent's return value.
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];
                String sequence = commands[3];
                String date = commands[4];
                String status = commands[5];
                String rid = commands[6];

                result = this.scheduler.agent.resend(jobId, manager, sequence, date, status, rid);
            } else if (command.startsWith("clear")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];

                this.scheduler.agent.clear(jobId, manager, 10);
            } else if (command.startsWith("sequenceChange")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];
                String sequence = commands[3];

                this.scheduler.agent.sequenceChange(jobId, manager, 10, sequence);
            } else if (command.startsWith("dateChange")) {
                String[] commands = command.split(":");
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("command : ").append(commands[0]).append(", ").append(commands[1]).append(":").append(commands[2]).toString());
                }

                String jobId = commands[1];
                String manager = commands[2];
                String date = commands[3];

                this.scheduler.agent.dateChange(jobId, manager, 10, date);
            }
        } catch (Exception err) {
            // An agent failure is reported to the client as the exception message, and the
            // connection stays open for the next request.
            DefaultLogger.logE(err, "failed to process command");
            result = err.getMessage();
        } finally {
            // The reply is written in finally, so each request that reached dispatch gets exactly
            // one reply. It is framed like the request: a 4-byte length from
            // Utility.intToByteArray, then the bytes of result.
            byte[] rArr = result.getBytes();
            sout.write(Utility.intToByteArray(rArr.length));
            sout.write(rArr);
            sout.flush();
        }
    }
}
