package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A drop bar with one message, and a Cancel button that puts the tool down.
 */
public class MapInstrumentDropBar_Message extends MapInstrumentDropBar_Abstract {
	private static final long serialVersionUID = 1L;

	private final JLabel _message = new JLabel();

	/**
	 * @param cancelable whether the bar offers Cancel, which calls the tool's cancel
	 */
	public MapInstrumentDropBar_Message(MapInstrument_Default<?> instrument, boolean cancelable) {
		_message.setForeground(Color.WHITE);
		_message.setFont(D20LF.F.common(14));
		add(_message, BorderLayout.CENTER);
		if (cancelable) {
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(e -> instrument.accessMapView().accessApp().accessMapConsoleView().cancelInstrument());
			add(cancel, BorderLayout.EAST);
		}
	}

	public void assignMessage(String message) {
		_message.setText(message);
	}
}
