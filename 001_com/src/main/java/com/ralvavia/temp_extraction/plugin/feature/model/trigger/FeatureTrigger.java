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
	private String _product;
	private byte _level;
	private String _longDescription;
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

	public String getProduct() {
		return _product;
	}

	public void setProduct(String product) {
		_product = product;
	}

	public byte getLevel() {
		return _level;
	}

	public void setLevel(byte level) {
		_level = level;
	}

	public String getLongDescription() {
		return _longDescription;
	}

	public void setLongDescription(String longDescription) {
		_longDescription = longDescription;
	}

	/**
	 * Links each of its pools to it by its id, so a drained consumable pool finds the trigger to consume.
	 */
	public void syncPools() {
		for (Pool pool : _pools)
			pool.setSourceLink(_id);
	}

	@Override
	public boolean same(LibraryObject other) {
		return other instanceof FeatureTrigger && Objects.equals(_name, other.getName()) && Objects.equals(_source, ((FeatureTrigger) other)._source);
	}
}
