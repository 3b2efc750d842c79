/*
 * Lays a JLayer over a wrapped component. While the volatile blocking flag is set, the layer's UI
 * paints a translucent veil with a centred message and consumes mouse, motion, wheel and key
 * events. startBlocking and updateMessage only set fields and repaint. stopBlocking moves the
 * repaint and any waiting focus request onto the event thread.
 */
package com.calsatro.d20.laf;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

/**
 * Wraps a view; while blocking it veils the view, shows a message and swallows mouse and key input.
 */
public class BlockerView extends JPanel {
	/**
	 * Black at alpha 160 of 255, so the view shows dimly through the veil.
	 */
	private static final Color VEIL = new Color(0, 0, 0, 160);

	private volatile boolean _blocking = false;
	private volatile String _message = "";
	/**
	 * Set only while blocking; stopBlocking gives it focus once and then clears it.
	 */
	private JComponent _focusRequester;

	private final JComponent _view;

	public BlockerView(JComponent view) {
		super(new BorderLayout());
		setOpaque(false);
		_view = view;
		add(new JLayer<>(view, new Veil()));
	}

	public JComponent getView() {
		return _view;
	}

	public boolean isBlocking() {
		return _blocking;
	}

	public void startBlocking(String message) {
		_message = message;
		_blocking = true;
		repaint();
	}

	public void stopBlocking() {
		_blocking = false;
		// The flag clears at once, so input stops being consumed right away. The repaint and the
		// focus hand-off follow later on the event thread.
		SwingUtilities.invokeLater(() -> {
			repaint();
			if (null != _focusRequester) {
				_focusRequester.requestFocusInWindow();
				_focusRequester = null;
			}
		});
	}

	public void updateMessage(String message) {
		_message = message;
		repaint();
	}

	/**
	 * The component gets the focus once the view is no longer blocked, or now if it isn't.
	 */
	public void setComponentRequestingFocus(JComponent component) {
		if (_blocking)
			_focusRequester = component;
		else
			component.requestFocusInWindow();
	}

	private class Veil extends LayerUI<JComponent> {
		@Override
		public void installUI(JComponent c) {
			// The event mask makes the layer receive these events from the view and its children,
			// so eventDispatched can consume them.
			super.installUI(c);
			((JLayer<?>) c).setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
					| AWTEvent.MOUSE_WHEEL_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		}

		@Override
		public void eventDispatched(AWTEvent e, JLayer<? extends JComponent> l) {
			if (_blocking && e instanceof InputEvent)
				((InputEvent) e).consume();
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			super.paint(g, c);
			if (!_blocking)
				return;
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(VEIL);
			g2.fillRect(0, 0, c.getWidth(), c.getHeight());
			g2.setColor(Color.WHITE);
			g2.setFont(c.getFont().deriveFont(Font.BOLD, 18f));
			FontMetrics fm = g2.getFontMetrics();
			String text = null == _message ? "" : _message;
			// Centres the text horizontally. The y value is the baseline at mid-height, so the
			// text sits just above the centre.
			g2.drawString(text, (c.getWidth() - fm.stringWidth(text)) / 2, c.getHeight() / 2);
			g2.dispose();
		}
	}
}
