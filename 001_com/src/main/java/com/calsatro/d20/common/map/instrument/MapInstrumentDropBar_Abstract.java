package com.calsatro.d20.common.map.instrument;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The bar over the top of the map where the tool in use says what it does.
 */
public abstract class MapInstrumentDropBar_Abstract extends JPanel {
	private static final long serialVersionUID = 1L;

	protected MapInstrumentDropBar_Abstract() {
		super(new BorderLayout());
		setBackground(new Color(40, 40, 40));
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
	}
}
