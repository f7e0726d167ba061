package com.galtetia.agent.type;

/** interface for Integration Service Agent
 */
public interface Agent {
    
}
