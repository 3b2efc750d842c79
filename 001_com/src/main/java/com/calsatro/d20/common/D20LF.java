package com.calsatro.d20.common;

import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.ObjectLibrary;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The program's look and feel kit for Swing: fonts, labels, borders, fields, panels and dialogs.
 */
public final class D20LF {
	private D20LF() {
	}

	/**
	 * Runs the runnable on the Swing thread, waiting for it when asked.
	 */
	public static void swingSafe(Runnable r, boolean wait) {
		if (wait)
			SwingSafe.runSafeWait(r);
		else
			SwingUtilities.invokeLater(r);
	}

	public static final class F {
		private static final Font BASE = new Font(Font.SANS_SERIF, Font.PLAIN, 12);

		public static Font common(float size) {
			return BASE.deriveFont(size);
		}

		public static Font menu(float size) {
			return BASE.deriveFont(Font.BOLD, size);
		}
	}

	public static final class L {
		public static JLabel label(String text, int align, Font font) {
			JLabel label = new JLabel(text, align);
			label.setFont(font);
			return label;
		}

		public static JLabel labelCommon(String text, int align, float size) {
			return label(text, align, F.common(size));
		}
	}

	public static final class C {
		private static final java.awt.Color PAPER = new java.awt.Color(238, 232, 213);

		/**
		 * The colour of parchment.
		 */
		public static java.awt.Color paper() {
			return PAPER;
		}

		public static java.awt.Color buttonBG() {
			return javax.swing.UIManager.getColor("Button.background");
		}

		/**
		 * @param alpha 0 (clear) to 255 (solid)
		 */
		public static java.awt.Color withAlpha(java.awt.Color c, int alpha) {
			return new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
		}

		/**
		 * @return black behind a light colour, white behind a dark one
		 */
		public static java.awt.Color getContrastingColor(java.awt.Color c) {
			double luma = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
			return luma > 128 ? java.awt.Color.BLACK : java.awt.Color.WHITE;
		}
	}

	public static final class Mn {
		public static javax.swing.JPopupMenu popup() {
			return new javax.swing.JPopupMenu();
		}

		public static javax.swing.JMenuItem menuItem(javax.swing.Action action) {
			javax.swing.JMenuItem item = new javax.swing.JMenuItem(action);
			item.setFont(F.menu(12));
			return item;
		}
	}

	/**
	 * @throws IllegalStateException when called off the Swing thread
	 */
	public static void throwIfNotEventThread() {
		if (!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Must be called on the event thread");
	}

	/**
	 * @return whether the click is a Mac's Ctrl-click, which stands for a right click
	 */
	public static boolean isMacPseudoRightClick(java.awt.event.MouseEvent me) {
		return com.calsatro.d20.common.mac.MacHandler.isMac() && me.isControlDown() && SwingUtilities.isLeftMouseButton(me);
	}

	/**
	 * A cursor that shows nothing.
	 */
	public static java.awt.Cursor buildBlankCursor() {
		return java.awt.Toolkit.getDefaultToolkit().createCustomCursor(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB), new java.awt.Point(0, 0), "blank");
	}

	public static final class Brdr {
		public static Border padded(int pad) {
			return padded(pad, pad, pad, pad);
		}

		public static Border padded(int top, int left, int bottom, int right) {
			return BorderFactory.createEmptyBorder(top, left, bottom, right);
		}
	}

	public static final class Pth {
		/** Licence files sit in the folder the program runs from. */
		public static String licenses() {
			return new File(System.getProperty("user.dir")).getAbsolutePath();
		}
	}

	public static final class T {
		public static JTextField field(String text, int columns) {
			JTextField field = new JTextField(text, columns);
			field.setFont(F.common(16));
			return field;
		}

		public static JTextField field(String text, int columns, int fontSize) {
			JTextField field = field(text, columns);
			field.setFont(F.common(fontSize));
			return field;
		}
	}

	public static final class Spcl {
		public static <E> JComboBox<E> combo() {
			return new JComboBox<>();
		}

		public static <E> JComboBox<E> combo(E[] items) {
			JComboBox<E> combo = new JComboBox<>(items);
			combo.setFont(F.common(12));
			return combo;
		}
	}

	public static final class Pnl {
		/**
		 * Headers and contents are parallel arrays, one row each.
		 */
		public static LabeledPanel labeled(JComponent[] headers, JComponent[] contents, int gap) {
			return new LabeledPanel(headers, contents, gap);
		}
	}

	public static final class Dlg {
		public static void showError(Component parent, Throwable t) {
			showError(parent, t.getMessage());
		}

		public static void showError(Component parent, String message) {
			showError(parent, message, null);
		}

		public static void showError(Component parent, String message, Throwable t) {
			String text = null == t ? message : message + "\n" + ObjectLibrary.buildCollapsedExceptionMessage(t);
			swingSafe(() -> JOptionPane.showMessageDialog(parent, text, "Error", JOptionPane.ERROR_MESSAGE), true);
		}

		public static boolean showConfirmation(Component parent, String message) {
			AtomicBoolean yes = new AtomicBoolean();
			swingSafe(() -> yes.set(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, message, "Confirm",
					JOptionPane.YES_NO_OPTION)), true);
			return yes.get();
		}
	}
}
