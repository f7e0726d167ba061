/*
 * Issues strictly increasing long ids taken from the wall clock, both to Hibernate as an
 * identifier generator and to direct callers of getNext, through one static counter.
 */
package com.galtetia.deferred.logger;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public class IDGenerator implements IdentifierGenerator {	
	
	// last id handed out; ids are strictly increasing millisecond values
	private static long before = 0;

	public IDGenerator() {
	}

	public static synchronized long getNext() {
		long next = System.currentTimeMillis();
		// If the clock has not advanced or has gone back, bump the previous id: two calls at
		// millisecond 1000 return 1000 then 1001.
		if (next <= before) {
			next = before + 1;
		}
		before = next;
		return next;
	}

	@Override
	public Serializable generate(SessionImplementor implementor, Object object) throws HibernateException {
		// Boxes the same counter, so Hibernate ids and getNext values never collide.
		return new Long(getNext());
	}

}
