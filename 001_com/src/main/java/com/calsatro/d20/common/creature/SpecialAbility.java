package com.calsatro.d20.common.creature;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A special ability with limited uses, which come back by its kind of use.
 */
public class SpecialAbility implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of use; an ability's kind is its index here.
	 */
	public static final class Uses {
		public static final String[] NAMES = { "At Will", "Per Day", "Per Init", "Charge", "Recharge", "Spell Pool" };
	}

	private final String _name;
	private final byte _useType;
	private final int _usesMax;
	private int _usesLeft;

	public SpecialAbility(String name, byte useType, int usesMax) {
		_name = name;
		_useType = useType;
		_usesMax = usesMax;
		_usesLeft = usesMax;
	}

	public String getName() {
		return _name;
	}

	public int getUsesLeft() {
		return _usesLeft;
	}

	public void setUsesLeft(int usesLeft) {
		_usesLeft = usesLeft;
	}

	/**
	 * A creature's special abilities.
	 */
	public static final class List extends ArrayList<SpecialAbility> {
		private static final long serialVersionUID = 1L;

		/**
		 * Gives back every use of the abilities of that kind; a kind of -1 is none.
		 */
		public void reset(short useType) {
			for (SpecialAbility ability : this)
				if (ability._useType == useType)
					ability._usesLeft = ability._usesMax;
		}

		public void resetAll() {
			for (SpecialAbility ability : this)
				ability._usesLeft = ability._usesMax;
		}
	}
}
