package com.calsatro.d20.common.creature.view;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * The open creature windows, one per creature UIN; a window leaves when it closes.
 */
public final class CreatureViewManager {
	private final Map<Long, Window> _windows = new HashMap<>();

	public boolean isShowing(long uin) {
		return _windows.containsKey(uin);
	}

	public void show(long uin, Window window) {
		_windows.put(uin, window);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				_windows.remove(uin, window);
			}
		});
		window.setVisible(true);
	}

	/**
	 * Brings the creature's window to the front.
	 */
	public void demand(long uin) {
		Window window = _windows.get(uin);
		if (null != window)
			window.toFront();
	}

	public void dispose(long uin) {
		Window window = _windows.remove(uin);
		if (null != window)
			window.dispose();
	}
}
