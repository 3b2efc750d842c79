package com.ralvavia.temp_extraction.plugin.feature.model.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A pool of uses that a trait or item gives: the features it feeds, what each costs, and its charges.
 */
public class Pool extends LibraryObject {
	private static final long serialVersionUID = 1L;

	private String _id;
	private String _name;
	private String _description;
	private String _sourceLink;
	private PoolUsageTypes _usageType = PoolUsageTypes.PER_DAY;
	private int _totalCharges;
	private int _remainingCharges;
	private final LinkedHashMap<Feature, Integer> _costs = new LinkedHashMap<>();
	private boolean _fetchFeaturesFromLibrary = true;
	private String _castAsClass = "None";
	private int _castAsLevel = -1;

	public Pool() {
	}

	public Pool(PoolUsageTypes usageType, int totalCharges) {
		_usageType = usageType;
		_totalCharges = totalCharges;
		_remainingCharges = totalCharges;
	}

	@Override
	public String getType() {
		return "Pool";
	}

	/**
	 * The id a creature's copy is known by; null in the library.
	 */
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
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
	 * The id of the trait or item that gives the pool.
	 */
	public String getSourceLink() {
		return _sourceLink;
	}

	public void setSourceLink(String sourceLink) {
		_sourceLink = sourceLink;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public PoolUsageTypes getUsageType() {
		return _usageType;
	}

	public void setUsageType(PoolUsageTypes usageType) {
		_usageType = usageType;
	}

	public int getTotalCharges() {
		return _totalCharges;
	}

	public void setTotalCharges(int totalCharges) {
		_totalCharges = totalCharges;
	}

	public int getRemainingCharges() {
		return _remainingCharges;
	}

	/**
	 * Whether the features' behaviours come from the feature library, else from the creature's own.
	 */
	public boolean isFetchFeaturesFromLibrary() {
		return _fetchFeaturesFromLibrary;
	}

	public void setFetchFeaturesFromLibrary(boolean fetchFeaturesFromLibrary) {
		_fetchFeaturesFromLibrary = fetchFeaturesFromLibrary;
	}

	/**
	 * The class whose spells the pool casts as, "None" for none.
	 */
	public String getCastAsClass() {
		return _castAsClass;
	}

	public void setCastAsClass(String castAsClass) {
		_castAsClass = castAsClass;
	}

	/**
	 * Whether the features are cast at the pool's level rather than their own.
	 */
	public boolean isCastingLevelOverwritten() {
		return _castAsLevel >= 0;
	}

	/**
	 * @return the level the features are cast at, -1 for their own
	 */
	public int getCastAsLevel() {
		return _castAsLevel;
	}

	public void setCastAsLevel(int castAsLevel) {
		_castAsLevel = castAsLevel;
	}

	public List<Feature> getFeatures() {
		return new ArrayList<>(_costs.keySet());
	}

	/**
	 * Whether the pool feeds the feature and, when it spends charges, has those a use costs.
	 */
	public boolean canUseFeature(Feature feature) {
		Integer cost = findCost(feature);
		return null != cost && (!PoolUsageTypes.isUsingCharges(_usageType) || cost <= _remainingCharges);
	}

	public void setRemainingCharges(int remainingCharges) {
		_remainingCharges = remainingCharges;
	}

	/**
	 * The features the pool feeds, in order, with the charges each use costs.
	 */
	public Map<Feature, Integer> getCosts() {
		return _costs;
	}

	/**
	 * @return the charges a use of the feature costs, or null when the pool does not feed it
	 */
	public Integer findCost(Feature feature) {
		return _costs.get(feature);
	}

	@Override
	public boolean same(LibraryObject other) {
		return other instanceof Pool && Objects.equals(_name, other.getName());
	}

	@Override
	public boolean equals(Object o) {
		if (!super.equals(o))
			return false;
		Pool other = (Pool) o;
		return Objects.equals(_id, other._id) && Objects.equals(_name, other._name) && Objects.equals(_description, other._description) && _usageType == other._usageType
				&& _totalCharges == other._totalCharges && _remainingCharges == other._remainingCharges && _costs.equals(other._costs);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), _id, _name, _usageType, _totalCharges, _remainingCharges, _costs);
	}

	@Override
	public String toString() {
		return _name;
	}

	private boolean _consumable;

	/**
	 * Takes the feature's cost from the charges, not below none unless overcasting; an overcast
	 * feature costs what it was overcast at.
	 */
	public void useFeature(Feature feature, boolean overcast) {
		int left = _remainingCharges - (overcast && PoolUsageTypes.isUsingCharges(_usageType) ? feature.getCost() : accessCost(feature));
		_remainingCharges = overcast ? left : Math.max(0, left);
	}

	/**
	 * Takes the feature's cost from the charges.
	 */
	public void debitPool(Feature feature) {
		_remainingCharges -= accessCost(feature);
	}

	/**
	 * A pool that spends no charges costs nothing; a feature without a cost of its own costs one.
	 */
	private int accessCost(Feature feature) {
		if (!PoolUsageTypes.isUsingCharges(_usageType))
			return 0;
		Integer cost = findCost(feature);
		return null == cost ? 1 : cost;
	}

	public boolean isExhausted() {
		return PoolUsageTypes.isUsingCharges(_usageType) && _remainingCharges <= 0;
	}

	/**
	 * Gives back all charges.
	 */
	public void rest() {
		_remainingCharges = _totalCharges;
	}

	/**
	 * Whether what gives the pool (a potion, a scroll) is used up with its last charge.
	 */
	public boolean isConsumable() {
		return _consumable;
	}

	public void setConsumable(boolean consumable) {
		_consumable = consumable;
	}

}
