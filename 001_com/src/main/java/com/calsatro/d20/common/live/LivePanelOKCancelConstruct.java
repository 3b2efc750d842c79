/*
 * Frames a live panel's content on a half-transparent black tint (alpha 127). The title sits on
 * top, and OK and Cancel sit at the lower right. LiveFrameWRP reads isMaxRealEstate to decide
 * whether the frame fills the launcher.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.D20TintPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A live panel's frame: its title above, its content, and OK and Cancel below.
 */
public final class LivePanelOKCancelConstruct extends D20TintPanel {
	private final JButton _ok;
	private final boolean _maxRealEstate;

	public LivePanelOKCancelConstruct(String title, JComponent content, Action okAction, Action cancelAction) {
		this(title, content, okAction, cancelAction, null);
	}

	public LivePanelOKCancelConstruct(String title, JComponent content, Action okAction, Action cancelAction, MaxRealEstateControl control) {
		super(127);
		// Only the control's presence matters: any instance, even a new empty one, makes the
		// construct fill the launcher.
		_maxRealEstate = null != control;
		// The actions' names are overwritten, so the buttons always read OK and Cancel whatever
		// names the caller gave.
		okAction.putValue(Action.NAME, "OK");
		cancelAction.putValue(Action.NAME, "Cancel");
		_ok = LAF.Button.common(okAction);

		JComponent center = LivePanel_Abstract.buildContent_Center(new BorderLayout());
		center.add(content, BorderLayout.CENTER);

		JComponent south = LivePanel_Abstract.buildContent_South();
		south.setLayout(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		south.add(_ok);
		south.add(LAF.Button.common(cancelAction));

		add(LivePanel_Abstract.buildContent_Title(title), BorderLayout.NORTH);
		add(center, BorderLayout.CENTER);
		add(south, BorderLayout.SOUTH);
	}

	boolean isMaxRealEstate() {
		return _maxRealEstate;
	}

	public void setEnabledOK(boolean enabled) {
		_ok.setEnabled(enabled);
	}

	public void pressOK() {
		_ok.doClick();
	}

	/**
	 * Presses OK once the events already queued have run.
	 */
	public void pressOKQueued() {
		// invokeLater defers the press, so a press asked for during an event fires after the rest
		// of that event's work.
		SwingUtilities.invokeLater(this::pressOK);
	}

	/**
	 * Lets the construct take all the room the launcher has, for tables.
	 */
	public static final class MaxRealEstateControl {
		public MaxRealEstateControl() {
		}
	}
}
