package com.calsatro.d20.common.creature.menu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * A creature menu item. It acts on the creature the menu was opened on and, when that one is
 * selected, on the other selected creatures of the map too, up to its ceiling of targets.
 */
public abstract class CreatureTrigger_Abstract extends AbstractAction implements CreatureTargetListener {
	private static final long serialVersionUID = 1L;

	private final AbstractApp<?> _app;
	private int _maxTargets = 1;
	private AbstractCreatureInPlay _target;

	protected CreatureTrigger_Abstract(String name, KeyStroke accelerator, AbstractApp<?> app) {
		super(name);
		_app = app;
		putValue(ACCELERATOR_KEY, accelerator);
	}

	/**
	 * @param mnemonic the key of the item's mnemonic, or -1 for none
	 */
	protected CreatureTrigger_Abstract(String name, int mnemonic, AbstractApp<?> app) {
		super(name);
		_app = app;
		if (-1 != mnemonic)
			putValue(MNEMONIC_KEY, mnemonic);
	}

	protected CreatureTrigger_Abstract(String name, AbstractApp<?> app) {
		this(name, -1, app);
	}

	protected abstract void trigger(AbstractCreatureInPlay[] targetedCreatures);

	public AbstractApp<?> accessApp() {
		return _app;
	}

	/**
	 * Lets the item act on every selected creature.
	 */
	protected void assignMaxTargetsToCeiling() {
		_maxTargets = Integer.MAX_VALUE;
	}

	/**
	 * @param key the item's accelerator key; a space leaves it without one
	 */
	protected void overrideAccelerator(char key) {
		putValue(ACCELERATOR_KEY, ' ' == key ? null : KeyStroke.getKeyStroke(key));
	}

	@Override
	public void assignTarget(AbstractCreatureInPlay target) {
		_target = target;
	}

	/**
	 * The creature opened on first, then the other selected ones of the map, up to the ceiling.
	 */
	AbstractCreatureInPlay[] gatherTargets() {
		List<AbstractCreatureInPlay> targets = new ArrayList<>();
		targets.add(_target);
		if (_app.accessSelectedCreatures().isSelected(_target))
			for (AbstractCreatureInPlay creature : _app.accessMapView().accessSelectedCreatures())
				if (targets.size() < _maxTargets && creature != _target)
					targets.add(creature);
		return targets.toArray(new AbstractCreatureInPlay[0]);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (null != _target)
			trigger(gatherTargets());
	}

	public static List<AbstractCreatureInPlay> toList(AbstractCreatureInPlay[] creatures) {
		return new ArrayList<>(Arrays.asList(creatures));
	}
}
