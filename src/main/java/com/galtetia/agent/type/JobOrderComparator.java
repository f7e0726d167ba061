package com.galtetia.agent.type;

import com.galtetia.agent.deferred.Job;

import java.util.Comparator;

/**
 * Orders jobs by state, then by job id, both as string comparisons.
 */
final class JobOrderComparator implements Comparator
{
    public final int compare(Object o1, Object o2) {
        Job job1 = (Job) o1;
        Job job2 = (Job) o2;

        String state1 = job1.getState();
        String state2 = job2.getState();
        // A null state or id makes the pair compare as equal, which stops the sort from throwing.
        if (state1 == null || state2 == null) {
            return 0;
        }
        int r = state1.compareTo(state2);
        if (r == 0) {
            String id1 = job1.getJobId();
            String id2 = job2.getJobId();
            if (id1 == null || id2 == null) {
                return 0;
            }
            r = id1.compareTo(id2);
        }
        return r;        
    }

	JobOrderComparator(DeferredAgent agent)
	{
	}
}
