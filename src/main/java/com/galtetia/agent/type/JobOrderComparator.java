/*
 * Orders jobs by state string and then by job id, both in natural String order, with a null state
 * or id sorting first.
 */
package com.galtetia.agent.type;

import com.galtetia.agent.deferred.Job;

import java.util.Comparator;

final class JobOrderComparator implements Comparator
{
    public final int compare(Object o1, Object o2) {
        Job job1 = (Job) o1;
        Job job2 = (Job) o2;

        String state1 = job1.getState();
        String state2 = job2.getState();
        // A null state or id sorts before any non-null value, which keeps the ordering consistent.
        if (state1 == null || state2 == null) {
            return state1 == state2 ? 0 : (state1 == null ? -1 : 1);
        }
        // compareTo is case-sensitive and lexicographic, so state "A" sorts before "B", and job
        // ids break ties only between equal states.
        int r = state1.compareTo(state2);
        if (r == 0) {
            String id1 = job1.getJobId();
            String id2 = job2.getJobId();
            if (id1 == null || id2 == null) {
                return id1 == id2 ? 0 : (id1 == null ? -1 : 1);
            }
            r = id1.compareTo(id2);
        }
        return r;        
    }

	/**
	 * The agent argument is not stored; the comparator keeps no state, so one instance can be
	 * shared.
	 */
	JobOrderComparator(DeferredAgent agent)
	{
	}
}
