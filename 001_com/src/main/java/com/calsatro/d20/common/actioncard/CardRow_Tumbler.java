package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A card row where the judge types a whole number, such as an amount of damage; Enter runs the
 * action.
 */
public class CardRow_Tumbler extends JPanel {
	private static final long serialVersionUID = 1L;

	private final String _label;
	private final JTextField _tumbler;

	/**
	 * @param initial the number the field starts with, or null for none
	 */
	public CardRow_Tumbler(String label, Integer initial, Action enter) {
		super(new FlowLayout(FlowLayout.CENTER, 6, 2));
		_label = label;
		_tumbler = D20LF.T.fieldAnyInt(null == initial ? "" : initial.toString(), 18);
		_tumbler.setColumns(4);
		_tumbler.setHorizontalAlignment(SwingConstants.CENTER);
		_tumbler.addActionListener(enter);
		add(D20LF.L.labelCommon(label, SwingConstants.RIGHT, 14));
		add(_tumbler);
	}

	public JTextField accessTumbler() {
		return _tumbler;
	}

	/**
	 * @return the number typed, or the fallback for an empty field
	 */
	public int resolveTumbler(int fallback) throws UserVisibleException {
		String text = _tumbler.getText().trim();
		if (text.isEmpty())
			return fallback;
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw new UserVisibleException(_label + " must be a whole number");
		}
	}
}
