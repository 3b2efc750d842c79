package com.calsatro.d20.common;

/**
 * Holds the running app, so code without a handle on it (browsers, extensions) can reach it.
 */
public final class Rules {
	private static final Rules INSTANCE = new Rules();

	private volatile AbstractApp<?> _app;

	private Rules() {
	}

	public static Rules getInstance() {
		return INSTANCE;
	}

	public AbstractApp<?> getAbstractApp() {
		return _app;
	}

	void assignAbstractApp(AbstractApp<?> app) {
		_app = app;
	}
}
