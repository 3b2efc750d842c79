package com.ralvavia.temp_extraction.plugin.feature.model.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Something a creature has or carries (a trait, an item) that gives it features to use, with the
 * pools of charges they draw on.
 */
public class FeatureTrigger extends LibraryObject {
	private static final long serialVersionUID = 1L;

	private String _id = UUID.randomUUID().toString();
	private String _name;
	private String _source;
	private final ArrayList<Pool> _pools = new ArrayList<>();

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	/**
	 * The kind of trigger, which names the library table that holds it ("Trait", "Item").
	 */
	public String getTriggerType() {
		return getType();
	}

	@Override
	public String getType() {
		return "Trigger";
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	/**
	 * The pools of charges its features draw on.
	 */
	public List<Pool> getPools() {
		return _pools;
	}

	public String getSource() {
		return _source;
	}

	public void setSource(String source) {
		_source = source;
	}

	@Override
	public boolean same(LibraryObject other) {
		return other instanceof FeatureTrigger && Objects.equals(_name, other.getName()) && Objects.equals(_source, ((FeatureTrigger) other)._source);
	}
}
