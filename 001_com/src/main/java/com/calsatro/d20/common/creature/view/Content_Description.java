/*
 * Adds two label editors and a custom sheet URL field below the description text that the base
 * text content manages. The base class reads and writes the description through accessText and
 * assignText. refresh and commit each run the base step first and then handle the extra controls.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class Content_Description extends Content_AbstractText {
	private static final long serialVersionUID = -6804396915547019743L;

	private final CreatureLabel.CreatureLabelView _labelTop = new CreatureLabel.CreatureLabelView();
	private final CreatureLabel.CreatureLabelView _labelBottom = new CreatureLabel.CreatureLabelView();
	private final JTextField _customSheetURL;

	public Content_Description(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		JComponent areaLabels = LAF.Area.clear(new GridLayout(1, 2, 4, 0));
		areaLabels.add(D20LF.Pnl.labeled("Top Label", _labelTop));
		areaLabels.add(D20LF.Pnl.labeled("Bottom Label", _labelBottom));

		// The starting text comes from the passed creature's template, and refresh below sets it
		// again.
		_customSheetURL = D20LF.T.field(template.getTemplate().getCustomSheetURL(), 12);

		JComponent areaBottom = LAF.Area.clear(new GridLayout(2, 1, 0, 0));
		areaBottom.add(areaLabels);
		areaBottom.add(D20LF.Pnl.labeled("Custom Sheet URL", _customSheetURL));

		// Fills the labels and URL from the constructor's creature before the area is added to the
		// south edge.
		refresh(template.getTemplate());
		add(areaBottom, BorderLayout.SOUTH);
	}

	/**
	 * Reads the description from the creature held by this content, not from one passed in.
	 */
	@Override
	protected String accessText() {
		CreatureTemplate model = accessCreature().getTemplate();

		return model.getDescription();
	}

	/**
	 * Stores the text as the given template's description, so the target of a commit can differ
	 * from the displayed creature.
	 */
	@Override
	protected void assignText(CreatureTemplate template, String text) {
		template.setDescription(text);
	}

	@Override
	public void refresh() {
		super.refresh();

		refresh(accessCreature().getTemplate());
	}

	/**
	 * Updates only the controls this class adds; the description text is left to the base class.
	 */
	private void refresh(CreatureTemplate template) {
		_labelTop.refresh(template.getTopLabel());
		_labelBottom.refresh(template.getBottomLabel());
		_customSheetURL.setText(template.getCustomSheetURL());
	}

	/**
	 * The base class commits the description first. The two label views then write into the label
	 * objects the template already holds, and the sheet URL is stored.
	 */
	@Override
	public void commit(AbstractCreatureInPlay template) {
		super.commit(template);

		_labelTop.commit(template.getTemplate().getTopLabel());
		_labelBottom.commit(template.getTemplate().getBottomLabel());
		template.getTemplate().setCustomSheetURL(_customSheetURL.getText());
	}
}
