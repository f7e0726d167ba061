// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.modeling.common;

import com.vitria.fc.diag.TextFileLogger;
import com.vitria.fc.directory.DirBaseServer;
import com.vitria.fc.object.HostLink;
import com.vitria.fc.object.ORB;
import com.vitria.fc.object.Obj;
import com.vitria.services.management.client.ServerAdmin;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.naming.directory.DirContext;
import vtServer.IntegrationServer;

/**
 * Project administration. A project is a directory entry ("/Projects/name/version"); its run
 * state (1 running, 0 stopped) and its source flows' states are kept in memory (in a JVM linked to the host example
 * by HostLink, in the host example's).
 */
public class AdminLib {
    public static class BServNotRunningException extends RuntimeException { public BServNotRunningException(String m) { super(m); } }
    public static class ProjectRunningException extends RuntimeException { public ProjectRunningException(String m) { super(m); } }
    public static class ServerNotStartedException extends RuntimeException { public ServerNotStartedException(String m) { super(m); } }

    static final Map<String, Integer> status = new ConcurrentHashMap<String, Integer>();
    static final Map<String, ServerAdmin> admins = new ConcurrentHashMap<String, ServerAdmin>();

    private static String key(DirContext ctx, String project) throws Exception {
        ctx.lookup(project);
        return project.startsWith("/") ? project.substring(1) : project;
    }

    public static boolean isStartable(DirContext ctx, String project) throws Exception { key(ctx, project); return true; }
    public static boolean isProjectRunning(DirContext ctx, String project) throws Exception { return getProjectRunningStatus(ctx, project) == 1; }
    public static int checkProjectStatus(DirContext ctx, String project) throws Exception { return getProjectRunningStatus(ctx, project); }
    public static int getProjectRunningStatus(DirContext ctx, String project) throws Exception {
        if (HostLink.on()) return (Integer) HostLink.call(AdminLib.class, "getProjectRunningStatus", ctx, project);
        Integer s = status.get(key(ctx, project));
        return s == null ? 0 : s;
    }

    public static void startProject(DirContext ctx, String project, TextFileLogger logger) throws Exception { startProject(ctx, project, logger, false, false); }
    public static void startProject(DirContext ctx, String project, TextFileLogger logger, boolean wait, boolean force) throws Exception {
        if (HostLink.on()) { HostLink.call(AdminLib.class, "startProject", ctx, project, null, wait, force); return; }
        String k = key(ctx, project);
        if (Integer.valueOf(1).equals(status.get(k)) && !force) throw new ProjectRunningException(project);
        status.put(k, 1);
        for (ServerAdmin a : admins.values()) a.getProjectRuntimeAdmin(project).getProjectRuntimeState().setAll(1);
    }
    public static void stopProject(DirContext ctx, String project, TextFileLogger logger) throws Exception {
        if (HostLink.on()) { HostLink.call(AdminLib.class, "stopProject", ctx, project, null); return; }
        status.put(key(ctx, project), 0);
        for (ServerAdmin a : admins.values()) a.getProjectRuntimeAdmin(project).getProjectRuntimeState().setAll(0);
    }
    public static void startProjectSourceFlow(DirContext ctx, String project, ArrayList flows, TextFileLogger logger) throws Exception { flows(ctx, project, flows, 1); }
    public static void stopProjectSourceFlow(DirContext ctx, String project, ArrayList flows, TextFileLogger logger) throws Exception { flows(ctx, project, flows, 0); }
    private static void flows(DirContext ctx, String project, ArrayList flows, int state) throws Exception {
        if (HostLink.on()) { HostLink.call(AdminLib.class, state == 1 ? "startProjectSourceFlow" : "stopProjectSourceFlow", ctx, project, flows, null); return; }
        key(ctx, project);
        for (ServerAdmin a : admins.values())
            for (Object f : flows) a.getProjectRuntimeAdmin(project).getProjectRuntimeState().set((String) f, state);
    }

    /** The server's object, from the stringified reference of its directory entry. */
    public static Obj createServer(DirContext ctx, String server, TextFileLogger logger) throws Exception {
        return ORB.init().string_to_object(((DirBaseServer) ctx.lookup(server)).getCorbaIor());
    }
    public static ArrayList getProjectsOnServer(IntegrationServer server) { return server.getProjects(); }
    public static ServerAdmin getServerRuntimeAdmin(String server) {
        if (HostLink.on()) return (ServerAdmin) HostLink.call(AdminLib.class, "getServerRuntimeAdmin", server);
        return admins.computeIfAbsent(server, ServerAdmin::new);
    }
}
