// Stands in for the integration-server host's API (not available here): only the members bw calls.
package com.vitria.jct;

import VTScalableChannel.Queue;

public class QueuePublisherImpl extends ChannelPublisherImpl implements QueuePublisher {
    public QueuePublisherImpl(Queue queue, String queueName, String publisherName, boolean reportErrors) {
        super(queue, queueName, publisherName, reportErrors);
    }
}
