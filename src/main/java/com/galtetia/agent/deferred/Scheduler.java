/*
 * Starts the deferred scheduler process. main initialises Common and the class loader, init
 * configures logging from the deferred.scheduler.log properties, and execute binds a listening
 * socket, then starts two threads. One thread runs this object's run method, accepting connections
 * and giving each one its own CommandHandler thread. The other runs a new DeferredAgent, which
 * handlers reach through the package-visible agent field. The calls must come in this order,
 * because init and execute read properties through Common after Common.init.
 */
package com.galtetia.agent.deferred;

import com.galtetia.agent.type.DeferredAgent;
import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Scheduler implements Runnable {
    private ServerSocket _ss;
    private String _host;
    private int[] _ports;
    /**
     * Assigned by execute only after the accept thread has started; CommandHandler calls into it
     * for most commands.
     */
    DeferredAgent agent;
    public static int DEFAULT_PORT = 33334;

    public void init() {
        String logName = Common.getProperty("deferred.scheduler.log.class");
        int logLevel = Common.getPropertyInt("deferred.scheduler.log.level", 2);
        String logFile = Common.replaceEnv(Common.getProperty("deferred.scheduler.log.file"));
        String logSize = Common.getProperty("deferred.scheduler.log.size");
        int logBackup = Common.getPropertyInt("deferred.scheduler.log.backup");

        DefaultLogger.createLogger(logName, true);
        DefaultLogger.setTarget(logFile, logSize, logBackup);
        DefaultLogger.setLevel(logLevel);
    }

    public void execute() {
        _host = Common.getProperty("deferred.scheduler.host", "0"); // "0": all interfaces

        // Ports are a comma-separated list, trimmed and tried in order: "33334, 33335" parses to
        // [33334, 33335]. If any entry fails to parse, the whole list is replaced by DEFAULT_PORT
        // alone.
        String portNo = Common.getProperty("deferred.scheduler.port");
        if (portNo != null) {
            String[] ps = portNo.split(",");
            try {
                this._ports = new int[ps.length];
                for (int i = 0; i < ps.length; i++) {
                    this._ports[i] = Integer.parseInt(ps[i].trim());
                }
            } catch (Exception err) {
                DefaultLogger.logE(err, "failed to get port no");
                this._ports = new int[]{DEFAULT_PORT};
            }
        }

        boolean breaked = false;
        try {
            InetAddress addr = null;
            // "localhost" is resolved with getLocalHost, which gives this machine's own host
            // address rather than a lookup of the literal string.
            if (_host.equals("localhost")) {
                addr = InetAddress.getLocalHost();
            } else {
                addr = InetAddress.getByName(_host);
            }

            for (int i = 0; i < this._ports.length; i++) {
                try {
                    // The first port that binds wins, with a backlog of 100 pending connections;
                    // later ports are not tried.
                    _ss = new ServerSocket(_ports[i], 100, addr);
                    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                        DefaultLogger.logN(new StringBuilder("create server socket with ").append(_host).append(":").append(_ports[i]).toString());
                    }
                    breaked = true;
                    break;
                } catch (Exception e) {
                    DefaultLogger.logE(e, new StringBuilder("failed to create server socket with port ").append(_ports[i]).toString());
                    continue;
                }
            }
            // If no port binds, execute returns without starting either thread.
            if (!breaked) {
                DefaultLogger.logW("failed to create server socket with all ports");
                return;
            }
        } catch (Exception err) {
            DefaultLogger.logE(err, "failed to create server socket...");
            return;
        }

        Thread t = new Thread(this);
        t.start(); //scheduler thread

        agent = new DeferredAgent();
        t = new Thread(agent);
        t.start(); //deferred agent thread
    }

    public void run() {
        Socket s = null;
        try {
            while (true) {
                // Each accepted socket goes to a new CommandHandler thread, which closes it when
                // done; s holds only the most recent one.
                s = _ss.accept();
                if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                    DefaultLogger.logN(new StringBuilder("received connection from ").append(s).toString());
                }

                CommandHandler ch = new CommandHandler(this, s);
                Thread t = new Thread(ch);
                t.start();
            }
        } catch (Exception err) {
            // Any accept failure ends the loop, so no further connections are accepted; the
            // finally block then closes the most recently accepted socket.
            DefaultLogger.logE(err, new StringBuilder("failed to accept connection... from ").append(s).toString());
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    public static void main(String[] args) {
        try {
            Common.init();
            ClassLoader cl = Scheduler.class.getClassLoader();
            // Registers this class's loader with ISMClassLoader, which Manager later uses to load
            // the list manager class by name.
            ISMClassLoader.initLoader(cl);
        } catch (Exception err) {
            DefaultLogger.logE(err, "failed to initialize");
            // Initialisation failure exits with status 1, before logging is configured or any
            // socket is opened.
            System.exit(1);
        }

        Scheduler s = new Scheduler();
        s.init();
        s.execute();
    }
}
