/*
 * Shows a vertical box holding the page of rows that starts at _first. The arrow buttons move
 * _first back or on by one page and show that page, and each arrow hides itself when no page lies
 * that way.
 */
package com.calsatro.d20.common.actioncard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Rows shown a page at a time, with buttons to the pages before and after.
 */
public class PagedRowsArea extends JPanel {
	private static final long serialVersionUID = 1L;

	private final int _rowsPerPage;
	private final Box _page = Box.createVerticalBox();
	private final JButton _previous = new JButton("<");
	private final JButton _next = new JButton(">");
	private List<JComponent> _rows = new ArrayList<>();
	private int _first;

	public PagedRowsArea(int rowsPerPage) {
		super(new BorderLayout());
		_rowsPerPage = rowsPerPage;
		_previous.addActionListener(e -> show(_first - _rowsPerPage));
		_next.addActionListener(e -> show(_first + _rowsPerPage));
		JPanel paging = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
		paging.add(_previous);
		paging.add(_next);
		add(_page, BorderLayout.CENTER);
		add(paging, BorderLayout.SOUTH);
	}

	public void assignRows(List<JComponent> rows) {
		// The list is copied, so later changes to the caller's list leave the pages alone, and a
		// new list always starts at its first page.
		_rows = new ArrayList<>(rows);
		show(0);
	}

	private void show(int first) {
		_first = first;
		_page.removeAll();
		// With 5 rows a page and 12 rows, pages start at 0, 5 and 10; the last page shows rows 10
		// and 11, and ">" hides since 15 is not below 12.
		for (int i = first; i < Math.min(first + _rowsPerPage, _rows.size()); i++)
			_page.add(_rows.get(i));
		_previous.setVisible(first > 0);
		_next.setVisible(first + _rowsPerPage < _rows.size());
		revalidate();
		repaint();
	}
}
