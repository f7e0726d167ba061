/*
 * Declares a callback that tells an implementor the work with the given integer id has finished.
 */
package com.galtetia.agent.deferred;

public interface Notifier {
	public void finished(int id);
}
