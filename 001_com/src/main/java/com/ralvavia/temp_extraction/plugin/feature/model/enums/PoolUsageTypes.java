package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * How a pool of charges comes back: at will, per day, per initiative, and so on.
 */
public enum PoolUsageTypes {
	AT_WILL("At Will"), PER_DAY("Per Day"), PER_INIT("Per Init"), CHARGE("Charge"), RECHARGE("Recharge"), SPELL_POOL("Spell Pool"), NAMED_POOL("Named Pool");

	private final String _name;

	PoolUsageTypes(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return the type of that name, in any case, or null
	 */
	public static PoolUsageTypes getEnum(String name) {
		for (PoolUsageTypes type : values())
			if (type._name.equalsIgnoreCase(name))
				return type;
		return null;
	}
}
