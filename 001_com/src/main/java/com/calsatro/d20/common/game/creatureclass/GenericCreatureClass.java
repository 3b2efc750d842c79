package com.calsatro.d20.common.game.creatureclass;

import java.io.Serializable;

/**
 * A class a creature has taken; its template is looked up again after loading.
 */
public class GenericCreatureClass implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _className;
	private transient CreatureClassTemplate _template;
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
