// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import VTScalableChannel.*;
import com.vitria.fc.flow.EventBody;
import com.vitria.fc.object.HostLink;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * Channels and queues kept in this JVM. A channel hands each event to all its started subscribers;
 * a queue keeps events until one subscriber takes them (pushed to a started push subscriber, or
 * taken by request in pull mode). A queue or channel named by a publisher or subscriber is made on
 * first use. In a JVM linked to the host example (HostLink), they are the host example's.
 */
public class ChanFlowLib {
    static final Map<String, Dest> dests = new ConcurrentHashMap<String, Dest>();

    static String key(String name) { return name.startsWith("/") ? name.substring(1) : name; }

    /** The names of the queues (or channels) under a root, with a leading "/". */
    public static List<String> list(String root, boolean queues) {
        if (HostLink.on()) return (List<String>) HostLink.call(ChanFlowLib.class, "list", root, queues);
        List<String> list = new ArrayList<String>();
        for (Dest d : dests.values())
            if ((d instanceof Q) == queues && (root == null || ("/" + d.name).startsWith("/" + key(root)))) list.add("/" + d.name);
        Collections.sort(list);
        return list;
    }

    public static void makeQueue(String name, Hashtable props, DirContext ctx) {
        if (HostLink.on()) HostLink.call(ChanFlowLib.class, "makeQueue", name, props, ctx); else make(new Q(key(name)), props);
    }
    public static void makeChannel(String name, Hashtable props, DirContext ctx) {
        if (HostLink.on()) HostLink.call(ChanFlowLib.class, "makeChannel", name, props, ctx); else make(new C(key(name)), props);
    }

    private static void make(Dest d, Hashtable props) {
        if (dests.putIfAbsent(d.name, d) != null) throw new ChannelExistsException(d.name);
        if (props != null && "Guaranteed".equals(props.get("ServiceQuality"))) d.qos = ServiceQuality.GUARANTEED;
        if (props != null && props.get("Capacity") != null) d.capacity = Integer.parseInt((String) props.get("Capacity"));
        if (props != null && props.get("AgeLimit") != null) d.agelimit = Integer.parseInt((String) props.get("AgeLimit"));
    }

    public static Destination resolveDestination(String name, DirContext ctx) throws NamingException {
        if (HostLink.on()) return (Destination) HostLink.call(ChanFlowLib.class, "resolveDestination", name, ctx);
        Dest d = dests.get(key(name));
        if (d == null) throw new NameNotFoundException(name);
        return d;
    }
    public static Queue resolveQueue(String name) throws NamingException { return resolveQueue(name, null); }
    public static Queue resolveQueue(String name, DirContext ctx) throws NamingException {
        Destination d = resolveDestination(name, ctx);
        if (!(d instanceof Queue)) throw new NameNotFoundException(name + " is not a queue");
        return (Queue) d;
    }
    public static Channel resolveChannel(String name, DirContext ctx) throws NamingException {
        Destination d = resolveDestination(name, ctx);
        if (!(d instanceof Channel)) throw new NameNotFoundException(name + " is not a channel");
        return (Channel) d;
    }

    static Dest get(String name, boolean queue) {
        Dest d = dests.computeIfAbsent(key(name), n -> queue ? new Q(n) : new C(n));
        if ((d instanceof Q) != queue) throw new IllegalArgumentException(name + (queue ? " is not a queue" : " is not a channel"));
        return d;
    }

    public static QueuePublisher queuePublisher(String name, String pubName, boolean reportErrors) throws NamingException {
        if (HostLink.on()) return (QueuePublisher) HostLink.call(ChanFlowLib.class, "queuePublisher", name, pubName, reportErrors);
        return new QueuePublisherImpl((Queue) get(name, true), name, pubName, reportErrors);
    }
    public static ChannelPublisher channelPublisher(String name, String pubName, boolean reportErrors) {
        if (HostLink.on()) return (ChannelPublisher) HostLink.call(ChanFlowLib.class, "channelPublisher", name, pubName, reportErrors);
        return new ChannelPublisherImpl(get(name, false), name, pubName, reportErrors);
    }
    public static QueueSubscriber queueSubscriber(String name, String subName, boolean reportErrors) {
        if (HostLink.on()) return pulled((QueueSubscriber) HostLink.call(ChanFlowLib.class, "queueSubscriber", name, subName, reportErrors));
        get(name, true);
        QueueSubscriberImpl sub = new QueueSubscriberImpl();
        sub.init(name, subName, false);
        return sub;
    }
    public static ChannelSubscriber channelSubscriber(String name, String subName) {
        if (HostLink.on()) return pulled((QueueSubscriber) HostLink.call(ChanFlowLib.class, "channelTap", name, subName));
        return new ChanSub((C) get(name, false), subName);
    }

    /** A channel subscriber of the host example that keeps its events for a subscriber in another JVM to request. */
    public static QueueSubscriber channelTap(String name, String subName) { return new Tap((C) get(name, false), subName); }

    /**
     * A subscriber of the host example, used from another JVM: its targets are in this JVM; once started in push mode,
     * a thread here requests its events and hands each to the targets.
     */
    private static QueueSubscriber pulled(final QueueSubscriber remote) {
        final List<Object> targets = new CopyOnWriteArrayList<Object>();
        final boolean[] mode = { false, false }; // pull, started
        return (QueueSubscriber) Proxy.newProxyInstance(ChanFlowLib.class.getClassLoader(), new Class<?>[] { QueueSubscriber.class }, (p, m, a) -> {
            switch (m.getName()) {
            case "addTarget": targets.add(a[0]); return null;
            case "removeTarget": targets.remove(a[0]); return null;
            case "setPullMode": boolean old = mode[0]; mode[0] = (Boolean) a[0]; return old;
            case "stopEvents": mode[1] = false; remote.stopEvents(); return null;
            case "startEvents":
                remote.setPullMode(true);
                remote.startEvents();
                if (!mode[0] && !mode[1] && !targets.isEmpty()) {
                    mode[1] = true;
                    new Thread(() -> {
                        while (mode[1])
                            for (EventBody e : remote.request(1, 0, 0, -1))
                                for (Object t : targets)
                                    try { ((EventLib.Event) e).deliver(t); } catch (Exception ex) { ex.printStackTrace(); }
                    }, "push subscriber").start();
                }
                return null;
            default: return m.invoke(remote, a);
            }
        });
    }

    /** What a channel and a queue share: the event log, ids, limits, publishers and subscribers. */
    abstract static class Dest implements Destination {
        final String name;
        final LinkedList<EventLib.Event> events = new LinkedList<EventLib.Event>();
        final List<String> pubs = new CopyOnWriteArrayList<String>();
        final List<Object> subs = new CopyOnWriteArrayList<Object>();
        ServiceQuality qos = ServiceQuality.RELIABLE;
        long nextId = 1;
        int capacity = Integer.MAX_VALUE, agelimit;

        Dest(String name) { this.name = name; }

        public void destroy() { dests.remove(name); }
        public void agelimit(int seconds) { agelimit = seconds; }
        public void capacity(int count) { capacity = count; }
        public void qos(ServiceQuality quality) { qos = quality; }
        public PublisherInfo[] pubInfo() {
            List<PublisherInfo> l = new ArrayList<PublisherInfo>();
            for (String p : pubs) l.add(new PublisherInfo(p));
            return l.toArray(new PublisherInfo[0]);
        }

        public synchronized int purge(long from, long to) {
            int n = 0;
            for (Iterator<EventLib.Event> it = events.iterator(); it.hasNext();) {
                EventLib.Event e = it.next();
                if (e.id >= from && (to <= 0 || e.id <= to)) { it.remove(); n++; }
            }
            if (n == 0) throw new NoEvent(name);
            return n;
        }

        void push(EventLib.Event e) {
            synchronized (this) {
                if (events.size() >= capacity) throw new IllegalStateException("capacity of " + name + " reached");
                e.id = nextId++;
                e.arrival = System.currentTimeMillis();
                events.add(e);
                notifyAll();
            }
            dispatch();
        }

        abstract void dispatch();
    }

    /** A queue: events stay until taken; started push subscribers take them in turn. */
    static class Q extends Dest implements Queue {
        private int turn;
        Q(String name) { super(name); }

        public QueueConnection addSub(Object proxy) { return addNamedSub(proxy, null); }
        public QueueConnection addNamedSub(Object proxy, String subName) {
            QueueSubscriberImpl s = (QueueSubscriberImpl) proxy;
            if (subs.contains(s)) throw new Connected(subName);
            subs.add(s);
            return new QueueConnection() {
                public boolean _is_equivalent(QueueConnection other) { return other == this; }
                public void reclaimEventsOnRollback(boolean reclaim) { }
            };
        }
        public ChannelAdmin admin() { return null; }
        public synchronized long arrivalTime(long eventId) {
            for (EventLib.Event e : events) if (e.id == eventId) return e.arrival;
            throw new NoEvent(String.valueOf(eventId));
        }
        public synchronized QueueInfo info() {
            QueueInfo i = new QueueInfo();
            i.numEvents = events.size();
            i.oldest = events.isEmpty() ? 0 : events.getFirst().id;
            i.latest = events.isEmpty() ? nextId - 1 : events.getLast().id;
            i.qos = qos;
            return i;
        }
        public QueueSubscriberInfo[] subInfo() {
            List<QueueSubscriberInfo> l = new ArrayList<QueueSubscriberInfo>();
            for (Object s : subs) l.add(new QueueSubscriberInfo(((QueueSubscriberImpl) s).subName()));
            return l.toArray(new QueueSubscriberInfo[0]);
        }

        /** Takes up to count events, waiting up to timeout ms for the first (timeout < 0: until one comes or the subscriber stops). */
        synchronized EventLib.Event[] take(int count, long timeout, QueueSubscriberImpl sub) {
            long end = System.currentTimeMillis() + timeout;
            while (events.isEmpty() && sub.started_ && timeout != 0) {
                long wait = timeout < 0 ? 0 : end - System.currentTimeMillis();
                if (timeout > 0 && wait <= 0) break;
                try { wait(wait); } catch (InterruptedException e) { throw new IllegalStateException("interrupted", e); }
            }
            if (!sub.started_) throw new IllegalStateException("subscriber " + sub.subName() + " stopped");
            List<EventLib.Event> l = new ArrayList<EventLib.Event>();
            while (!events.isEmpty() && l.size() < count) l.add(events.removeFirst());
            return l.toArray(new EventLib.Event[0]);
        }

        /** Up to count of the events kept, from the event with id from on (from itself included), without taking them. */
        synchronized EventLib.Event[] browse(long from, int count) {
            List<EventLib.Event> l = new ArrayList<EventLib.Event>();
            for (EventLib.Event e : events) if (e.id >= from && l.size() < count) l.add(e);
            return l.toArray(new EventLib.Event[0]);
        }

        synchronized void wake() { notifyAll(); }

        void dispatch() {
            while (true) {
                QueueSubscriberImpl to = null;
                EventLib.Event e;
                synchronized (this) {
                    List<QueueSubscriberImpl> push = new ArrayList<QueueSubscriberImpl>();
                    for (Object s : subs) if (((QueueSubscriberImpl) s).started_ && !((QueueSubscriberImpl) s).getPullMode()) push.add((QueueSubscriberImpl) s);
                    if (push.isEmpty() || events.isEmpty()) return;
                    to = push.get(turn++ % push.size());
                    e = events.removeFirst();
                }
                to.subscriberPush(e, e.id, 0);
            }
        }
    }

    /** A channel: each event goes to every started subscriber; the log keeps the last events. */
    static class C extends Dest implements Channel {
        C(String name) { super(name); capacity = 10000; }

        public synchronized ChannelInfo info() {
            ChannelInfo i = new ChannelInfo();
            i.nevents = events.size();
            i.oldest = events.isEmpty() ? 0 : events.getFirst().id;
            i.latest = nextId - 1;
            i.qos = qos;
            return i;
        }
        public SubscriberInfo[] subInfo() {
            List<SubscriberInfo> l = new ArrayList<SubscriberInfo>();
            for (Object s : subs) l.add(new SubscriberInfo(((ChanSub) s).name));
            return l.toArray(new SubscriberInfo[0]);
        }
        void push(EventLib.Event e) {
            synchronized (this) { if (events.size() >= capacity) events.removeFirst(); }
            super.push(e);
        }
        void dispatch() {
            EventLib.Event e;
            synchronized (this) { e = events.getLast(); }
            for (Object s : subs) ((ChanSub) s).deliver(e);
        }
    }

    static class ChanSub implements ChannelSubscriber {
        final C channel; final String name;
        final List<Object> targets = new CopyOnWriteArrayList<Object>();
        volatile boolean started;

        ChanSub(C channel, String name) { this.channel = channel; this.name = name; }
        public void addTarget(Object target) { targets.add(target); }
        public void removeTarget(Object target) { targets.remove(target); }
        public void startEvents() { started = true; if (!channel.subs.contains(this)) channel.subs.add(this); }
        public void stopEvents() { started = false; channel.subs.remove(this); }

        void deliver(EventLib.Event e) {
            if (!started) return;
            for (Object t : targets) {
                try { e.deliver(t); } catch (Exception ex) { ex.printStackTrace(); }
            }
        }
    }

    /** A channel subscriber that keeps its events until they are requested. */
    static class Tap extends ChanSub implements QueueSubscriber {
        final java.util.concurrent.LinkedBlockingQueue<EventBody> kept = new java.util.concurrent.LinkedBlockingQueue<EventBody>();

        Tap(C channel, String name) { super(channel, name); }
        void deliver(EventLib.Event e) { if (started) kept.add(e); }
        public boolean setPullMode(boolean pullMode) { return true; }
        public void setBatchingAttributes(int batchSize, int batchBytes, int batchTimeout) { }
        public EventBody[] request(int count, int size, int flags, int timeout) {
            try {
                EventBody e = timeout < 0 ? kept.take() : kept.poll(timeout, java.util.concurrent.TimeUnit.MILLISECONDS);
                return e == null ? new EventBody[0] : new EventBody[] { e };
            } catch (InterruptedException e) {
                throw new IllegalStateException("interrupted", e);
            }
        }
        public EventBody[] browse(int count, int size, int flags, long fromEventId) { return kept.toArray(new EventBody[0]); }
    }
}
