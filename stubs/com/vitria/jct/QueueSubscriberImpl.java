// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import VTScalableChannel.*;
import com.vitria.fc.flow.EventBody;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.transaction.xa.Xid;

/**
 * A queue subscriber: in push mode the queue hands each event to subscriberPush, which calls the
 * event's operation on every target; in pull mode request takes events. Connecting goes through
 * tryReconnect, which subclasses may replace.
 */
public class QueueSubscriberImpl implements QueueSubscriber {
    protected final Object mutex_ = new Object();
    protected boolean started_, connecting_, connectionGoneBad_, pullSubscriber_, reclaimEventsOnRollback_;
    protected Exception connectException_;
    protected QueueConnection connection_;
    protected Queue queue_;
    protected String queueName_, subName_;
    protected Object proxy_ = this;
    private final List<Object> targets = new CopyOnWriteArrayList<Object>();
    private ClassLoader loader;
    private int ackMode;
    private long lastEventId;

    protected QueueSubscriberImpl() { }

    public void init(String queueName, String subName, boolean pullMode) {
        queueName_ = queueName; subName_ = subName; pullSubscriber_ = pullMode;
    }
    public String subName() { return subName_; }
    public void addTarget(Object target) { targets.add(target); }
    public void removeTarget(Object target) { targets.remove(target); }

    public void startEvents() {
        synchronized (mutex_) { started_ = true; }
        if (connection_ == null) connection_ = tryReconnect(false);
        if (!pullSubscriber_) requestNextBatch(false);
    }
    public void stopEvents() {
        synchronized (mutex_) { started_ = false; }
        if (queue_ != null) { ((ChanFlowLib.Q) queue_).subs.remove(this); ((ChanFlowLib.Q) queue_).wake(); }
        clearConnection();
        connection_ = null;
    }

    protected QueueConnection tryReconnect(boolean reconnecting) {
        try {
            queue_ = ChanFlowLib.resolveQueue(queueName_);
            return subName_ != null ? queue_.addNamedSub(proxy_, subName_) : queue_.addSub(proxy_);
        } catch (Exception e) {
            doErrorNotify(e);
            connectException_ = e;
            if (reconnecting) throw new IllegalStateException(e);
            return null;
        }
    }
    protected void clearConnection() { }
    protected void connectNotify() { }
    protected void disconnectNotify() { }
    protected void doErrorNotify(Exception e) { e.printStackTrace(); }

    public EventBody[] request(int count, int size, int flags, int timeout) {
        return processRequest(connection_, count, true, size, timeout);
    }
    protected EventBody[] processRequest(QueueConnection connection, int count, boolean block, int size, long timeout) {
        if (queue_ == null) throw new IllegalStateException("not connected to " + queueName_);
        return ((ChanFlowLib.Q) queue_).take(count, block ? timeout : 0, this);
    }
    public EventBody[] browse(int count, int size, int flags, long fromEventId) {
        if (queue_ == null) connection_ = tryReconnect(true);
        return ((ChanFlowLib.Q) queue_).browse(fromEventId, count);
    }
    protected void requestNextBatch(boolean reconnecting) { if (queue_ != null) ((ChanFlowLib.Q) queue_).dispatch(); }

    /** Called by the queue with an event for this push subscriber. */
    public void subscriberPush(EventBody event, long id, int response) {
        for (Object t : targets) {
            try { ((EventLib.Event) event).deliver(t); } catch (Exception e) { doErrorNotify(e); }
        }
        lastEventId = id;
    }
    public void subscriberSetLastEventId(long groupId, long eventId) { lastEventId = eventId; }
    public long subscriberGetLastEventId() { return lastEventId; }
    public void subscriberBatchComplete() { }
    public void subscriberClose() { stopEvents(); }
    public void acknowledge(Xid xid, long[] eventIds, int flags) throws NoEvent, Prepared { }
    public void pushback(long[] eventIds) throws NoEvent { }
    protected XATransactionId getXid() { return null; }

    public boolean setPullMode(boolean pullMode) { boolean old = pullSubscriber_; pullSubscriber_ = pullMode; return old; }
    public boolean getPullMode() { return pullSubscriber_; }
    public void setBatchingAttributes(int batchSize, int batchBytes, int batchTimeout) { }
    public int setAcknowledgeMode(int mode) { int old = ackMode; ackMode = mode; return old; }
    public int getAcknowledgeMode() { return ackMode; }
    public void setClassLoader(ClassLoader loader) { this.loader = loader; }
    public ClassLoader getClassLoader() { return loader; }
    public void setReclaimEventsOnRollback(boolean reclaim) { reclaimEventsOnRollback_ = reclaim; }
    public boolean getReclaimEventsOnRollback() { return reclaimEventsOnRollback_; }
}
