package com.calsatro.d20.common.game.spell;

/**
 * A spell known only by name, of level 0, for names no list defines.
 */
public class SpellTemplate extends GenericSpell {
	private static final long serialVersionUID = 1L;

	public SpellTemplate(String name) throws SpellMalformedException {
		super(demandName(name), (byte) 0);
	}

	private static String demandName(String name) throws SpellMalformedException {
		if (null == name || name.trim().isEmpty())
			throw new SpellMalformedException("A spell needs a name");
		return name.trim();
	}
}
