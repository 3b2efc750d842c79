// Stand-in for the outside helper library com.sengent: a named Runnable that logs what it throws.
package com.sengent.common.threading;

import org.apache.log4j.Logger;

public abstract class SafeRunnable implements Runnable {
	private static final Logger lg = Logger.getLogger(SafeRunnable.class);

	private final String _name;

	public SafeRunnable(String name) {
		_name = name;
	}

	protected abstract void safeRun();

	@Override
	public void run() {
		try {
			safeRun();
		} catch (Throwable t) {
			lg.error("Failed in " + _name, t);
		}
	}

	@Override
	public String toString() {
		return "SafeRunnable[" + _name + "]";
	}
}
