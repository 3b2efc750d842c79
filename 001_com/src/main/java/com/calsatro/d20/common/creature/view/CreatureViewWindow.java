package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.DMCreatureView;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.console.creature.PlayerCreatureView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The window of a creature's sheet: OK has the sheet take its edits and closes, Cancel closes.
 */
public class CreatureViewWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	private final AbstractCreatureView<?> _view;

	public CreatureViewWindow(AbstractCreatureView<?> view, String title) {
		super(title);
		_view = view;
		view.parent = this;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> doClick_OK());
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> disposeWindow());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(view, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		pack();
		setLocationByPlatform(true);
	}

	public AbstractCreatureView<?> accessView() {
		return _view;
	}

	/**
	 * Has the sheet take its edits, then closes; a refused edit is shown and the window stays.
	 */
	public void doClick_OK() {
		try {
			_view.pressOK();
			disposeWindow();
		} catch (Exception e) {
			D20LF.Dlg.showError(this, e.getMessage());
		}
	}

	public void disposeWindow() {
		dispose();
	}

	/**
	 * @param source where the creature is, as the title shows it
	 */
	public static CreatureViewWindow buildDMView(DM dm, CreatureInPlay creature, String source) {
		return new CreatureViewWindow(new DMCreatureView(dm, creature), creature.getName() + " - " + source);
	}

	public static CreatureViewWindow buildPCView(PC pc, AbstractCreatureInPlay creature) {
		return new CreatureViewWindow(new PlayerCreatureView(pc, creature), creature.getName());
	}
}
