package com.calsatro.d20.common;

/**
 * Holds the running app, so code without a handle on it (browsers, extensions) can reach it, and
 * the game system whose rules are in force.
 */
public final class Rules {
	private static final Rules INSTANCE = new Rules();

	private volatile AbstractApp<?> _app;
	private volatile String _system;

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

	/**
	 * Puts the game system's rules in force for the app.
	 */
	public void setRules(String system, AbstractApp<?> app) {
		_system = system;
		_app = app;
	}

	public String getSystem() {
		return _system;
	}

	/**
	 * The value of a rule by its dotted name, such as "Rules.Duration.INSTANT". No game system's
	 * rules are loaded in this build yet, so every lookup throws and the callers fall back.
	 */
	public Object getFieldValue(String name) {
		throw new IllegalArgumentException("No rule " + name + " for game system " + _system);
	}
}
