// Stands in for the integration-server host's generated IDL types (not available here): only the members bw uses.
package vtServer;

import java.util.ArrayList;
import vtServer.IntegrationServerPackage.AttributeInfo;

/** An integration server; implementations are bound in the ORB under the IOR of the server's directory entry. */
public interface IntegrationServer extends BWServer {
    String[] getPoolNames();
    PoolInfoRec[] getPoolInfo(String[] names);
    AttributeInfo[][] listTransactions();
    void rollbackTransaction(String xid) throws OperationFailure;
    void finishTransaction(String xid) throws OperationFailure;
    void forceHeuristicOutcome(String xid, boolean commit) throws OperationFailure;
    void startProjectComponents(String project) throws OperationFailure;
    void startProjectSourceFlows(String project) throws OperationFailure;
    ArrayList getProjects();
}
