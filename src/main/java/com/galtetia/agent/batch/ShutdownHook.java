/*
 * Runnable whose run only writes a shutdown message through the agent passed to its constructor.
 */
package com.galtetia.agent.batch;

final class ShutdownHook implements Runnable {
    private AbstractBatchAgent        agent;
    ShutdownHook(AbstractBatchAgent agent){
        this.agent = agent;
    }
    public final void run(){
        agent.logN("shutdown..");
    }
}
