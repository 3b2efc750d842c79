package com.calsatro.d20.common.map;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * A map as the judge shows it to players. Its creatures are those of the player's game that stand
 * on it.
 */
public final class PublicMapModel extends GenericMapModel {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Long> _front = new ArrayList<>();

	public PublicMapModel(Long uin, String name, Dimension size) {
		super(uin, name, size);
	}

	@Override
	public List<AbstractCreatureInPlay> getCreatures() {
		List<AbstractCreatureInPlay> creatures = new ArrayList<>();
		for (AbstractCreatureInPlay creature : Rules.getInstance().getAbstractApp().accessGame().getAllCreatures())
			if (creature.isOnMap(this))
				creatures.add(creature);
		creatures.sort((a, b) -> Integer.compare(_front.indexOf(a.getUIN()), _front.indexOf(b.getUIN())));
		return creatures;
	}

	/**
	 * @param order the creatures' UINs, back to front, as the judge draws them
	 */
	public void assignCreatureOrder(List<Long> order) {
		_front.clear();
		if (null != order)
			_front.addAll(order);
	}

	@Override
	public void creatureToFront(AbstractCreatureInPlay creature) {
		_front.remove(creature.getUIN());
		_front.add(creature.getUIN());
	}
}
