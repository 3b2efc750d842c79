package com.ralvavia.temp_extraction.plugin.feature.model.enums;

/**
 * How a pool's uses come back: the game system's usage names, each with its label.
 */
public enum PoolUsageTypes {
	AT_WILL("At Will"), PER_DAY("Per Day"), PER_INIT("Per Init"), CHARGE("Charge"), RECHARGE("Recharge"), SPELL_POOL("Spell Pool"), NAMED_POOL("Named Pool"), ON_EQUIP("On Equip");

	private final String _name;

	PoolUsageTypes(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return the type labelled so, ignoring case, or null
	 */
	public static PoolUsageTypes getEnum(String name) {
		for (PoolUsageTypes type : values())
			if (type._name.equalsIgnoreCase(name))
				return type;
		return null;
	}

	/**
	 * Whether a pool of the type spends charges when used.
	 */
	public static boolean isUsingCharges(PoolUsageTypes type) {
		return type != AT_WILL && type != ON_EQUIP;
	}

	@Override
	public String toString() {
		return _name;
	}
}
