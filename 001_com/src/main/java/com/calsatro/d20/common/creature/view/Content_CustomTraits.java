/*
 * Edits the current and maximum Stamina Points stored in the first pool of the creature template's
 * "Stamina Points" trait. The two integer fields are wrapped in a ratio field and shown beside a
 * heal button. refresh copies the pool's remaining and total charges into the fields. commit
 * writes the fields back, and the heal action refills the pool before reloading the fields. When
 * the trait is absent or has no pools, the fields show 0 and 1 and commit stores nothing.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.RatioTextField;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Content_CustomTraits extends AbstractCreatureContent {

	private static final long serialVersionUID = -2222649265263452947L;
	/** The trait whose first pool holds the Stamina Points. */
	public static final String STAMINA_POINTS = "Stamina Points";

	/**
	 * _textC holds the pool's remaining charges and _textM its total charges, as refresh and
	 * commit pair them.
	 */
	private final JTextField _textC, _textM;
	private final RatioTextField _ratioField;

	@SuppressWarnings("serial")
	public Content_CustomTraits(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		int ff = 16;

		_textC = D20LF.T.fieldAnyInt("0",ff);
		_textC.setColumns(3);
		_textC.setHorizontalAlignment(JTextField.CENTER);

		_textM = D20LF.T.fieldAnyInt("0",ff);
		_textM.setColumns(3);
		_textM.setHorizontalAlignment(JTextField.CENTER);

		// These starting texts are replaced straight away by refresh, which loads the template's
		// values or its own 0/1 defaults.
		_textC.setText("0");
		_textM.setText("1");

		// refresh touches only the two text fields, so it can run here before the ratio field and
		// the button exist.
		refresh();

		Box areaSPEdits = Box.createHorizontalBox();
		_ratioField = new RatioTextField(_textC, _textM);
		areaSPEdits.add(D20PanelFactory.labeledAbove(_ratioField,"Stamina Points"),BorderLayout.CENTER);

		// Read-only mode blocks typing only; the heal button below is still added and still
		// changes the template.
		if(!editable){
			_textC.setEditable(false);
			_textM.setEditable(false);
		}

		JButton btn = LAF.Button.common(new refreshSP());
		btn.setText("Heal SP");
		btn.setToolTipText("Heal Stamina Points");

		JPanel p = PanelFactory.newClearPairPanel(areaSPEdits,btn);
		this.setLayout(new BorderLayout());
		this.add(p);
	}

	/**
	 * Writes straight to the creature's template rather than going through commit, then reloads
	 * both fields, so any unsaved typing in them is replaced.
	 */
	private class refreshSP extends AbstractAction{
		public void actionPerformed(ActionEvent ae) {
			CreatureTemplate ctr = accessCreature().getTemplate();
			if(ctr.getTraitByName("Stamina Points")!=null) {
				if(ctr.getTraitByName("Stamina Points").getPools().size()>0) {
					ctr.getTraitByName("Stamina Points").getPools().get(0).setRemainingCharges(ctr.getTraitByName("Stamina Points").getPools().get(0).getTotalCharges());
				}
			}
			refresh();
		}
	}

	/**
	 * Empty text counts as 1. Any other text goes through Short.parseShort, which throws for
	 * non-numeric text or values outside -32768..32767, such as "40000".
	 */
	public short getCurrent() {
		String txt = _textC.getText();
		if (txt.length() == 0) {
			return 1;
		}

		return Short.parseShort(txt);
	}

	public short getMaximum() {
		String txt = _textM.getText();
		if (txt.length() == 0) {
			return 1;
		}

		return Short.parseShort(txt);
	}

	/**
	 * Only the maximum is checked. An empty maximum reads as 1 and passes, while "0" or a negative
	 * value is rejected.
	 */
	public void verify() throws VerificationException {
		int max = getMaximum();
		if (max < 1) {
			throw new VerificationException("Creature must have at least 1 maximum Stamina Points");
		}
	}

	@Override
	public void refresh() {
		CreatureTemplate template = accessCreature().getTemplate();

		// Defaults shown when there is no trait or pool: 0 remaining out of 1.
		int spc = 0;
		int spm = 1;
		if(template.getTraitByName("Stamina Points")!=null) {
			if(template.getTraitByName("Stamina Points").getPools().size()>0) {
				spc = template.getTraitByName("Stamina Points").getPools().get(0).getRemainingCharges();
				spm = template.getTraitByName("Stamina Points").getPools().get(0).getTotalCharges();
			}
		}

		_textC.setText(Integer.toString(spc));
		_textM.setText(Integer.toString(spm));
	}

	/**
	 * This writes to the given creature's template. Nothing is stored unless the trait exists and
	 * has at least one pool.
	 */
	@Override
	public void commit(AbstractCreatureInPlay template) {
		CreatureTemplate ctr = template.getTemplate();
		if(ctr.getTraitByName("Stamina Points")!=null) {
			if(ctr.getTraitByName("Stamina Points").getPools().size()>0) {
				// The short values widen to int without loss.
				ctr.getTraitByName("Stamina Points").getPools().get(0).setRemainingCharges((int) getCurrent());
				ctr.getTraitByName("Stamina Points").getPools().get(0).setTotalCharges((int) getMaximum());
			}
		}
	}
}
