package com.calsatro.d20.common;

import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.ObjectLibrary;

import java.awt.BorderLayout;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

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

		public static JScrollPane sPane(JComponent view) {
			return new JScrollPane(view);
		}

		/**
		 * The content inside a border titled in the foreground colour, on the background colour.
		 */
		public static JComponent areaTitled(String title, JComponent content, Color foreground, Color background) {
			JPanel area = new JPanel(new BorderLayout());
			area.setBackground(background);
			area.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(foreground), title, TitledBorder.LEADING, TitledBorder.TOP, F.menu(12), foreground));
			area.add(content, BorderLayout.CENTER);
			return area;
		}
	}

	public static final class C {
		public static final class Init {
			/**
			 * Behind the creature whose turn it is, and the areas that go with it.
			 */
			public static Color activeBG() {
				return new Color(255, 244, 200);
			}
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
