/*
 * Keeps one shared pool of Worker threads that take queued Runnables. assign queues a task, counts
 * it in the shared TaskCounter and wakes one waiting worker, getAssignment hands tasks out, and
 * each Worker decrements the counter after its task runs. complete blocks until at least one task
 * was counted and the count is back to zero.
 */
package com.galtetia.online.source.threadPool;

import com.galtetia.common.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.Collection;

public class ThreadPool {
	protected ArrayList threads;
	Collection assignments;
	protected TaskCounter done;
	private static ThreadPool instance = new ThreadPool();
	private int size = 10;
	private int increaseCount = 30;
	private int nextSize = 10;
	private int maxSize = 500;

	private ThreadPool() {
		this.threads = new ArrayList();
		this.assignments = new ArrayList(3);
		this.done = new TaskCounter();

		for (int i = 0; i < this.size; ++i) {
			// The ceiling comes from the SimCallMaxThread system property, defaulting to 500.
			this.maxSize = Integer.getInteger("SimCallMaxThread", 500).intValue();
			Worker w = new Worker(this);
			this.threads.add(w);
			w.start();
		}
	}

	public static ThreadPool getInstance() {
		return instance;
	}

	public synchronized void assign(Runnable thread) {
		int count = this.done.increment();
		this.assignments.add(thread);
		// Grows only when counted tasks exceed the threads, more than 30 tasks are queued and the
		// pool is under maxSize; e.g. 11 counted with 10 threads but 11 queued adds none.
		if ((count > this.threads.size()) && (this.assignments.size() > this.increaseCount)
				&& (this.threads.size() < this.maxSize)) {
			for (int i = 0; i < this.nextSize; ++i) {
				Worker w = new Worker(this);
				this.threads.add(w);
				w.start();
			}
		}

		notify();
	}

	// interrupt될때에는 Exception이 발생하게 하여 while loop을 탈출하도록 한다.
	public synchronized Runnable getAssignment(Thread thread) {
		Runnable task = null;
		try {
			// A surplus worker that finds nothing queued leaves the pool and gets null, which ends
			// its run loop.
			if (this.assignments.size() == 0 && this.threads.size() > this.size) {
				this.threads.remove(thread);
				task = null;
			}
			else {
				while (!this.assignments.iterator().hasNext()) {
					wait();
				}
				task = (Runnable) this.assignments.iterator().next();
				this.assignments.remove(task);
			}
		}
		catch (InterruptedException e) {
			this.done.decrement();
			task = null;
		}
		return task;
	}

	public void complete() {
		this.done.awaitStarted();
		this.done.awaitZero();
	}

	// thread loop를 강제로 interrupt시킨다.
	@Override
	public void finalize() {
		DefaultLogger.logN("finalize started");
		done.reset();
		DefaultLogger.logN("finalize reset finished :" + threads.size());
		for (int i = 0; i < threads.size(); ++i) {
			Worker w = (Worker) threads.get(i);
			w.interrupt();
			done.increment();
			w.destroy();
			done.decrement();
		}
		threads.clear();
		DefaultLogger.logV("before waitDone");
		done.awaitZero();
		DefaultLogger.logN("end of finalize");
	}

}
