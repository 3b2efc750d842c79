/*
 * Builds a creature sheet with a header of name and hit point fields, the parts from buildContents
 * stacked below, and a panel of roll buttons at the bottom. The constructor deep-copies the
 * creature, and every part edits that working copy, while the header fields and roll buttons read
 * the original. verify checks the header and any custom traits part. commit then writes the header
 * values and each part's edits, in build order, into whatever creature it is handed. Subclasses
 * supply the recognize hooks that the roll buttons feed and the image chooser.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.common.lf.RatioTextField;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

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
		// The copy is made before any part exists, because buildContents passes it to every part;
		// edits stay out of the original until commit is called with it.
		_creatureWorkingCopy = (AbstractCreatureInPlay) ObjectLibrary.deepCloneUsingSerialization(creature);
		// isEditable is overridable and runs inside this constructor, so an override cannot rely
		// on fields of its own subclass, which are not yet assigned.
		boolean editable = isEditable();

		_name = D20LF.T.field(creature.getName(), 16);
		// Both HP fields start as decimal text from the original's template, and parse turns them
		// back into numbers at commit.
		_hp = D20LF.T.fieldAnyInt(Integer.toString(creature.getTemplate().getHP()), 16);
		_hpMax = D20LF.T.fieldAnyInt(Integer.toString(creature.getTemplate().getHPMax()), 16);
		_name.setEditable(editable);
		_hp.setEditable(editable);
		_hpMax.setEditable(editable);
		Box top = Box.createHorizontalBox();
		top.add(D20LF.Pnl.labeled("Name", _name));
		top.add(Box.createHorizontalStrut(8));
		top.add(D20LF.Pnl.labeled("Hit Points", new RatioTextField(_hp, _hpMax)));
		// The image button only appears on an editable sheet, because choosing an image changes
		// the working copy's template.
		if (editable) {
			top.add(Box.createHorizontalStrut(8));
			top.add(LAF.Button.common(new AbstractAction("Image...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					chooseImage((JComponent) e.getSource());
				}
			}));
		}

		Box parts = Box.createVerticalBox();
		// Each part is kept in _contents as well as laid out so that verify and commit can reach
		// it; the rolls panel is added afterwards and is not in _contents, so commit never visits
		// it.
		for (AbstractCreatureContent content : buildContents(editable)) {
			_contents.add(content);
			parts.add(content);
		}
		parts.add(buildRolls());
		setLayout(new BorderLayout(0, 6));
		setBorder(D20LF.Brdr.padded(6));
		add(top, BorderLayout.NORTH);
		add(parts, BorderLayout.CENTER);
	}

	/**
	 * Reads a String[] rule value by field name; any RuntimeException from the lookup or the cast,
	 * such as a value that is not a String[], gives the fallback instead.
	 */
	private static String[] names(String rule, String[] fallback) {
		try {
			return (String[]) Rules.getInstance().getFieldValue(rule);
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * A button with slim margins that runs the action on each click.
	 */
	private static JButton roll(String text, Runnable action) {
		JButton button = new JButton(text);
		button.setMargin(new Insets(1, 4, 1, 4));
		button.addActionListener(e -> action.run());
		return button;
	}

	/**
	 * A button for each save, ability check, skill and level of spells left; each hands its roll
	 * to the recognize hooks.
	 */
	private JComponent buildRolls() {
		CreatureTemplate template = _creatureOriginal.getTemplate();
		JPanel rolls = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		// Each save button captures its name and index in per-iteration locals and looks the bonus
		// up on the original only when clicked; with the default names, "Ref" resolves index 1.
		String[] saves = names("Rules.Save.NAMES", new String[] { "Fort", "Ref", "Will" });
		for (int i = 0; i < saves.length; i++) {
			String save = saves[i];
			int index = i;
			rolls.add(roll(save, () -> recognizeSavingThrow(new SavingThrow(save, _creatureOriginal.resolveSaveBonus(index, save)))));
		}
		for (String ability : names("Rules.Ability.NAMES", new String[] { "Str", "Dex", "Con", "Int", "Wis", "Cha" }))
			rolls.add(roll(ability, () -> recognizeAbilityRoll(new AbilityRoll(ability, template.getAbilityScore(ability)))));
		for (Map.Entry<String, Integer> skill : template.getSkills().entrySet())
			rolls.add(roll(skill.getKey(), () -> recognizeSkillRoll(new GenericSkill(skill.getKey(), skill.getValue()))));
		// Levels 0 through 9 are checked, and a button is added only where the first entry of
		// getSpells(level) is above zero; for example, getSpells(3) starting with 2 adds "Spell
		// 3", which casts at level 3.
		for (int level = 0; level <= 9; level++)
			if (template.getSpells(level)[0] > 0) {
				int cast = level;
				rolls.add(roll("Spell " + level, () -> recognizeSpellBeingCast(new SpellBeingCast(cast))));
			}
		return D20LF.Pnl.labeled("Rolls", rolls);
	}

	/**
	 * Picks the creature's picture from the image store.
	 */
	private void chooseImage(JComponent anchor) {
		// With a null file the chooser offers only the store's images; cancelling leaves the image
		// ID as it was.
		CategoryEntityChooserView chooser = buildChooser(_app, anchor, null);
		chooser.showDialog(anchor);
		if (!chooser.isCancelled())
			_creatureWorkingCopy.getTemplate().setImageID(chooser.getSelectedID());
	}

	public abstract void recognizeAttack(DeclaredCreatureAttack attack);

	public abstract void recognizeSkillRoll(GenericSkill skill);

	public abstract void recognizePassiveSkillRoll(GenericSkill skill);

	public abstract void recognizeSpellBeingCast(SpellBeingCast spell);

	public abstract void recognizeSavingThrow(SavingThrow save);

	public abstract void recognizeAbilityRoll(AbilityRoll roll);

	/**
	 * The list of the creature's items.
	 */
	protected Content_Items<A> buildContent_Items(long originalUIN, boolean editable) {
		return new Content_Items<>(_app, _creatureWorkingCopy, originalUIN, editable);
	}

	/**
	 * @param file an image file to offer besides the store's, or null
	 */
	protected abstract CategoryEntityChooserView buildChooser(AbstractApp app, JComponent anchor, File file);

	/**
	 * Whether the user may change the creature here.
	 */
	protected boolean isEditable() {
		return true;
	}

	/**
	 * The sheet's parts: description and labels, energy resistance, for a creature with Stamina
	 * Points those, its items and its spells.
	 */
	protected List<AbstractCreatureContent> buildContents(boolean editable) {
		List<AbstractCreatureContent> contents = new ArrayList<>();
		contents.add(new Content_Description(_creatureWorkingCopy, editable));
		contents.add(new Content_ElementalResistance(_app, _creatureWorkingCopy, editable));
		// The custom traits part is built only when the template has a trait named STAMINA_POINTS,
		// and verify only checks that part when it exists.
		if (null != _creatureWorkingCopy.getTemplate().getTraitByName(Content_CustomTraits.STAMINA_POINTS))
			contents.add(new Content_CustomTraits(_creatureWorkingCopy, editable));
		// The items part gets the original's UIN, because it reads and equips the creature in the
		// game through the app rather than the working copy.
		contents.add(buildContent_Items(_creatureOriginal.getUIN(), editable));
		contents.add(new Content_Spells(_app, _creatureWorkingCopy, editable));
		return contents;
	}

	/**
	 * Checks run in order and the first failure throws: a non-blank name, then a maximum HP of at
	 * least 1 (an empty field or a lone "-" counts as 0 and fails), then the custom traits part's
	 * own checks.
	 */
	public void verify() throws VerificationException {
		if (_name.getText().trim().isEmpty())
			throw new VerificationException("Creature must have a name");
		if (parse(_hpMax) < 1)
			throw new VerificationException("Creature must have at least 1 maximum HP");
		for (AbstractCreatureContent content : _contents)
			if (content instanceof Content_CustomTraits)
				((Content_CustomTraits) content).verify();
	}

	/**
	 * Empty text or a lone minus sign count as 0. Any other text goes to Integer.parseInt, so "-5"
	 * gives -5 and text it rejects throws NumberFormatException.
	 */
	private static int parse(JTextField field) {
		String text = field.getText();
		return text.isEmpty() || "-".equals(text) ? 0 : Integer.parseInt(text);
	}

	/**
	 * Writes the sheet's edits into the creature.
	 */
	public void commit(AbstractCreatureInPlay creature) {
		// The name is trimmed, so " Orc " is stored as "Orc".
		creature.getTemplate().setName(_name.getText().trim());
		creature.getTemplate().setHP(parse(_hp));
		creature.getTemplate().setHPMax(parse(_hpMax));
		// Parts commit in the order buildContents returned them; the items part writes nothing.
		for (AbstractCreatureContent content : _contents)
			content.commit(creature);
	}

	/**
	 * Called by the window's OK; any exception thrown here reaches CreatureViewWindow, which shows
	 * its message and keeps the window open.
	 */
	void pressOK() throws Exception {
		recognizePressedOK();
	}

	@Override
	public String getTitle() {
		// The title comes from the original, so unsaved name edits do not change it.
		return _creatureOriginal.getName();
	}
}
