// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.modeling.deployment;

import com.vitria.fc.bversion.PartitioningInfoReader;
import com.vitria.fc.directory.DirLib;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.naming.directory.DirContext;

/** Removes the resources an installed version of a project shares: its servers' directory entries. */
public class Undeployer {
    public static final String CHANNEL = "channel", QUEUE = "queue", INTEGRATION_SERVER = "integration-server",
            MASTER_INTEGRATION_SERVER = "master-integration-server";
    private final DirContext ctx;
    private final String project;

    public Undeployer(DirContext ctx, String project) { this.ctx = ctx; this.project = project; }

    public Map findSharedResources() throws Exception {
        Map<String, List> map = new HashMap<String, List>();
        PartitioningInfoReader r = new PartitioningInfoReader(ctx, project);
        map.put(INTEGRATION_SERVER, r.getIntegrationServers());
        map.put(CHANNEL, r.getChannelServers());
        return map;
    }
    public void removeSharedResources(Map map) throws Exception {
        for (Object l : map.values()) for (Object name : (List) l) DirLib.deleteSubTree(ctx, (String) name);
    }
}
