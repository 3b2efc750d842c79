package com.calsatro.d20.common.dice;

/**
 * A saving throw: d20 plus the creature's save bonus.
 */
public class SavingThrow extends D20Check {
	private static final long serialVersionUID = 1L;

	public SavingThrow(String save, int bonus) {
		super(save + " save", bonus);
	}
}
