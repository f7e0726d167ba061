package com.galtetia.online.source.threadPool;

/**
 * Pulls tasks from its pool until getAssignment returns null.
 */
final class Worker extends Thread {
	private ThreadPool pool;

	Worker(ThreadPool thread_pool) {
		this.pool = thread_pool;
	}

	@Override
	public final void run() {
		Runnable task = null;
		do {
			task = this.pool.getAssignment(this);
			if (task != null) {
				task.run();
				// The decrement is skipped if the task throws, because the thread then dies with
				// the count still raised.
				this.pool.done.decrement();
			}
		}
		while (task != null);
	}

	// No-op; called by ThreadPool.finalize after the thread is interrupted.
	public final void destroy() {
	}

}
