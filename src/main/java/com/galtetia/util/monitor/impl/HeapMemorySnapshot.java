/*
 * Holds one heap usage reading as a float percentage.
 */
package com.galtetia.util.monitor.impl;

final class HeapMemorySnapshot
{
    public float usagePercent;
    
    HeapMemorySnapshot(HeapMemoryMonitor monitor)
    {
    }
}
