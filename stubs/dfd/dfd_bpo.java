// Stands in for the generated IDL/EJB interfaces of the project's own events (no IDL source in the tree): only the members bw uses.
package dfd;

/** The stored state of a deferred job (one row of the process model's BPO table). */
public class dfd_bpo {
    private String ruleId, bizDate, currentSequence;
    private short status;
    private int interval;

    public dfd_bpo(String ruleId) { this.ruleId = ruleId; }
    public String ruleId() { return ruleId; }
    public short status() { return status; }
    public void status(short s) { status = s; }
    public String biz_date() { return bizDate; }
    public void biz_date(String d) { bizDate = d; }
    public String current_sequence() { return currentSequence; }
    public void current_sequence(String s) { currentSequence = s; }
    public int interval() { return interval; }
    public void interval(int i) { interval = i; }
}
