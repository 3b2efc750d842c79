package com.calsatro.d20;

import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Swing widgets in the program's style.
 */
public final class LAF {
	private LAF() {
	}

	public static final class Area {
		public static JPanel clear() {
			return PanelFactory.newClearPanel(new BorderLayout());
		}

		public static JPanel clear(LayoutManager layout) {
			return PanelFactory.newClearPanel(layout);
		}

		/**
		 * An opaque area in the colour, laid out by borders.
		 */
		public static JComponent color(Color color) {
			JPanel area = new JPanel(new BorderLayout());
			area.setBackground(color);
			return area;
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

		public static final class Background {
			/**
			 * An opaque area in the panels' background colour, laid out by borders.
			 */
			public static JPanel one() {
				JPanel area = new JPanel(new BorderLayout());
				area.setBackground(javax.swing.UIManager.getColor("Panel.background"));
				return area;
			}
		}

		public static JScrollPane sPane(JTable table) {
			return new JScrollPane(table);
		}
	}

	/**
	 * The start menu's icons; the program's own images are not in the repo, so these are the look
	 * and feel's.
	 */
	public static final class StartMenu {
		public static final Icon EXTENSIONS_ICON = UIManager.getIcon("FileView.computerIcon");
		public static final Icon ROSTER_ICON = UIManager.getIcon("FileChooser.detailsViewIcon");
		public static final Icon LIBRARY_ICON = UIManager.getIcon("FileView.directoryIcon");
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

		public static JButton cancel(Action action) {
			JButton button = common(action);
			if (null == action.getValue(Action.NAME))
				button.setText("Cancel");
			return button;
		}

		public static JButton expand(Action action) {
			JButton button = common(action);
			if (null == action.getValue(Action.NAME))
				button.setText("Review");
			return button;
		}

		/**
		 * The button that commits a decision with all its parts.
		 */
		public static JButton okAll(Action action) {
			JButton button = common(action);
			if (null == action.getValue(Action.NAME))
				button.setText("OK All");
			return button;
		}

		public static JButton miniX(Action action) {
			return mini(action, "x");
		}

		/**
		 * A miniX in a clear panel that keeps it at its own size.
		 */
		public static JPanel miniXInWrapper(Action action) {
			JPanel wrapper = PanelFactory.newClearPanel(new java.awt.GridBagLayout());
			wrapper.add(miniX(action));
			return wrapper;
		}

		public static JButton ok(Action action) {
			return mini(action, "OK");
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

		/**
		 * Gives a table built elsewhere the program's font, row height and header colours.
		 */
		public static void mold(JTable table) {
			table.setFont(D20LF.F.common(14));
			table.setRowHeight(22);
			table.getTableHeader().setForeground(Colors.TABLE_HEADER_TEXT);
			table.getTableHeader().setBackground(Colors.TABLE_HEADER_BG);
		}
	}

	public static final class Label {
		public static JLabel common(String text) {
			return D20LF.L.label(text, SwingConstants.LEFT, D20LF.F.common(14));
		}
	}

	public static final class Colors {
		public static final Color TABLE_HEADER_TEXT = Color.WHITE;
		public static final Color TABLE_HEADER_BG = new Color(60, 60, 80);
	}

	public static final class Icons {
		/**
		 * The marks drawn over a token for its condition.
		 */
		public static final class Status {
			public static final Image DEAD = mark(new Color(90, 0, 0), true);
			public static final Image DYING = mark(Color.RED, false);
			public static final Image IMMOBILIZED = mark(Color.BLUE, false);
			public static final Image DISABLED = mark(Color.ORANGE, false);

			/**
			 * A cross for death, a ring for the other conditions.
			 */
			private static Image mark(Color color, boolean cross) {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = img.createGraphics();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(color);
				g2.setStroke(new BasicStroke(8));
				if (cross) {
					g2.drawLine(8, 8, 56, 56);
					g2.drawLine(56, 8, 8, 56);
				} else
					g2.drawOval(6, 6, 52, 52);
				g2.dispose();
				return img;
			}
		}
	}
}
