package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The data behind one flow node: its type, which picks the skin, and its values by key.
 */
public class NodeDataModel {
	private final String _type;
	private final Map<String, Object> _values = new HashMap<>();

	public NodeDataModel(String type) {
		_type = type;
	}

	public String getType() {
		return _type;
	}

	public void addPair(String key, Object value) {
		_values.put(key, value);
	}

	/**
	 * @return null when the key was never set
	 */
	public Object getValue(String key) {
		return _values.get(key);
	}

	/**
	 * @return null when the key was never set
	 */
	public String getValueAsString(String key) {
		Object value = _values.get(key);
		return null == value ? null : String.valueOf(value);
	}

	/**
	 * The type, shown where no skin draws the node.
	 */
	@Override
	public String toString() {
		return _type;
	}
}
