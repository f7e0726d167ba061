// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import VTScalableChannel.Destination;
import com.vitria.fc.flow.EventBody;

/** Publishes events to an in-memory channel or queue. */
public class ChannelPublisherImpl implements ChannelPublisher {
    private final ChanFlowLib.Dest dest;
    private final String name;

    public ChannelPublisherImpl(Destination dest, String destName, String publisherName, boolean reportErrors) {
        this.dest = (ChanFlowLib.Dest) dest;
        this.name = publisherName;
    }
    public void startEvents() { dest.pubs.add(name); }
    public void stopEvents() { dest.pubs.remove(name); }
    public void push(EventBody event) { dest.push((EventLib.Event) event); }
}
