package com.calsatro.d20.common;

import com.calsatro.d20.common.lf.LabeledPanel;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.ObjectLibrary;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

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

		public static void goBold(JComponent c) {
			c.setFont(c.getFont().deriveFont(Font.BOLD));
		}
	}

	public static final class L {
		public static JLabel label(String text, int align, Font font) {
			JLabel label = new JLabel(text, align);
			label.setFont(font);
			return label;
		}

		public static JLabel labelCommon(String text) {
			return label(text, SwingConstants.CENTER, F.common(14));
		}

		public static JLabel labelCommon_Left(String text) {
			return label(text, SwingConstants.LEFT, F.common(14));
		}
		/**
		 * The text of a decision, left aligned.
		 */
		public static JLabel labelDecision(String text) {
			return label(text, SwingConstants.LEFT, F.common(14));
		}

		public static JLabel labelCommon(String text, int align, float size) {
			return label(text, align, F.common(size));
		}

		/**
		 * The text on an opaque box of the background colour.
		 */
		public static JLabel shadedBox(String text, Color foreground, Color background) {
			JLabel label = label(text, SwingConstants.CENTER, F.menu(12));
			label.setForeground(foreground);
			label.setBackground(background);
			label.setOpaque(true);
			label.setBorder(Brdr.padded(1, 4, 1, 4));
			return label;
		}
	}

	/** The observer of images drawn at once. */
	public static final java.awt.image.ImageObserver OBS = null;

	public static final class C {
		/** Behind a changed value. */
		public static final Color DARK_GREEN = new Color(0, 100, 0);

		public static final class Init {
			/**
			 * Behind the creature whose turn it is, and the areas that go with it.
			 */
			public static Color activeBG() {
				return new Color(255, 244, 200);
			}
		}

		public static final class Creature {
			/** The band over a token for the hit points lost. */
			public static Color damaged() {
				return new Color(200, 0, 0, 110);
			}

			/** Over the whole token of a dead creature. */
			public static Color dying() {
				return new Color(40, 40, 40, 170);
			}
		}

		private static final java.awt.Color PAPER = new java.awt.Color(238, 232, 213);

		public static final class Map {
			private static final java.awt.Color GUIDE = new java.awt.Color(255, 255, 0, 90);

			/**
			 * The translucent colour that marks the cell a tool points at.
			 */
			public static java.awt.Color guide() {
				return GUIDE;
			}
		}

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

	public static final class Team {
		private static final Color[] COLORS = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.ORANGE, Color.MAGENTA, Color.CYAN, Color.YELLOW, Color.GRAY };

		/**
		 * The colour of a team; teams beyond the palette repeat it.
		 */
		public static Color color(byte team) {
			return COLORS[Math.floorMod(team, COLORS.length)];
		}
	}

	/**
	 * Presses the button, as Enter in a field presses OK.
	 */
	public static final class ButtonPresserAction extends AbstractAction {
		private final JButton _button;

		public ButtonPresserAction(JButton button) {
			_button = button;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			_button.doClick();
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

		/**
		 * A thin half-transparent outline.
		 */
		public static Border outlineAlpha() {
			return BorderFactory.createLineBorder(new Color(0, 0, 0, 120));
		}
	}

	public static final class Pth {
		/** Licence files sit in the folder the program runs from. */
		public static String licenses() {
			return new File(System.getProperty("user.dir")).getAbsolutePath();
		}
	}

	public static final class T {
		public static final int DEFAULT_FONT_SIZE = 16;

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

		/**
		 * A field that takes only whole numbers, negative ones too.
		 */
		public static JTextField fieldAnyInt(String text, int fontSize) {
			JTextField field = field(text, 4, fontSize);
			((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
				@Override
				public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException {
					String now = fb.getDocument().getText(0, fb.getDocument().getLength());
					String next = now.substring(0, offset) + (null == str ? "" : str) + now.substring(offset + length);
					if (next.matches("-?\\d*"))
						super.replace(fb, offset, length, str, attrs);
				}
			});
			return field;
		}

		/**
		 * A field that takes only whole numbers from 0 up.
		 */
		public static JTextField fieldNonNegInt(String text, int fontSize) {
			JTextField field = field(text, 4, fontSize);
			((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
				@Override
				public void replace(FilterBypass fb, int offset, int length, String str, AttributeSet attrs) throws BadLocationException {
					if (null == str || str.matches("\\d*"))
						super.replace(fb, offset, length, str, attrs);
				}
			});
			return field;
		}
	}

	public static final class Icn {
		/** The "i" in a blue disc that opens a description. */
		public static java.awt.Image info() {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
			java.awt.Graphics2D g2 = image.createGraphics();
			g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(new Color(40, 90, 190));
			g2.fillOval(0, 0, 16, 16);
			g2.setColor(Color.WHITE);
			g2.setFont(F.common(12).deriveFont(Font.BOLD));
			g2.drawString("i", 6, 13);
			g2.dispose();
			return image;
		}
	}

	public static final class FX {
		/**
		 * Writes the message centred in the bounds, white over a dark band.
		 */
		public static void paintMessageOverAlpha(java.awt.Graphics2D g2, String message, java.awt.Rectangle bounds, int fontSize) {
			g2.setFont(F.common(fontSize));
			java.awt.FontMetrics fm = g2.getFontMetrics();
			int width = fm.stringWidth(message);
			int x = bounds.x + (bounds.width - width) / 2;
			int y = bounds.y + (bounds.height + fm.getAscent() - fm.getDescent()) / 2;
			g2.setColor(new Color(0, 0, 0, 140));
			g2.fillRect(x - 2, y - fm.getAscent(), width + 4, fm.getHeight());
			g2.setColor(Color.WHITE);
			g2.drawString(message, x, y);
		}
	}

	public static final class Bttn {
		/**
		 * The check box, clear, in the program's font.
		 */
		public static JCheckBox skinCheckBox(JCheckBox check) {
			check.setFont(F.common(12));
			check.setOpaque(false);
			return check;
		}

		public static JCheckBox check(String text) {
			JCheckBox check = new JCheckBox(text);
			check.setFont(F.common(12));
			check.setOpaque(false);
			return check;
		}
	}

	public static final class Spcl {
		public static <E> JComboBox<E> combo() {
			return new JComboBox<>();
		}

		public static <E> JComboBox<E> combo(E[] items) {
			JComboBox<E> combo = new JComboBox<>(items);
			combo.setFont(F.common(14));
			return combo;
		}

		public static JTabbedPane tabs() {
			JTabbedPane tabs = new JTabbedPane();
			tabs.setFont(F.menu(14));
			return tabs;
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

	public static final class Pnl {
		/**
		 * The label on the left, the components in a row on the right.
		 */
		public static JComponent stackRight(JComponent label, JComponent[] right, int gap) {
			javax.swing.JPanel row = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, gap, 0));
			row.setOpaque(false);
			for (JComponent c : right)
				row.add(c);
			javax.swing.JPanel area = new javax.swing.JPanel(new java.awt.BorderLayout(gap, 0));
			area.setOpaque(false);
			area.add(label, java.awt.BorderLayout.WEST);
			area.add(row, java.awt.BorderLayout.EAST);
			return area;
		}

		/**
		 * Headers and contents are parallel arrays, one row each.
		 */
		public static LabeledPanel labeled(JComponent[] headers, JComponent[] contents, int gap) {
			return new LabeledPanel(headers, contents, gap);
		}

		/**
		 * Headers and contents are parallel arrays, one row each.
		 */
		public static LabeledPanel labeled(JComponent[] headers, JComponent[] contents) {
			return labeled(headers, contents, 2);
		}

		/**
		 * The content in a row that slides sideways when wider than its room.
		 */
		public static com.calsatro.lf.panel.SlidingPanel adjustable(JComponent content) {
			return new com.calsatro.lf.panel.SlidingPanel(content);
		}

		public static LabeledPanel labeled(String[] headers, JComponent[] contents) {
			JComponent[] labels = new JComponent[headers.length];
			for (int i = 0; i < headers.length; i++)
				labels[i] = L.labelCommon_Left(headers[i]);
			return labeled(labels, contents, 2);
		}

		public static LabeledPanel labeled(String header, JComponent content) {
			return labeled(new String[] { header }, new JComponent[] { content });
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

		public static void showInfo(Component parent, String message) {
			swingSafe(() -> JOptionPane.showMessageDialog(parent, message, "Information", JOptionPane.INFORMATION_MESSAGE), true);
		}

		public static boolean showConfirmation(Component parent, String message) {
			AtomicBoolean yes = new AtomicBoolean();
			swingSafe(() -> yes.set(JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, message, "Confirm",
					JOptionPane.YES_NO_OPTION)), true);
			return yes.get();
		}
	}
}
