package com.ralvavia.temp_extraction.plugin.feature.model.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Something a creature has or carries (a trait, an item) that gives it features, with the pools of
 * charges they draw on.
 */
public class FeatureTrigger implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _name;
	private final ArrayList<Pool> _pools = new ArrayList<>();

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public List<Pool> getPools() {
		return _pools;
	}
}
