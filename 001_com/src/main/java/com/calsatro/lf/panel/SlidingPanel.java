package com.calsatro.lf.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * A row wider than its room, slid sideways by the scroll bar under it, a step at a time.
 */
public class SlidingPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JScrollPane _sPane;

	public SlidingPanel(JComponent content) {
		super(new BorderLayout());
		setOpaque(false);
		_sPane = new JScrollPane(content, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		_sPane.setBorder(null);
		_sPane.setOpaque(false);
		_sPane.getViewport().setOpaque(false);
		add(_sPane, BorderLayout.CENTER);
	}

	/**
	 * @param deltaX the pixels one step slides
	 */
	public void setDeltaX(int deltaX) {
		_sPane.getHorizontalScrollBar().setUnitIncrement(deltaX);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension content = _sPane.getViewport().getView().getPreferredSize();
		return new Dimension(Math.min(content.width, 200), content.height + _sPane.getHorizontalScrollBar().getPreferredSize().height);
	}
}
