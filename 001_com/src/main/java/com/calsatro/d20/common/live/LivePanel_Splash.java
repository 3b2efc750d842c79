package com.calsatro.d20.common.live;

import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The launcher's first panel: choose to host a game or join one.
 */
public final class LivePanel_Splash extends LivePanel_Abstract {
	@Override
	protected JComponent buildContent() {
		JComponent area = buildContent_Center(new GridLayout(0, 1, 0, 8));
		area.add(buildContent_Title("Tabletop " + D20.VERSION));
		area.add(buildButton(new AbstractAction("Host a Game") {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Offline there is no network for players to join over.
				accessWRP().assignPanel(new LivePanel_LaunchJudge(D20.isOfflineMode()));
			}
		}));
		area.add(buildButton(new AbstractAction("Join a Game") {
			@Override
			public void actionPerformed(ActionEvent e) {
				accessWRP().assignPanel(new LivePanel_LaunchPlayer());
			}
		}));
		return area;
	}

	private static JButton buildButton(AbstractAction action) {
		JButton button = LAF.Button.common(action);
		button.setFont(com.calsatro.d20.common.D20LF.F.menu(FF));
		return button;
	}

	@Override
	protected void initialize() {
		// nothing to prepare
	}
}
