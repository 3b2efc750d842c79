package com.calsatro.d20;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Swing widgets in the program's style.
 */
public final class LAF {
	private LAF() {
	}

	public static final class Area {
		public static JComponent clear() {
			return PanelFactory.newClearPanel();
		}

		public static JComponent clear(LayoutManager layout) {
			return PanelFactory.newClearPanel(layout);
		}

		/**
		 * @param vsbPolicy one of the ScrollPaneConstants VERTICAL_SCROLLBAR_* values
		 * @param hsbPolicy one of the ScrollPaneConstants HORIZONTAL_SCROLLBAR_* values
		 */
		public static JScrollPane sPane(JComponent view, int vsbPolicy, int hsbPolicy) {
			JScrollPane pane = new JScrollPane(view, vsbPolicy, hsbPolicy);
			pane.setOpaque(false);
			pane.getViewport().setOpaque(false);
			return pane;
		}
	}

	public static final class Button {
		public static JButton common(Action action) {
			JButton button = new JButton(action);
			button.setFont(D20LF.F.common(14));
			return button;
		}

		/**
		 * A small button marked with its text and the action's description as tooltip.
		 */
		private static JButton mini(Action action, String text) {
			JButton button = new JButton(action);
			button.setText(text);
			button.setFont(D20LF.F.menu(11));
			button.setMargin(new java.awt.Insets(0, 3, 0, 3));
			button.setFocusable(false);
			return button;
		}

		public static JButton miniX(Action action) {
			return mini(action, "x");
		}

		/**
		 * The button of the item being edited.
		 */
		public static JButton editActive(Action action) {
			return mini(action, "\u25cf");
		}

		/**
		 * The button that opens an item for editing.
		 */
		public static JButton editOpen(Action action) {
			return mini(action, "\u25cb");
		}
	}

	public static final class Text {
		public static JTextField field() {
			return D20LF.T.field("", 20);
		}

		public static JTextField field(int columns) {
			return D20LF.T.field("", columns);
		}
	}

	public static final class Table {
		public static MultiSortTable common() {
			MultiSortTable table = new MultiSortTable();
			table.setFont(D20LF.F.common(14));
			table.setRowHeight(22);
			return table;
		}
	}
}
