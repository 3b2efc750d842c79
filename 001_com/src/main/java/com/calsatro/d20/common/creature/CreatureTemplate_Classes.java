package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The classes a creature has taken, in the order taken.
 */
public class CreatureTemplate_Classes implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<GenericCreatureClass> _classes = new ArrayList<>();

	public List<GenericCreatureClass> accessClasses() {
		return _classes;
	}

	/**
	 * The class of the name, ignoring case, or null when the creature has not taken it.
	 */
	public GenericCreatureClass accessClass(String name) {
		for (GenericCreatureClass c : _classes)
			if (c.accessName().equalsIgnoreCase(name))
				return c;
		return null;
	}
}
