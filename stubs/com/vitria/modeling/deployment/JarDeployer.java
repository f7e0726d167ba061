// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.modeling.deployment;

import com.vitria.fc.bversion.DeploymentDescriptorReader;
import com.vitria.fc.bversion.PartitioningInfoReader;
import com.vitria.project.ProjectJar;
import javax.naming.NamingException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;

/**
 * Installs a project jar into the directory as "/Projects/name/version" (its deployment time in vtdeploymenttime) with its
 * descriptor (bound and in vtserializeddata) and partitioning.
 */
public class JarDeployer {
    private final ProjectJar jar;
    private final DirContext ctx;
    private final String dn;

    public JarDeployer(String jarPath, DirContext ctx, Object logger) throws Exception {
        this.jar = new ProjectJar(jarPath);
        this.ctx = ctx;
        this.dn = "/Projects/" + jar.name + "/" + jar.version;
    }
    private boolean installed() { try { ctx.lookup(dn); return true; } catch (NamingException e) { return false; } }

    public Undeployer getUndeployer() { return installed() ? new Undeployer(ctx, dn) : null; }
    public PartitioningInfoReader getPartitioningInfoReader() throws Exception { return new PartitioningInfoReader(ctx, dn); }
    public DeploymentDescriptorReader getDeploymentDescriptorReader() throws Exception { return new DeploymentDescriptorReader(ctx, dn); }

    public void installProject() throws Exception {
        if (installed()) ctx.destroySubcontext(dn);
        ctx.createSubcontext(dn, new BasicAttributes("vtdeploymenttime", Long.toString(System.currentTimeMillis())));
        byte[] dd = jar.entry("DeploymentDescriptor.xml");
        ctx.bind(dn + "/DeploymentDescriptor", dd, new BasicAttributes("vtserializeddata", dd));
        ctx.createSubcontext(dn + "/PartitioningInfo", new BasicAttributes("vtserializeddata", jar.entry("PartitioningInfo.xml")));
    }
}
