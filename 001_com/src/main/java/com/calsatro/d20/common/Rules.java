package com.calsatro.d20.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the running app, so code without a handle on it (browsers, extensions) can reach it, and
 * the game system whose rules are in force. The rules ship in rules/rules.json: its schema types
 * each dotted name, and each game system gives the values. Every lookup that fails throws.
 */
public final class Rules {
	private static final String RESOURCE = "/rules/rules.json";
	private static final String PREFIX = "Rules.";
	/** A method typed "lookup F" answers field F, or the entry of F its one argument names. */
	private static final String LOOKUP = "lookup ";
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final Rules INSTANCE = new Rules();

	private final JsonNode _schema;
	private final JsonNode _systems;
	private volatile AbstractApp<?> _app;
	private volatile String _system;

	private Rules() {
		try (InputStream in = Rules.class.getResourceAsStream(RESOURCE)) {
			JsonNode root = JSON.readTree(in);
			_schema = root.get("schema");
			_systems = root.get("systems");
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read " + RESOURCE, e);
		}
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

	public void setSYSTEM(String system) {
		_system = system;
	}

	public String getSystem() {
		return _system;
	}

	/**
	 * @return the names of the game systems the rules file holds, in its order
	 */
	public Collection<String> getAvailableGameSystems(AbstractApp<?> app) {
		List<String> names = new ArrayList<>();
		_systems.fieldNames().forEachRemaining(names::add);
		return names;
	}

	/**
	 * @param name a dotted name such as "Rules.Save.NAMES"
	 * @return a fresh copy of the value, of the schema's type
	 */
	public Object getFieldValue(String name) {
		String key = demandKey(name);
		return demandValue(key, demandType(key));
	}

	/**
	 * @param name a dotted name such as "Rules.Save.getName"
	 */
	public Object invokeMethod(String name, Object... args) {
		String key = demandKey(name);
		String type = demandType(key);
		if (!type.startsWith(LOOKUP))
			throw new IllegalArgumentException(name + " is not a rule method");
		String field = type.substring(LOOKUP.length());
		Object value = demandValue(field, demandType(field));
		if (0 == args.length)
			return value;
		Object found;
		if (value instanceof Map)
			found = ((Map<?, ?>) value).get(args[0]);
		else if (value instanceof List)
			found = ((List<?>) value).get(((Number) args[0]).intValue());
		else
			found = Array.get(value, ((Number) args[0]).intValue());
		if (null == found)
			throw new IllegalArgumentException(name + " has no entry " + args[0] + " in game system " + _system);
		return found;
	}

	private static String demandKey(String name) {
		if (null == name || !name.startsWith(PREFIX))
			throw new IllegalArgumentException("Not a rule name: " + name);
		return name.substring(PREFIX.length());
	}

	private String demandType(String key) {
		JsonNode type = _schema.get(key);
		if (null == type)
			throw new IllegalArgumentException("Unknown rule " + PREFIX + key);
		return type.textValue();
	}

	private Object demandValue(String key, String type) {
		String system = _system;
		JsonNode rules = null == system ? null : _systems.get(system);
		if (null == rules)
			throw new IllegalStateException("No rules for game system " + system);
		int dot = key.indexOf('.');
		JsonNode node = rules.path(key.substring(0, dot)).get(key.substring(dot + 1));
		if (null == node)
			throw new IllegalArgumentException("Game system " + system + " has no rule " + PREFIX + key);
		switch (type) {
		case "int":
			return node.intValue();
		case "byte":
			return (byte) node.intValue();
		case "string":
			return node.textValue();
		case "string[]":
			return JSON.convertValue(node, String[].class);
		case "list":
			return JSON.convertValue(node, ArrayList.class);
		case "map":
			return JSON.convertValue(node, LinkedHashMap.class);
		default:
			throw new IllegalArgumentException("Unknown type " + type + " of rule " + PREFIX + key);
		}
	}

	/**
	 * How the judge's game trades attack for damage.
	 */
	public enum PowerAttack {
		Standard("3.5"), Scaled("Pathfinder"), Off("Off");

		public final String name;

		PowerAttack(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
