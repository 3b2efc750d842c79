package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.io.Serializable;
import java.util.function.IntConsumer;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * When a creature's negative hit points mean death; each kind edits its own setting. Rules of the
 * same kind are equal, whatever their setting.
 */
public abstract class DeathConditionRule implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum DeathCondition {
		Alive, Disabled, Dying, Dead
	}

	private transient ChangeListener _listener;
	private transient JComponent _content;

	/**
	 * @param listener told whenever the rule's editor changes the rule
	 */
	public void setListener(ChangeListener listener) {
		_listener = listener;
	}

	/**
	 * @return the rule's editor, built on first use
	 */
	public JComponent peekContent() {
		if (null == _content)
			_content = buildContent();
		return _content;
	}

	protected abstract JComponent buildContent();

	/**
	 * @return the hit points at or below which the creature is dead
	 */
	protected abstract int resolveDeathThreshold(AbstractApp<?> app, CreatureTemplate template);

	/**
	 * Above zero hit points a creature is alive, at zero disabled, below zero dying, and at the
	 * rule's threshold or below dead.
	 */
	public DeathCondition resolve(AbstractApp<?> app, int hp, CreatureTemplate template) {
		if (hp > 0)
			return DeathCondition.Alive;
		if (hp <= resolveDeathThreshold(app, template))
			return DeathCondition.Dead;
		return 0 == hp ? DeathCondition.Disabled : DeathCondition.Dying;
	}

	/**
	 * @return a spinner from 0 to max that hands each new value to assign, then tells the listener
	 */
	protected final JComponent buildSpinner(int value, int max, int step, IntConsumer assign) {
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, 0, max, step));
		spinner.addChangeListener(e -> {
			assign.accept((Integer) spinner.getValue());
			fireChanged();
		});
		return spinner;
	}

	protected final void fireChanged() {
		if (null != _listener)
			_listener.stateChanged(new ChangeEvent(this));
	}

	@Override
	public boolean equals(Object o) {
		return null != o && getClass() == o.getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
