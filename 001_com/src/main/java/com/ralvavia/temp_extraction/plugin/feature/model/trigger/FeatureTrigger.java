package com.ralvavia.temp_extraction.plugin.feature.model.trigger;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;

import java.util.Objects;
import java.util.UUID;

/**
 * Something a creature has or carries (a trait, an item) that gives it features to use.
 */
public class FeatureTrigger extends LibraryObject {
	private static final long serialVersionUID = 1L;

	private String _id = UUID.randomUUID().toString();
	private String _name;
	private String _source;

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
