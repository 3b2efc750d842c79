// Stand-in for the outside layout library com.borland.jbcl: a flow layout that runs top to bottom.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays visible components out in a column, vgap apart and vgap from the top and bottom edges,
 * hgap from the left and right edges. A component that would run past the bottom starts a new
 * column, hgap to the right. hfill stretches each component to its column's width (to the whole
 * width with a single column); vfill stretches the last component of a column down to the bottom
 * edge. Without vfill, align places the column's spare height at the bottom (TOP), split
 * (MIDDLE) or at the top (BOTTOM).
 */
public class VerticalFlowLayout implements LayoutManager, Serializable {
	private static final long serialVersionUID = 1L;

	public static final int TOP = 0;
	public static final int MIDDLE = 1;
	public static final int BOTTOM = 2;

	private final int _align;
	private final int _hgap;
	private final int _vgap;
	private final boolean _hfill;
	private final boolean _vfill;

	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		_align = align;
		_hgap = hgap;
		_vgap = vgap;
		_hfill = hfill;
		_vfill = vfill;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	private Dimension size(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			int count = 0;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				width = Math.max(width, d.width);
				height += d.height;
				count++;
			}
			if (count > 1)
				height += (count - 1) * _vgap;
			Insets in = parent.getInsets();
			return new Dimension(width + in.left + in.right + 2 * _hgap, height + in.top + in.bottom + 2 * _vgap);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int top = in.top + _vgap;
			int bottom = parent.getHeight() - in.bottom - _vgap;
			int availWidth = parent.getWidth() - in.left - in.right - 2 * _hgap;

			List<List<Component>> columns = new ArrayList<>();
			List<Component> column = new ArrayList<>();
			int y = top;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible())
					continue;
				int h = c.getPreferredSize().height;
				if (!column.isEmpty() && y + h > bottom) {
					columns.add(column);
					column = new ArrayList<>();
					y = top;
				}
				column.add(c);
				y += h + _vgap;
			}
			if (!column.isEmpty())
				columns.add(column);

			int x = in.left + _hgap;
			for (List<Component> col : columns) {
				int colWidth = 0;
				int used = 0;
				for (Component c : col) {
					Dimension d = c.getPreferredSize();
					colWidth = Math.max(colWidth, d.width);
					used += d.height;
				}
				used += (col.size() - 1) * _vgap;
				if (_hfill && columns.size() == 1)
					colWidth = Math.max(0, availWidth);

				int spare = Math.max(0, bottom - top - used);
				int cy = top;
				if (!_vfill && _align == MIDDLE)
					cy += spare / 2;
				else if (!_vfill && _align == BOTTOM)
					cy += spare;

				for (int i = 0; i < col.size(); i++) {
					Component c = col.get(i);
					Dimension d = c.getPreferredSize();
					int w = _hfill ? colWidth : Math.min(d.width, colWidth);
					int h = d.height;
					if (_vfill && i == col.size() - 1)
						h = Math.max(h, bottom - cy);
					c.setBounds(x, cy, w, h);
					cy += h + _vgap;
				}
				x += colWidth + _hgap;
			}
		}
	}
}
