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
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					// The decrement runs even if the task throws, so the count is never left raised.
					this.pool.done.decrement();
				}
			}
		}
		while (task != null);
	}

	// No-op; called by ThreadPool.finalize after the thread is interrupted.
	public final void destroy() {
	}

}
