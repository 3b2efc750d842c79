package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.log4j.Logger;
import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Checks a library script on the feature scripts' JavaScript engine, with the valid library scripts in scope.
 */
public class ScriptValidator {
	private static final Logger lg = Logger.getLogger(ScriptValidator.class);

	private final List<String> _scope = new ArrayList<>();

	/**
	 * @return the names the scripts in scope define, under "functions", for the editor's autocomplete
	 */
	public synchronized Map<String, List<String>> getNamesDefined() {
		List<String> names = new ArrayList<>();
		try {
			ScriptEngine engine = buildEngine();
			for (Map.Entry<String, Object> e : engine.getBindings(javax.script.ScriptContext.ENGINE_SCOPE).entrySet())
				if (e.getValue() instanceof ScriptObjectMirror && ((ScriptObjectMirror) e.getValue()).isFunction())
					names.add(e.getKey());
		} catch (ScriptException e) {
			lg.warn("A script in scope does not run", e);
		}
		Collections.sort(names);
		return Collections.singletonMap("functions", names);
	}

	/**
	 * A valid script has no whitespace in its name, runs with the scope, and declares a main
	 * function of that name which returns a value.
	 *
	 * @return the errors by line (1 for the whole script), empty when valid
	 */
	public synchronized Map<Integer, String> validate(String name, String code) {
		Map<Integer, String> errors = new TreeMap<>();
		if (null == name || name.isEmpty() || name.matches(".*\\s.*")) {
			errors.put(1, "Whitespaces are not allowed in script name");
			return errors;
		}
		try {
			ScriptEngine engine = buildEngine();
			engine.eval(String.valueOf(code));
			Object main = engine.get(name);
			if (!(main instanceof ScriptObjectMirror) || !((ScriptObjectMirror) main).isFunction())
				errors.put(1, "No main function named " + name);
			else {
				Object value = ((Invocable) engine).invokeFunction(name);
				if (null == value || ScriptObjectMirror.isUndefined(value))
					errors.put(1, "Main function " + name + " should return value");
			}
		} catch (ScriptException e) {
			errors.put(Math.max(1, e.getLineNumber()), e.getMessage());
		} catch (NoSuchMethodException | RuntimeException e) {
			errors.put(1, String.valueOf(e.getMessage()));
		}
		return errors;
	}

	public synchronized void addToLibScope(String code) {
		_scope.add(code);
	}

	public synchronized void removeFromScope(String code) {
		_scope.remove(code);
	}

	private ScriptEngine buildEngine() throws ScriptException {
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
		for (String code : _scope)
			engine.eval(code);
		return engine;
	}
}
