package com.calsatro.d20.common.game.creatureclass;

import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;

import java.io.Serializable;

/**
 * A class a creature has taken; its template is looked up again after loading.
 */
public class GenericCreatureClass implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _className;
	private transient CreatureClassTemplate _template;
	private transient CreatureCapability_SpellCaster _spellcasting;
	private String[] _spellsKnown = new String[0];
	private String[] _spellsPrepared = new String[0];

	public GenericCreatureClass(CreatureClassTemplate template) {
		_className = template.getName();
		_template = template;
	}

	public String accessName() {
		return _className;
	}

	public CreatureClassTemplate accessClassTemplate() {
		return _template;
	}

	/**
	 * The spells it casts: its creature's, which keeps one count of spells left for all its classes.
	 */
	public CreatureCapability_SpellCaster getSpellcasting() {
		return _spellcasting;
	}

	public void assignSpellcasting(CreatureCapability_SpellCaster spellcasting) {
		_spellcasting = spellcasting;
	}

	public void restoreTransientReferences(CreatureClassTemplate template) {
		_template = template;
	}

	public String[] accessSpellsKnown() {
		return _spellsKnown;
	}

	public void assignSpellsKnown(String[] spellsKnown) {
		_spellsKnown = spellsKnown;
	}

	public String[] accessSpellsPrepared() {
		return _spellsPrepared;
	}

	public void assignSpellsPrepared(String[] spellsPrepared) {
		_spellsPrepared = spellsPrepared;
	}
}
