// Stand-in for the outside helper library com.sengent: a work queue served by its own worker threads.
package com.sengent.common.threading.threadedqueue;

import java.util.LinkedHashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Items added are handed, one at a time and in order, to dispatch on the queue's daemon worker
 * threads, which start with the queue. An item equal to one still waiting is not queued twice.
 */
public abstract class ThreadedQueue {
	private static final Logger lg = Logger.getLogger(ThreadedQueue.class);

	private final String _name;
	private final LinkedHashSet<Object> _waiting = new LinkedHashSet<>();

	/**
	 * @param threadCount number of worker threads (at least one)
	 * @param priority thread priority of the workers, within Thread.MIN_PRIORITY..MAX_PRIORITY
	 */
	protected ThreadedQueue(String name, int threadCount, int priority) {
		_name = name;
		int p = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
		for (int i = 0; i < Math.max(1, threadCount); i++) {
			Thread worker = new Thread(this::serve, name + "-" + i);
			worker.setDaemon(true);
			worker.setPriority(p);
			worker.start();
		}
	}

	protected abstract void dispatch(Object item);

	protected void handleThreadException(Throwable t) {
		lg.error("Failure dispatching in " + _name, t);
	}

	/**
	 * Queues item unless an equal item is already waiting; returns whether it was queued.
	 */
	public boolean addUniqueForDispatching(Object item) {
		synchronized (_waiting) {
			boolean added = _waiting.add(item);
			if (added)
				_waiting.notify();
			return added;
		}
	}

	private void serve() {
		while (true) {
			Object item;
			synchronized (_waiting) {
				while (_waiting.isEmpty()) {
					try {
						_waiting.wait();
					} catch (InterruptedException e) {
						lg.debug(_name + " worker stopped");
						return;
					}
				}
				Iterator<Object> it = _waiting.iterator();
				item = it.next();
				it.remove();
			}
			try {
				dispatch(item);
			} catch (Throwable t) {
				handleThreadException(t);
			}
		}
	}
}
