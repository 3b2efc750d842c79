package com.calsatro.d20.common;

import java.util.NoSuchElementException;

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

	public void setSYSTEM(String system) {
		_system = system;
	}

	/**
	 * A value of the game system's rules, such as "Rules.ER.LIST". No rules file is read yet, so
	 * every lookup throws and callers use their own defaults.
	 */
	public Object getFieldValue(String name) {
		throw new NoSuchElementException("No rule " + name + " for game system " + _system);
	}

	/**
	 * Runs a rule of the game system, such as "Rules.ER.applyResistance"; throws as getFieldValue.
	 */
	public Object invokeMethod(String name, Object... args) {
		throw new NoSuchElementException("No rule " + name + " for game system " + _system);
	}
}
