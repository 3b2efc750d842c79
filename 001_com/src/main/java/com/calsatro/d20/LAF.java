package com.calsatro.d20;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.LayoutManager;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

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

	/**
	 * The start menu's icons; the program's own images are not in the repo, so these are the look
	 * and feel's.
	 */
	public static final class StartMenu {
		public static final Icon LIBRARY_ICON = UIManager.getIcon("FileView.directoryIcon");
	}

	public static final class Button {
		public static JButton common(Action action) {
			JButton button = new JButton(action);
			button.setFont(D20LF.F.common(14));
			return button;
		}
	}

	public static final class Check {
		public static JCheckBox common(Action action) {
			JCheckBox check = new JCheckBox(action);
			check.setFont(D20LF.F.common(14));
			check.setOpaque(false);
			return check;
		}
	}

	public static final class Text {
		public static JTextField field() {
			return D20LF.T.field("", 20);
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
