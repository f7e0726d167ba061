// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package dfd;

/** Management commands for a deferred job, each naming the job (rule id) and its index. */
public interface dfd_management {
    void start(String ruleId, int index);
    void pause(String ruleId, int index);
    void resume(String ruleId, int index);
    void close(String ruleId, int index);
    void clear(String ruleId, int index);
    void retry(String ruleId, int index);
    void changeDate(String ruleId, int index, String date);
    void changeSeq(String ruleId, int index, String sequence);
}
