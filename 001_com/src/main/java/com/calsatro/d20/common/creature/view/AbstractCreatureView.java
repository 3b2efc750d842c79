package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.RatioTextField;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JTextField;

/**
 * A creature's sheet: name and hit points over its parts. It edits a copy of the creature; verify
 * and commit write the copy's edits into a creature.
 *
 * @param <A> the app that shows it
 */
public abstract class AbstractCreatureView<A extends AbstractApp<A>> extends D20OKCancelReadyPanel {
	private static final long serialVersionUID = 1L;

	protected final A _app;
	protected final AbstractCreatureInPlay _creatureOriginal;
	protected final AbstractCreatureInPlay _creatureWorkingCopy;
	/** The window the sheet is in. */
	protected CreatureViewWindow parent;

	private final JTextField _name;
	private final JTextField _hp;
	private final JTextField _hpMax;
	private final List<AbstractCreatureContent> _contents = new ArrayList<>();

	protected AbstractCreatureView(A app, AbstractCreatureInPlay creature) {
		_app = app;
		_creatureOriginal = creature;
		_creatureWorkingCopy = (AbstractCreatureInPlay) ObjectLibrary.deepCloneUsingSerialization(creature);
		boolean editable = isEditable();

		_name = D20LF.T.field(creature.getName(), 16);
		_hp = D20LF.T.fieldAnyInt(Integer.toString(creature.getTemplate().getHP()), 16);
		_hpMax = D20LF.T.fieldAnyInt(Integer.toString(creature.getTemplate().getHPMax()), 16);
		_name.setEditable(editable);
		_hp.setEditable(editable);
		_hpMax.setEditable(editable);
		Box top = Box.createHorizontalBox();
		top.add(D20LF.Pnl.labeled("Name", _name));
		top.add(Box.createHorizontalStrut(8));
		top.add(D20LF.Pnl.labeled("Hit Points", new RatioTextField(_hp, _hpMax)));

		Box parts = Box.createVerticalBox();
		for (AbstractCreatureContent content : buildContents(editable)) {
			_contents.add(content);
			parts.add(content);
		}
		setLayout(new BorderLayout(0, 6));
		setBorder(D20LF.Brdr.padded(6));
		add(top, BorderLayout.NORTH);
		add(parts, BorderLayout.CENTER);
	}

	/**
	 * Whether the user may change the creature here.
	 */
	protected boolean isEditable() {
		return true;
	}

	/**
	 * The sheet's parts: description and labels, energy resistance, for a creature with
	 * Stamina Points those, and spells.
	 */
	protected List<AbstractCreatureContent> buildContents(boolean editable) {
		List<AbstractCreatureContent> contents = new ArrayList<>();
		contents.add(new Content_Description(_creatureWorkingCopy, editable));
		contents.add(new Content_ElementalResistance(_app, _creatureWorkingCopy, editable));
		if (null != _creatureWorkingCopy.getTemplate().getTraitByName(Content_CustomTraits.STAMINA_POINTS))
			contents.add(new Content_CustomTraits(_creatureWorkingCopy, editable));
		contents.add(new Content_Spells(_app, _creatureWorkingCopy, editable));
		return contents;
	}

	public void verify() throws VerificationException {
		if (_name.getText().trim().isEmpty())
			throw new VerificationException("Creature must have a name");
		if (parse(_hpMax) < 1)
			throw new VerificationException("Creature must have at least 1 maximum HP");
		for (AbstractCreatureContent content : _contents)
			if (content instanceof Content_CustomTraits)
				((Content_CustomTraits) content).verify();
	}

	private static int parse(JTextField field) {
		String text = field.getText();
		return text.isEmpty() || "-".equals(text) ? 0 : Integer.parseInt(text);
	}

	/**
	 * Writes the sheet's edits into the creature.
	 */
	public void commit(AbstractCreatureInPlay creature) {
		creature.getTemplate().setName(_name.getText().trim());
		creature.getTemplate().setHP(parse(_hp));
		creature.getTemplate().setHPMax(parse(_hpMax));
		for (AbstractCreatureContent content : _contents)
			content.commit(creature);
	}

	void pressOK() throws Exception {
		recognizePressedOK();
	}

	@Override
	public String getTitle() {
		return _creatureOriginal.getName();
	}
}
