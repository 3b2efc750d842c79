package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.creature.DMCreatureView;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * The judge's creature beside a player's edit of it. The edit stands in the game as a temporary
 * passive creature, in limbo, while the window is open; the judge may change it further.
 */
public class CreatureMergeViewWindow extends JFrame {
	private static final long serialVersionUID = 1L;

	private final DM _dm;
	private final CreatureInPlay _original;
	private final CreatureInPlay _changed;
	private CreatureInPlay _received;
	private DMCreatureView _receivedView;

	public CreatureMergeViewWindow(DM dm, CreatureInPlay original, CreatureInPlay changed) {
		super("Review " + original.getName());
		_dm = dm;
		_original = original;
		_changed = changed;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	/**
	 * Puts the edit in the game under its temporary UIN and shows both sheets: the judge's as it
	 * is, the edit to change.
	 */
	public void buildContent() {
		_received = _dm.accessGameNative().addCreature(_changed.getTemplate(), null, null, _changed.getUIN(), false);
		DMCreatureView originalView = new DMCreatureView(_dm, _original) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean isEditable() {
				return false;
			}
		};
		_receivedView = new DMCreatureView(_dm, _received) {
			private static final long serialVersionUID = 1L;

			/**
			 * Equip and unequip belong to the judge's sheet of the creature in the game.
			 */
			@Override
			protected Content_Items<DM> buildContent_Items(long originalUIN, boolean editable) {
				return super.buildContent_Items(originalUIN, false);
			}
		};
		JPanel both = new JPanel(new GridLayout(1, 2, 8, 0));
		both.add(D20LF.Pnl.labeled("Judge's", originalView));
		both.add(D20LF.Pnl.labeled("Player's", _receivedView));
		setContentPane(both);
		pack();
		setLocationByPlatform(true);
	}

	/**
	 * Writes the edit, with the judge's changes to it, into the judge's creature.
	 */
	public void doClick_OK() throws Exception {
		_receivedView.verify();
		_receivedView.commit(_original);
	}

	public CreatureInPlay accessReceived() {
		return _received;
	}

	public void disposeWindow() {
		dispose();
	}
}
