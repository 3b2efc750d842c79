/*
 * Edits one text of the creature in a word-wrapping, scrollable area. Subclasses decide where the
 * text is read (accessText) and where it is written (assignText). refresh reloads the area from
 * accessText, and commit passes the area's current text to assignText on the target creature's
 * template.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A part of the sheet whose centre is one text of the creature, edited in an area.
 */
public abstract class Content_AbstractText extends AbstractCreatureContent {
	private static final long serialVersionUID = 1L;

	private final JTextArea _area = new JTextArea(6, 30);

	protected Content_AbstractText(AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		_area.setLineWrap(true);
		_area.setWrapStyleWord(true);
		_area.setFont(D20LF.F.common(14));
		_area.setEditable(editable);
		setLayout(new BorderLayout(0, 4));
		add(new JScrollPane(_area), BorderLayout.CENTER);
		// accessText is called inside this constructor, so a subclass must be able to answer
		// before its own fields are assigned.
		_area.setText(accessText());
	}

	protected abstract String accessText();

	protected abstract void assignText(CreatureTemplate template, String text);

	@Override
	public void refresh() {
		_area.setText(accessText());
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		assignText(creature.getTemplate(), _area.getText());
	}
}
