/*
 * Holds the items a creature carries; accessItems hands out the live list itself, so callers add
 * and remove items through it.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.item.ItemTemplate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The items a creature carries.
 */
public class CreatureItems implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ArrayList<ItemTemplate> _items = new ArrayList<>();

	public ArrayList<ItemTemplate> accessItems() {
		return _items;
	}
}
